package com.quaberel.xigua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.util.SpUtils;
import com.quaberel.xigua.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one stub server, started on a free port of this machine
 * and named by the xigua.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final StubServer SERVER;

    static {
        try {
            SERVER = new StubServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("xigua.server", SERVER.url());
    }

    /**
     * Lets the requests that a test leaves running finish inside it, so that their replies do not
     * reach the next test.
     */
    @After
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (com.zhy.http.okhttp.OkHttpUtils.client().dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        idle();
    }

    /** Lets the main thread run what the network and background threads hand it, until done. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list's row, scrolled into view. */
    protected static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on a list's row, as the list's touch listeners see it. */
    protected static void tap(android.support.v7.widget.RecyclerView list, int position) {
        android.view.View item = row(list, position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Past the first run: the guide has been seen. */
    protected static void markGuideSeen() {
        SpUtils.putString(RuntimeEnvironment.getApplication(), "first", "OK");
    }

    /** What WeChat sends the app's entry activity with an answer, as its SDK reads it. */
    protected static Intent fromWechat(Class<?> entryActivity, BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + MyApplication.WX_APP_ID;
        int sdkVersion = 0x28000000;
        return new Intent(RuntimeEnvironment.getApplication(), entryActivity).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
    }

    /** Signs in through WeChat's answer to the app, as a user does; returns the server's user. */
    protected static StubServer.User signIn(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        start(WXEntryActivity.class, fromWechat(WXEntryActivity.class, resp));
        waitFor("the sign-in", () -> MyApplication.getInstance().isLogin());
        return SERVER.users.get(MyApplication.getInstance().getToken());
    }

    /**
     * Holds a copy of a template as "3_1" in class 3 (which starts empty), with no font list and no
     * font on its texts and card rows.
     */
    @SuppressWarnings("unchecked")
    protected static String withoutFonts(String id) {
        java.util.Map<String, Object> detail = new java.util.HashMap<>(SERVER.templates.get(id.charAt(0) - '0').get(id).detail);
        detail.remove("font");
        for (String rows : new String[]{"text", "vcard"}) {
            if (!detail.containsKey(rows)) {
                continue;
            }
            java.util.List<java.util.Map<String, Object>> plain = new java.util.ArrayList<>();
            for (java.util.Map<String, Object> row : (java.util.List<java.util.Map<String, Object>>) detail.get(rows)) {
                java.util.Map<String, Object> copy = new java.util.HashMap<>(row);
                copy.remove("font");
                plain.add(copy);
            }
            detail.put(rows, plain);
        }
        SERVER.templates.get(3).put("3_1", new StubServer.Template("", detail));
        return "3_1";
    }

    /** Makes WeChat (or another app) installed on the device. */
    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // An installed WeChat names the screen that takes payments.
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.PayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Puts a PNG into the device's Pictures folder, where the image picker looks. */
    protected static java.io.File pictureOnDevice(String name, android.graphics.Bitmap bitmap) throws IOException {
        java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Answers the activity that caller started last, as the user would in it: picks the first
     * image when it is the image picker; else returns the given result.
     */
    protected static void answer(Activity caller, int resultCode, Intent data) {
        Intent request = next(caller);
        if (request.getComponent().getClassName().equals(com.lzy.imagepicker.ui.ImageGridActivity.class.getName())) {
            Activity picker = start(com.lzy.imagepicker.ui.ImageGridActivity.class, request);
            android.widget.ListView images = (android.widget.ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            shadowOf(images).performItemClick(0);
            resultCode = shadowOf(picker).getResultCode();
            data = shadowOf(picker).getResultIntent();
        }
        shadowOf(caller).receiveResult(request, resultCode, data);
        idle();
    }

    protected static void type(Activity screen, int field, String text) {
        ((android.widget.EditText) screen.findViewById(field)).setText(text);
    }

    protected static String text(Activity screen, int field) {
        return ((android.widget.TextView) screen.findViewById(field)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
