/*
 * Shows the About screen as a full-screen layout with a downsampled background, the app version,
 * and rows that open either the guide screen or WebActivity pages. The WebActivity pages show the
 * common-questions page and the terms of use. Loading data also starts an update check through
 * AppUtils.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.util.AppUtils;
import com.quaberel.xigua.presenter.AboutUsPresenter;

public class AboutUsActivity extends BaseActivity<AboutUsActivity, AboutUsPresenter> implements
        View.OnClickListener {


    protected ImageView mIvBg;
    protected RelativeLayout mRlGuide;
    protected RelativeLayout mRlProblem;
    protected RelativeLayout mRlAgreement;
    protected TextView mTvVersion;
    protected RelativeLayout mRlVersion;

    @Override
    protected void inflateView() {
        // The fullscreen flag is set before the content is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        inflateContent(R.layout.activity_abouts);
        // initView must follow inflateContent because its lookups need the inflated layout. It
        // must also run before mIvBg is used below and before initData writes to mTvVersion.
        initView();
        setLeftClick(null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, so a 1080x1920 image becomes
        // 540x960, a quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.abouts_bg,
                options);
        setActivityTitle("关于");
        mIvBg.setImageBitmap(bitmap);
    }

    @Override
    protected AboutUsPresenter initPresenter() {
        return new AboutUsPresenter();
    }

    @Override
    protected void initData() {
        String version = AppUtils.getVersionName(this);
        // The update check is triggered each time initData runs, next to setting the version
        // label.
        AppUtils.checkForUpdate(this);
        mTvVersion.setText(version);
    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The version text is registered in initView, but its
        // branch is empty, so tapping it does nothing.
        if (v.getId() == R.id.abouts_rl_guide) {
            startActivity(new Intent(this, GuideActivity.class));
        } else if (v.getId() == R.id.abouts_rl_problem) {
            // The URL and title extras use the same keys that the push receiver puts on
            // WebActivity intents.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("INTENT_WEB_URL",
                    "http://www.app.example/xiguachangjianwenti.html");
            intent.putExtra("INTENT_WEB_TITLE", "常见问题");
            startActivity(intent);
        } else if (v.getId() == R.id.abouts_rl_agreement) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("INTENT_WEB_URL",
                    "http://www.app.example/xiguaxieyi.html");
            intent.putExtra("INTENT_WEB_TITLE","使用条款");
            startActivity(intent);
        } else if (v.getId() == R.id.abouts_tv_version) {
        }
    }

    private void initView() {
        mIvBg = findViewById(R.id.abouts_iv_bg);
        mRlGuide = findViewById(R.id.abouts_rl_guide);
        mRlGuide.setOnClickListener(this);
        mRlProblem = findViewById(R.id.abouts_rl_problem);
        mRlProblem.setOnClickListener(this);
        mRlAgreement = findViewById(R.id.abouts_rl_agreement);
        mRlAgreement.setOnClickListener(this);
        mTvVersion = findViewById(R.id.abouts_tv_version);
        mTvVersion.setOnClickListener(this);
        // The version row is looked up, but unlike the other rows it gets no click listener.
        mRlVersion = findViewById(R.id.abouts_rl_version);
    }

}
