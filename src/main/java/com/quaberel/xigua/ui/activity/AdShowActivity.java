/*
 * Shows an ad image chosen by the caller inside a PhotoView over a downsampled background, and
 * returns an edited copy. Tapping 完成 draws the PhotoView into a bitmap, scales it toward 355x142
 * dp, saves it with BitmapUtil, and returns its path as RESULT_OK. The toolbar back button and the
 * system back key both return RESULT_CANCELED.
 */
package com.quaberel.xigua.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.util.BitmapUtil;
import com.quaberel.xigua.common.util.DensityUtils;
import com.quaberel.xigua.presenter.AdShowPresenter;
import uk.co.senab.photoview.PhotoView;

import java.io.File;

public class AdShowActivity extends BaseActivity<AdShowActivity, AdShowPresenter> {

    protected ImageView mIvBg;
    protected PhotoView mPvAds;

    @Override
    protected void inflateView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        inflateContent(R.layout.activity_adshow);
        setToolbar(View.VISIBLE);
        initView();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the background at half width and half height, a quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adshow_bg,
                options);
        mIvBg.setImageBitmap(bitmap);

        // The input extra uses the same key as the result extra, so a path returned earlier can be
        // passed straight back in.
        String adsImgPath = getIntent().getStringExtra("red_ads_img_path");
        if (adsImgPath != null) {
            // The image is set only when a path was passed; otherwise the PhotoView keeps whatever
            // the layout gives it.
            mPvAds.setImageBitmap(BitmapUtil.decodeFileFor750Wide(adsImgPath));
        }

        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        setRightTextSize(16);
        setRightTextColor("#323232");
        setRightText("完成", View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap comes from drawing mPvAds, and the target size is converted from dp
                // to pixels. At a density of 2, for example, the target is 710x284 px.
                Bitmap adsImgBmp = BitmapUtil.compressAndDownscale(BitmapUtil.drawViewToBitmap(mPvAds), DensityUtils.dpToPx(355.0F), DensityUtils.dpToPx(142.0F));
                File adsImgPath = BitmapUtil.saveToXiguaDir(AdShowActivity.this, adsImgBmp);
                Intent data = new Intent();
                // The path extra is added only when the saved file has a non-empty absolute path.
                // RESULT_OK is sent either way.
                if (!TextUtils.isEmpty(adsImgPath.getAbsolutePath())) {
                    data.putExtra("red_ads_img_path", adsImgPath.getAbsolutePath());
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected AdShowPresenter initPresenter() {
        return new AdShowPresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {

    }

    private void initView() {
        mIvBg = findViewById(R.id.adshow_iv_bg);
        mPvAds = findViewById(R.id.adshow_pv_ads);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

}
