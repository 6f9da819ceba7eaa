/*
 * Adapts a list to a RecyclerView using a single row layout. onCreateViewHolder inflates mLayoutId
 * without attaching it to the parent, because RecyclerView adds the row itself. onBindViewHolder
 * then hands the item at each position to convert.
 */
package com.quaberel.xigua.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quaberel.xigua.common.recycler.RecyclerViewHolder;

import java.util.List;

/**
 * One layout for every row; subclasses bind a row in convert.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    public BaseRecyclerAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // Read from the list on every call, so items added to mDatas show up as rows once the
        // adapter is notified.
        return mDatas.size();
    }

    public abstract void convert(RecyclerViewHolder holder, T t);
}
