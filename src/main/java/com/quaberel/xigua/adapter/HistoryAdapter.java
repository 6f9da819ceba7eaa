/*
 * Binds money-history rows, where the constructor's type flag picks both the amount getter and the
 * label prefix. Each row gets the amount with a unit suffix, the add time as month-day
 * hour:minute, a status label built from type plus state, a state-based text colour, and an icon
 * chosen by the entry's own type.
 */
package com.quaberel.xigua.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseRecyclerAdapter;
import com.quaberel.xigua.common.bean.response.HistoryResponse;
import com.quaberel.xigua.common.recycler.RecyclerViewHolder;
import com.quaberel.xigua.common.util.DateUtils;

import java.util.List;

public class HistoryAdapter extends BaseRecyclerAdapter<HistoryResponse.DataBean> {

    /**
     * A value of 1 selects price and the first prefix; any other value selects amount and the
     * second prefix.
     */
    private final int type;

    public HistoryAdapter(Context context, List<HistoryResponse.DataBean> datas, int layoutId, int type) {
        super(context, datas, layoutId);
        this.type = type;
    }

    @Override
    public void convert(RecyclerViewHolder holder, HistoryResponse.DataBean response) {
        holder.setText(R.id.item_history_tv_count, String.valueOf(type == 1 ? response.getPrice() : response.getAmount()) + "元");
        holder.setText(R.id.item_history_tv_date, DateUtils.formatDate(response.getAdd_time(), "MM-dd HH:mm"));
        // The time view is blanked on each bind so a recycled row keeps no earlier text.
        holder.setText(R.id.item_history_tv_time, "");
        ((TextView) holder.getView(R.id.item_history_tv_date)).setTypeface(Typeface.DEFAULT);
        ((TextView) holder.getView(R.id.item_history_tv_count)).setTypeface(Typeface.DEFAULT);
        StringBuffer bf = new StringBuffer();
        bf.append(type == 1 ? "提现" : "充值");
        // State 1 takes the first suffix, 2 the second and any other value the third; e.g. type 1
        // with state 2 yields the first prefix plus the second suffix.
        if (response.getState() == 1) {
            bf.append("等待中");
        } else {
            // Only state 3 gets the second colour below, so a state such as 4 shows the third
            // suffix in the default colour.
            bf.append(response.getState() == 2 ? "成功" : "失败");
        }
        ((TextView) holder.getView(R.id.item_history_tv_state))
                .setTextColor(response.getState() == 3 ? Color.parseColor("#fc5164") : Color.parseColor("#323232"));
        holder.setText(R.id.item_history_tv_state, bf.toString());
        Glide.with(mContext)
                .load(response.getType()==1?R.drawable.icon_history_wechat:R.drawable.icon_history_alipay)
                .into((ImageView) holder.getView(R.id.item_history_iv_type));
    }
}
