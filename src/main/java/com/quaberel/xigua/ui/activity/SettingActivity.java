/*
 * Drives a settings screen that shows the signed-in user's name and avatar and the current cache
 * size, with rows for login, logout, cache clearing, about, store rating, feedback and sharing an
 * image to a WeChat chat. Every clickable row goes through the single onClick, which branches on
 * view id. Login sends a WeChat authorization request. Logout wipes the stored and in-memory user
 * data and posts a LoginEvent, which onLoginEvent also receives, closing the screen. Cache
 * clearing runs on a CacheCleanThread that reports back through the handler created in
 * inflateView, so that handler must exist before clean is called.
 */
package com.quaberel.xigua.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quaberel.xigua.R;
import com.quaberel.xigua.presenter.SettingPresenter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.event.LoginEvent;
import com.quaberel.xigua.common.util.AppUtils;
import com.quaberel.xigua.common.util.BitmapUtil;
import com.quaberel.xigua.common.util.CacheUtils;
import com.quaberel.xigua.common.util.SpUtils;
import com.quaberel.xigua.ui.dialog.WechatLoginDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity<SettingActivity,SettingPresenter> implements View.OnClickListener{

    protected RelativeLayout mRlInfo;
    protected CircleImageView mCivHead;
    protected TextView mTvName;
    private View mTvRightLogout;
    protected TextView mTvClearSize;
    protected RelativeLayout mRlClear;
    protected RelativeLayout mRlAbouts;
    protected RelativeLayout mRlRate;
    protected RelativeLayout mRlSuggest;
    protected RelativeLayout mRlShare;

    @Override
    protected void inflateView() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        inflateContent(R.layout.activity_setting);
        setActivityTitle("");
        setLeftClick(null);
        setEventbusEnable(true);
        initView();
        // Built with the no-argument constructor, so it runs on the looper of the thread calling
        // inflateView. CacheCleanThread posts what 0 here once cleaning ends, which moves the UI
        // work after cleaning off the worker thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        dismissLoading();
                        showCleanSize();
                        showSnackbar("");
                        break;
                }
            }
        };
    }

    @Override
    protected SettingPresenter initPresenter() {
        return new SettingPresenter();
    }

    @Override
    protected void initData() {
        // The logout entry is shown only while logged in. The name and avatar are filled only in
        // that case, so a logged-out user sees the layout defaults.
        mTvRightLogout.setVisibility(MyApplication.getInstance().isLogin()?View.VISIBLE:View.GONE);
        if(MyApplication.getInstance().isLogin()){
            mTvName.setText(MyApplication.getInstance().getUserName());
            Glide.with(this).load(MyApplication.getInstance().getAvatarUrl())
                    .into(mCivHead);
        }

        showCleanSize();
    }

    /**
     * Reads the total cache size from CacheUtils. Any exception is printed and turned into an
     * empty label instead of surfacing, and that empty label is the signal the clear row checks
     * before acting.
     */
    private void showCleanSize(){
        String size = null;
        try {
            size = CacheUtils.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTvClearSize.setText(size==null?"":size);
    }

    @Override
    protected void refreshData() {
    }

    @Override
    public void onClick(View view) {
        // When the user is already logged in this branch does nothing; only a logged-out user gets
        // the WeChat login dialog.
        if(view.getId()==R.id.set_rl_info){//登录或查看信息
            if(!MyApplication.getInstance().isLogin()){
                WechatLoginDialog dialog = new WechatLoginDialog(this){
                    @Override
                    protected void onWechatClick() {
                        super.onWechatClick();
                        // Returning here keeps the dialog open after the toast, whereas a request
                        // that is sent dismisses it.
                        if (!AppUtils.isWechatInstalled(SettingActivity.this)) {
                            Toast.makeText(SettingActivity.this, "", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //构造发送请求
                        SendAuth.Req req = new SendAuth.Req();
                        // The userinfo scope asks WeChat for profile access, and the state string
                        // comes back with the authorization response so the reply can be tied to
                        // this request.
                        req.scope = "snsapi_userinfo";
                        req.state = "xigua_login";
                        MyApplication.getInstance().mWxApi.sendReq(req);
                        dismiss();
                    }
                };
                // A stray tap outside the dialog does not dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

        }else if(view.getId()==R.id.set_tv_right_logout){
            if(MyApplication.getInstance().isLogin()) {
                new AlertDialog.Builder(this)
                        .setMessage("确定要退出登录么?")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Order matters here: the stored user data and the in-memory login
                                // data are cleared before LoginEvent is posted, so subscribers
                                // reacting to the event already see a logged-out state.
                                SpUtils.clearUserData(SettingActivity.this);
                                MyApplication.getInstance().setLoginData(null);
                                EventBus.getDefault().post(new LoginEvent());
                                finish();
                            }
                        })
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }else if(view.getId()==R.id.set_rl_clear){
            // An empty size label means showCleanSize could not read the size, and the click then
            // does nothing.
            if(mTvClearSize.getText().toString().equals(""))
                return;
            // The permission is requested before the confirmation dialog appears. Only onGranted
            // continues; cancel or denial silently ends the action.
            requestPermission(new PermissionCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onGranted(String permission) {
                    new AlertDialog.Builder(SettingActivity.this)
                            .setMessage("要清理这些缓存么？")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // This loading indicator is dismissed only by the handler's
                                    // what 0 message, which CacheCleanThread sends after all three
                                    // caches are cleared.
                                    showLoading("清理中，请稍后...");
                                    clean();
                                }
                            })
                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .create()
                            .show();
                }

                @Override
                public void onDenied(String permission) {

                }

                @Override
                public void onDeniedList(List<String> permissions) {

                }


            }, dangerousPermissions[0]);
        }else if(view.getId()==R.id.set_rl_abouts){
            startActivity(new Intent(this,AboutUsActivity.class));
        }else if(view.getId()==R.id.set_rl_rate){

            try {
                // Opens the app's store page through a market URI, and FLAG_ACTIVITY_NEW_TASK
                // starts it in its own task. A device without any store app throws
                // ActivityNotFoundException, which is caught below.
                Uri uri = Uri.parse("market://details?id=com.quaberel.xigua");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                showSnackbar("您的手机上找不到应用商店的哟");
            }
        }else if(view.getId()==R.id.set_rl_suggest){
            startActivity(new Intent(this,SugguestActivity.class));
        }else if(view.getId()==R.id.set_rl_share){
            if (!AppUtils.isWechatInstalled(this)) {
                showSnackbar("您没有安装微信哟");
                return;
            }else{
                // Shares a bundled drawable as a WeChat image into a chat session. The thumbnail
                // is rescaled to the source's own width and height and passed through
                // BitmapUtil.bmpToByteArray before being attached.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_share);
                WXImageObject imageObject = new WXImageObject(bmp);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;

                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
                msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp,20,true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds gives each request a distinct transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                MyApplication.getInstance().mWxApi.sendReq(req);
            }
        }
    }

    /**
     * Runs the cleanup on a new thread so the main thread stays responsive; it passes the handler
     * that inflateView created.
     */
    private void clean(){
        new CacheCleanThread(handler).start();
    }

    /**
     * Binds each row and registers this activity as its click listener; mCivHead, mTvName and
     * mTvClearSize only display data and get no listener.
     */
    private void initView() {
        mCivHead = findViewById(R.id.set_civ_head);
        mTvName = findViewById(R.id.set_tv_name);
        mRlInfo = findViewById(R.id.set_rl_info);
        mRlInfo.setOnClickListener(this);
        mTvClearSize = findViewById(R.id.set_tv_clear_size);
        mRlClear = findViewById(R.id.set_rl_clear);
        mRlClear.setOnClickListener(this);
        mRlAbouts = findViewById(R.id.set_rl_abouts);
        mRlAbouts.setOnClickListener(this);
        mRlRate = findViewById(R.id.set_rl_rate);
        mRlRate.setOnClickListener(this);
        mRlSuggest = findViewById(R.id.set_rl_suggest);
        mRlSuggest.setOnClickListener(this);
        mRlShare = findViewById(R.id.set_rl_share);
        mRlShare.setOnClickListener(this);
        mTvRightLogout = findViewById(R.id.set_tv_right_logout);
        mTvRightLogout.setOnClickListener(this);
    }


    /**
     * Any LoginEvent closes the activity, including the one this screen posts on logout; delivery
     * on the main thread lets finish run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        finish();
    }

    // Clears the caches off the main thread and then notifies the handler, removed or not
    private static class CacheCleanThread extends Thread {
        /**
         * Held weakly so a running cleanup does not keep the handler alive, nor the activity that
         * the anonymous handler refers to.
         */
        WeakReference<Handler> handlerRef ;
        public CacheCleanThread(Handler handler) {
            handlerRef = new WeakReference<Handler>(handler);
        }

        @Override
        public void run() {
            super.run();
            // The three caches are cleared one after another on this worker thread before any
            // message is sent.
            CacheUtils.cleanPictureCache();
            CacheUtils.cleanInternalCache();
            CacheUtils.cleanExternalCache();

            // The message is sent only if the handler is still reachable; if it has been
            // collected, the completion is simply dropped.
            if(handlerRef !=null && handlerRef.get()!=null){
                handlerRef.get().sendEmptyMessage(0);
            }
        }
    }

}
