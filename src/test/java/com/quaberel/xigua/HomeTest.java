/*
 * Checks MainActivity's menu with the server's ads, the update prompt, and how a request signature
 * the server rejects reaches a presenter's view. SERVER is shared by all tests, so the fields
 * snapshot its latest version and ads, and restoreServer puts those back and clears forceUpdate
 * after each test. Menu rows are reached by scrolling with row or touched with tap. Results are
 * read from the intents MainActivity started, its dialogs and its toasts.
 */
package com.quaberel.xigua;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.quaberel.xigua.presenter.RedPocketPosterEditPresenter;
import com.quaberel.xigua.ui.activity.MainActivity;
import com.quaberel.xigua.ui.activity.RedPocketPosterEditActivity;
import com.quaberel.xigua.ui.activity.TemplateListActivity;
import com.quaberel.xigua.ui.activity.WebActivity;
import com.quaberel.xigua.ui.dialog.WechatLoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home menu with the server's ads, the update prompt, and the signature check.
 */
public class HomeTest extends AppTestCase {

    /**
     * The snapshot is taken when the test instance is built, before the test changes SERVER; ads
     * is a new list, so later edits to SERVER.ads do not touch it.
     */
    private final int latestVersion = SERVER.latestVersion;
    private final List<Map<String, Object>> ads = new ArrayList<>(SERVER.ads);

    @Before
    public void seenGuide() {
        markGuideSeen();
    }

    @After
    public void restoreServer() {
        SERVER.latestVersion = latestVersion;
        SERVER.forceUpdate = 0;
        SERVER.ads.clear();
        SERVER.ads.addAll(ads);
    }

    private static RecyclerView menu(MainActivity main) {
        return main.findViewById(R.id.main_rlv_menu);
    }

    @Test
    public void adsGoBeforeTheLastEntryAndOpenTheirPage() {
        // A copy of the first ad with a new URL adds one ad: the menu then holds 8 items instead
        // of the 7 it has with the server's usual ads.
        Map<String, Object> added = new HashMap<>(SERVER.ads.get(0));
        added.put("ad_url", SERVER.url() + "page/ad_new.html");
        SERVER.ads.add(added);
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor("the ads", () -> menu(main).getAdapter().getItemCount() == 8);
        // Rows 4 to 6 are the ads, placed before the last entry at row 7: row 4 opens the first
        // ad's page, row 5 a market URI, row 6 the added ad.
        row(menu(main), 4).performClick();
        Intent web = next(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(SERVER.url() + "page/ad_1.html", web.getStringExtra("INTENT_WEB_URL"));

        row(menu(main), 5).performClick();
        assertEquals("market://details?id=com.example.posterapp", next(main).getDataString());

        row(menu(main), 6).performClick();
        assertEquals(SERVER.url() + "page/ad_new.html", next(main).getStringExtra("INTENT_WEB_URL"));

        // The last entry is reached through a touch on the list rather than performClick, and it
        // answers only with a toast.
        tap(menu(main), 7);
        assertEquals("敬请期待", lastToast());
    }

    @Test
    public void entriesOpenTheirTemplateClassTheSecondAfterSignIn() {
        MainActivity main = start(MainActivity.class, new Intent());
        // Entry 0 opens TemplateListActivity for template class 1 without sign-in.
        tap(menu(main), 0);
        Intent list = next(main);
        assertEquals(TemplateListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("template_class", 0));

        // Entry 1 first shows the WeChat login dialog and starts nothing; after sign-in the same
        // tap opens template class 2.
        tap(menu(main), 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WechatLoginDialog);
        assertNull(next(main));
        signIn("code-gated");
        tap(menu(main), 1);
        assertEquals(2, next(main).getIntExtra("template_class", 0));
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() {
        // A latest version of 3 gives a dialog with store, download and cancel buttons; 2, as in
        // the next test, gives none.
        SERVER.latestVersion = 3;
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("前往应用商店", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("从网络下载", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("取消", cancel.getText().toString());
        // Cancel on the plain update prompt finishes MainActivity.
        cancel.performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateHasNoCancelAndNoneWhenCurrent() {
        // forceUpdate 1 hides the neutral cancel button, so the user cannot dismiss the prompt.
        SERVER.forceUpdate = 1;
        MainActivity forced = start(MainActivity.class, new Intent());
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // No store app on the device: the store button says so and still closes the screen.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("您的手机上找不到应用商店的哟", lastToast());
        assertTrue(forced.isFinishing());
        // Turned off again so that the screen started below is not affected.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(false);
        // Resetting the dialog record means the assertNull below sees only dialogs from the new
        // screen.
        ShadowDialog.reset();

        SERVER.latestVersion = 2;
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor("the ads", () -> menu(main).getAdapter().getItemCount() == 7);
        // Half a second more of main-looper time gives a late update dialog the chance to appear
        // before checking that none did.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongSignatureReachesTheViewAsAToast() {
        signIn("code-signature");
        // The screen is opened for template 2_1 so that the presenter has a live view to report
        // to.
        RedPocketPosterEditActivity view = start(RedPocketPosterEditActivity.class, new Intent().putExtra("template_id", "2_1"));
        // The override still runs the real buildSignature but returns a fixed 32-character value
        // that the server refuses.
        RedPocketPosterEditPresenter presenter = new RedPocketPosterEditPresenter() {
            @Override
            protected String buildSignature() {
                super.buildSignature();
                return "0123456789abcdef0123456789abcdef";
            }
        };
        // attachView must come before loadRedPocketList so that the refusal's text has a view on
        // which to show as a toast.
        presenter.attachView(view);
        presenter.loadRedPocketList(1);
        waitFor("the refusal", () -> "签名错误".equals(lastToast()));
    }
}
