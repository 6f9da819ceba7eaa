/*
 * Shows a full-screen guide of four swipeable images with a radio-button page indicator, and
 * replaces the indicator with an end button while the pager rests on the last page. `initView`
 * (called from `inflateView`) fills `mVpPage`, `mBtnEnd`, `mRgCheck` and `rbs`, which `initData`
 * and its page listener then read, so `inflateView` must run before `initData`. The end button and
 * the skip text share one click path. On first run that path stores a flag through `SpUtils` and
 * opens `MainActivity`, then the screen closes.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quaberel.xigua.R;
import com.quaberel.xigua.presenter.GuidePresenter;
import com.quaberel.xigua.adapter.GuidePageAdapter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity<GuideActivity, GuidePresenter> implements View.OnClickListener {
    protected ViewPager mVpPage;
    protected Button mBtnEnd;
    protected RadioGroup mRgCheck;
    /**
     * Indicator buttons in page order, so index i belongs to page i. `onPageScrolled` indexes this
     * list by pager position, so every page in `pages` needs a matching entry here.
     */
    private List<RadioButton> rbs;

    @Override
    protected void inflateView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setToolbar(View.GONE);
        inflateContent(R.layout.activity_guide);
        initView();
    }

    @Override
    protected GuidePresenter initPresenter() {
        return new GuidePresenter();
    }

    @Override
    protected void initData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes each guide image at full resolution with no downsampling; the
        // one options object is reused for all four decodes.
        options.inSampleSize = 1;

        final List<View> pages = new ArrayList<>();
        // One `MATCH_PARENT` params object is shared by all four image views so each fills the
        // pager.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView image1 = new ImageView(this);
        image1.setLayoutParams(params);
        image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guide_1,options));
        ImageView image2 = new ImageView(this);
        image2.setLayoutParams(params);
        image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guide_2,options));
        ImageView image3 = new ImageView(this);
        image3.setLayoutParams(params);
        image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guide_3,options));
        ImageView image4 = new ImageView(this);
        image4.setLayoutParams(params);
        image4.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image4.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guide_4,options));

        pages.add(image1);
        pages.add(image2);
        pages.add(image3);
        pages.add(image4);

        GuidePageAdapter adapter = new GuidePageAdapter(pages, this);

        mVpPage.setAdapter(adapter);

        mVpPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                showLog(position +","+positionOffsetPixels+","+positionOffset);
                // Both offsets at zero means the pager is resting exactly on `position`, so that
                // page's indicator is checked only once a swipe settles.
                if (positionOffset == 0 && positionOffsetPixels == 0){
                    rbs.get(position).setChecked(true);
                }
                // Fades the indicator toward the middle of a swipe and back: offset 0 gives alpha
                // 1, 0.3 gives 0.7, 0.5 gives 0.5, 0.8 gives 0.8.
                mRgCheck.setAlpha(positionOffset < 0.5 ? 1 - positionOffset : positionOffset);
                // The end button shows only at rest on the last page (index 3 with four pages);
                // any drag offset, even the start of a swipe back from the last page, hides it and
                // brings the indicator back.
                if (positionOffset == 0 && positionOffsetPixels == 0 && position == pages.size() - 1){
                    mBtnEnd.setVisibility(View.VISIBLE);
                    mRgCheck.setVisibility(View.GONE);
                } else {
                    mBtnEnd.setVisibility(View.GONE);
                    mRgCheck.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_btn_end || v.getId() == R.id.guide_tv_skip){
            // An empty stored value for "first" is treated as the first run: the flag is set to
            // "OK" and `MainActivity` is started. On later runs the guide only finishes.
            if (SpUtils.getString(this,"first").length() < 1){
                SpUtils.putString(this,"first","OK");
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    private void initView() {
        mVpPage = findViewById(R.id.guide_vp_page);
        mBtnEnd = findViewById(R.id.guide_btn_end);
        mBtnEnd.setOnClickListener(this);
        mRgCheck = findViewById(R.id.guide_rg_check);

        findViewById(R.id.guide_tv_skip).setOnClickListener(this);

        RadioButton rb1 = findViewById(R.id.guide_rb_1);
        RadioButton rb2 = findViewById(R.id.guide_rb_2);
        RadioButton rb3 = findViewById(R.id.guide_rb_3);
        RadioButton rb4 = findViewById(R.id.guide_rb_4);

        rbs = new ArrayList<>();
        rbs.add(rb1);
        rbs.add(rb2);
        rbs.add(rb3);
        rbs.add(rb4);
    }

    /**
     * Left empty so the back key does nothing; the guide can be left only through the end or skip
     * button.
     */
    @Override
    public void onBackPressed() {

    }
}
