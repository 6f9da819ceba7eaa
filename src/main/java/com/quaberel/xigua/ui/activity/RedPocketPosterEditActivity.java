/*
 * Builds a red-pocket poster editor: it lays a template's background, photo slots, text slots and
 * QR slots over a card view, lets the user replace each one, and saves a screenshot of the card.
 * The presenter loads the template and pages of the user's red pockets, which come back through
 * showTemplateForEdit and redPocketCallback. Child screens are started with request codes 2, 3, 5
 * and 7, and their results land in onActivityResult, which uses the slot index stored by onClick.
 * Fonts missing on disk are downloaded by a service, and onTypefaceEvent applies them to text
 * views tagged with the matching font name.
 */
package com.quaberel.xigua.ui.activity;

import android.animation.ValueAnimator;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quaberel.xigua.R;
import com.quaberel.xigua.presenter.RedPocketPosterEditPresenter;
import com.quaberel.xigua.adapter.EditRedPocketPosterAdapter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.bean.event.TypefaceEvent;
import com.quaberel.xigua.common.bean.response.MyCreateRedListResponse;
import com.quaberel.xigua.common.bean.response.TemplateDetailResponse;
import com.quaberel.xigua.common.util.DensityUtils;
import com.quaberel.xigua.common.util.BitmapUtil;
import com.quaberel.xigua.common.util.KeyboardUtils;
import com.quaberel.xigua.common.util.ScreenUtils;
import com.quaberel.xigua.common.recycler.OnRecyclerItemClickListener;
import com.quaberel.xigua.common.recycler.SpacesItemDecoration;
import com.quaberel.xigua.service.FontDownloadService;
import uk.co.senab.photoview.PhotoView;
import com.google.zxing.WriterException;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.schaffer.zxinglibrary.encode.QrCodeEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RedPocketPosterEditActivity extends BaseActivity<RedPocketPosterEditActivity, RedPocketPosterEditPresenter>
        implements View.OnClickListener {

    protected RecyclerView mRvBottomPosters;
    protected CardView mCvEditSpace;
    protected ImageView mIvPoster;
    private ImageView mIvRedPocket;
    /**
     * Eight fixed photo slots in id order 1 to 8, so list index i is the view for the template's
     * i-th image entry.
     */
    private ArrayList<PhotoView> photoViews;
    private ArrayList<TextView> textViews;
    /**
     * Three fixed QR slots; index i matches the template's i-th qr_code entry.
     */
    private List<ImageView> qrcodes;
    private View mGroupEdit;
    private EditText mEdtText;
    private View mTvFinish, mIvDiss;
    /**
     * Each current index is -1 when no slot is selected; onClick sets it before starting a child
     * screen, and onActivityResult reads it to know which view to update.
     */
    private int currentPhotoView = -1;
    private int currentEditTextView = -1;
    private int currentQrCodeView = -1;

    /**
     * Pixels per template unit, computed in initEditArea and read by setRedPocketQrcode from this
     * field, while the other setters receive it as a parameter.
     */
    private float scale;
    private String template_id;
    private int tClass;

    /**
     * Backing list for the bottom adapter; the adapter has a header at position 0, so adapter
     * position p shows redPockets.get(p - 1).
     */
    private List<MyCreateRedListResponse.DataBean> redPockets;
    private EditRedPocketPosterAdapter redPocketPosterAdapter;

    @Override
    protected void inflateView() {
        // The fullscreen flag is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setEventbusEnable(true);
        setToolbar(View.VISIBLE);
        inflateContent(R.layout.activity_edit_red_poster);
        initView();
        handler = new Handler();

        // The template id and class come from the starting intent; the class defaults to 3 when
        // the extra is absent.
        template_id = getIntent().getStringExtra("template_id");
        tClass = getIntent().getIntExtra("template_class", 3);
    }

    /**
     * Only STATE_NORMAL allows the next page to be requested. STATE_NO_MORE stops paging until a
     * refresh leads to a page of 20 again.
     */
    private static final int STATE_NORMAL = 0;
    /**
     * Set while a page request is in flight, so further idle scrolls do not request the same page
     * again.
     */
    private static final int STATE_LOAD_MORE = 1;
    private static final int STATE_NO_MORE = 2;

    /**
     * Paging state, read by the scroll listener and set by redPocketCallback.
     */
    private int recycler_state = STATE_NORMAL;
    /**
     * Fonts of the current template, matched by url in onTypefaceEvent; initEditArea replaces the
     * list only when the template brings fonts.
     */
    List<TemplateDetailResponse.DataBean.FontBean> currentFonts = new ArrayList<>();

    @Override
    protected RedPocketPosterEditPresenter initPresenter() {
        return new RedPocketPosterEditPresenter();
    }

    @Override
    protected void initData() {
        // Template loading and the first red-pocket page are requested together; their answers
        // arrive through showTemplateForEdit and redPocketCallback.
        mPresenter.loadTemplate(template_id);
        page = 1;
        mPresenter.loadRedPocketList(page);
        redPockets = new ArrayList<>();
    }

    @Override
    protected void refreshData() {
        // Resetting to page 1 makes redPocketCallback clear the list before adding the fresh
        // results.
        page = 1;
        mPresenter.loadRedPocketList(page);
    }

    private void initView() {
        mRvBottomPosters = findViewById(R.id.edit_redPocket_rv_bottom_posters);
        PhotoView photoView1 = findViewById(R.id.edit_redPocket_pv_photo_1);
        PhotoView photoView2 = findViewById(R.id.edit_redPocket_pv_photo_2);
        PhotoView photoView3 = findViewById(R.id.edit_redPocket_pv_photo_3);
        PhotoView photoView4 = findViewById(R.id.edit_redPocket_pv_photo_4);
        PhotoView photoView5 = findViewById(R.id.edit_redPocket_pv_photo_5);
        PhotoView photoView6 = findViewById(R.id.edit_redPocket_pv_photo_6);
        PhotoView photoView7 = findViewById(R.id.edit_redPocket_pv_photo_7);
        PhotoView photoView8 = findViewById(R.id.edit_redPocket_pv_photo_8);
        TextView textView1 = findViewById(R.id.edit_redPocket_tv_text_1);
        TextView textView2 = findViewById(R.id.edit_redPocket_tv_text_2);
        TextView textView3 = findViewById(R.id.edit_redPocket_tv_text_3);
        TextView textView4 = findViewById(R.id.edit_redPocket_tv_text_4);
        TextView textView5 = findViewById(R.id.edit_redPocket_tv_text_5);
        TextView textView6 = findViewById(R.id.edit_redPocket_tv_text_6);
        TextView textView7 = findViewById(R.id.edit_redPocket_tv_text_7);
        TextView textView8 = findViewById(R.id.edit_redPocket_tv_text_8);
        ImageView qrcodeView1 = findViewById(R.id.edit_redPocket_iv_qrcode_1);

        ImageView qrcodeView2 = findViewById(R.id.edit_redPocket_iv_qrcode_2);
        ImageView qrcodeView3 = findViewById(R.id.edit_redPocket_iv_qrcode_3);
        ImageView qrcodeAnim = findViewById(R.id.edit_redPocket_iv_qrcode_anim);
        mIvRedPocket = findViewById(R.id.edit_redPocket_iv_pocket_qr);
        mIvRedPocket.setOnClickListener(this);
        mIvPoster = findViewById(R.id.edit_redPocket_iv_poster);
        mCvEditSpace = findViewById(R.id.edit_redPocket_cv_editSpace);
        mGroupEdit = findViewById(R.id.edit_redPocket_ll_bottom_edt);
        mEdtText = findViewById(R.id.edit_redPocket_edt_textView);
        mTvFinish = findViewById(R.id.edit_redPocket_tv_submit);
        mTvFinish.setOnClickListener(this);
        mIvDiss = findViewById(R.id.edit_redPocket_iv_bottom_right_diss);
        // The clear button empties the input and keeps focus in it so the user can type again at
        // once.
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
                // The clear button is visible only while the input holds text.
                if (s.length() == 0) mIvDiss.setVisibility(View.GONE);
                else if (s.length() > 0) mIvDiss.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //照片
        photoViews = new ArrayList<>();
        //文本
        textViews = new ArrayList<>();
        //二维码
        qrcodes = new ArrayList<>();
        // Insertion order sets the slot index that onClick and initEditArea use, so it must follow
        // ids 1 to 8.
        photoViews.add(photoView1);
        photoViews.add(photoView2);
        photoViews.add(photoView3);
        photoViews.add(photoView4);
        photoViews.add(photoView5);
        photoViews.add(photoView6);
        photoViews.add(photoView7);
        photoViews.add(photoView8);
        textViews.add(textView1);
        textViews.add(textView2);
        textViews.add(textView3);
        textViews.add(textView4);
        textViews.add(textView5);
        textViews.add(textView6);
        textViews.add(textView7);
        textViews.add(textView8);
        qrcodes.add(qrcodeView1);
        qrcodes.add(qrcodeView2);
        qrcodes.add(qrcodeView3);
        //设置点击事件
        for (TextView textItem : textViews) {
            textItem.setOnClickListener(this);
        }
        for (PhotoView photoItem : photoViews) {
            photoItem.setOnClickListener(this);
        }
        for (ImageView qrItem : qrcodes) {
            qrItem.setOnClickListener(this);
        }


        // The right toolbar icon is shown and its clicks go to onClick under
        // layout_toolbar_iv_right, which starts the save.
        findViewById(R.id.layout_toolbar_iv_right).setVisibility(View.VISIBLE);
        setRightIcon(R.drawable.icon_save, View.VISIBLE, this);
        // Leaving by the toolbar's back icon asks for confirmation; the positive button only
        // closes the dialog, and the neutral one finishes the screen.
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(RedPocketPosterEditActivity.this)
                        .setMessage("当前已编辑的内容将不会被保存,您确定要退出吗?")
                        .setCancelable(false)
                        .setPositiveButton("再等等", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setNeutralButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvBottomPosters.setLayoutManager(manager);
        // Horizontal strip of red pockets; touches are handled in onItemClickEvent rather than the
        // empty click callbacks.
        mRvBottomPosters.addItemDecoration(new SpacesItemDecoration(20));
        mRvBottomPosters.addOnItemTouchListener(new OnRecyclerItemClickListener(mRvBottomPosters) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

            }

            @Override
            public void onItemClickEvent(RecyclerView.ViewHolder vh, MotionEvent e) {
                super.onItemClickEvent(vh, e);

                // Position 0 is the header, which opens the create screen with request code 7; any
                // other position flies its red pocket's QR code onto the poster.
                if (vh.getAdapterPosition() == 0) {
                    startActivityForResult(new Intent(RedPocketPosterEditActivity.this, CreateRedPocketActivity.class), 7);
                } else {
                    // The flying image is made square with the side of the red-pocket view, so it
                    // lands at the size it will be shown.
                    int widthHeight = mIvRedPocket.getWidth();
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(widthHeight, widthHeight);
                    int[] location1 = new int[2];
                    vh.itemView.getLocationOnScreen(location1);

                    int[] location2 = new int[2];
                    mIvRedPocket.getLocationOnScreen(location2);
                    // The image starts over the tapped item: its left margin is the item's screen
                    // x and its top margin is the item's screen y minus the toolbar height.
                    params1.setMargins(location1[0], location1[1] - toolbar.getHeight(), 0, 0);
                    qrcodeAnim.setLayoutParams(params1);
                    qrcodeAnim.setVisibility(View.VISIBLE);

                    // The header shifts positions by one, so position 3 reads redPockets.get(2).
                    String qr_url = redPockets.get(vh.getAdapterPosition() - 1).getRedpacket_url();

                    Bitmap qrCode = null;
                    try {
                        // If encoding fails, qrCode stays null, the animation still runs, and the
                        // red-pocket view keeps its old image.
                        qrCode = QrCodeEncoder.createQrCode(qr_url, widthHeight);
                        qrcodeAnim.setImageBitmap(qrCode);
                    } catch (WriterException e1) {
                        e1.printStackTrace();
                    }
                    // The fraction runs from 0 to 1 over 700 ms and drives both the movement and
                    // the fade.
                    ValueAnimator qrCodeAnimator = ValueAnimator.ofFloat(0, 1);
                    qrCodeAnimator.setDuration(700);

                    Bitmap finalQrCode = qrCode;
                    qrCodeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float fraction = valueAnimator.getAnimatedFraction();
                            // X moves by the gap between the two screen x values times the
                            // fraction; for an item at x 100 and the target at x 500, the image
                            // has moved 200 px at fraction 0.5.
                            qrcodeAnim.setTranslationX((location2[0] - location1[0])
                                    * fraction);

                            // The Y offset adds the toolbar height back and subtracts 40 dp before
                            // scaling by the fraction, so the end point is the target's screen y
                            // shifted by those two amounts.
                            qrcodeAnim.setTranslationY((location2[1] - location1[1] + toolbar.getHeight() - DensityUtils.dpToPx(40.0F))
                                    * fraction
                            );
                            // Alpha rises with the fraction, so the image fades in as it moves.
                            qrcodeAnim.setAlpha(fraction);
                            // At the last frame the flying copy is hidden and the encoded bitmap
                            // is put on the red-pocket view itself.
                            if (fraction == 1) {
                                qrcodeAnim.setVisibility(View.GONE);
                                if (finalQrCode != null) {
                                    mIvRedPocket.setImageBitmap(finalQrCode);
                                }
                            }
                        }
                    });
                    qrCodeAnimator.start();
                }
            }
        });
        mRvBottomPosters.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A next page is asked for only when scrolling stops, paging is in STATE_NORMAL
                // and isVisRight reports true for the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (recycler_state == STATE_NORMAL)
                        && isVisRight(mRvBottomPosters)) {
                    //滑动到底部，并且当前状态是正常状态才发起加载请求
                    recycler_state = STATE_LOAD_MORE;
                    // The page number moves forward before the request, so redPocketCallback
                    // receives the new page index.
                    page++;
                    mPresenter.loadRedPocketList(page);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // index counts list positions while scanning for the clicked view's id.
        int index = 0;
        switch (view.getId()) {
            case R.id.edit_redPocket_pv_photo_1:
            case R.id.edit_redPocket_pv_photo_2:
            case R.id.edit_redPocket_pv_photo_3:
            case R.id.edit_redPocket_pv_photo_4:
            case R.id.edit_redPocket_pv_photo_5:
            case R.id.edit_redPocket_pv_photo_6:
            case R.id.edit_redPocket_pv_photo_7:
            case R.id.edit_redPocket_pv_photo_8:
                // The matching photo slot's index is stored before the picker opens, since the
                // result only says which picture was chosen.
                for (PhotoView photoView : photoViews) {
                    if (photoView.getId() == view.getId()) {
                        currentPhotoView = index;
                        changeImage(view);
                    }
                    index++;
                }
                break;
            case R.id.edit_redPocket_tv_text_1:
            case R.id.edit_redPocket_tv_text_2:
            case R.id.edit_redPocket_tv_text_3:
            case R.id.edit_redPocket_tv_text_4:
            case R.id.edit_redPocket_tv_text_5:
            case R.id.edit_redPocket_tv_text_6:
            case R.id.edit_redPocket_tv_text_7:
            case R.id.edit_redPocket_tv_text_8:
                // index is reset because the text lists are scanned from zero independently of the
                // photo case.
                index = 0;
                for (TextView textView : textViews) {
                    if (textView.getId() == view.getId()) {
                        mGroupEdit.setVisibility(View.VISIBLE);
                        // The input is made focusable, filled with the slot's current text and
                        // given the cursor at its end, so editing starts from what the slot shows.
                        mEdtText.setFocusable(true);
                        mEdtText.setFocusableInTouchMode(true);
                        mEdtText.setText(((TextView) view).getText().toString());
                        mEdtText.setSelection(mEdtText.getText().length());
                        // The keyboard is shown for the edit bar, and the index of the slot being
                        // edited is recorded for the submit button.
                        KeyboardUtils.showKeyboard(mGroupEdit);
                        mEdtText.requestFocus();
                        currentEditTextView = index;
                    }
                    index++;
                }
                break;
            case R.id.edit_redPocket_iv_qrcode_1:
            case R.id.edit_redPocket_iv_qrcode_2:
            case R.id.edit_redPocket_iv_qrcode_3:
                // The chosen QR slot is stored before AddQrCodeActivity opens with request code 3.
                for (index = 0; index < qrcodes.size(); index++) {
                    if (qrcodes.get(index).getId() == view.getId()) {
                        currentQrCodeView = index;
                        startActivityForResult(new Intent(this, AddQrCodeActivity.class), 3);
                    }
                }
                break;
            case R.id.edit_redPocket_iv_pocket_qr:
                // Request code 5 targets the red-pocket view instead of a template QR slot.
                startActivityForResult(new Intent(this, AddQrCodeActivity.class), 5);
                break;
            case R.id.edit_redPocket_tv_submit:
                // Submit only acts while a text slot has been selected.
                if (currentEditTextView != -1) {
                    showLog("currentEditTextView->" + currentEditTextView);
                    // Input that is blank after trimming is refused with a toast, and the edit bar
                    // stays open.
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
                // The button is disabled and a loading dialog shown, then the capture runs 1200 ms
                // later on the handler; saveBitmapToFile enables the button again.
                showLoading("请稍等...");
                findViewById(R.id.layout_toolbar_iv_right).setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveBitmapToFile();
                    }
                }, 1200);
                break;
            default:
                break;
        }
    }

    /**
     * Public entry that hands a loaded template to initEditArea.
     */
    public void showTemplateForEdit(TemplateDetailResponse.DataBean template) {
        initEditArea(template);
    }

    /**
     * Opens the image picker with request code 2; the picked image is applied in onActivityResult
     * to the slot stored in currentPhotoView.
     */
    public void changeImage(View view) {
        startActivityForResult(new Intent(this, ImageGridActivity.class), 2);
    }

    /**
     * 保存图片
     */
    public void saveBitmapToFile() {


        // The card view with every slot drawn on it is captured as one ARGB_4444 bitmap.
        Bitmap bitmap = BitmapUtil.captureViewArgb4444(mCvEditSpace);

        long current = System.currentTimeMillis();
        dismissLoading();
        // Re-enabled for a retry; on success the screen finishes anyway.
        findViewById(R.id.layout_toolbar_iv_right).setEnabled(true);
        // The file is written only when external storage is mounted; otherwise a snackbar reports
        // the failure.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The name is the current time in milliseconds plus .png, placed in the public
            // Pictures directory.
            final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), current + ".png");
            if (BitmapUtil.saveBitmapToFile(bitmap, 100, file.getAbsolutePath(), Bitmap.CompressFormat.PNG)) {
                showToast("已保存至" + file.getAbsolutePath());
                // The media scanner broadcast lets gallery apps list the new file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                RedPocketPosterEditActivity.this.sendBroadcast(intent);
                // The bitmap is recycled once written, since only the file path is passed on.
                bitmap.recycle();

                // The share screen gets the poster view's width and height together with the saved
                // path, and this editor then finishes.
                Intent shareIntent = new Intent(RedPocketPosterEditActivity.this, ShareActivity.class);
                shareIntent.putExtra("img_width", mIvPoster.getWidth());
                shareIntent.putExtra("img_height", mIvPoster.getHeight());
                shareIntent.putExtra("image_path_designed_by_user", file.getAbsolutePath());
                startActivity(shareIntent);
                finish();
            } else
                showSnackbar("存储失败，请确认外部SD卡是否可用");
        } else
            showSnackbar("存储失败，请确认外部SD卡是否可用");
    }

    private void initEditArea(TemplateDetailResponse.DataBean template) {
        // A null template is ignored and leaves the editor unchanged.
        if (template == null) return;
        // The font list is replaced only when it is non-empty, so a null or empty list keeps the
        // fonts from an earlier template.
        if (template.getFont() != null && template.getFont().size() != 0) {
            currentFonts.clear();
            currentFonts.addAll(template.getFont());
        }
        showLoading("正在配置，请稍后.....");
        // The background is decoded at the template's own width and height; those values are
        // strings parsed with Integer.valueOf.
        Glide.with(this)
                .load(template.getBackimg())
                .asBitmap()
                .override(Integer.valueOf(template.getWidth()), Integer.valueOf(template.getHeight()))
                .priority(Priority.HIGH)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Layout work is posted to the card view so that the container's measured
                        // height is available when the scale is computed.
                        mCvEditSpace.post(new Runnable() {
                            @Override
                            public void run() {
                                // The usable height is the container's measured height minus 10
                                // dp.
                                int measuredHeight = findViewById(R.id.edit_redPocket_rela_cardView).getMeasuredHeight() - DensityUtils.dpToPx(10.0F);
                                int bitmapHeight = resource.getHeight();
                                int bitmapWidth = resource.getWidth();
                                // A portrait background fits the usable height and a landscape one
                                // fits the screen width; for example, a screen 1080 px wide and a
                                // template 1440 units wide give a scale of 0.75.
                                if (bitmapHeight > bitmapWidth) {
                                    scale = (float) measuredHeight / Integer.valueOf(template.getHeight());
                                } else {
                                    scale = (float) ScreenUtils.getScreenWidth() / Integer.valueOf(template.getWidth());
                                }
                                showLog("post->" + measuredHeight + "->" + template.getHeight() + "->" + scale + "->" + bitmapHeight + "->" + bitmapWidth);
                                // The background is scaled by the same factor as every overlay;
                                // next, setRedPocketQrcode places the red-pocket view, and it
                                // reads the scale field just set.
                                mIvPoster.setImageBitmap(BitmapUtil.scaleBitmapBy(resource, scale, scale, false));
                                //小红包

                                setRedPocketQrcode(template);
                                // When the template has no images, the photo slots keep whatever
                                // they showed before.
                                if ((null != template.getImg()) && (template.getImg().size() != 0)) {
                                    for (int i = 0; i < template.getImg().size(); i++) {
                                        TemplateDetailResponse.DataBean.ImgBean imgItem = template.getImg().get(i);
                                        // Each image entry i goes to photo slot i; for example, an
                                        // entry at x 100 and y 200 with a scale of 0.75 gets
                                        // margins of 75 and 150.
                                        PhotoView imageView = photoViews.get(i);
                                        photoViews.get(i).setVisibility(View.VISIBLE);
                                        setIllustration(imgItem, imageView, scale);
                                    }
                                    // Slots past the template's image count lose their bitmap and
                                    // are hidden.
                                    for (int i = template.getImg().size(); i < photoViews.size(); i++) {
                                        photoViews.get(i).setImageBitmap(null);
                                        photoViews.get(i).setVisibility(View.GONE);
                                    }
                                }
                                // QR slots follow the same pattern: the first entries are placed
                                // and the rest are cleared and hidden.
                                if ((null != template.getQr_code()) && (template.getQr_code().size() != 0)) {
                                    for (int i = 0; i < template.getQr_code().size(); i++) {
                                        qrcodes.get(i).setVisibility(View.VISIBLE);
                                        setQrcode(template, i, scale);
                                    }
                                    for (int i = template.getQr_code().size(); i < qrcodes.size(); i++) {
                                        qrcodes.get(i).setImageBitmap(null);
                                        qrcodes.get(i).setVisibility(View.GONE);
                                    }
                                }
                                // Text slots are filled in order; spare slots are hidden and their
                                // text is emptied.
                                if ((null != template.getText()) && (template.getText().size() != 0)) {
                                    for (int i = 0; i < template.getText().size(); i++) {
                                        TemplateDetailResponse.DataBean.TextBean textItem = template.getText().get(i);
                                        textViews.get(i).setVisibility(View.VISIBLE);
                                        setTextface(textViews.get(i), textItem.getFont(), textItem, scale);
                                    }
                                    for (int i = template.getText().size(); i < textViews.size(); i++) {
                                        textViews.get(i).setVisibility(View.GONE);
                                        textViews.get(i).setText("");
                                    }
                                }
                                // Font downloads start only after the text views have their font
                                // tags, so onTypefaceEvent can find them.
                                downloadFont(template);
                                dismissLoading();
                            }
                        });
                    }
                });
    }

    private void setRedPocketQrcode(TemplateDetailResponse.DataBean template) {
        // A null list leaves the red-pocket view as it is, while an empty list hides it.
        List<TemplateDetailResponse.DataBean.RedpacketBean> redpacket = template.getRedpacket();
        if (redpacket != null) {
            // Only the first red-pocket entry is used.
            mIvRedPocket.setVisibility(redpacket.size() > 0 ? View.VISIBLE : View.GONE);
            if (redpacket.size() > 0) {
                TemplateDetailResponse.DataBean.RedpacketBean redpacketBean = redpacket.get(0);
                // Size and margins are the entry's template values times the scale field.
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (redpacketBean.getWidth() * scale),
                        (int) (redpacketBean.getHeight() * scale));
                param.setMargins((int) (redpacketBean.getX() * scale), (int) (redpacketBean.getY() * scale), 0, 0);
                mIvRedPocket.setLayoutParams(param);
                Glide.with(this)
                        .load(redpacketBean.getUrl())
                        .thumbnail(0.5f)
                        .into(mIvRedPocket);
            }
        }
    }

    private void downloadFont(TemplateDetailResponse.DataBean template) {
        // For every template font, the file name is the font name plus .ttf inside the app's
        // external Downloads directory, the same path setTypeface reads.
        if (template.getFont() != null) {
            for (TemplateDetailResponse.DataBean.FontBean fontBean : template.getFont()) {
                File fontfile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                        fontBean.getFont() + ".ttf");
                showLog(fontfile.getAbsolutePath());
                // Only a missing file starts FontDownloadService, which gets the directory, the
                // file name and the url.
                if (!fontfile.exists()) {
                    //驱动服务下载
                    Intent downloadService = new Intent(this, FontDownloadService.class);
                    downloadService.putExtra("download_font_directory",
                            getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                    downloadService.putExtra("download_font_name", fontBean.getFont() + ".ttf");
                    downloadService.putExtra("download_font_url", fontBean.getUrl());
                    startService(downloadService);
                }
            }
        }

    }

    private void setIllustration(TemplateDetailResponse.DataBean.ImgBean imgItem, PhotoView imageView, float scale) {
        imageView.setVisibility(View.VISIBLE);
        // Position and size are template units times scale, set as FrameLayout margins and
        // dimensions.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (imgItem.getWidth() * scale), (int) (imgItem.getHeight() * scale));
        param.setMargins((int) (imgItem.getX() * scale), (int) (imgItem.getY() * scale), 0, 0);
        imageView.setLayoutParams(param);

        // Photos load at low priority, and Glide keeps the transformed result in its disk cache.
        Glide.with(this)
                .load(imgItem.getUrl())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .priority(Priority.LOW)
                .dontAnimate()
                .into(imageView);
    }

    private void setQrcode(TemplateDetailResponse.DataBean template, int i, float scale) {
        // Slot i takes the template's i-th QR entry, placed the same way as a photo but loaded at
        // normal priority.
        TemplateDetailResponse.DataBean.QrCodeBean qrCodeBean = template.getQr_code().get(i);
        ImageView imageView = qrcodes.get(i);
        imageView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (qrCodeBean.getWidth() * scale), (int) (qrCodeBean.getHeight() * scale));
        param.setMargins((int) (qrCodeBean.getX() * scale), (int) (qrCodeBean.getY() * scale), 0, 0);
        imageView.setLayoutParams(param);
        Glide.with(this)
                .load(qrCodeBean.getUrl())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .priority(Priority.NORMAL)
                .dontAnimate()
                .into(imageView);
    }

    public void setTextface(TextView textView, String fontName, TemplateDetailResponse.DataBean.TextBean textBean, float scale) {
        // The font name is kept as the view's tag so onTypefaceEvent can match a downloaded font
        // to this view.
        if (fontName != null && !TextUtils.isEmpty(fontName))
            textView.setTag(fontName);

        textView.setVisibility(View.VISIBLE);

        if (textBean != null) {
            // The color is applied only when it starts with '#', so other values keep the view's
            // current color.
            if (!TextUtils.isEmpty(textBean.getColor()) && textBean.getColor().startsWith("#"))
                textView.setTextColor(Color.parseColor(textBean.getColor()));

            // One line makes the view single-line; any other count fixes its number of lines.
            textView.setSingleLine(textBean.getLine() == 1);
            textView.setLines(textBean.getLine());
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (textBean.getWidth() * scale),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins((int) (textBean.getX() * scale), (int) (textBean.getY() * scale), 0, 0);

            showLog(DensityUtils.pxToDp(textBean.getX() * scale) + "-dp-" + DensityUtils.pxToDp(textBean.getY() * scale));

            // Align 0 is left, 1 is center and 2 is right; any other value falls back to left.
            switch (textBean.getAlign()) {
                case 0:
                    textView.setGravity(Gravity.LEFT);
                    break;
                case 1:
                    textView.setGravity(Gravity.CENTER);
                    break;
                case 2:
                    textView.setGravity(Gravity.RIGHT);
                    break;
                default:
                    textView.setGravity(Gravity.LEFT);
                    break;
            }
            textView.setLayoutParams(param);
            // The template size is scaled like the positions and turned from pixels to sp; a size
            // of 40 at a scale of 0.75 gives 30 px before the conversion.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.pxToSp(textBean.getSize() * scale));
            textView.setText(textBean.getText());

            // The slot is tinted for 1500 ms and then made transparent, so the user can see where
            // editable text sits.
            textView.setBackgroundColor(Color.parseColor("#55fc5164"));
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
            }, 1500);

            // The font is applied now if it is already on disk; otherwise onTypefaceEvent applies
            // it later.
            setTypeface(textView, fontName);
        }
    }

    /**
     * ".ttf" is added unless the name already contains it, matching the file name used by
     * downloadFont. If there is no name or no such file, the view keeps its current typeface.
     */
    private void setTypeface(TextView textView, String fontName) {
        if (fontName == null)
            return;
        File fontFile;
        if (!fontName.contains(".ttf"))
            fontFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), fontName + ".ttf");
        else
            fontFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), fontName);
        if (fontFile.exists() && fontFile.isFile()) {
            Typeface typeFace = Typeface.createFromFile(fontFile);
            if (typeFace != null)
                textView.setTypeface(typeFace);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an intent are ignored, so a plain back press from a child screen changes
        // nothing.
        if (data != null) {
            // Result code 1004 carries the picker's chosen items; only request code 2 uses them,
            // and the photo index is reset either way.
            if (resultCode == 1004) {
                if (data != null && requestCode == 2) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    final ImageItem item = images.get(0);
                    showLoading();
                    // The first chosen image is decoded at a reduced size by adjustBitmap, then
                    // rotated by its EXIF rotation.
                    Bitmap bitmap = BitmapUtil.rotateBitmap(BitmapUtil.readExifRotation(item.path), adjustBitmap(item.path));
                    photoViews.get(currentPhotoView).setImageBitmap(bitmap);
                    dismissLoading();
                }
                currentPhotoView = -1;
            } else if (requestCode == 3) {
                // For request codes 3 and 5, RESULT_CANCELED is the result that carries a saved QR
                // file path.
                if (resultCode == RESULT_CANCELED) {
                    String file = data.getStringExtra("qrcode_save_path");
                    if (file != null && !TextUtils.isEmpty(file)) {
                        File f = new File(file);
                        if (f.exists() && f.isFile()) {
                            // The QR file is decoded to a square whose side is the slot's current
                            // height.
                            ImageView imageView = qrcodes.get(currentQrCodeView);

                            int imageViewHeightWidth = imageView.getHeight();

                            Bitmap bitmap = BitmapUtil.decodeFileWithSize(file, imageViewHeightWidth, imageViewHeightWidth);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
                currentQrCodeView = -1;
            } else if (requestCode == 5) {
                // Same as the QR slot case, but the image goes to the red-pocket view, sized by
                // its height.
                if (resultCode == RESULT_CANCELED) {//红包二维码
                    String file = data.getStringExtra("qrcode_save_path");
                    if (file != null && !TextUtils.isEmpty(file)) {
                        File f = new File(file);
                        if (f.exists() && f.isFile()) {
                            int imageViewHeightWidth = mIvRedPocket.getHeight();
                            Bitmap redQrcodeBitmap = BitmapUtil.decodeFileWithSize(file, imageViewHeightWidth, imageViewHeightWidth);
                            mIvRedPocket.setImageBitmap(redQrcodeBitmap);
                        }
                    }
                }
            } else if (requestCode == 7 && resultCode == 2) {
                // A red pocket created on request 7 returns its url, which is encoded as a QR code
                // as wide as the red-pocket view.
                showLoading("设置中....");
                String create_red_url = data.getStringExtra("create_red_url");
                data.getStringExtra("red_id");
                Bitmap redQrcodeBitmap = null;
                try {
                    redQrcodeBitmap = QrCodeEncoder.createQrCode(create_red_url, mIvRedPocket.getWidth());
                    mIvRedPocket.setImageBitmap(redQrcodeBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                    showToast("获取红包二维码失败");
                }
                dismissLoading();
            }
        }
    }

    public Bitmap adjustBitmap(String picPath) {
        // 获得图片的宽高
        int outWidth, outHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        outWidth = options.outWidth;
        outHeight = options.outHeight;
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();

        // 根据屏幕尺寸计算采样率
        options.inSampleSize = 1;
        // The longer side of the picture is compared with the matching screen side; a 4000 by 3000
        // picture on a screen 1080 wide gives a sample size of 4000 / 1080 = 3.
        if (outWidth > outHeight) {
            if (outWidth > width) {
                options.inSampleSize = outWidth / width;
            }
        } else {
            if (outHeight > height) {
                options.inSampleSize = outHeight / height;
            }
        }
        // The second decode builds the pixels with the computed sample size in RGB_565, which
        // stores two bytes per pixel and no alpha.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(picPath, options);
    }

    /**
     * 字体加载完毕回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTypefaceEvent(TypefaceEvent typefaceEvent) {
        // The typeface is built from the event's file path once and shared by every matching view.
        String name = typefaceEvent.getName();
        Typeface type = Typeface.createFromFile(typefaceEvent.getPath());
        // A font counts only if its url equals the url of the finished download, so fonts of an
        // earlier template are not applied.
        for (int i = 0; i < currentFonts.size(); i++) {
            if (currentFonts.get(i).getUrl().equals(typefaceEvent.getUrl()))//加载字体的url与原模版的字体的url一致
                for (TextView textView : textViews) {
                    // A view takes the font when its tag is contained in the event name; for
                    // example, a tag of fontA matches the name fontA.ttf.
                    String currentFont = (String) textView.getTag();
                    if ((currentFont != null)
                            && (!TextUtils.isEmpty(currentFont))
                            && name.contains(currentFont)) {
                        showLog("change the typeface of textView->" + i);
                        textView.setTypeface(type);
                    }
                }
        }
    }

    int page = 1;

    /**
     * @param checkedRedList 当前红包
     * @param pageIndex      当前页
     */
    public void redPocketCallback(List<MyCreateRedListResponse.DataBean> checkedRedList, int pageIndex) {
        // Page 1 empties the list and refreshes the adapter before the new entries are added.
        dismissLoading();
        if (pageIndex == 1) {
            redPockets.clear();
            if (redPocketPosterAdapter != null)
                redPocketPosterAdapter.notifyDataSetChanged();
        }
        redPockets.addAll(checkedRedList);
        // The adapter is built once, with a header row, on the first callback; later pages only
        // notify it.
        if (redPocketPosterAdapter == null) {
            redPocketPosterAdapter = new EditRedPocketPosterAdapter(this, redPockets, R.layout.item_edit_checked_red_pocket_poster);
            redPocketPosterAdapter.setHeaderView(R.layout.item_edit_checked_red_pocket_poster);
            mRvBottomPosters.setAdapter(redPocketPosterAdapter);
        } else {
            redPocketPosterAdapter.notifyDataSetChanged();
        }
        // Pages hold 20 entries, and a shorter page ends paging. For example, 20 items keep
        // STATE_NORMAL so the next scroll asks for page 2, while 7 items set STATE_NO_MORE. The
        // snackbar appears only for pages after the first.
        if (checkedRedList.size() < 20) {
            recycler_state = STATE_NO_MORE;
            if (pageIndex != 1) showSnackbar("您就发了这点红包啦");
        } else {
            recycler_state = STATE_NORMAL;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the edit bar open, back only closes the bar; otherwise it asks before leaving,
            // as the toolbar's back icon does.
            if (mGroupEdit.getVisibility() == View.VISIBLE) {
                mGroupEdit.setVisibility(View.GONE);
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("当前正在编辑的内容将不会被保存,您确定要退出编辑吗?")
                        .setCancelable(false)
                        .setPositiveButton("再等等", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setNeutralButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        }
        return false;
    }
}
