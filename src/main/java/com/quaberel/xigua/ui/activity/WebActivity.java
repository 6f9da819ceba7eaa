/*
 * Shows a web page in a WebView under the toolbar: inflateView builds the screen and sets the
 * title from the INTENT_WEB_TITLE extra, initData loads the INTENT_WEB_URL extra, and the back key
 * steps back through the page history before it leaves the screen.
 */
package com.quaberel.xigua.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.base.BasePresenter;

/**
 * Shows the page of the extra INTENT_WEB_URL under the title INTENT_WEB_TITLE.
 */
public class WebActivity extends BaseActivity<WebActivity, BasePresenter<WebActivity>> {

    /**
     * Set in inflateView; initData and onBackPressed both use it, so they need inflateView to have
     * run first.
     */
    protected WebView mWvContent;

    @Override
    protected void inflateView() {
        inflateContent(R.layout.activity_web);
        setToolbar(View.VISIBLE);
        String title = getIntent().getStringExtra("INTENT_WEB_TITLE");
        // A missing title extra shows as an empty title instead of passing null to
        // setActivityTitle.
        setActivityTitle(title == null ? "" : title);
        mWvContent = findViewById(R.id.web_wv_content);
        mWvContent.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        mWvContent.setWebViewClient(new WebViewClient());
    }

    @Override
    protected BasePresenter<WebActivity> initPresenter() {
        // This screen has no logic of its own, so the plain base presenter is enough.
        return new BasePresenter<>();
    }

    @Override
    protected void initData() {
        mWvContent.loadUrl(getIntent().getStringExtra("INTENT_WEB_URL"));
    }

    @Override
    protected void refreshData() {
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history; the activity closes only once there is no
        // earlier page.
        if (mWvContent.canGoBack()) {
            mWvContent.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
