/*
 * Binds template thumbnails and gives the row whose template id equals the stored selection a
 * checked background; every other row gets a transparent one. setChecked(String) stores the id and
 * redraws all rows, which clears the old mark.
 */
package com.quaberel.xigua.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseRecyclerAdapter;
import com.quaberel.xigua.common.bean.response.TemplateListResponse;
import com.quaberel.xigua.common.recycler.RecyclerViewHolder;

import java.util.List;

public class TemplateDetailListAdapter extends BaseRecyclerAdapter<TemplateListResponse.DataBean> {

    /**
     * Only setChecked(int) stores this value; convert reads template_id, not this index.
     */
    int checked = 0;
    /**
     * Null until setChecked(String) runs, and equals against null is false, so no row is marked
     * before then.
     */
    String template_id;

    public TemplateDetailListAdapter(Context context, List<TemplateListResponse.DataBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(RecyclerViewHolder holder, TemplateListResponse.DataBean templateList) {
        if (templateList.getTemplate_id().equals(template_id))
            holder.getView(R.id.item_edit_iv_check_state).setBackgroundResource(R.drawable.edit_posters_checked);
        else
            holder.getView(R.id.item_edit_iv_check_state).setBackgroundColor(Color.TRANSPARENT);
        // thumbnail(0.1f) first shows a tenth-size load of the same image, then the full bitmap.
        Glide.with(mContext)
                .load(templateList.getBreviary_img())
                .asBitmap()
                .fitCenter()
                .placeholder(R.drawable.icon_placeholder)
                .thumbnail(0.1f)
                .into((ImageView) holder.getView(R.id.item_edit_iv_poster_thumb));
    }

    public void setChecked(int checked) {
        this.checked = checked;
        // notifyDataSetChanged rebinds every row, which is how the new selection reaches the
        // views.
        notifyDataSetChanged();
    }

    public void setChecked(String template_id){
        this.template_id = template_id;
        notifyDataSetChanged();
    }
}
