/*
 * Collects a name, an account and an amount, checks them, and hands the withdrawal to
 * WithdrawPresenter: to WeChat when that radio button is checked, to Alipay otherwise. The balance
 * shown comes from the withdraw_balance extra of the launching intent. withdrawCallback is the
 * public success step: it confirms with a toast and closes the screen.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.presenter.WithdrawPresenter;

/**
 * Withdraws from the wallet (withdraw_balance) to Alipay or WeChat; its history icon opens the
 * withdrawal history.
 */
public class WithdrawActivity extends BaseActivity<WithdrawActivity, WithdrawPresenter> implements View.OnClickListener {

    protected TextView mTvBalance;
    protected RadioGroup mRgType;
    protected EditText mEdtName;
    protected EditText mEdtAccount;
    protected EditText mEdtCount;

    @Override
    protected void inflateView() {
        inflateContent(R.layout.activity_withdraw);
        setToolbar(View.VISIBLE);
        setActivityTitle("提现");
        mTvBalance = findViewById(R.id.withdraw_tv_balance);
        mRgType = findViewById(R.id.withdraw_rg_type);
        mEdtName = findViewById(R.id.withdraw_edt_name);
        mEdtAccount = findViewById(R.id.withdraw_edt_account);
        mEdtCount = findViewById(R.id.withdraw_edt_count);
        findViewById(R.id.withdraw_btn_submit).setOnClickListener(this);
        // Type 1 selects the withdrawal history.
        setRightIcon(R.drawable.icon_history, View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawActivity.this, HistoryActivity.class);
                intent.putExtra("withdraw_recharge_type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected WithdrawPresenter initPresenter() {
        return new WithdrawPresenter();
    }

    @Override
    protected void initData() {
        // Concatenating with "" gives the float's string form: 12.5f shows as "12.5", and an
        // absent extra shows "0.0".
        mTvBalance.setText("" + getIntent().getFloatExtra("withdraw_balance", 0));
    }

    @Override
    protected void refreshData() {
    }

    @Override
    public void onClick(View v) {
        String name = mEdtName.getText().toString().trim();
        String account = mEdtAccount.getText().toString().trim();
        String count = mEdtCount.getText().toString().trim();
        // The order matters: the empty and lone "." cases are tested before Float.valueOf, so they
        // never reach parsing; an amount such as "0" or "0.00" parses to 0 and is refused too.
        if (TextUtils.isEmpty(count) || ".".equals(count) || Float.valueOf(count) == 0) {
            showSnackbar("请输入提现金额");
        } else if (name.length() == 0 || account.length() == 0) {
            showSnackbar("请填写姓名和账号");
        } else if (mRgType.getCheckedRadioButtonId() == R.id.withdraw_rb_wechat) {
            // The amount goes on as the trimmed text; it is not passed as the parsed number.
            mPresenter.withdrawToWechat(name, count, account);
        } else {
            mPresenter.withdrawToAlipay(name, count, account);
        }
    }

    public void withdrawCallback() {
        showToast("提现申请已提交");
        finish();
    }
}
