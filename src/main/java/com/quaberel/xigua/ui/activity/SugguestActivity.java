/*
 * Collects written feedback and hands it to an email app through ACTION_SENDTO, with app info,
 * manufacturer, model and API level appended below the user's text. The submit button is the only
 * click target. Sending starts only once the trimmed text reaches ten characters.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.quaberel.xigua.R;
import com.quaberel.xigua.presenter.SuggestPresenter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.util.AppUtils;

public class SugguestActivity extends BaseActivity<SugguestActivity,SuggestPresenter> implements View.OnClickListener{

    protected EditText mEdtSuggest;
    protected Button mBtnSubmit;


    @Override
    protected void inflateView() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        inflateContent(R.layout.activity_suggestion);
        setLeftClick(null);
        setActivityTitle("");
        initView();
    }

    @Override
    protected SuggestPresenter initPresenter() {
        return new SuggestPresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {
    }


    /**
     * The body is the trimmed feedback, then a dashed separator, then app info from AppUtils and
     * the device's manufacturer, model and SDK level, one per line. Any failure to start the
     * intent, such as no app accepting it, is caught and shown as a snackbar.
     */
    public void sendSuggestion(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(mEdtSuggest.getText().toString().trim()).append("\n \n \t")
                .append("------------------------------------------------------------------")
                .append("")
                .append(AppUtils.getAppInfo(MyApplication.getInstance())).append("\n")
                .append(Build.MANUFACTURER).append("\nAndroid Model: ")
                .append(Build.MODEL).append("\nAndroid API: ")
                .append(Build.VERSION.SDK);

        try{
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(""));
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
            startActivity(intent);
        }catch (Exception e){
            showSnackbar("未检测能够发送邮件的应用");
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.suggest_btn_submit){
            // Length is counted after trimming, so "  too short " counts as 9 and is rejected.
            if(mEdtSuggest.getText().toString().trim().length()<10)
                showSnackbar("多写点什么吧");
            else//反馈意见的逻辑
                sendSuggestion();

        }
    }

    private void initView() {
        mEdtSuggest = findViewById(R.id.suggest_edt_suggest);

        mBtnSubmit = findViewById(R.id.suggest_btn_submit);
        mBtnSubmit.setOnClickListener(this);

    }
}
