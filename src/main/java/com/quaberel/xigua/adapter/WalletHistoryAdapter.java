/*
 * Binds wallet history rows with each entry's intro text, its add time as month and day, and its
 * amount behind a plus sign. It also resets the date and amount views to the default typeface.
 */
package com.quaberel.xigua.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseRecyclerAdapter;
import com.quaberel.xigua.common.bean.response.WalletHistoryResponse;
import com.quaberel.xigua.common.recycler.RecyclerViewHolder;
import com.quaberel.xigua.common.util.DateUtils;

import java.util.List;

public class WalletHistoryAdapter extends BaseRecyclerAdapter<WalletHistoryResponse.DataBean> {

    public WalletHistoryAdapter(Context context, List<WalletHistoryResponse.DataBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(RecyclerViewHolder holder, WalletHistoryResponse.DataBean response) {
        holder.setText(R.id.item_wallet_history_tv_name, response.getIntro());
        // The pattern keeps spaces around the dash, so month 3 day 7 shows as 03 - 07.
        holder.setText(R.id.item_wallet_history_tv_date, DateUtils.formatDate(response.getAdd_time(), "MM - dd"));
        // The plus is prepended to whatever the getter returns; e.g. 5 shows as +5.
        holder.setText(R.id.item_wallet_history_tv_count, "+" + response.getAmount());
        ((TextView) holder.getView(R.id.item_wallet_history_tv_date)).setTypeface(Typeface.DEFAULT);
        ((TextView) holder.getView(R.id.item_wallet_history_tv_count)).setTypeface(Typeface.DEFAULT);

    }
}
