/*
 * Collects a top-up amount and a payment method, then hands them to the presenter. The amount
 * field starts from the INTENT_RECHARGE_COUNT float extra, and a TextWatcher limits what can be
 * typed into it. The radio group sets type, which onClick uses to choose payWithAlipay or
 * payWithWechat, always passing the raw field text. WeChat payment results arrive as a
 * WechatPayEvent over EventBus, and only success closes the screen.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.bean.event.WechatPayEvent;
import com.quaberel.xigua.presenter.RechargePresenter;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends BaseActivity<RechargeActivity, RechargePresenter> implements View.OnClickListener {
    protected EditText mEdtCount;
    protected RadioButton mRbAlipay;
    protected RadioButton mRbWechat;
    protected RadioGroup mRgType;
    protected TextView mBtnSubmit;
    protected TextView mTvHelpService;
    /**
     * Payment method: 0 for Alipay (used until the radio group reports a change), 1 for WeChat.
     */
    int type = 0;

    @Override
    protected void inflateView() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setToolbar(View.VISIBLE);
        inflateContent(R.layout.activity_recharge);
        setEventbusEnable(true);

        mEdtCount = findViewById(R.id.recharge_edt_count);
        mEdtCount.setSelection(mEdtCount.getText().length());
        mEdtCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear the initial zero amount on the first tap
                if (time == 0 && !TextUtils.isEmpty(mEdtCount.getText().toString())
                        && Float.valueOf(mEdtCount.getText().toString()) == 0) {
                    mEdtCount.setText("");
                    time++;
                }
            }
        });
        // A missing extra gives 0, which float concatenation prints as "0.0". The watcher is added
        // only below this line, so this initial text is not trimmed by it.
        mEdtCount.setText("" + getIntent().getFloatExtra("INTENT_RECHARGE_COUNT", 0));
        mRbAlipay = findViewById(R.id.recharge_rb_alipay);
        mRbWechat = findViewById(R.id.recharge_rb_wechat);
        mRgType = findViewById(R.id.recharge_rg_type);
        mBtnSubmit = findViewById(R.id.recharge_btn_submit);
        mBtnSubmit.setOnClickListener(this);
        mTvHelpService = findViewById(R.id.recharge_tv_helpService);
        mTvHelpService.setOnClickListener(this);

        mEdtCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keep at most two decimal places
                if (s.toString().contains(".")) {
                    // Example: for "12.345" the dot is at index 2 and three digits follow (6-1-2 =
                    // 3 > 2), so the text is cut to subSequence(0, 5) = "12.34". setText re-enters
                    // this watcher with the shorter text, which then passes unchanged.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        mEdtCount.setText(s);
                        mEdtCount.setSelection(s.length());
                    }
                }
                // a leading "." becomes "0."
                if (s.toString().trim().equals(".")) {
                    // The text becomes "0." and the cursor is placed after the dot, at index 2.
                    s = "0" + s;
                    mEdtCount.setText(s);
                    mEdtCount.setSelection(2);
                }

                // no further digits after a leading zero unless followed by "."
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mEdtCount.setText(s.subSequence(0, 1));
                        mEdtCount.setSelection(1);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.recharge_rb_alipay:
                        type = 0;
                        break;
                    case R.id.recharge_rb_wechat:
                        type = 1;
                        break;
                }
            }
        });

        setRightIcon(R.drawable.icon_history, View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, HistoryActivity.class);
                intent.putExtra("withdraw_recharge_type", 2);
                startActivity(intent);
            }
        });
    }

    @Override
    protected RechargePresenter initPresenter() {
        return new RechargePresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recharge_btn_submit) {
            // An empty field or any value that parses to 0, such as "0.00" or "0.", is rejected
            // and the field reset to "0.00". Otherwise the text is sent unparsed to the presenter
            // chosen by type.
            if (TextUtils.isEmpty(mEdtCount.getText().toString()) || Float.valueOf(mEdtCount.getText().toString()) == 0) {
                showSnackbar("请输入充值金额");
                mEdtCount.setText("0.00");
            } else {
                if (type == 0) {
                    mPresenter.payWithAlipay(mEdtCount.getText().toString());
                } else {
                    mPresenter.payWithWechat(mEdtCount.getText().toString());
                }
            }
        } else if (v.getId() == R.id.recharge_tv_helpService) {
            // ACTION_DIAL only fills in the dialer, so the user still places the call and no call
            // permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0755-55501234"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Records whether the first-tap clearing of a zero amount has happened. It becomes 1 once and
     * is never reset, so later taps keep the text.
     */
    int time = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayEvent(WechatPayEvent event) {
        // Success closes the screen. A general error or a user cancel only shows a toast and keeps
        // the form for another try, and any other error code shows nothing.
        BaseResp baseResp = event.getBaseResp();
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            showToast("充值成功");
            finish();
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
            showToast("充值发生错误");
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            showToast("您已取消充值");
        }
    }
}
