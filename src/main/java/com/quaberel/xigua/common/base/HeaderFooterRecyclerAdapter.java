package com.quaberel.xigua.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quaberel.xigua.common.recycler.RecyclerViewHolder;

import java.util.List;

/**
 * Rows of T with an optional header row before them and footer row after them, each from its own
 * layout; with a header, item i sits at adapter position i + 1.
 */
public abstract class HeaderFooterRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 2;

    private int headerLayoutId;
    private int footerLayoutId;

    public HeaderFooterRecyclerAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void setHeaderView(int layoutId) {
        headerLayoutId = layoutId;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerLayoutId == 0 ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        return position - headerCount() < mDatas.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_HEADER ? headerLayoutId : viewType == TYPE_FOOTER ? footerLayoutId : mLayoutId;
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                convertHeader(holder);
                break;
            case TYPE_FOOTER:
                convertFooter(holder);
                break;
            default:
                convert(holder, mDatas.get(position - headerCount()));
        }
    }

    @Override
    public int getItemCount() {
        return headerCount() + mDatas.size() + (footerLayoutId == 0 ? 0 : 1);
    }

    public abstract void convertHeader(RecyclerViewHolder holder);

    public abstract void convertFooter(RecyclerViewHolder holder);
}
