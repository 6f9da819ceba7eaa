/*
 * Runs the home screen: a horizontal two-row grid of menu tiles, the user's avatar and name, and a
 * settings icon. initData fills the tile list with five built-in entries (id -1), then asks the
 * presenter for ads and for an update check. The presenter answers through two callbacks:
 * callbackMainAds splices the ads in before the last built-in tile, and updateCallback builds the
 * update dialog. Tapping a tile logs an analytics event and opens the template list by position,
 * sending positions 1 and 3 through a login check first. Login state comes from the application
 * singleton, and setLogInfo redraws it from inflateView, refreshData and onLoginEvent.
 */
package com.quaberel.xigua.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quaberel.xigua.R;
import com.quaberel.xigua.adapter.MainAdsAdapter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.event.LoginEvent;
import com.quaberel.xigua.common.bean.response.MainAdsResponse;
import com.quaberel.xigua.common.recycler.OnRecyclerItemClickListener;
import com.quaberel.xigua.common.recycler.SpacesItemDecoration;
import com.quaberel.xigua.common.util.AppUtils;
import com.quaberel.xigua.common.util.SpUtils;
import com.quaberel.xigua.presenter.MainPresenter;
import com.quaberel.xigua.ui.dialog.WechatLoginDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the settings icon and the user-info row, and is tied to
 * MainPresenter through BaseActivity's type parameters.
 */
public class MainActivity extends BaseActivity<MainActivity, MainPresenter> implements View.OnClickListener {
    RecyclerView mRlvMenu;
    /**
     * Backing list shared with adsAdapter. Ads are only ever inserted before the last element, so
     * positions 0-3 stay built-in tiles and the fifth built-in tile stays last, which the click
     * listener relies on.
     */
    private List<MainAdsResponse.DataBean> mains;
    private MainAdsAdapter adsAdapter;
    protected ImageView mIvHead;
    protected TextView mTvName;
    protected LinearLayout mLinearUserInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launcher: a first run (no "first" mark yet) goes to the guide instead.
        if (SpUtils.getString(this, "first").length() < 1) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what)
                {

                }
            }
        };
    }
    @Override
    protected void inflateView() {
        inflateContent(R.layout.activity_main);
        setToolbar(View.GONE);

        // Decoding at half width and half height needs about a quarter of the pixel memory of the
        // full-size background.
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inSampleSize=2;//width，hight设为原来的1/2
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.main_bg,options);
        ImageView imageView=findViewById(R.id.main_iv_bg);
        imageView.setImageBitmap(bitmap);

        mRlvMenu = findViewById(R.id.main_rlv_menu);
        mIvHead = findViewById(R.id.main_iv_head);
        mTvName = findViewById(R.id.main_tv_name);
        mLinearUserInfo = findViewById(R.id.main_linear_user_info);

        findViewById(R.id.main_iv_setting).setOnClickListener(this);
        mLinearUserInfo.setOnClickListener(this);

        // With horizontal orientation the span count of 2 sets the number of rows. Tiles therefore
        // fill column by column: position 0 goes at the top, 1 below it, and 2 at the top of the
        // next column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRlvMenu.setLayoutManager(gridLayoutManager);
        mRlvMenu.addItemDecoration(new SpacesItemDecoration(20));
        mRlvMenu.addOnItemTouchListener(new OnRecyclerItemClickListener(mRlvMenu) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // only the built-in menu entries (id -1) react to clicks
                if (mains.get(vh.getAdapterPosition()).getId() == -1) {

                    // Analytics event ids exist only for positions 0-3, so the last built-in tile
                    // logs nothing.
                    switch (vh.getAdapterPosition()) {
                        case 0:
                            MobclickAgent.onEvent(MainActivity.this, "home_gexing");
                            break;
                        case 1:
                            MobclickAgent.onEvent(MainActivity.this, "home_hongbao");
                            break;
                        case 2:
                            MobclickAgent.onEvent(MainActivity.this, "home_shangpin");
                            break;
                        case 3:
                            MobclickAgent.onEvent(MainActivity.this, "home_mingpian");
                            break;
                        default:
                            break;
                    }

                    // Positions 1 and 3 need an account and pass template class position+1 (2 or
                    // 4). Positions 0 and 2 open the list directly with class 1 or 3. The built-in
                    // tile that sits last in the list only shows a "stay tuned" snackbar.
                    if (vh.getAdapterPosition() == 1 || vh.getAdapterPosition() == 3)
                        onJudgeLogin(vh.getAdapterPosition() + 1);
                    else {
                        if (vh.getAdapterPosition() < 4) {
                            Intent intent = new Intent(MainActivity.this, TemplateListActivity.class);
                            intent.putExtra("template_class", vh.getAdapterPosition() + 1);
                            startActivity(intent);
                        } else if (vh.getAdapterPosition() == mains.size() - 1) {
                            showSnackbar("敬请期待");
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {

            }
        });

        setEventbusEnable(true);
        setLogInfo();
    }

    @Override
    public void onClick(View v) {
        // A logged-out user tapping the user-info row gets a WeChat login dialog; a logged-in user
        // goes to the wallet.
        if (v.getId() == R.id.main_linear_user_info) {
            if (!MyApplication.getInstance().isLogin()) {
                WechatLoginDialog loginDialog = new WechatLoginDialog(this) {
                    @Override
                    protected void onWechatClick() {
                        super.onWechatClick();
                        // Login needs the WeChat app. Without it only a toast appears, and the
                        // dialog stays open because dismiss is only reached in the other branch.
                        if (!AppUtils.isWechatInstalled(MainActivity.this)) {
                            Toast.makeText(MainActivity.this, "尚未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
                        } else {
                            handler.sendEmptyMessage(0);
                            // The auth request goes out asynchronously through the WeChat SDK, so
                            // nothing comes back here. The outcome reaches this screen later as a
                            // LoginEvent.
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "xigua_login";
                            MyApplication.getInstance().mWxApi.sendReq(req);
                            dismiss();
                        }
                    }
                };
                // The user can only close the dialog with its own controls, not by tapping outside
                // it.
                loginDialog.setCanceledOnTouchOutside(false);
                loginDialog.show();

            } else {
                startActivity(new Intent(this, WalletActivity.class));
            }
        } else if (v.getId() == R.id.main_iv_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    @Override
    protected MainPresenter initPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initData() {
        // Uses mRlvMenu and mPresenter, so inflateView and initPresenter must already have run.
        mains = new ArrayList<>();

        // Id -1 marks a tile as built-in rather than an ad; the click listener ignores any tile
        // without it.
        mains.add(new MainAdsResponse.DataBean(R.drawable.main_menu0, -1));
        mains.add(new MainAdsResponse.DataBean(R.drawable.main_menu1, -1));
        mains.add(new MainAdsResponse.DataBean(R.drawable.main_menu2, -1));
        mains.add(new MainAdsResponse.DataBean(R.drawable.main_menu3, -1));
        mains.add(new MainAdsResponse.DataBean(R.drawable.main_menu4, -1));

        // The adapter is attached before the asynchronous ads request, so callbackMainAds only has
        // to insert into the shared list and notify.
        adsAdapter = new MainAdsAdapter(this, mains, R.layout.item_main_recycler_menu);
        mRlvMenu.setAdapter(adsAdapter);
        mPresenter.loadMainAds();

        getUpdateInfo();
    }

    @Override
    protected void refreshData() {
        setLogInfo();
    }

    /**
     * Example: with the five built-in tiles, size is 5, so ads go in at index 4 and the fifth tile
     * moves to the end. With three ads it lands at index 7. An empty list leaves the order
     * unchanged, and notifyDataSetChanged rebinds the whole grid.
     */
    public void callbackMainAds(List<MainAdsResponse.DataBean> datas) {
        int size = mains.size();
        // insert the ads before the last built-in menu entry
        mains.addAll(size - 1, datas);
        adsAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Handles both outcomes of a login attempt: only a successful one gets the welcome
        // snackbar, and setLogInfo redraws the header either way.
        if (MyApplication.getInstance().isLogin()){
            showSnackbar("微信登录成功，欢迎开启西瓜海报之旅 !");
        }
        setLogInfo();
    }

    /**
     * When logged out, this also wipes stored user data and clears the singleton's login data.
     * Drawing the header therefore also resets any partial login state.
     */
    private void setLogInfo() {
        if (MyApplication.getInstance().isLogin()) {
            Glide.with(this).load(MyApplication.getInstance().getAvatarUrl()).into(mIvHead);
            mTvName.setText(MyApplication.getInstance().getUserName());
        } else {
            mTvName.setText("请登录");
            Glide.with(this).load(R.drawable.icon_user_head).into(mIvHead);
            SpUtils.clearUserData(this);
            MyApplication.getInstance().setLoginData(null);
        }
    }

    /**
     * -1 means no back press has been seen yet; otherwise it holds the time of the last back press
     * that did not exit.
     */
    long lastBackTime = -1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: presses at 0 ms and 800 ms exit. Presses at 0 ms and 1500 ms only show the hint
        // again and restart the one-second window from 1500 ms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currTime = System.currentTimeMillis();
            if (lastBackTime == -1) {
                lastBackTime = currTime;
                showSnackbar("再次返回将退出应用");
            } else {
                if (currTime - lastBackTime > 1000) {
                    lastBackTime = currTime;
                    showSnackbar("再次返回将退出应用");
                } else {
                    finish();
                }
            }
        }
        return false;
    }

    /**
     * Gate for tiles that need an account: a logged-in user goes straight to the template list
     * with the given class. Anyone else gets the same WeChat login dialog as the user-info row,
     * and must tap the tile again after logging in.
     */
    private void onJudgeLogin(int templateClass) {
        if (!MyApplication.getInstance().isLogin()) {
            WechatLoginDialog loginDialog = new WechatLoginDialog(this) {
                @Override
                protected void onWechatClick() {
                    super.onWechatClick();
                    if (!AppUtils.isWechatInstalled(MainActivity.this)) {
                        Toast.makeText(MainActivity.this, "尚未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        handler.sendEmptyMessage(0);
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "xigua_login";
                        MyApplication.getInstance().mWxApi.sendReq(req);
                        dismiss();
                    }
                }
            };
            loginDialog.setCanceledOnTouchOutside(false);
            loginDialog.show();
        } else {
            Intent intent = new Intent(this, TemplateListActivity.class);
            intent.putExtra("template_class", templateClass);
            startActivity(intent);
        }
    }

    /**
     * Sends the installed version code and the analytics channel to the presenter; the answer
     * comes back in updateCallback.
     */
    private void getUpdateInfo() {
        int versionCode = AppUtils.getVersionCode(MainActivity.this);
        String channel = com.umeng.analytics.AnalyticsConfig.getChannel(MainActivity.this);
        mPresenter.checkUpdate(versionCode, channel);
    }

    /**
     * A null or empty url means there is nothing to show. upStatus 0 gives the optional-update
     * text plus a cancel button; any other value gives a forced-update text with no cancel. Every
     * button finishes the activity, and setCancelable(false) blocks the back key.
     */
    public void updateCallback(final String url, int upStatus) {
        if (url == null || url.length() == 0) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("更新提醒");
        if (upStatus == 0) {
            builder.setMessage("有新的版本上线啦，请前往应用商店或相应网络渠道更新，感谢您的支持!");
        } else {
            builder.setMessage("有新的版本上线啦，因故障或问题给您带来的不便，敬请原谅，感谢您的配合!");
        }
        builder.setPositiveButton("前往应用商店", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showSnackbar("您的手机上找不到应用商店的哟");
                }
                finish();
            }
        });
        // The direct-download button appears only for a url of at least five characters; it hands
        // the url to whatever app handles ACTION_VIEW.
        if (url != null && url.length() >= 5)
            builder.setNegativeButton("从网络下载",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            finish();
                        }
                    });
        // only an optional update (status 0) can be cancelled
        if (upStatus == 0)
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
