/*
 * Binds template list rows by loading each entry's preview image into the poster view as a bitmap
 * fitted inside it, with a placeholder drawable until the load finishes. The adapter keeps no
 * click handling or selection state.
 */
package com.quaberel.xigua.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseRecyclerAdapter;
import com.quaberel.xigua.common.bean.response.TemplateListResponse;
import com.quaberel.xigua.common.recycler.RecyclerViewHolder;

import java.util.List;

public class TemplateListAdapter extends BaseRecyclerAdapter<TemplateListResponse.DataBean> {

    public TemplateListAdapter(Context context, List<TemplateListResponse.DataBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(RecyclerViewHolder holder, TemplateListResponse.DataBean templateList) {
        // asBitmap decodes a single still frame, so an animated source does not play.
        Glide.with(mContext)
                .load(templateList.getBreviary_img())
                .asBitmap()
                .fitCenter()
                .placeholder(R.drawable.icon_placeholder)
                .into((ImageView) holder.getView(R.id.item_poster_iv_poster));
    }
}
