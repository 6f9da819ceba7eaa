/*
 * Binds main-screen ad tiles, choosing behaviour by entry id. Id -1 shows a local image with no
 * click action. Id -2 shows a local resource, or the ad image when the resource is 0, and opens a
 * store page on tap. Any other id shows the ad image and opens WebActivity with its url. Every
 * branch uses the same placeholder and error drawable with no animation.
 */
package com.quaberel.xigua.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseRecyclerAdapter;
import com.quaberel.xigua.common.bean.response.MainAdsResponse;
import com.quaberel.xigua.common.recycler.RecyclerViewHolder;
import com.quaberel.xigua.ui.activity.WebActivity;

import java.util.List;

public class MainAdsAdapter extends BaseRecyclerAdapter<MainAdsResponse.DataBean> {

    public MainAdsAdapter(Context context, List<MainAdsResponse.DataBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(RecyclerViewHolder holder, final MainAdsResponse.DataBean ad) {
        // The -1 row has no click action, so a recycled row's listener is cleared.
        if (ad.getId() == -1) {
            holder.getView(R.id.item_main_iv_check).setOnClickListener(null);
            Glide.with(mContext)
                    .load(ad.getResId())
                    .placeholder(R.drawable.main_ads_load)
                    .error(R.drawable.main_ads_load)
                    .dontAnimate()
                    .into((ImageView) holder.getView(R.id.item_main_iv_check));

        } else if (ad.getId() == -2) {
            // 0 is never a valid resource id, so it marks that no local image was set.
            Glide.with(mContext)
                    .load(ad.getResId() == 0 ? ad.getAd_img() : ad.getResId())
                    .placeholder(R.drawable.main_ads_load)
                    .error(R.drawable.main_ads_load)
                    .dontAnimate()
                    .into((ImageView) holder.getView(R.id.item_main_iv_check));
            holder.getView(R.id.item_main_iv_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no app handles the market URI, startActivity throws
                    // ActivityNotFoundException; catching it makes the tap do nothing instead of
                    // crashing.
                    try {
                        Uri uri = Uri.parse("market://details?id=com.example.posterapp");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK lets this start work even when mContext is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            });
        } else {
            Glide.with(mContext)
                    .load(ad.getAd_img())
                    .placeholder(R.drawable.main_ads_load)
                    .error(R.drawable.main_ads_load)
                    .dontAnimate()
                    .into((ImageView) holder.getView(R.id.item_main_iv_check));
            // ad is final so the listener can read it; each bind installs a fresh listener,
            // replacing the one from the row's previous entry.
            holder.getView(R.id.item_main_iv_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No NEW_TASK flag is added here, so this start needs mContext to be an
                    // Activity; the url goes under the INTENT_WEB_URL key.
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("INTENT_WEB_URL",ad.getAd_url());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
