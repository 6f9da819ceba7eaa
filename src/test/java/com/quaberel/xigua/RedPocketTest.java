/*
 * Drives the red pocket screens in the Robolectric host against the stub server shared through
 * SERVER: filling the create form, attaching an ad picture that is previewed and uploaded, taking
 * a link from the QR screen, submitting and reading the result, and placing red pockets on a
 * poster template. Screens are started with start, fed the results of the screens they open with
 * answer, and polled with waitFor for effects that arrive after a click returns. Server-side
 * effects are checked on the signed-in user's record, its created list and balance, and on
 * SERVER.uploads.
 */
package com.quaberel.xigua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberel.xigua.ui.activity.AdShowActivity;
import com.quaberel.xigua.ui.activity.AddQrCodeActivity;
import com.quaberel.xigua.ui.activity.CreateRedPocketActivity;
import com.quaberel.xigua.ui.activity.RechargeActivity;
import com.quaberel.xigua.ui.activity.RedPocketPosterEditActivity;
import com.quaberel.xigua.ui.activity.ShareActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The red pocket poster editor, creating a red pocket, and the ad preview.
 */
public class RedPocketTest extends AppTestCase {

    /**
     * Starts a new create screen from an empty intent; tests that need another one call it again.
     */
    private static CreateRedPocketActivity createScreen() {
        return start(CreateRedPocketActivity.class, new Intent());
    }

    /**
     * Traces the amount filter and the total shown beside it, with no count entered.
     */
    @Test
    public void amountKeepsTwoDecimalsAndTheTotalAddsTheFee() {
        CreateRedPocketActivity create = createScreen();
        // Three decimals are cut back to two, not rounded up, so 12.345 shows as 12.34.
        type(create, R.id.create_red_edt_single_money, "12.345");
        assertEquals("12.34", text(create, R.id.create_red_edt_single_money));
        // A leading point gets a zero put in front of it.
        type(create, R.id.create_red_edt_single_money, ".");
        assertEquals("0.", text(create, R.id.create_red_edt_single_money));
        // A leading zero followed by a digit is not kept; the field is left at 0.
        type(create, R.id.create_red_edt_single_money, "05");
        assertEquals("0", text(create, R.id.create_red_edt_single_money));
        // The total adds a fee to the amount: 10 becomes 10.20, and below, 2 becomes 2.10, so the
        // fee is not one flat share of the amount.
        type(create, R.id.create_red_edt_single_money, "10");
        assertEquals("10.20", text(create, R.id.create_red_tv_all));
        type(create, R.id.create_red_edt_single_money, "2");
        assertEquals("2.10", text(create, R.id.create_red_tv_all));
        // An amount of 0 adds no fee at all.
        type(create, R.id.create_red_edt_single_money, "0");
        assertEquals("0.00", text(create, R.id.create_red_tv_all));
    }

    /**
     * Runs the whole create path: pick an ad, confirm it in the preview, wait for its upload, take
     * a link from the scan screen, then submit 10 at count 5 and check what the server recorded.
     */
    @Test
    public void createWithAdAndLinkReturnsTheRedPocket() throws IOException {
        StubServer.User user = signIn("code-j13");
        pictureOnDevice("ad.png", Bitmap.createBitmap(750, 300, Bitmap.Config.ARGB_8888));
        CreateRedPocketActivity create = createScreen();

        create.findViewById(R.id.create_red_iv_ads_state).performClick();
        // With code 0 and no data, this answer to the first request leads the screen to open the
        // ad preview, checked next.
        answer(create, 0, null);
        Intent preview = shadowOf(create).peekNextStartedActivity();
        assertEquals(AdShowActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is started from the intent the create screen sent, and its confirm button
        // sets the result handed back below.
        AdShowActivity adShow = start(AdShowActivity.class, preview);
        adShow.findViewById(R.id.layout_toolbar_tv_right).performClick();
        // The upload count is read before the preview's result is delivered, so the wait sees
        // exactly one new upload.
        int uploads = SERVER.uploads.size();
        answer(create, shadowOf(adShow).getResultCode(), shadowOf(adShow).getResultIntent());
        waitFor("the upload", () -> SERVER.uploads.size() == uploads + 1);

        create.findViewById(R.id.create_red_iv_scan).performClick();
        // The scan screen returns RESULT_CANCELED even when it carries a link, so the link is read
        // from the data whatever the result code.
        answer(create, Activity.RESULT_CANCELED, new Intent().putExtra("qrcode_save_url", "http://shop.example/"));
        assertEquals("http://shop.example/", text(create, R.id.create_red_edt_link));

        type(create, R.id.create_red_edt_single_money, "10");
        type(create, R.id.create_red_edt_count, "5");
        create.findViewById(R.id.create_red_btn_submit).performClick();
        waitFor("the red pocket", create::isFinishing);

        // Result code 2 marks a created red pocket; the poster editor test answers with the same
        // code and extras.
        assertEquals(2, shadowOf(create).getResultCode());
        Map<String, Object> made = user.created.get(0);
        // The returned URL and id must be the ones the server stored for the first created red
        // pocket.
        assertEquals(made.get("redpacket_url"), shadowOf(create).getResultIntent().getStringExtra("create_red_url"));
        assertEquals(made.get("redpacket_id"), shadowOf(create).getResultIntent().getStringExtra("red_id"));
        // The scanned link is sent as ad_img_url, while ad_img holds the uploaded picture's full
        // URL.
        assertEquals("http://shop.example/", made.get("ad_img_url"));
        // Stripping the server's base URL from ad_img leaves the key under which SERVER.uploads
        // keeps the file.
        assertTrue(SERVER.uploads.containsKey(((String) made.get("ad_img")).substring(SERVER.url().length())));
        // compareTo ignores scale, so a balance held as 39.8 still matches 39.80, which equals
        // would not.
        assertEquals(0, new BigDecimal("39.80").compareTo(user.balance));
    }

    /**
     * An ad that was uploaded and then cancelled in a second pick must not reach the server: the
     * red pocket's ad_img is sent as an empty string.
     */
    @Test
    public void anAdCancelledAfterItsUploadIsNotSent() throws IOException {
        StubServer.User user = signIn("code-ad-cancel");
        pictureOnDevice("ad.png", Bitmap.createBitmap(750, 300, Bitmap.Config.ARGB_8888));
        // This second picture is handed back directly as the picked path, without going through
        // the preview.
        File uploaded = pictureOnDevice("uploaded.png", Bitmap.createBitmap(750, 300, Bitmap.Config.ARGB_8888));
        CreateRedPocketActivity create = createScreen();
        create.findViewById(R.id.create_red_iv_ads_state).performClick();
        answer(create, 0, null);
        int uploads = SERVER.uploads.size();
        answer(create, Activity.RESULT_OK, new Intent().putExtra("red_ads_img_path", uploaded.getAbsolutePath()));
        // Waiting until OkHttp has no running calls, as well as for the new upload, makes sure the
        // upload's response has been handled before the ad is cancelled.
        waitFor("the upload", () -> SERVER.uploads.size() == uploads + 1
                && com.zhy.http.okhttp.OkHttpUtils.client().dispatcher().runningCallsCount() == 0);
        idle();
        create.findViewById(R.id.create_red_iv_ads_state).performClick();
        answer(create, 0, null);
        // Cancelling the second pick is what must clear the uploaded ad.
        answer(create, Activity.RESULT_CANCELED, null);

        type(create, R.id.create_red_edt_single_money, "1");
        type(create, R.id.create_red_edt_count, "1");
        create.findViewById(R.id.create_red_btn_submit).performClick();
        waitFor("the red pocket", create::isFinishing);
        assertEquals("", user.created.get(0).get("ad_img"));
    }

    /**
     * Amount 100 at count 1 totals 102 with the fee; submitting opens the recharge screen with
     * that total instead of creating anything.
     */
    @Test
    public void lowBalanceOpensRechargeWithTheTotal() {
        StubServer.User user = signIn("code-low");
        CreateRedPocketActivity create = createScreen();
        type(create, R.id.create_red_edt_single_money, "100");
        type(create, R.id.create_red_edt_count, "1");
        create.findViewById(R.id.create_red_btn_submit).performClick();
        waitFor("the recharge screen", () -> shadowOf(create).peekNextStartedActivity() != null);
        Intent recharge = next(create);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(102.0f, recharge.getFloatExtra("INTENT_RECHARGE_COUNT", 0), 0.001f);
        // No red pocket is recorded when submitting goes to recharge.
        assertTrue(user.created.isEmpty());
    }

    /**
     * A file that is not an image is refused: a toast is shown, the ad icon goes back to its empty
     * state and the file is deleted.
     */
    @Test
    public void refusedUploadResetsTheAd() throws IOException {
        signIn("code-upload");
        CreateRedPocketActivity create = createScreen();
        File notAnImage = new File(create.getCacheDir(), "ad.txt");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not an image".getBytes());
        }
        pictureOnDevice("ad.png", Bitmap.createBitmap(750, 300, Bitmap.Config.ARGB_8888));
        create.findViewById(R.id.create_red_iv_ads_state).performClick();
        answer(create, 0, null);
        answer(create, Activity.RESULT_OK, new Intent().putExtra("red_ads_img_path", notAnImage.getAbsolutePath()));
        waitFor("the refusal", () -> "只能上传图片".equals(lastToast()));
        // Drawables are compared by the resource they were created from, since two loads of the
        // same resource give different objects.
        assertEquals(shadowOf(create.getDrawable(R.drawable.add_ads_none)).getCreatedFromResId(),
                shadowOf(((ImageView) create.findViewById(R.id.create_red_iv_ads_state)).getDrawable()).getCreatedFromResId());
        assertFalse(notAnImage.exists());
    }

    /**
     * The preview scales a 1500×600 picture down to 750 wide; confirming returns RESULT_OK with a
     * saved non-empty file, and Back returns RESULT_CANCELED with no data.
     */
    @Test
    public void adPreviewSavesThePictureOrCancels() throws IOException {
        File picked = pictureOnDevice("preview.png", Bitmap.createBitmap(1500, 600, Bitmap.Config.ARGB_8888));
        AdShowActivity adShow = start(AdShowActivity.class, new Intent().putExtra("red_ads_img_path", picked.getAbsolutePath()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) adShow.findViewById(R.id.adshow_pv_ads)).getDrawable()).getBitmap();
        assertEquals(750, shown.getWidth());
        adShow.findViewById(R.id.layout_toolbar_tv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(adShow).getResultCode());
        File saved = new File(shadowOf(adShow).getResultIntent().getStringExtra("red_ads_img_path"));
        assertTrue(saved.length() > 0);

        AdShowActivity back = start(AdShowActivity.class, new Intent().putExtra("red_ads_img_path", picked.getAbsolutePath()));
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertNull(shadowOf(back).getResultIntent());
    }

    /** Makes a red pocket through its screen on the given day of the server. */
    private static void makeRedPocket(String day) {
        // Fixing the server clock at noon UTC stamps the red pocket with exactly the given day.
        SERVER.clock = Clock.fixed(Instant.parse(day + "T12:00:00Z"), ZoneOffset.UTC);
        CreateRedPocketActivity create = createScreen();
        type(create, R.id.create_red_edt_single_money, "1");
        type(create, R.id.create_red_edt_count, "1");
        create.findViewById(R.id.create_red_btn_submit).performClick();
        waitFor("the red pocket", create::isFinishing);
        // The server goes back to the system clock once the screen has finished.
        SERVER.clock = Clock.systemDefaultZone();
    }

    /**
     * Two red pockets made on consecutive days appear after a leading row, newest first; tapping
     * one places its QR code at the slot's width, the leading row goes to the create screen and
     * places the new red pocket, and saving fails without storage and works once storage is back.
     */
    @Test
    public void redPocketEditorPlacesTheChosenOrNewRedPocketAndSaves() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("code-j12");
        makeRedPocket("2026-03-05");
        makeRedPocket("2026-03-06");

        RedPocketPosterEditActivity editor = start(RedPocketPosterEditActivity.class, new Intent().putExtra("template_id", "2_1"));
        ImageView pocketQr = editor.findViewById(R.id.edit_redPocket_iv_pocket_qr);
        RecyclerView pockets = editor.findViewById(R.id.edit_redPocket_rv_bottom_posters);
        // Three rows: the leading row that makes a new red pocket plus the two made above.
        waitFor("the template and the list", () -> pocketQr.getVisibility() == View.VISIBLE && pocketQr.getWidth() > 0
                && pockets.getAdapter() != null && pockets.getAdapter().getItemCount() == 3);
        // Row 1 holds the later day and row 2 the earlier, shown as month-day.
        assertEquals("03-06", ((TextView) row(pockets, 1).findViewById(R.id.item_edit_red_pocket_date)).getText().toString());
        assertEquals("03-05", ((TextView) row(pockets, 2).findViewById(R.id.item_edit_red_pocket_date)).getText().toString());

        tap(pockets, 1);
        // Idling the main looper 800 ms lets the posted placement of the QR code run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(pocketQr.getDrawable() instanceof BitmapDrawable);
        Bitmap chosen = ((BitmapDrawable) pocketQr.getDrawable()).getBitmap();
        assertEquals(pocketQr.getWidth(), chosen.getWidth());

        tap(pockets, 0);
        Intent request = shadowOf(editor).peekNextStartedActivity();
        assertEquals(CreateRedPocketActivity.class.getName(), request.getComponent().getClassName());
        // The create screen's result, code 2 with a URL and id, makes the editor draw a new QR
        // code in place of the chosen one.
        answer(editor, 2, new Intent().putExtra("create_red_url", SERVER.url() + "page/redpacket_new.html").putExtra("red_id", "9"));
        assertNotNull(((BitmapDrawable) pocketQr.getDrawable()).getBitmap());
        assertTrue(((BitmapDrawable) pocketQr.getDrawable()).getBitmap() != chosen);

        // Without storage the save says so and can be tried again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        editor.findViewById(R.id.layout_toolbar_iv_right).performClick();
        // Idling 1300 ms lets the save's posted steps complete before the toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("存储失败，请确认外部SD卡是否可用", lastToast());
        // The save button is enabled again after the failure, so the retry below can run.
        assertTrue(editor.findViewById(R.id.layout_toolbar_iv_right).isEnabled());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        editor.findViewById(R.id.layout_toolbar_iv_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // With storage mounted the saved poster opens the share screen.
        assertEquals(ShareActivity.class.getName(), next(editor).getComponent().getClassName());
    }
}
