/*
 * Binds created red-pocket entries into a list with header and footer rows. Each item row writes
 * only its add time to the date view, the header gets a fixed background drawable, and the footer
 * is left as inflated.
 */
package com.quaberel.xigua.adapter;

import android.content.Context;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.HeaderFooterRecyclerAdapter;
import com.quaberel.xigua.common.bean.response.MyCreateRedListResponse;
import com.quaberel.xigua.common.recycler.RecyclerViewHolder;

import java.util.List;

public class EditRedPocketPosterAdapter extends HeaderFooterRecyclerAdapter<MyCreateRedListResponse.DataBean> {

    public EditRedPocketPosterAdapter(Context context, List<MyCreateRedListResponse.DataBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(RecyclerViewHolder holder, MyCreateRedListResponse.DataBean dataBean) {
        dataBean.getRedpacket_url();
        dataBean.getCount();
        dataBean.getResidue();
        holder.setText(R.id.item_edit_red_pocket_date, dataBean.getAdd_time());
    }

    @Override
    public void convertHeader(RecyclerViewHolder holder) {
        // This is set on every header bind, so a recycled header view always ends up with this
        // drawable.
        holder.getView(R.id.item_edit_red_pocket_rela_bg).setBackgroundResource(R.drawable.red_pocket_receive_new);
    }

    @Override
    public void convertFooter(RecyclerViewHolder holder) {

    }
}
