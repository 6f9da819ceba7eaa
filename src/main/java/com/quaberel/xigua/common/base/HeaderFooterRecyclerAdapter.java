/*
 * Extends the one-layout adapter with an optional header. A nonzero headerLayoutId makes
 * headerCount 1, which adds one to the count and shifts every item down a position.
 * getItemViewType picks the header type only for position 0, and only while a header is set.
 * onCreateViewHolder chooses the layout from that type, and onBindViewHolder sends the header to
 * convertHeader and every other row to convert.
 */
package com.quaberel.xigua.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quaberel.xigua.common.recycler.RecyclerViewHolder;

import java.util.List;

/**
 * Rows of T with an optional header row, from its own layout, before them; with a header, item i
 * sits at adapter position i + 1. No caller sets a footer, so convertFooter is never reached.
 */
public abstract class HeaderFooterRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;

    private int headerLayoutId;

    public HeaderFooterRecyclerAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void setHeaderView(int layoutId) {
        headerLayoutId = layoutId;
        // Notifies so that existing rows move to make room for the header slot. Passing 0 removes
        // the header again.
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerLayoutId == 0 ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_HEADER ? headerLayoutId : mLayoutId;
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            convertHeader(holder);
        } else {
            // Subtracts the header slot. For example, with a header, position 3 binds
            // mDatas.get(2); without one, it binds mDatas.get(3).
            convert(holder, mDatas.get(position - headerCount()));
        }
    }

    @Override
    public int getItemCount() {
        return headerCount() + mDatas.size();
    }

    public abstract void convertHeader(RecyclerViewHolder holder);

    public abstract void convertFooter(RecyclerViewHolder holder);
}
