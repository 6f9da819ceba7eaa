/*
 * Collects red packet details: amount, count, blessing, an optional link and an optional ad image.
 * It then asks the presenter to create the packet. A text watcher limits the amount to two
 * decimals and shows the total to pay beside it, and that total is what gets submitted. The link
 * can come from AddQrCodeActivity (request 6). The ad image goes through the picker (request 8),
 * then AdShowActivity (request 9), then the presenter's upload. uploadFileCallback records the
 * returned URL in img_url and hasAds. The presenter reports back through createSuccessCallback,
 * uploadFileCallback and balanceLackCallback.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.bean.response.CreateRedPocketResponse;
import com.quaberel.xigua.presenter.CreateRedPocketPresenter;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 创建红包
 */

public class CreateRedPocketActivity extends BaseActivity<CreateRedPocketActivity, CreateRedPocketPresenter> implements View.OnClickListener {
    protected EditText mEdtAllMoney;
    protected EditText mEdtCount;
    protected ImageView mIvAdsState;
    protected EditText mEdtBless;
    protected ImageView mIvScan;
    protected EditText mEdtLink;
    protected TextView mTvAll;
    protected Button mBtnSubmit;
    /**
     * Set by the request 9 result and by uploadFileCallback. createRedPocket sends img_url only
     * while this is true.
     */
    private boolean hasAds = false;
    /**
     * Local path of the chosen ad image, replaced by the path AdShowActivity returns before
     * upload.
     */
    private String ads_path;
    /**
     * URL returned by the ad upload. It is only set when that URL starts with "http".
     */
    private String img_url;

    @Override
    protected void inflateView() {
        // 设置Activity全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        inflateContent(R.layout.activity_create_red_pocket);
        setToolbar(View.VISIBLE);
        initView();


    }

    @Override
    protected CreateRedPocketPresenter initPresenter() {
        return new CreateRedPocketPresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void onClick(View v) {
        // Request codes 8 (ad image picker) and 6 (QR code screen) are matched in
        // onActivityResult.
        if (v.getId() == R.id.create_red_iv_ads_state) {//广告
            Intent intent = new Intent(CreateRedPocketActivity.this, ImageGridActivity.class);
            startActivityForResult(intent, 8);

        } else if (v.getId() == R.id.create_red_iv_scan) {//扫描二维码图标
            Intent intent = new Intent(CreateRedPocketActivity.this, AddQrCodeActivity.class);
            intent.putExtra("from_create_red", true);
            startActivityForResult(intent, 6);
        } else if (v.getId() == R.id.create_red_btn_submit) {
            createRedPocket();
        }
    }

    private void initView() {
        mEdtAllMoney = findViewById(R.id.create_red_edt_single_money);
        mEdtCount = findViewById(R.id.create_red_edt_count);
        mIvAdsState = findViewById(R.id.create_red_iv_ads_state);
        mIvAdsState.setOnClickListener(this);
        mEdtBless = findViewById(R.id.create_red_edt_bless);
        mIvScan = findViewById(R.id.create_red_iv_scan);
        mIvScan.setOnClickListener(this);
        mEdtLink = findViewById(R.id.create_red_edt_link);
        mTvAll = findViewById(R.id.create_red_tv_all);
        mBtnSubmit = findViewById(R.id.create_red_btn_submit);
        mBtnSubmit.setOnClickListener(this);

        // The watcher calls setText inside onTextChanged, which fires the watcher again with the
        // corrected text. The rules below therefore settle on a valid value.
        mEdtAllMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than two digits after the point are cut. For example, "12.345" becomes
                // "12.34" and the cursor moves to the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mEdtAllMoney.setText(s);
                        mEdtAllMoney.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the point.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    mEdtAllMoney.setText(s);
                    mEdtAllMoney.setSelection(2);
                }

                // A leading zero may only be followed by ".". For example, "05" is reset to "0",
                // and the method returns without updating the total.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mEdtAllMoney.setText(s.subSequence(0, 1));
                        mEdtAllMoney.setSelection(1);
                        return;
                    }
                }

                // Total = max(amount × 1.02, amount + 0.1), shown with two decimals. For example,
                // 3 gives max(3.06, 3.1) = "3.10", and 10 gives max(10.2, 10.1) = "10.20". Amounts
                // below 5 get the flat 0.1. An empty or zero amount shows "0.00".
                DecimalFormat format = new DecimalFormat("##0.00");
                if (s.length() == 0 || Float.valueOf(s.toString()) == 0) {
                    mTvAll.setText("0.00");
                } else {
                    if (s.toString().endsWith(".")) {
                        mTvAll.setText(format.format(Math.max(Float.valueOf(s.toString() + "00") * 1.02F, Float.valueOf(s.toString()) + 0.1F)));//显示修改后的值
                    } else {
                        mTvAll.setText(format.format(Math.max(Float.valueOf(s.toString()) * 1.02F, Float.valueOf(s.toString()) + 0.1F)));//显示修改后的值
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * An empty blessing falls back to "恭喜发财，大吉大利". Submission happens only when count > 0 and both
     * the amount and the shown total are non-zero. The total from mTvAll is sent, not a recomputed
     * value.
     */
    private void createRedPocket() {
        //校验数据
        String count = mEdtCount.getText().toString();
        String bless = mEdtBless.getText().toString();
        bless = bless.length() == 0 ? "恭喜发财，大吉大利" : mEdtBless.getText().toString();
        String link = mEdtLink.getText().toString();
        String money = mEdtAllMoney.getText().toString();
        String total = mTvAll.getText().toString();

        if (count.length() != 0 && Integer.valueOf(count) > 0
                && money.length() != 0 && Float.valueOf(money) != 0
                && total.length() != 0 && Float.valueOf(total) != 0) {
            // img_url is sent only while an uploaded ad is kept (hasAds); else an empty string.
            mPresenter.createRedPocket(total, count, link, !hasAds || img_url == null ? "" : img_url, money, bless);
        }
    }

    /**
     * Returns the packet URL and id to the caller with result code 2, then closes.
     */
    public void createSuccessCallback(CreateRedPocketResponse response) {
        Intent intent = new Intent();//返回红包信息，并执行finish
        intent.putExtra("create_red_url", response.getData().getRedpacket_url());
        intent.putExtra("red_id",response.getData().getRedpacket_id());
        setResult(2, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // AddQrCodeActivity returns its link under RESULT_CANCELED, and that link fills the link
        // field.
        if (requestCode == 6 && resultCode == RESULT_CANCELED) {
            if (data != null) {
                String url = data.getStringExtra("qrcode_save_url");
                mEdtLink.setText(url);
            }
        }
        // 1004 marks images picked. The first image is passed to AdShowActivity under request 9
        // for confirmation.
        if (resultCode == 1004 && data != null && requestCode == 8) {
            //添加图片返回
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            Intent intent = new Intent(this, AdShowActivity.class);
            intent.putExtra("red_ads_img_path", images.get(0).path);
            startActivityForResult(intent, 9);
            ads_path = images.get(0).path;
        }

        // RESULT_OK marks the ad as added and sets the icon. Any other code clears hasAds. If data
        // came back, its image path is uploaded, and uploadFileCallback reports the result.
        if (requestCode == 9) {
            mIvAdsState.setImageResource(resultCode == RESULT_OK ? R.drawable.add_ads_finish : R.drawable.add_ads_none);
            hasAds = resultCode == RESULT_OK;
            if (data != null) {
                ads_path = data.getStringExtra("red_ads_img_path");
                mPresenter.uploadAdImage(ads_path);
            }
        }
    }

    /**
     * A URL starting with "http" marks the ad as uploaded and stores it. A null URL resets the
     * icon and clears the ad. Any other non-null value leaves the state as it was.
     */
    public void uploadFileCallback(String url) {

        if (url != null && !TextUtils.isEmpty(url) && url.startsWith("http")) {
            //上传成功
            hasAds = true;
            img_url = url;
            showLog(img_url);
        }
        if (url == null) {
            mIvAdsState.setImageResource(R.drawable.add_ads_none);
            hasAds = false;
            ads_path = null;
        }
    }

    /**
     * Opens RechargeActivity with the shown total, parsed as a float, as the amount to recharge.
     */
    public void balanceLackCallback() {
        Intent intent = new Intent(CreateRedPocketActivity.this, RechargeActivity.class);
        intent.putExtra("INTENT_RECHARGE_COUNT", Float.valueOf(mTvAll.getText().toString()));
        startActivity(intent);
    }
}
