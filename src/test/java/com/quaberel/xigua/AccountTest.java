/*
 * Drives sign-in, logout, settings, the about and feedback screens, WebActivity and push
 * notifications through the real activities under Robolectric, with the stub SERVER answering
 * network requests. WeChat is simulated by installing its package and by giving WXEntryActivity an
 * intent built by fromWechat. waitFor then pumps the main looper until the server's asynchronous
 * reply has taken effect. Assertions read views, toasts, stored SpUtils values, MyApplication's
 * login state, and the intents that an activity started.
 */
package com.quaberel.xigua;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberel.xigua.api.ApiModel;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.util.SpUtils;
import com.quaberel.xigua.ui.activity.AboutUsActivity;
import com.quaberel.xigua.ui.activity.GuideActivity;
import com.quaberel.xigua.ui.activity.MainActivity;
import com.quaberel.xigua.ui.activity.SettingActivity;
import com.quaberel.xigua.ui.activity.SugguestActivity;
import com.quaberel.xigua.ui.activity.WebActivity;
import com.quaberel.xigua.ui.dialog.WechatLoginDialog;
import com.quaberel.xigua.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, logout, settings, about, feedback, the web page and push.
 */
public class AccountTest extends AppTestCase {

    /**
     * The Robolectric application serves as the Context for SpUtils, the cache folders, permission
     * grants and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seenGuide() {
        // Runs before every test, so MainActivity and the other screens start past the first run;
        // the logout test later checks that this mark survives.
        markGuideSeen();
    }

    /**
     * Builds a successful SendAuth answer with the given code, packed as WeChat delivers it to
     * WXEntryActivity.
     */
    private static Intent wechatAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        return fromWechat(WXEntryActivity.class, resp);
    }

    @Test
    public void signInThroughWechatShowsTheUserAndSurvivesARestart() {
        // WeChat must look installed; without it, the dialog only shows a toast, as
        // withoutWechatTheDialogSaysSo checks.
        install("com.tencent.mm");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.main_linear_user_info).performClick();
        WechatLoginDialog dialog = (WechatLoginDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_login_iv_wechat).performClick();
        // Tapping the WeChat icon closes the dialog and starts WeChat itself. Command type 1 here
        // and 2 in the share test tell sign-in and share requests apart.
        assertFalse(dialog.isShowing());
        Intent authRequest = next(main);
        assertEquals("com.tencent.mm", authRequest.getComponent().getPackageName());
        assertEquals(1, authRequest.getIntExtra("_wxapi_command_type", 0));

        // The server answers on another thread, so waitFor pumps the main looper until
        // MyApplication reports the login; the extra idle then runs what the sign-in queued for
        // MainActivity's views.
        start(WXEntryActivity.class, wechatAnswer("code-j4"));
        waitFor("the sign-in", () -> MyApplication.getInstance().isLogin());
        idle();
        // SERVER.users maps each issued token to its user, which gives the name the screen should
        // show.
        String name = SERVER.users.get(MyApplication.getInstance().getToken()).name;
        assertEquals(name, ((TextView) main.findViewById(R.id.main_tv_name)).getText().toString());
        assertEquals("微信登录成功，欢迎开启西瓜海报之旅 !", lastToast());

        // Clearing the in-memory login and running onCreate again acts as a restart; the login and
        // the name must come back from what the sign-in stored.
        MyApplication.getInstance().setLoginData(null);
        MyApplication.getInstance().onCreate();
        assertTrue(MyApplication.getInstance().isLogin());
        assertEquals(name, MyApplication.getInstance().getUserName());
    }

    @Test
    public void withoutWechatTheDialogSaysSo() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.main_linear_user_info).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_iv_wechat).performClick();
        // No WeChat package is installed in this test, so the tap ends in the not-installed toast.
        assertEquals("尚未安装微信，请先安装微信", lastToast());
    }

    @Test
    public void refusedSignInLeavesTheUserSignedOut() {
        // This first use of the code signs in. Clearing both stored and in-memory data afterwards
        // means only the repeated code below could sign in again, and the stub server refuses it.
        signIn("code-once");
        SpUtils.clearUserData(app);
        MyApplication.getInstance().setLoginData(null);

        start(WXEntryActivity.class, wechatAnswer("code-once"));
        // The refusal is visible only as the server's errstr in a toast, so the wait keys on that
        // text.
        waitFor("the refusal", () -> "code已被使用".equals(lastToast()));
        assertFalse(MyApplication.getInstance().isLogin());
        // The stored token is still empty, so nothing from the refused answer was written.
        assertEquals("", SpUtils.getString(app, SpUtils.KEY_TOKEN));
    }

    @Test
    public void logoutFromSettingsShowsPleaseSignIn() {
        signIn("code-j5");
        // MainActivity is started first so that its name view can be checked after logging out
        // from SettingActivity.
        MainActivity main = start(MainActivity.class, new Intent());
        SettingActivity settings = start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.set_tv_right_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logout happens only after the confirmation dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(MyApplication.getInstance().isLogin());
        assertEquals("", SpUtils.getString(app, SpUtils.KEY_TOKEN));
        // Logout removes the user's data but keeps the guide mark set before the test.
        assertEquals("OK", SpUtils.getString(app, "first"));
        assertEquals("请登录", ((TextView) main.findViewById(R.id.main_tv_name)).getText().toString());
        assertTrue(settings.isFinishing());
        // The server's logout call can be built and is answered.
        assertEquals(0, ApiModel.getInstance().getService().logout().toBlocking().first().getErrcode());
    }

    @Test
    public void settingsClearTheCacheOnceStorageIsGranted() throws IOException {
        // Writes 2048 bytes to the internal cache: 2048 / 1024 gives the "2.00KB" expected below.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cached.bin"))) {
            out.write(new byte[2048]);
        }
        // Storage is not mounted: the external cache is neither counted nor cleared.
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), "external.bin"))) {
            // These 1024 bytes would make 3.00KB if they were counted.
            out.write(new byte[1024]);
        }
        SettingActivity settings = start(SettingActivity.class, new Intent());
        TextView size = settings.findViewById(R.id.set_tv_clear_size);
        assertEquals("2.00KB", size.getText().toString());

        settings.findViewById(R.id.set_rl_clear).performClick();
        // Without the grant, the first tap only asks for write-storage permission, and a denied
        // answer must not open the confirmation AlertDialog.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Once the permission is granted, the tap goes straight to the confirmation; its positive
        // button clears the cache, and the size text ends up empty.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.set_rl_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cache cleared", () -> size.getText().length() == 0);
        assertFalse(new File(app.getCacheDir(), "cached.bin").exists());

        // A cache that is gone by the time it is cleared still ends the loading.
        File gone = new File(app.getCacheDir(), "gone.bin");
        try (FileOutputStream out = new FileOutputStream(gone)) {
            out.write(new byte[1024]);
        }
        // The new screen measures gone.bin while it exists; the file is deleted before clearing,
        // so the clear meets a missing file.
        SettingActivity again = start(SettingActivity.class, new Intent());
        gone.delete();
        again.findViewById(R.id.set_rl_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Clearing shows a ProgressDialog, and the test waits until it is dismissed.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof android.app.ProgressDialog);
        waitFor("the loading to end", () -> !loading.isShowing());
    }

    @Test
    public void settingsOpenRateAboutFeedbackAndShareToWechat() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.set_rl_rate).performClick();
        // Rate opens the market details URI for the app's own package, and about and feedback open
        // their activities.
        assertEquals("market://details?id=com.quaberel.xigua", next(settings).getDataString());
        settings.findViewById(R.id.set_rl_abouts).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(settings).getComponent().getClassName());
        settings.findViewById(R.id.set_rl_suggest).performClick();
        assertEquals(SugguestActivity.class.getName(), next(settings).getComponent().getClassName());

        settings.findViewById(R.id.set_rl_share).performClick();
        // Share first reports that WeChat is missing; once WeChat is installed, the same tap sends
        // it a request of command type 2.
        assertEquals("您没有安装微信哟", lastToast());
        install("com.tencent.mm");
        settings.findViewById(R.id.set_rl_share).performClick();
        Intent toWechat = next(settings);
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        assertEquals(2, toWechat.getIntExtra("_wxapi_command_type", 0));
    }

    @Test
    public void aboutShowsTheVersionAndOpensGuideFaqAndTerms() {
        AboutUsActivity about = start(AboutUsActivity.class, new Intent());
        // The version name shown on the screen is "1.1".
        assertEquals("1.1", ((TextView) about.findViewById(R.id.abouts_tv_version)).getText().toString());
        about.findViewById(R.id.abouts_rl_guide).performClick();
        assertEquals(GuideActivity.class.getName(), next(about).getComponent().getClassName());
        about.findViewById(R.id.abouts_rl_problem).performClick();
        Intent faq = next(about);
        // The FAQ and terms rows both open a page with the INTENT_WEB_TITLE extra set; only the
        // titles are checked here.
        assertEquals("常见问题", faq.getStringExtra("INTENT_WEB_TITLE"));
        about.findViewById(R.id.abouts_rl_agreement).performClick();
        assertEquals("使用条款", next(about).getStringExtra("INTENT_WEB_TITLE"));
        // AboutUsActivity also checks for updates on start; the awaited toast shows that the stub
        // server reported a newer version.
        waitFor("the update check", () -> "有新的版本上线啦".equals(lastToast()));
    }

    @Test
    public void feedbackNeedsTenCharactersThenMailsTheAppInfo() {
        SugguestActivity suggest = start(SugguestActivity.class, new Intent());
        EditText text = suggest.findViewById(R.id.suggest_edt_suggest);
        // "太短了" is 3 characters, under the 10 the test requires, so the submit shows a toast and
        // starts nothing.
        text.setText("太短了");
        suggest.findViewById(R.id.suggest_btn_submit).performClick();
        assertEquals("多写点什么吧", lastToast());
        assertEquals(null, next(suggest));

        // This text is 15 characters, counting the comma, so it passes the minimum.
        text.setText("模版很好用，希望多一些节日模版");
        suggest.findViewById(R.id.suggest_btn_submit).performClick();
        Intent mail = next(suggest);
        // The mail is an ACTION_SENDTO whose body starts with the feedback text and includes "1.1
        // (2)" from the app's info.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("模版很好用，希望多一些节日模版"));
        assertTrue(body.contains("1.1 (2)"));
    }

    @Test
    public void webPageShowsItsUrlUnderItsTitle() {
        // The URL points at a page on the stub server; Robolectric's WebView shadow records the
        // loaded URL instead of rendering it.
        WebActivity web = start(WebActivity.class, new Intent().putExtra("INTENT_WEB_URL", SERVER.url() + "page/faq.html")
                .putExtra("INTENT_WEB_TITLE", "常见问题"));
        assertEquals("常见问题", ((TextView) web.findViewById(R.id.layout_toolbar_tv_title)).getText().toString());
        assertEquals(SERVER.url() + "page/faq.html", shadowOf((WebView) web.findViewById(R.id.web_wv_content)).getLastLoadedUrl());
    }

    @Test
    public void tappedPushNotificationOpensItsPage() {
        // A notification-opened broadcast carries a JSON extra with url and title; tapping it must
        // start WebActivity with those two values as its extras.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + SERVER.url() + "page/news.html\",\"title\":\"活动\"}");
        app.sendBroadcast(push);
        idle();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(SERVER.url() + "page/news.html", web.getStringExtra("INTENT_WEB_URL"));
        assertEquals("活动", web.getStringExtra("INTENT_WEB_TITLE"));

        // A received-message broadcast, unlike an opened notification, must start nothing.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
