/*
 * Lets a user fill in a poster template and save the result as an image. The presenter loads one
 * template's detail and pages of sibling templates, and this activity lays the detail out on a
 * card view. When the background bitmap arrives, a scale factor is set, and that factor places and
 * sizes the photo, QR code, text and contact-card slots from the template's coordinates. Tapping a
 * slot opens a picker, a QR screen, an ID-card screen or an inline text editor, and
 * onActivityResult writes each result back into the slot remembered by the current* index fields.
 * Missing fonts go to a download service and are applied later by onTypefaceEvent; saving captures
 * the card into a PNG and opens the share screen.
 */
package com.quaberel.xigua.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaberel.xigua.R;
import com.quaberel.xigua.presenter.TemplatePosterEditPresenter;
import com.quaberel.xigua.adapter.TemplateDetailListAdapter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.bean.event.TypefaceEvent;
import com.quaberel.xigua.common.bean.response.IdCheckResultBean;
import com.quaberel.xigua.common.bean.response.TemplateDetailResponse;
import com.quaberel.xigua.common.bean.response.TemplateListResponse;
import com.quaberel.xigua.common.util.DensityUtils;
import com.quaberel.xigua.common.util.BitmapUtil;
import com.quaberel.xigua.common.util.KeyboardUtils;
import com.quaberel.xigua.common.util.ScreenUtils;
import com.quaberel.xigua.common.recycler.OnRecyclerItemClickListener;
import com.quaberel.xigua.common.recycler.SpacesItemDecoration;
import com.quaberel.xigua.service.FontDownloadService;
import uk.co.senab.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Works with TemplatePosterEditPresenter through BaseActivity. showTemplateForEdit and
 * callbackPostersData are the public entry points for a loaded template detail and for each page
 * of thumbnails.
 */
public class TemplatePosterEditActivity extends BaseActivity<TemplatePosterEditActivity
        , TemplatePosterEditPresenter> implements View.OnClickListener {
    /**
     * Created on the first thumbnail page and reused afterwards. It shares the templates list, so
     * any change to that list needs a notify call.
     */
    private TemplateDetailListAdapter detailListAdapter;
    protected RecyclerView mRvThumbs;
    /**
     * Shows the scaled template background; its width and height are also passed to the share
     * screen.
     */
    protected ImageView mIvPoster;
    /**
     * Card that holds the background and every slot; saveBitmapToFile captures it as the final
     * poster.
     */
    protected CardView mCvPoster;
    /**
     * Thumbnails in the bottom strip, accumulated across pages; list positions match the adapter
     * positions read by the click listener.
     */
    private List<TemplateListResponse.DataBean> templates;
    /**
     * Index into textViews of the text slot being edited, or -1 when none; the finish button
     * writes text back only when this is set.
     */
    private int currentEditTextView = -1;
    /**
     * Index into photoViews waiting for a picked image (request code 2); reset to -1 once a 1004
     * result arrives.
     */
    private int currentPhotoView = -1;
    /**
     * Index into qrImageViews waiting for a QR image (request code 3); reset to -1 after any
     * result for that request that carries data.
     */
    private int currentQrCodeView = -1;
    /**
     * Bottom text-editing bar; shown when a text slot is tapped and hidden on finish, on back, or
     * when a new template is shown.
     */
    private View mGroupEdit;
    private EditText mEdtText;
    private View mIvDiss;
    private List<PhotoView> photoViews;
    private List<TextView> textViews;
    private List<ImageView> qrImageViews;
    private List<View> vcardGroups;
    private List<ImageView> vcardLefts;
    private List<TextView> vcards;
    private TextView mTvFinish;
    /**
     * Number of contact-card rows in the current template. It is sent to the ID-card screen as the
     * maximum count and used to hide surplus rows when entries come back.
     */
    private int size_of_vcard = 0;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_LOAD_MORE = 1;//正在加载
    private static final int STATE_NO_MORE = 2;//加载全部
    /**
     * Area whose measured height limits the poster when a portrait template is scaled.
     */
    private View mVShowGroup;
    /**
     * Ratio between template pixel coordinates and on-screen pixels, set when the background
     * bitmap is ready; every slot layout uses it.
     */
    private float scale;
    /**
     * Id of the template on screen; the thumbnail click listener compares against it so that
     * tapping the current template does not reload it.
     */
    private String template_id;
    /**
     * Template category from the launching intent, default 0, sent with every page request.
     */
    private int tClass;
    private int size;

    @Override
    protected void inflateView() {
        // Hides the status bar for the whole editor.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        inflateContent(R.layout.activity_edit_poster);
        setToolbar(View.VISIBLE);
        // handler comes from BaseActivity; in this class it only delays the save capture.
        handler = new Handler();
        // The toolbar back arrow asks for confirmation because edits live only in the views and
        // are lost on exit; only the neutral button finishes the activity.
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TemplatePosterEditActivity.this).setMessage("当前已编辑的内容将不会被保存,您确定要退出吗?")
                        .setCancelable(false).setPositiveButton("再等等", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNeutralButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        });
        setActivityTitle("海报编辑");
        setEventbusEnable(true);
        mVShowGroup = findViewById(R.id.edit_rela_cardView);
        // template_id may be null if the launcher omits it; initData passes it straight to the
        // presenter.
        template_id = getIntent().getStringExtra("template_id");
        tClass = getIntent().getIntExtra("template_class", 0);
        mRvThumbs = findViewById(R.id.edit_rv_bottom_posters);
        mIvPoster = findViewById(R.id.edit_iv_poster);
        mCvPoster = findViewById(R.id.edit_cv_editSpace);
        mGroupEdit = findViewById(R.id.edit_ll_bottom_edt);
        mEdtText = findViewById(R.id.edit_edt_textView);
        mIvDiss = findViewById(R.id.edit_iv_bottom_right_diss);
        // The clear button empties the editor and keeps focus there so typing can continue.
        mIvDiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdtText.setText("");
                mEdtText.requestFocus();
            }
        });
        mEdtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while the editor holds text; the else-if acts as a
                // plain else because a length is never negative.
                if (s.length() == 0) {
                    mIvDiss.setVisibility(View.GONE);
                } else if (s.length() > 0) {
                    mIvDiss.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTvFinish = findViewById(R.id.edit_tv_submit);
        mTvFinish.setOnClickListener(this);
        PhotoView pv_photo1 = findViewById(R.id.edit_pv_photo_1);
        PhotoView pv_photo2 = findViewById(R.id.edit_pv_photo_2);
        PhotoView pv_photo3 = findViewById(R.id.edit_pv_photo_3);
        PhotoView pv_photo4 = findViewById(R.id.edit_pv_photo_4);
        PhotoView pv_photo5 = findViewById(R.id.edit_pv_photo_5);
        PhotoView pv_photo6 = findViewById(R.id.edit_pv_photo_6);
        PhotoView pv_photo7 = findViewById(R.id.edit_pv_photo_7);
        PhotoView pv_photo8 = findViewById(R.id.edit_pv_photo_8);
        ImageView iv_qrcode1 = findViewById(R.id.edit_iv_qrcode_1);
        ImageView iv_qrcode2 = findViewById(R.id.edit_iv_qrcode_2);
        ImageView iv_qrcode3 = findViewById(R.id.edit_iv_qrcode_3);
        TextView tv_text1 = findViewById(R.id.edit_tv_text_1);
        TextView tv_text2 = findViewById(R.id.edit_tv_text_2);
        TextView tv_text3 = findViewById(R.id.edit_tv_text_3);
        TextView tv_text4 = findViewById(R.id.edit_tv_text_4);
        TextView tv_text5 = findViewById(R.id.edit_tv_text_5);
        TextView tv_text6 = findViewById(R.id.edit_tv_text_6);
        TextView tv_text7 = findViewById(R.id.edit_tv_text_7);
        TextView tv_text8 = findViewById(R.id.edit_tv_text_8);
        TextView tv_vcard1 = findViewById(R.id.edit_tv_vcard_1);
        TextView tv_vcard2 = findViewById(R.id.edit_tv_vcard_2);
        TextView tv_vcard3 = findViewById(R.id.edit_tv_vcard_3);
        TextView tv_vcard4 = findViewById(R.id.edit_tv_vcard_4);
        TextView tv_vcard5 = findViewById(R.id.edit_tv_vcard_5);
        TextView tv_vcard6 = findViewById(R.id.edit_tv_vcard_6);
        TextView tv_vcard7 = findViewById(R.id.edit_tv_vcard_7);
        TextView tv_vcard8 = findViewById(R.id.edit_tv_vcard_8);
        TextView tv_vcard9 = findViewById(R.id.edit_tv_vcard_9);
        TextView tv_vcard10 = findViewById(R.id.edit_tv_vcard_10);
        TextView tv_vcard11 = findViewById(R.id.edit_tv_vcard_11);
        TextView tv_vcard12 = findViewById(R.id.edit_tv_vcard_12);
        View group1 = findViewById(R.id.edit_group_vcard_1);
        View group2 = findViewById(R.id.edit_group_vcard_2);
        View group3 = findViewById(R.id.edit_group_vcard_3);
        View group4 = findViewById(R.id.edit_group_vcard_4);
        View group5 = findViewById(R.id.edit_group_vcard_5);
        View group6 = findViewById(R.id.edit_group_vcard_6);
        View group7 = findViewById(R.id.edit_group_vcard_7);
        View group8 = findViewById(R.id.edit_group_vcard_8);
        View group9 = findViewById(R.id.edit_group_vcard_9);
        View group10 = findViewById(R.id.edit_group_vcard_10);
        View group11 = findViewById(R.id.edit_group_vcard_11);
        View group12 = findViewById(R.id.edit_group_vcard_12);
        ImageView vcardLeft1 = findViewById(R.id.edit_iv_tvLeft1);
        ImageView vcardLeft2 = findViewById(R.id.edit_iv_tvLeft2);
        ImageView vcardLeft3 = findViewById(R.id.edit_iv_tvLeft3);
        ImageView vcardLeft4 = findViewById(R.id.edit_iv_tvLeft4);
        ImageView vcardLeft5 = findViewById(R.id.edit_iv_tvLeft5);
        ImageView vcardLeft6 = findViewById(R.id.edit_iv_tvLeft6);
        ImageView vcardLeft7 = findViewById(R.id.edit_iv_tvLeft7);
        ImageView vcardLeft8 = findViewById(R.id.edit_iv_tvLeft8);
        ImageView vcardLeft9 = findViewById(R.id.edit_iv_tvLeft9);
        ImageView vcardLeft10 = findViewById(R.id.edit_iv_tvLeft10);
        ImageView vcardLeft11 = findViewById(R.id.edit_iv_tvLeft11);
        ImageView vcardLeft12 = findViewById(R.id.edit_iv_tvLeft12);
        // Each list maps a slot index to a view. Index i in vcards, vcardGroups and vcardLefts
        // always refers to the same contact row. The template's arrays index straight into these
        // lists, so their sizes cap a template at 8 photos, 3 QR codes, 8 texts and 12 card rows.
        photoViews = new ArrayList<>();
        textViews = new ArrayList<>();
        qrImageViews = new ArrayList<>();
        vcards = new ArrayList<>();
        vcardGroups = new ArrayList<>();
        vcardLefts = new ArrayList<>();
        photoViews.add(pv_photo1);
        photoViews.add(pv_photo2);
        photoViews.add(pv_photo3);
        photoViews.add(pv_photo4);
        photoViews.add(pv_photo5);
        photoViews.add(pv_photo6);
        photoViews.add(pv_photo7);
        photoViews.add(pv_photo8);
        textViews.add(tv_text1);
        textViews.add(tv_text2);
        textViews.add(tv_text3);
        textViews.add(tv_text4);
        textViews.add(tv_text5);
        textViews.add(tv_text6);
        textViews.add(tv_text7);
        textViews.add(tv_text8);
        qrImageViews.add(iv_qrcode1);
        qrImageViews.add(iv_qrcode2);
        qrImageViews.add(iv_qrcode3);
        vcards.add(tv_vcard1);
        vcards.add(tv_vcard2);
        vcards.add(tv_vcard3);
        vcards.add(tv_vcard4);
        vcards.add(tv_vcard5);
        vcards.add(tv_vcard6);
        vcards.add(tv_vcard7);
        vcards.add(tv_vcard8);
        vcards.add(tv_vcard9);
        vcards.add(tv_vcard10);
        vcards.add(tv_vcard11);
        vcards.add(tv_vcard12);
        vcardGroups.add(group1);
        vcardGroups.add(group2);
        vcardGroups.add(group3);
        vcardGroups.add(group4);
        vcardGroups.add(group5);
        vcardGroups.add(group6);
        vcardGroups.add(group7);
        vcardGroups.add(group8);
        vcardGroups.add(group9);
        vcardGroups.add(group10);
        vcardGroups.add(group11);
        vcardGroups.add(group12);
        vcardLefts.add(vcardLeft1);
        vcardLefts.add(vcardLeft2);
        vcardLefts.add(vcardLeft3);
        vcardLefts.add(vcardLeft4);
        vcardLefts.add(vcardLeft5);
        vcardLefts.add(vcardLeft6);
        vcardLefts.add(vcardLeft7);
        vcardLefts.add(vcardLeft8);
        vcardLefts.add(vcardLeft9);
        vcardLefts.add(vcardLeft10);
        vcardLefts.add(vcardLeft11);
        vcardLefts.add(vcardLeft12);
        // Every slot view sends clicks to this activity's onClick, which finds the slot by
        // comparing view ids.
        for (TextView tv : textViews
                ) {
            tv.setOnClickListener(this);
        }
        for (PhotoView pv : photoViews
                ) {
            pv.setOnClickListener(this);
        }
        for (ImageView iv : qrImageViews
                ) {
            iv.setOnClickListener(this);
        }
        for (TextView v : vcards
                ) {
            v.setOnClickListener(this);
        }
        // The toolbar's right icon becomes the save button and is handled in onClick under its own
        // id.
        findViewById(R.id.layout_toolbar_iv_right).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.layout_toolbar_iv_right)).setImageResource(R.drawable.icon_save);
        findViewById(R.id.layout_toolbar_iv_right).setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvThumbs.setLayoutManager(manager);
        mRvThumbs.addItemDecoration(new SpacesItemDecoration(20));
        // Switching templates: a tap on a different thumbnail updates template_id, moves the
        // checked mark and requests that template's detail; a tap on the current template does
        // nothing.
        mRvThumbs.addOnItemTouchListener(new OnRecyclerItemClickListener(mRvThumbs) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // getAdapterPosition returns -1 (NO_POSITION) while the list is being updated, so
                // such taps are ignored.
                if (position >= 0) {
                    TemplateListResponse.DataBean bean = templates.get(position);
                    if (!bean.getTemplate_id().equals(template_id)) {
                        template_id = bean.getTemplate_id();
                        detailListAdapter.setChecked(template_id);
                        mPresenter.loadTemplateDetail(template_id);
                    }
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {

            }
        });
        // Paging: when scrolling stops, no request is in flight and isVisRight reports true, the
        // state becomes STATE_LOAD_MORE before page is incremented. That blocks further requests
        // until callbackPostersData sets the state again; STATE_NO_MORE keeps blocking until a
        // later response sets STATE_NORMAL.
        mRvThumbs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recycler_state == STATE_NORMAL) {
                    if (isVisRight(mRvThumbs)) {
                        recycler_state = STATE_LOAD_MORE;
                        page++;
                        mPresenter.loadTemplatePage(tClass, page);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * Fades the poster image in, from fully transparent to opaque, over 500 ms.
     */
    private void setImageAnimation(int animationType) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mIvPoster.startAnimation(animation);
    }


    @Override
    protected TemplatePosterEditPresenter initPresenter() {
        return new TemplatePosterEditPresenter();
    }

    /**
     * Fonts of the template on screen; onTypefaceEvent matches event URLs against this list. It is
     * replaced only when a new template has a non-empty font list, otherwise the previous entries
     * stay.
     */
    List<TemplateDetailResponse.DataBean.FontBean> currentFonts = new ArrayList<>();

    @Override
    protected void initData() {
        // templates must exist before the first page callback adds to it; the detail request and
        // the first page request are both issued here.
        templates = new ArrayList<>();
        mPresenter.loadTemplateDetail(template_id);
        page = 1;
        mPresenter.loadTemplatePage(tClass, page);
    }

    @Override
    protected void refreshData() {
        // Restarts paging from page 1; callbackPostersData clears the list when p is 1.
        page = 1;
        mPresenter.loadTemplatePage(tClass, page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_pv_photo_1:
            case R.id.edit_pv_photo_2:
            case R.id.edit_pv_photo_3:
            case R.id.edit_pv_photo_4:
            case R.id.edit_pv_photo_5:
            case R.id.edit_pv_photo_6:
            case R.id.edit_pv_photo_7:
            case R.id.edit_pv_photo_8:
                // Finds the clicked photo slot's index by matching ids; with unique ids at most
                // one iteration matches.
                int pv_i = 0;
                for (PhotoView pv : photoViews
                        ) {
                    if (pv.getId() == v.getId()) {
                        currentPhotoView = pv_i;
                        changeImage(v);
                    }
                    pv_i++;
                }
                break;
            case R.id.edit_iv_qrcode_1:
            case R.id.edit_iv_qrcode_2:
            case R.id.edit_iv_qrcode_3:
                for (int i = 0; i < qrImageViews.size(); i++) {
                    if (qrImageViews.get(i).getId() == v.getId()) {
                        currentQrCodeView = i;
                        Intent intent = new Intent(this, AddQrCodeActivity.class);
                        startActivityForResult(intent, 3);
                    }
                }
                break;
            case R.id.edit_tv_text_1:
            case R.id.edit_tv_text_2:
            case R.id.edit_tv_text_3:
            case R.id.edit_tv_text_4:
            case R.id.edit_tv_text_5:
            case R.id.edit_tv_text_6:
            case R.id.edit_tv_text_7:
            case R.id.edit_tv_text_8:
                int tv_i = 0;
                for (TextView tv : textViews
                        ) {
                    if (tv.getId() == v.getId()) {
                        // Opens the bottom editor filled with the slot's text, with the cursor at
                        // the end, and shows the keyboard; currentEditTextView remembers which
                        // slot finish writes to.
                        mEdtText.setFocusable(true);
                        mEdtText.setFocusableInTouchMode(true);
                        mEdtText.setText(((TextView) v).getText().toString());
                        mEdtText.setSelection(mEdtText.getText().length());
                        mGroupEdit.setVisibility(View.VISIBLE);
                        KeyboardUtils.showKeyboard(mGroupEdit);
                        mEdtText.requestFocus();
                        currentEditTextView = tv_i;
                    }
                    tv_i++;
                }
                break;
            case R.id.edit_tv_vcard_1:
            case R.id.edit_tv_vcard_2:
            case R.id.edit_tv_vcard_3:
            case R.id.edit_tv_vcard_4:
            case R.id.edit_tv_vcard_5:
            case R.id.edit_tv_vcard_6:
            case R.id.edit_tv_vcard_7:
            case R.id.edit_tv_vcard_8:
            case R.id.edit_tv_vcard_9:
            case R.id.edit_tv_vcard_10:
            case R.id.edit_tv_vcard_11:
            case R.id.edit_tv_vcard_12:
                // Any card row opens the same entry screen for all rows. size_of_vcard caps how
                // many entries it may return, and request code 4 sends its JSON reply to
                // onActivityResult.
                Intent intent = new Intent(this, IdCardCheckActivity.class);
                intent.putExtra("vcard_max_num", size_of_vcard);
                startActivityForResult(intent, 4);
                break;
            case R.id.edit_tv_submit:
                // Finish writes the trimmed text to the remembered slot. Empty input only shows a
                // toast and leaves the editor open. currentEditTextView is not reset, so a later
                // finish writes to the same slot.
                if (currentEditTextView != -1) {
                    showLog("currentEditTextView->" + currentEditTextView);
                    String text = mEdtText.getText().toString().trim();
                    if (text.length() == 0) {
                        showToast("您可什么都没输入哦");
                        return;
                    }
                    textViews.get(currentEditTextView).setText(text);
                    KeyboardUtils.hideKeyboard(this);
                    mEdtText.setText("");
                    mGroupEdit.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_toolbar_iv_right:
                showLoading("请稍等...");
                // Disabling the save icon stops repeated taps from scheduling more captures during
                // the 1200 ms delay. On success the activity finishes; otherwise the icon is
                // enabled again.
                findViewById(R.id.layout_toolbar_iv_right).setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveBitmapToFile();
                    }
                }, 1200L);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mGroupEdit.getVisibility() == View.VISIBLE) {
                mGroupEdit.setVisibility(View.GONE);
                return false;
            } else {
                new AlertDialog.Builder(TemplatePosterEditActivity.this).setMessage("当前正在编辑的内容将不会被保存,您确定要退出编辑吗?")
                        .setCancelable(false).setPositiveButton("再等等", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNeutralButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
                return false;
            }
        }
        return false;
    }

    /**
     * Entry point for a loaded template detail. It clears all slots and closes the text editor
     * before laying out the new template, so no slot from the previous template stays visible.
     */
    public void showTemplateForEdit(TemplateDetailResponse.DataBean bean) {
        dismissAll();
        mGroupEdit.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(this);
        initEditArea(bean);
    }

    /**
     * Hides every slot and drops photo bitmaps; initEditArea then shows only the slots the new
     * template uses. Text contents are left as they are here.
     */
    private void dismissAll() {
        for (ImageView view :
                qrImageViews) {
            view.setVisibility(View.GONE);
        }
        for (View view :
                vcardGroups) {
            view.setVisibility(View.GONE);
        }
        for (PhotoView view :
                photoViews) {
            view.setVisibility(View.GONE);
            view.setImageBitmap(null);
        }
        for (TextView view :
                textViews) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out a template in two stages. Glide loads the background, and then, in a runnable
     * posted to the card, the scale is worked out from the available space and applied to the
     * background and to each slot list in turn. A null bean leaves the cleared, empty editor.
     */
    private void initEditArea(final TemplateDetailResponse.DataBean bean) {
        if (bean == null)
            return;
        //先设置字体
        if (bean.getFont() != null && bean.getFont().size() != 0) {
            currentFonts.clear();
            currentFonts.addAll(bean.getFont());
        }
        // Dismissed at the end of the posted layout step.
        showLoading();
        // The bitmap is requested at the template's own pixel size, the same space that every
        // slot's x, y, width and height use.
        Glide.with(this).load(bean.getBackimg()).asBitmap().override(Integer.valueOf(bean.getWidth()),
                Integer.valueOf(bean.getHeight())).priority(Priority.HIGH).into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                // Posting to the card runs the layout after the pending layout pass, so
                // mVShowGroup has a measured height to scale against.
                mCvPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        // The available height is the show group's height minus 10 dp. Portrait
                        // backgrounds fit that height and others fit the screen width. For
                        // example, a 750x1334 template in a 1000 px area gives scale 1000/1334 ≈
                        // 0.7496, so a slot at x=100 gets a left margin of (int) 74.96 = 74 px; a
                        // 1200-wide landscape template on a 1080 px screen gives 0.9.
                        int measuredHeight = mVShowGroup.getMeasuredHeight() - DensityUtils.dpToPx(10);
                        int height = resource.getHeight();
                        int width = resource.getWidth();
                        if (height > width) {
                            scale = ((float) measuredHeight) / Integer.valueOf(bean.getHeight());
                        } else {
                            scale = (float) ScreenUtils.getScreenWidth() / Integer.valueOf(bean.getWidth());
                        }
                        showLog("post->" + measuredHeight + "->" + bean.getHeight() + "->" + scale + "->" + height + "->" + width);
                        mIvPoster.setImageBitmap(BitmapUtil
                                .scaleBitmapBy(resource, scale, scale, false));
                        setImageAnimation(0);
                        // Precondition: the template has no more images than photoViews (8),
                        // because index i goes straight into that list. Slots past the template's
                        // count are emptied and hidden.
                        if (bean.getImg() != null && bean.getImg().size() != 0) {
                            for (int i = 0; i < bean.getImg().size(); i++) {
                                TemplateDetailResponse.DataBean.ImgBean imgBean = bean.getImg().get(i);
                                PhotoView photoView = photoViews.get(i);
                                setIllustration(imgBean, photoView, scale);
                            }
                            for (int i = bean.getImg().size(); i < photoViews.size(); i++) {
                                photoViews.get(i).setImageBitmap(null);
                                photoViews.get(i).setVisibility(View.GONE);
                            }
                        }
                        if (bean.getQr_code() != null && bean.getQr_code().size() != 0) {
                            // At most 3 QR codes, for the same reason; setQrcode loads each image
                            // into its slot.
                            for (int j = 0; j < bean.getQr_code().size(); j++) {
                                qrImageViews.get(j).setVisibility(View.VISIBLE);
                                setQrcode(bean, j, scale);
                            }
                            for (int j = bean.getQr_code().size(); j < qrImageViews.size();
                                 j++) {
                                qrImageViews.get(j).setVisibility(View.GONE);
                            }
                        }
                        // Each text slot takes its font name from its text item, and setTextface
                        // stores that name as the view's tag for later font events; at most 8
                        // items.
                        if (bean.getText() != null && bean.getText().size() != 0) {
                            for (int j = 0; j < bean.getText().size(); j++) {
                                TemplateDetailResponse.DataBean.TextBean textBean = bean.getText().get(j);
                                setTextface(textViews.get(j), textBean.getFont(), textBean, scale);
                            }
                            for (int j = bean.getText().size(); j < textViews.size();
                                 j++) {
                                textViews.get(j).setVisibility(View.GONE);
                                textViews.get(j).setText("");
                            }
                        }
                        // size_of_vcard changes only when the template has a vcard list. Rows past
                        // the count are hidden and emptied, up to 12 rows.
                        if (bean.getVcard() != null) {
                            size_of_vcard = bean.getVcard().size();
                            if (size_of_vcard != 0) {
                                for (int i = 0; i < size_of_vcard; i++) {
                                    TemplateDetailResponse.DataBean.VcardBean vcardBean = bean.getVcard().get(i);
                                    vcardGroups.get(i).setVisibility(View.VISIBLE);
                                    vcardLefts.get(i).setVisibility(View.VISIBLE);
                                    setTextfaceForVcard(vcards.get(i), vcardBean.getFont(), vcardBean, scale,
                                            vcardGroups.get(i), vcardLefts.get(i));
                                }
                                for (int j = size_of_vcard; j < vcards.size(); j++) {
                                    vcardGroups.get(j).setVisibility(View.GONE);
                                    vcards.get(j).setText("");
                                }
                            }
                        }
                        // Fonts already on disk were applied through setTypeface during the text
                        // setup above; for missing ones only their download is started here, and
                        // onTypefaceEvent handles them afterwards.
                        downloadFont(bean);
                        dismissLoading();
                    }
                });
            }
        });

    }

    /**
     * 下载字体
     */
    private void downloadFont(TemplateDetailResponse.DataBean bean) {
        // For each template font, looks for <font>.ttf in the app's external Downloads files
        // directory and asks FontDownloadService to fetch only the missing files. The service gets
        // the directory, file name and URL as extras, and setTypeface reads the same path.
        if (bean.getFont() == null)
            return;
        for (TemplateDetailResponse.DataBean.FontBean fontBean : bean.getFont()) {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath(), fontBean.getFont() + ".ttf");
            showLog(file.getAbsolutePath());
            if (!file.exists()) {
                Intent intent = new Intent(this, FontDownloadService.class);
                intent.putExtra("download_font_directory",
                        getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                intent.putExtra("download_font_name", fontBean.getFont() + ".ttf");
                intent.putExtra("download_font_url", fontBean.getUrl());
                startService(intent);
            }
        }
    }

    /**
     * 设置插图
     */
    private void setIllustration(TemplateDetailResponse.DataBean.ImgBean imgBean, PhotoView photoView, float scale) {
        // Places a photo slot at the template's coordinates times scale, using FrameLayout
        // margins. For example, x=200 and width=300 at scale 0.5 give a 150 px wide view 100 px
        // from the left. Glide then loads the template's image fitted inside that box at low
        // priority.
        photoView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (imgBean
                .getWidth() * scale), (int) (imgBean.getHeight() * scale));
        layoutParams.setMargins((int) (imgBean.getX() * scale), (int) (imgBean.getY() * scale), 0, 0);
        photoView.setLayoutParams(layoutParams);
        Glide.with(this).load(imgBean.getUrl()).diskCacheStrategy(DiskCacheStrategy.RESULT).priority(Priority.LOW)
                .fitCenter().dontAnimate().into(photoView);
    }

    /**
     * 设置二维码
     */
    private void setQrcode(TemplateDetailResponse.DataBean bean, int j, float scale) {
        // Same placement rule as setIllustration for a QR slot; the image loads at normal
        // priority, above the low priority used for photos.
        TemplateDetailResponse.DataBean.QrCodeBean qrCodeBean = bean.getQr_code().get(j);
        ImageView imageView = qrImageViews.get(j);
        imageView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (qrCodeBean
                .getWidth() * scale), (int) (qrCodeBean.getHeight() * scale));
        layoutParams.setMargins((int) (qrCodeBean.getX() * scale), (int) (qrCodeBean.getY() * scale), 0, 0);
        imageView.setLayoutParams(layoutParams);
        Glide.with(this).load(qrCodeBean.getUrl()).diskCacheStrategy(DiskCacheStrategy.RESULT).priority(Priority.NORMAL)
                .dontAnimate().into(imageView);
    }

    /**
     * Sets up a text slot from its template item. The font name becomes the view's tag, and the
     * item sets an optional color, a fixed line count and a scaled width with the height left to
     * wrap. Alignment 1 is center, 2 is right and anything else is left, and the text size is
     * scaled. The slot then shows a highlight background for one second. A null textBean only
     * makes the view visible.
     */
    public void setTextface(final TextView textView, String f, TemplateDetailResponse.DataBean.TextBean textBean, float scale) {
        if (f != null && !TextUtils.isEmpty(f)) {
            textView.setTag(f);
        }
        textView.setVisibility(View.VISIBLE);
        if (textBean != null) {
            // Only colors that start with '#' are parsed; anything else keeps the view's current
            // color. A '#' string that Color.parseColor cannot read throws
            // IllegalArgumentException.
            if (!TextUtils.isEmpty(textBean.getColor()) && textBean.getColor().startsWith("#")) {
                textView.setTextColor(Color.parseColor(textBean.getColor()));
            }
            textView.setLines(textBean.getLine());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (textBean
                    .getWidth() * scale), FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) (textBean.getX() * scale),
                    (int) (textBean.getY() * scale), 0,
                    0);
            int align = textBean.getAlign();
            switch (align) {
                case 1://居中
                    textView.setGravity(Gravity.CENTER);
                    break;
                case 2://右对齐
                    textView.setGravity(Gravity.RIGHT);
                    break;
                default://左对齐
                    textView.setGravity(Gravity.LEFT);
                    break;
            }
            textView.setLayoutParams(layoutParams);
            // The template size is in template pixels: 40 px at scale 0.75 gives 30 px, which
            // pxToSp turns into the value passed with COMPLEX_UNIT_SP.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils
                    .pxToSp(textBean.getSize() * scale));
            textView.setText(textBean.getText());
            if (textView.getVisibility() == View.VISIBLE) {
                textView.setBackgroundColor(Color.parseColor("#11fc5164"));
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 1000);
            }
            setTypeface(textView, f);
        }
    }

    /**
     * Contact-card version: the group row (icon plus text) gets the scaled box and margins, and
     * the text fills its height on one line. The box height is height × (0.15 + scale), so 60 px
     * at scale 0.75 gives (int) 54 px, taller than the 45 px icon square. The group must be a
     * LinearLayout for the gravity casts.
     */
    public void setTextfaceForVcard(final TextView textView, String f, TemplateDetailResponse.DataBean.VcardBean textBean, float scale,
                                    View group, ImageView tvLeft) {
        if (f != null && !TextUtils.isEmpty(f)) {
            textView.setTag(f);
        }
        if (textBean != null) {
            if (!TextUtils.isEmpty(textBean.getColor()) && textBean.getColor().startsWith("#")) {
                textView.setTextColor(Color.parseColor(textBean.getColor()));
            }
            textView.setLines(1);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (textBean
                    .getWidth() * scale), (int) (textBean
                    .getHeight() * (0.15f + scale)));
            layoutParams.setMargins((int) (textBean.getX() * scale),
                    (int) (textBean.getY() * scale), 0,
                    0);
            group.setLayoutParams(layoutParams);
            // Alignment moves the icon-and-text pair within the row: 1 centers it, 2 puts it
            // right, and anything else puts it left, vertically centered for 2 and the default.
            int align = textBean.getAlign();
            switch (align) {
                case 1://居中
                    ((LinearLayout) group).setGravity(Gravity.CENTER);
                    break;
                case 2://右对齐
                    ((LinearLayout) group).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                default://左对齐
                    ((LinearLayout) group).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
            }
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils
                    .pxToSp(textBean.getSize() * scale));
            textView.setText(textBean.getText());
            if (textView.getVisibility() == View.VISIBLE) {
                textView.setBackgroundColor(Color.parseColor("#55fc5164"));
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 1000);
            }
            // The item's type picks the icon, and the icon square's side is the smaller of the
            // scaled width and height.
            setLeftDrawable(tvLeft, textBean.getType(), (int) (textBean.getWidth() * scale), (int) (textBean.getHeight() * scale));
            setTypeface(textView, f);
        }
    }

    /**
     * Maps a contact type to its icon: 1 to 11 select specific drawables and any other value falls
     * back to id_company. The icon is made square with side min(width, height), so 300x45 gives
     * 45x45, shown centered without cropping. The view's existing layout params are reused, so it
     * must already have params.
     */
    private void setLeftDrawable(ImageView iv, int order, int width, int height) {
        int resId = R.drawable.id_company;
        switch (order) {
            case 1:
                resId = R.drawable.id_name;
                break;
            case 2:
                resId = R.drawable.id_mobile;
                break;
            case 3:
                resId = R.drawable.id_tel;
                break;
            case 4:
                resId = R.drawable.id_oicq;
                break;
            case 5:
                resId = R.drawable.id_wechat;
                break;
            case 6:
                resId = R.drawable.id_email;
                break;
            case 7:
                resId = R.drawable.id_address;
                break;
            case 8:
                resId = R.drawable.id_weibo;
                break;
            case 9:
                resId = R.drawable.id_main;
                break;
            case 10:
                resId = R.drawable.id_taobao;
                break;
            case 11:
                resId = R.drawable.id_dian;
                break;
        }
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        int side = width > height ? height : width;
        params.height = side;
        params.width = side;
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setImageResource(resId);
    }

    private void setTypeface(TextView textView, String f) {
        // A text or card row without a font name keeps its current typeface.
        if (f == null) {
            return;
        }
        File file;
        // Accepts a font name with or without the .ttf extension and looks it up in the same
        // Downloads files directory that downloadFont writes to. If the file is absent, the view
        // keeps its typeface until onTypefaceEvent.
        if (!f.contains(".ttf")) {
            file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath(), f + ".ttf");
        } else {
            file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath(), f);
        }
        if (file.exists() && file.isFile()) {
            Typeface typeface = Typeface.createFromFile(file);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * Paging guard for the thumbnail strip: only STATE_NORMAL lets the scroll listener request the
     * next page.
     */
    private int recycler_state = STATE_NORMAL;
    /**
     * Last requested page; incremented before each load-more request and reset to 1 by initData
     * and refreshData.
     */
    int page = 1;

    /**
     * 回调海报列表数据
     */
    public void callbackPostersData(List<TemplateListResponse.DataBean> list, int p) {
        if (p == 1) {
            templates.clear();
            if (detailListAdapter != null) {
                detailListAdapter.notifyDataSetChanged();
            }
        }
        templates.addAll(list);
        if (detailListAdapter == null) {
            detailListAdapter = new TemplateDetailListAdapter(this, templates,
                    R.layout.item_edit_checked_posters);
            mRvThumbs.setAdapter(detailListAdapter);
        } else {
            detailListAdapter.notifyDataSetChanged();
        }
        detailListAdapter.setChecked(template_id);
        if (list.size() < 20) {
            recycler_state = STATE_NO_MORE;
            if (p != 1)
                showSnackbar("没有更多数据");
        } else {
            recycler_state = STATE_NORMAL;
        }
    }

    /**
     * Runs on the main thread when a font file is ready. If the event's URL belongs to a current
     * font, every text slot whose tag is contained in the event's name gets the new typeface; tag
     * abc matches name abc.ttf. Contact-card rows are not updated here, and the file is read
     * before any match is checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTypefaceEvent(TypefaceEvent event) {
        String name = event.getName();
        String path = event.getPath();
        Typeface typeface = Typeface.createFromFile(path);
        for (int i = 0; i < currentFonts.size(); i++) {
            if (currentFonts.get(i).getUrl().equals(event.getUrl())) {
                for (TextView t :
                        textViews) {
                    String tag = (String) t.getTag();
                    if (tag != null && !TextUtils.isEmpty(tag) && name.contains(tag)) {
                        showLog("change the typeface of textView->" + i);
                        t.setTypeface(typeface);
                    }
                }
            }
        }
    }

    /**
     * Opens the image picker with request code 2; the target slot is already stored in
     * currentPhotoView.
     */
    public void changeImage(View view) {
        Intent intentPhoto = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intentPhoto, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        if (resultCode == 1004) {
            if (data != null && requestCode == 2) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                ImageItem imageItem = images.get(0);
                showLoading();
                final String path = imageItem.path;
                // The EXIF rotation is read from the original file, and then the downsampled
                // bitmap is rotated by that angle.
                int degree = BitmapUtil.readExifRotation(path);
                Bitmap bitmap = adjustBitmap(path);
                Bitmap rotated = BitmapUtil.rotateBitmap(degree, bitmap);
                PhotoView photoView = photoViews.get(currentPhotoView);
                photoView.setImageBitmap(rotated);
                dismissLoading();
            }
            currentPhotoView = -1;
        } else if (requestCode == 3) {
            if (resultCode == RESULT_CANCELED) {
                //二维码
                String path = data.getStringExtra("qrcode_save_path");
                if (path != null && !TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        ImageView imageView = qrImageViews.get(currentQrCodeView);
                        // The QR image is decoded to a square whose side is the slot's current
                        // height, which is non-zero only once the slot has been laid out.
                        int height = imageView.getHeight();
                        Bitmap bitmap = BitmapUtil.decodeFileWithSize(path, height, height);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
            currentQrCodeView = -1;
        } else if (requestCode == 4) {
            if (resultCode == 1) {
                //证件
                String intent_check_info = data.getStringExtra("intent_check_info");
                // The extra is a JSON array of IdCheckResultBean, and entries map to card rows by
                // position.
                Gson gson = new Gson();
                Type type = new TypeToken<List<IdCheckResultBean>>() {
                }.getType();
                List<IdCheckResultBean> idCheckResults = gson.fromJson(intent_check_info, type);
                // An empty list changes nothing. Otherwise rows past the list but within
                // size_of_vcard are hidden and emptied, and then the first n rows get each entry's
                // text and icon, sized from the text view's current size. For example, 3 entries
                // for a 5-row template fill rows 0 to 2 and hide rows 3 and 4.
                if (idCheckResults.size() > 0) {
                    if (idCheckResults.size() < size_of_vcard) {
                        for (int i = idCheckResults.size(); i < size_of_vcard; i++) {
                            vcardGroups.get(i).setVisibility(View.GONE);
                            vcards.get(i).setText("");
                        }
                    }
                    for (int i = 0; i < idCheckResults.size(); i++) {
                        vcardGroups.get(i).setVisibility(View.VISIBLE);
                        vcards.get(i).setText(idCheckResults.get(i).getText());
                        setLeftDrawable(vcardLefts.get(i), idCheckResults.get(i).getOrder(), vcards.get(i).getWidth(), vcards.get(i).getHeight());
                    }
                }
            }
        }
    }

    /**
     * Decodes a picked image at a reduced size. A bounds-only pass reads its dimensions, and
     * inSampleSize becomes the integer ratio of the longer side to the matching screen side; a
     * 4000x3000 photo on a 1080-wide screen gives 4000/1080 = 3, which the decoder rounds down to
     * 2. RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888.
     */
    public Bitmap adjustBitmap(String pic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只读取图片尺寸
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pic, options);

        int picHeight = options.outHeight;
        int picWidth = options.outWidth;

        // 获取屏的宽和高
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // Images whose longer side fits the screen decode at full size.
        options.inSampleSize = 1;
        if (picWidth > picHeight) {
            if (picWidth > screenWidth)
                options.inSampleSize = picWidth / screenWidth;
        } else {
            if (picHeight > screenHeight)
                options.inSampleSize = picHeight / screenHeight;
        }

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(pic, options);
    }

    /**
     * Runs 1200 ms after the save tap. It captures the card, with the background and all slots,
     * into a bitmap and writes it as a PNG named by the current time in the public Pictures
     * directory. It then notifies the media scanner and opens ShareActivity with the path and
     * poster size before finishing. A failed write or unmounted storage shows a snackbar and keeps
     * the editor open.
     */
    public void saveBitmapToFile() {
        dismissLoading();
        // Re-enabled for a retry; on success the screen finishes anyway.
        findViewById(R.id.layout_toolbar_iv_right).setEnabled(true);
        // The capture needs the card to have been laid out; with a zero size nothing is saved.
        if (mCvPoster.getWidth() > 0 && mCvPoster.getHeight() > 0) {
            Bitmap bitmap = BitmapUtil.captureViewArgb4444(mCvPoster);
            long time = System.currentTimeMillis();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment
                        .DIRECTORY_PICTURES), time + ".png");
                if (BitmapUtil.saveBitmapToFile(bitmap, 100, file.getAbsolutePath(),
                        Bitmap.CompressFormat.PNG)) {
                    showToast("已保存至" + file.getAbsolutePath());
                    bitmap.recycle();
                    // The scan broadcast makes the new PNG visible to gallery apps.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    sendBroadcast(intent);
                    Intent shareIntent = new Intent(this, ShareActivity.class);
                    // The share screen gets the poster image view's on-screen size, not the saved
                    // bitmap's size.
                    shareIntent.putExtra("img_width", mIvPoster.getWidth());
                    shareIntent.putExtra("img_height", mIvPoster.getHeight());
                    shareIntent.putExtra("image_path_designed_by_user", file.getAbsolutePath());
                    startActivity(shareIntent);
                    finish();
                } else {
                    showSnackbar("存储失败，请确认外部SD卡是否可用");
                }
            } else {
                showSnackbar("存储失败，请确认外部SD卡是否可用");
            }
        }
    }
}
