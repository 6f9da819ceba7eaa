/*
 * Exercises the template side of the app in the Robolectric host against the shared stub server:
 * paging and refreshing the template list, laying out and editing a poster template, downloading
 * fonts, building QR codes, picking business-card rows and sharing the finished poster. Templates
 * are named by class and position, such as "1_1", and SERVER.templates holds them per class, so
 * tests that add to class 3 clear it in a finally block to keep it empty for the others. Screens
 * hand results to each other through answer, and later effects are awaited with waitFor or by
 * idling the main looper for a fixed time.
 */
package com.quaberel.xigua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quaberel.xigua.common.bean.event.TypefaceEvent;
import com.quaberel.xigua.common.bean.response.IdCheckResultBean;
import com.quaberel.xigua.common.util.DensityUtils;
import com.quaberel.xigua.service.FontDownloadService;
import com.quaberel.xigua.ui.activity.AddQrCodeActivity;
import com.quaberel.xigua.ui.activity.IdCardCheckActivity;
import com.quaberel.xigua.ui.activity.RedPocketPosterEditActivity;
import com.quaberel.xigua.ui.activity.ShareActivity;
import com.quaberel.xigua.ui.activity.TemplateListActivity;
import com.quaberel.xigua.ui.activity.TemplatePosterEditActivity;
import com.quaberel.xigua.ui.activity.WebActivity;
import com.schaffer.zxinglibrary.encode.QrCodeEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Template list, poster editor, QR codes, card fields, share and fonts.
 */
public class TemplateTest extends AppTestCase {

    /**
     * Builds the list screen's intent for one template class; class 3 is empty unless a test adds
     * to it, and class 2 lists red pocket templates.
     */
    private static Intent listOf(int tClass) {
        return new Intent().putExtra("template_class", tClass);
    }

    private static RecyclerView posters(Activity list) {
        return list.findViewById(R.id.posters_rv_posters);
    }

    /**
     * Page 1 brings 20 templates, scrolling to the end loads page 2 for 25 in all, and a refresh
     * drops back to the first 20; tapping the first opens the poster editor for 1_1.
     */
    @Test
    public void templateListPagesRefreshesAndOpensTheEditor() throws Exception {
        TemplateListActivity list = start(TemplateListActivity.class, listOf(1));
        waitFor("page 1", () -> posters(list).getAdapter() != null && posters(list).getAdapter().getItemCount() == 20);

        posters(list).smoothScrollBy(0, 100000);
        // Three seconds of idle time let the scroll run to its end before page 2 is awaited.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("page 2", () -> posters(list).getAdapter().getItemCount() == 25);

        SwipeRefreshLayout refresh = list.findViewById(R.id.posters_srl_refresh);
        // The refresh listener is read from SwipeRefreshLayout's private field mListener by
        // reflection and called directly, in place of a pull gesture.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(refresh)).onRefresh();
        waitFor("page 1 again", () -> posters(list).getAdapter().getItemCount() == 20);

        tap(posters(list), 0);
        Intent editor = next(list);
        assertEquals(TemplatePosterEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("1_1", editor.getStringExtra("template_id"));
    }

    /**
     * Class 3 with no templates hides the list and shows the empty view; class 2 lists three red
     * pocket templates whose tap opens the red pocket editor rather than the general one.
     */
    @Test
    public void emptyClassShowsTheEmptyViewAndRedPocketClassOpensItsEditor() {
        TemplateListActivity empty = start(TemplateListActivity.class, listOf(3));
        waitFor("the empty view", () -> empty.findViewById(R.id.emptyView_ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, posters(empty).getVisibility());

        TemplateListActivity red = start(TemplateListActivity.class, listOf(2));
        waitFor("the red pocket templates", () -> posters(red).getAdapter() != null && posters(red).getAdapter().getItemCount() == 3);
        tap(posters(red), 0);
        assertEquals(RedPocketPosterEditActivity.class.getName(), next(red).getComponent().getClassName());
    }

    @Test
    public void heldTemplatesAreListedAndLaidOutAndOthersRefused() {
        // Class 1's 1_2 entry is put into class 3 under the id 3_1, so the list shows one template
        // and the editor can lay it out.
        SERVER.templates.get(3).put("3_1", SERVER.templates.get(1).get("1_2"));
        try {
            TemplateListActivity goods = start(TemplateListActivity.class, listOf(3));
            waitFor("the held template", () -> posters(goods).getAdapter() != null && posters(goods).getAdapter().getItemCount() == 1);
            tap(posters(goods), 0);
            assertEquals("3_1", next(goods).getStringExtra("template_id"));
            editor("3_1", 3);
        } finally {
            // Clearing class 3 afterwards keeps it empty for other tests, even when an assertion
            // failed.
            SERVER.templates.get(3).clear();
        }
        // An id the server does not hold is refused with a toast.
        start(TemplatePosterEditActivity.class, new Intent().putExtra("template_id", "3_7").putExtra("template_class", 3));
        waitFor("the refusal", () -> "模版不存在".equals(lastToast()));
    }

    /**
     * Opens the general editor and waits until photo slot 2 is visible, the sign used here that
     * the template has been laid out.
     */
    private static TemplatePosterEditActivity editor(String templateId, int tClass) {
        TemplatePosterEditActivity editor = start(TemplatePosterEditActivity.class,
                new Intent().putExtra("template_id", templateId).putExtra("template_class", tClass));
        waitFor("the template", () -> editor.findViewById(R.id.edit_pv_photo_2).getVisibility() == View.VISIBLE);
        return editor;
    }

    @Test
    public void editorsLayOutATemplateWithoutFonts() {
        // Templates passed through withoutFonts must still lay out their text and, for the card
        // template, the third card group.
        try {
            RedPocketPosterEditActivity red = start(RedPocketPosterEditActivity.class, new Intent().putExtra("template_id", withoutFonts("2_1")));
            waitFor("the red pocket template", () -> "西瓜海报".equals(text(red, R.id.edit_redPocket_tv_text_1)));
            TemplatePosterEditActivity card = editor(withoutFonts("4_1"), 3);
            assertEquals("西瓜海报", text(card, R.id.edit_tv_text_1));
            assertEquals(View.VISIBLE, card.findViewById(R.id.edit_group_vcard_3).getVisibility());
        } finally {
            // Class 3 is cleared afterwards, as other tests expect it empty.
            SERVER.templates.get(3).clear();
        }
    }

    @Test
    public void editorPlacesSlotsAtTheTemplateScale() {
        TemplatePosterEditActivity editor = editor("1_1", 1);
        // A portrait background fits the card area less 10dp: scale = that height / 1334.
        float scale = (editor.findViewById(R.id.edit_rela_cardView).getMeasuredHeight() - DensityUtils.dpToPx(10)) / 1334f;
        FrameLayout.LayoutParams photo = (FrameLayout.LayoutParams) editor.findViewById(R.id.edit_pv_photo_2).getLayoutParams();
        // Each slot position is the template's pixel value times scale, truncated to int; with
        // scale 0.5 the photo is 150 wide, 200 from the left and 50 from the top, and the QR code
        // sits 550 from the top.
        assertEquals((int) (300 * scale), photo.width);
        assertEquals((int) (400 * scale), photo.leftMargin);
        assertEquals((int) (100 * scale), photo.topMargin);
        FrameLayout.LayoutParams qr = (FrameLayout.LayoutParams) editor.findViewById(R.id.edit_iv_qrcode_1).getLayoutParams();
        assertEquals((int) (1100 * scale), qr.topMargin);
        // Slots the template does not use are hidden: the second QR code, the third text and the
        // first card group.
        assertEquals(View.GONE, editor.findViewById(R.id.edit_iv_qrcode_2).getVisibility());
        TextView title = editor.findViewById(R.id.edit_tv_text_1);
        assertEquals("西瓜海报", title.getText().toString());
        assertEquals((int) (650 * scale), title.getLayoutParams().width);
        assertEquals(View.GONE, editor.findViewById(R.id.edit_tv_text_3).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.edit_group_vcard_1).getVisibility());
    }

    /**
     * Blank text is refused, real text replaces the tapped label and closes the edit bar; a picked
     * photo keeps its size, a returned QR file is scaled to the slot's height, and picking another
     * template in the strip lays the editor out again.
     */
    @Test
    public void editorEditsTextReplacesPhotoAndQrAndSwitchesTemplate() throws Exception {
        TemplatePosterEditActivity editor = editor("1_1", 1);
        TextView text = editor.findViewById(R.id.edit_tv_text_2);
        text.performClick();
        EditText input = editor.findViewById(R.id.edit_edt_textView);
        assertEquals("点击文字即可编辑", input.getText().toString());
        // Spaces alone count as nothing entered.
        input.setText("   ");
        editor.findViewById(R.id.edit_tv_submit).performClick();
        assertEquals("您可什么都没输入哦", lastToast());
        input.setText("新年快乐");
        editor.findViewById(R.id.edit_tv_submit).performClick();
        assertEquals("新年快乐", text.getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.edit_ll_bottom_edt).getVisibility());

        pictureOnDevice("photo.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        editor.findViewById(R.id.edit_pv_photo_1).performClick();
        answer(editor, 0, null);
        Bitmap photo = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.edit_pv_photo_1)).getDrawable()).getBitmap();
        // The photo slot holds the picture at its full 40-pixel width.
        assertEquals(40, photo.getWidth());

        File qrFile = new File(editor.getExternalFilesDir(null), "qr.png");
        com.quaberel.xigua.common.util.BitmapUtil.saveBitmapToFile(QrCodeEncoder.createQrCode("http://a.example/", 90), 100,
                qrFile.getAbsolutePath(), Bitmap.CompressFormat.PNG);
        ImageView qrSlot = editor.findViewById(R.id.edit_iv_qrcode_1);
        qrSlot.performClick();
        // The QR screen's result carries the saved QR path even though the code is
        // RESULT_CANCELED, as the QR screen's own test shows.
        answer(editor, Activity.RESULT_CANCELED, new Intent().putExtra("qrcode_save_path", qrFile.getAbsolutePath()));
        // The 90-pixel QR image is scaled to the slot's height.
        assertEquals(qrSlot.getHeight(), ((BitmapDrawable) qrSlot.getDrawable()).getBitmap().getHeight());

        RecyclerView strip = editor.findViewById(R.id.edit_rv_bottom_posters);
        waitFor("the strip", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 20);
        tap(strip, 1);
        // Switching to the second template resets label 2 to its placeholder text.
        waitFor("the second template", () -> "点击文字即可编辑".equals(text.getText().toString()));
        // The tapped strip row gets a check-state background.
        assertNotNull(row(strip, 1).findViewById(R.id.item_edit_iv_check_state).getBackground());
    }

    /**
     * The card template shows three card rows and asks the card screen for at most 3; one returned
     * row fills the first card label and hides the second group.
     */
    @Test
    public void businessCardRowsComeFromTheCardScreen() {
        TemplatePosterEditActivity editor = editor("4_1", 4);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_group_vcard_3).getVisibility());
        editor.findViewById(R.id.edit_tv_vcard_1).performClick();
        Intent request = shadowOf(editor).peekNextStartedActivity();
        assertEquals(3, request.getIntExtra("vcard_max_num", 0));
        IdCheckResultBean name = new IdCheckResultBean();
        name.setOrder(1);
        name.setText("张三");
        // Result code 1 with a JSON list of IdCheckResultBean is the card screen's answer, as the
        // card fields test shows.
        answer(editor, 1, new Intent().putExtra("intent_check_info", new Gson().toJson(Arrays.asList(name))));
        assertEquals("张三", ((TextView) editor.findViewById(R.id.edit_tv_vcard_1)).getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.edit_group_vcard_2).getVisibility());
    }

    /**
     * Opening the editor starts FontDownloadService for xigua_font.ttf; running that service here
     * changes the label's typeface, and saving then writes a non-empty PNG, opens the share screen
     * with its path and finishes the editor.
     */
    @Test
    public void editorAppliesTheDownloadedFontAndSavesThePoster() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TemplatePosterEditActivity editor = editor("1_1", 1);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FontDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("xigua_font.ttf", download.getStringExtra("download_font_name"));
        TextView text = editor.findViewById(R.id.edit_tv_text_1);
        Typeface before = text.getTypeface();
        // handleIntent runs the service's work on the calling thread; the typeface change is
        // polled for afterwards.
        Robolectric.buildIntentService(FontDownloadService.class, download).handleIntent();
        waitFor("the font", () -> text.getTypeface() != before);

        editor.findViewById(R.id.layout_toolbar_iv_right).performClick();
        // The looper is idled 1300 ms so the save's posted steps finish before the share intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent share = next(editor);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File poster = new File(share.getStringExtra("image_path_designed_by_user"));
        assertTrue(poster.getName().endsWith(".png") && poster.length() > 0);
        assertTrue(editor.isFinishing());
    }

    /** Collects what FontDownloadService announces. */
    public static class FontListener {
        /**
         * Events in the order EventBus delivered them; only the size and first entry are read.
         */
        final List<TypefaceEvent> events = new ArrayList<>();

        @Subscribe
        public void onTypeface(TypefaceEvent event) {
            events.add(event);
        }
    }

    /**
     * A font from the server is saved under its given name in the given directory and announced
     * once with that path; a missing font shows an error toast, leaves no file behind and sends no
     * event.
     */
    @Test
    public void fontDownloadSavesUnderItsNameOrLeavesNothing() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fonts");
        FontListener listener = new FontListener();
        EventBus.getDefault().register(listener);
        try {
            Robolectric.buildIntentService(FontDownloadService.class, new Intent()
                    .putExtra("download_font_url", SERVER.url() + "font/song.ttf")
                    .putExtra("download_font_name", "song.ttf")
                    .putExtra("download_font_directory", dir.getAbsolutePath())).handleIntent();
            waitFor("the font event", () -> !listener.events.isEmpty());
            assertEquals(new File(dir, "song.ttf").getAbsolutePath(), listener.events.get(0).getPath());
            assertTrue(new File(dir, "song.ttf").length() > 1000);
            // Exactly one file in the directory; the failed download below must not add a second.
            assertEquals(1, dir.list().length);

            Robolectric.buildIntentService(FontDownloadService.class, new Intent()
                    .putExtra("download_font_url", SERVER.url() + "uploads/missing.ttf")
                    .putExtra("download_font_name", "missing.ttf")
                    .putExtra("download_font_directory", dir.getAbsolutePath())).handleIntent();
            waitFor("the failure", () -> "字体下载出错啦".equals(lastToast()));
            assertEquals(1, dir.list().length);
            assertEquals(1, listener.events.size());
        } finally {
            // Unregistering in finally keeps this listener from catching events in later tests.
            EventBus.getDefault().unregister(listener);
        }
    }

    /**
     * Covers three ways of getting a QR link: decoding one from an album picture, taking the
     * camera scanner's result, and encoding a typed link; the first two open the web screen with
     * the link when the image is tapped, and the last is handed back with its saved file.
     */
    @Test
    public void qrCodeFromLinkAlbumAndCameraRoundTrips() throws Exception {
        AddQrCodeActivity qr = start(AddQrCodeActivity.class, new Intent());
        ImageView image = qr.findViewById(R.id.add_qrcode_iv_qrcode);
        // A denied camera is not asked for again.
        qr.findViewById(R.id.add_qrcode_rb_scan).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(qr).getLastRequestedPermission();
        // The denial is delivered by hand with the request code the screen used.
        qr.onRequestPermissionsResult(asked.requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您没有获得摄像权限", lastToast());
        assertSame(asked, shadowOf(qr).getLastRequestedPermission());
        // Both permissions are granted from here on, so the album and scan paths proceed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // A 300-pixel QR code of a known URL is put on the device for the album pick to decode.
        pictureOnDevice("qr.png", QrCodeEncoder.createQrCode("http://album.example/x", 300));
        qr.findViewById(R.id.add_qrcode_rb_album).performClick();
        answer(qr, 0, null);
        waitFor("the album decode", () -> image.getDrawable() != null);
        image.performClick();
        assertEquals("http://album.example/x", next(qr).getStringExtra("INTENT_WEB_URL"));

        qr.findViewById(R.id.add_qrcode_rb_scan).performClick();
        // The scanner's result arrives with RESULT_OK as the "result" extra.
        answer(qr, Activity.RESULT_OK, new Intent().putExtra("result", "http://camera.example/y"));
        image.performClick();
        assertEquals("http://camera.example/y", next(qr).getStringExtra("INTENT_WEB_URL"));

        qr.findViewById(R.id.add_qrcode_rb_link).performClick();
        EditText link = qr.findViewById(R.id.add_qrcode_edt_link);
        // The link field starts out filled with the scheme.
        assertEquals("http://", link.getText().toString());
        link.setText("http://link.example/z");
        qr.findViewById(R.id.add_qrcode_btn_create).performClick();
        // Idling runs the work posted by the create button before the result is taken.
        idle();
        qr.findViewById(R.id.add_qrcode_btn_use_scan).performClick();
        // Using the code ends with RESULT_CANCELED yet carries both the link and the saved QR
        // file, which is why callers read the data without checking the code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).getResultCode());
        Intent result = shadowOf(qr).getResultIntent();
        assertEquals("http://link.example/z", result.getStringExtra("qrcode_save_url"));
        assertTrue(new File(result.getStringExtra("qrcode_save_path")).length() > 0);
    }

    /**
     * Starts the card screen allowing max ticked rows and waits until the second field has been
     * filled from the server, which for a signed-in user holds the user's name.
     */
    private static IdCardCheckActivity cardScreen(int max) {
        IdCardCheckActivity card = start(IdCardCheckActivity.class, new Intent().putExtra("vcard_max_num", max));
        waitFor("the card", () -> ((EditText) card.findViewById(R.id.id_card_edit_edt_info2)).length() > 0);
        return card;
    }

    /**
     * With room for two rows: nothing ticked is refused, a third tick is undone with a toast, a
     * ticked blank field blocks saving, and once filled the card is saved to the server and the
     * two ticked rows are returned in order.
     */
    @Test
    public void cardFieldsAreLoadedLimitedSavedAndReturned() {
        String name = signIn("code-j16").name;
        IdCardCheckActivity card = cardScreen(2);
        assertEquals(name, ((EditText) card.findViewById(R.id.id_card_edit_edt_info2)).getText().toString());

        card.findViewById(R.id.layout_toolbar_tv_right).performClick();
        assertEquals("您没有选中任何信息", lastToast());

        CheckBox company = card.findViewById(R.id.id_card_edit_cb_check_1);
        CheckBox userName = card.findViewById(R.id.id_card_edit_cb_check_2);
        CheckBox mobile = card.findViewById(R.id.id_card_edit_cb_check_3);
        company.performClick();
        userName.performClick();
        mobile.performClick();
        // The third tick is taken back at once, leaving two.
        assertFalse(mobile.isChecked());
        assertEquals("已超出可选中的数量", lastToast());

        card.findViewById(R.id.layout_toolbar_tv_right).performClick();
        waitFor("the blank field", () -> "您的选中项中有空白".equals(lastToast()));
        assertFalse(card.isFinishing());

        ((EditText) card.findViewById(R.id.id_card_edit_edt_info1)).setText("西瓜科技");
        card.findViewById(R.id.layout_toolbar_tv_right).performClick();
        waitFor("the saved card", () -> card.isFinishing());
        // The server keeps the company under "company" in the card of the user who holds the app's
        // token.
        assertEquals("西瓜科技", SERVER.users.get(com.quaberel.xigua.common.base.MyApplication.getInstance().getToken()).card.get("company"));
        assertEquals(1, shadowOf(card).getResultCode());
        IdCheckResultBean[] ticked = new Gson().fromJson(shadowOf(card).getResultIntent().getStringExtra("intent_check_info"), IdCheckResultBean[].class);
        assertEquals(2, ticked.length);
        // Rows come back numbered by position from 0, company first and name second.
        assertEquals(0, ticked[0].getOrder());
        assertEquals("西瓜科技", ticked[0].getText());
        assertEquals(name, ticked[1].getText());
    }

    /**
     * A 400×200 poster is shown at the screen's width; sharing to an app that is not installed
     * only shows a toast, and once WeChat is installed the moments button sends an intent to its
     * package with command type 2.
     */
    @Test
    public void shareShowsThePosterScaledAndSendsToWechatOrTheShareService() throws Exception {
        File poster = pictureOnDevice("landscape.png", Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        ShareActivity share = start(ShareActivity.class, new Intent().putExtra("image_path_designed_by_user", poster.getAbsolutePath())
                .putExtra("img_width", 400).putExtra("img_height", 200));
        ImageView thumb = share.findViewById(R.id.share_iv_thumb);
        waitFor("the poster", () -> thumb.getDrawable() != null);
        // A landscape poster fills the screen's width.
        int screenWidth = com.quaberel.xigua.common.util.ScreenUtils.getScreenWidth();
        // A delta of 1 allows one pixel of rounding in the scaled width.
        assertEquals(screenWidth, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth(), 1);

        share.findViewById(R.id.share_ll_circle).performClick();
        assertEquals("您没有安装微信哟", lastToast());
        share.findViewById(R.id.share_ll_qq).performClick();
        assertEquals("您没有安装QQ哟", lastToast());

        install("com.tencent.mm");
        share.findViewById(R.id.share_ll_circle).performClick();
        Intent toWechat = next(share);
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        assertEquals(2, toWechat.getIntExtra("_wxapi_command_type", 0));

        install("com.tencent.mobileqq");
        share.findViewById(R.id.share_ll_qzone).performClick();
        // With QQ installed, the Qzone button leaves the last toast text empty.
        assertEquals("", lastToast());

        share.findViewById(R.id.layout_toolbar_iv_right).performClick();
        share.findViewById(R.id.share_iv_more).performClick();
        // Tapping more after the toolbar's right button finishes the share screen.
        assertTrue(share.isFinishing());
    }
}
