/*
 * Lets the user pick up to `maxCheckNum` of twelve card fields, each a checkbox paired with an
 * editable text at the same list index. `initData` asks the presenter for the saved values, which
 * arrive in `cardInfoCallback` and fill the twelve texts. The "完成" action saves all twelve texts
 * through the presenter. Once `saveCallback` reports back, the checked rows are packed as JSON
 * into the activity result. The checkbox and text lists must stay in the same order, because row
 * indexes pair them and become the `order` values returned.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quaberel.xigua.R;
import com.quaberel.xigua.presenter.IdCardCheckPresenter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.bean.response.IdCardInfoResponse;
import com.quaberel.xigua.common.bean.response.IdCheckResultBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class IdCardCheckActivity extends BaseActivity<IdCardCheckActivity, IdCardCheckPresenter> implements CompoundButton.OnCheckedChangeListener {
    /**
     * Read from the `vcard_max_num` extra (default 1) before the title is set, so the title shows
     * the limit the listener enforces.
     */
    private int maxCheckNum = 1;
    private List<CheckBox> checkBoxes;
    private List<EditText> editTexts;

    @Override
    protected void inflateView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        inflateContent(R.layout.activity_id_card_edit);
        setToolbar(View.VISIBLE);
        maxCheckNum = getIntent().getIntExtra("vcard_max_num",1);
        initView();
        setActivityTitle("最多选中"+maxCheckNum+"项");
    }

    @Override
    protected IdCardCheckPresenter initPresenter() {
        return new IdCardCheckPresenter();
    }

    @Override
    protected void initData() {
        getCardInfo();
    }

    @Override
    protected void refreshData() {

    }

    private void initView() {
        CheckBox cbCheck1 = findViewById(R.id.id_card_edit_cb_check_1);
        RelativeLayout cbg1 = findViewById(R.id.id_card_edit_group_1);
        CheckBox cbCheck2 = findViewById(R.id.id_card_edit_cb_check_2);
        RelativeLayout cbg2 = findViewById(R.id.id_card_edit_group_2);
        CheckBox cbCheck3 = findViewById(R.id.id_card_edit_cb_check_3);
        RelativeLayout cbg3 = findViewById(R.id.id_card_edit_group_3);
        CheckBox cbCheck4 = findViewById(R.id.id_card_edit_cb_check_4);
        RelativeLayout cbg4 = findViewById(R.id.id_card_edit_group_4);
        CheckBox cbCheck5 = findViewById(R.id.id_card_edit_cb_check_5);
        RelativeLayout cbg5 = findViewById(R.id.id_card_edit_group_5);
        CheckBox cbCheck6 = findViewById(R.id.id_card_edit_cb_check_6);
        RelativeLayout cbg6 = findViewById(R.id.id_card_edit_group_6);
        CheckBox cbCheck7 = findViewById(R.id.id_card_edit_cb_check_7);
        RelativeLayout cbg7 = findViewById(R.id.id_card_edit_group_7);
        CheckBox cbCheck8 = findViewById(R.id.id_card_edit_cb_check_8);
        RelativeLayout cbg8 = findViewById(R.id.id_card_edit_group_8);
        CheckBox cbCheck9 = findViewById(R.id.id_card_edit_cb_check_9);
        RelativeLayout cbg9 = findViewById(R.id.id_card_edit_group_9);
        CheckBox cbCheck10 = findViewById(R.id.id_card_edit_cb_check_10);
        RelativeLayout cbg10 = findViewById(R.id.id_card_edit_group_10);
        CheckBox cbCheck11 = findViewById(R.id.id_card_edit_cb_check_11);
        RelativeLayout cbg11 = findViewById(R.id.id_card_edit_group_11);
        CheckBox cbCheck12 = findViewById(R.id.id_card_edit_cb_check_12);
        RelativeLayout cbg12 = findViewById(R.id.id_card_edit_group_12);

        EditText editText1 = findViewById(R.id.id_card_edit_edt_info1);
        EditText editText2 = findViewById(R.id.id_card_edit_edt_info2);
        EditText editText3 = findViewById(R.id.id_card_edit_edt_info3);
        EditText editText4 = findViewById(R.id.id_card_edit_edt_info4);
        EditText editText5 = findViewById(R.id.id_card_edit_edt_info5);
        EditText editText6 = findViewById(R.id.id_card_edit_edt_info6);
        EditText editText7 = findViewById(R.id.id_card_edit_edt_info7);
        EditText editText8 = findViewById(R.id.id_card_edit_edt_info8);
        EditText editText9 = findViewById(R.id.id_card_edit_edt_info9);
        EditText editText10 = findViewById(R.id.id_card_edit_edt_info10);
        EditText editText11 = findViewById(R.id.id_card_edit_edt_info11);
        EditText editText12 = findViewById(R.id.id_card_edit_edt_info12);

        checkBoxes = new ArrayList<>();
        editTexts = new ArrayList<>();

        checkBoxes.add(cbCheck1);
        checkBoxes.add(cbCheck2);
        checkBoxes.add(cbCheck3);
        checkBoxes.add(cbCheck4);
        checkBoxes.add(cbCheck5);
        checkBoxes.add(cbCheck6);
        checkBoxes.add(cbCheck7);
        checkBoxes.add(cbCheck8);
        checkBoxes.add(cbCheck9);
        checkBoxes.add(cbCheck10);
        checkBoxes.add(cbCheck11);
        checkBoxes.add(cbCheck12);

        for (CheckBox checkBox:checkBoxes) {
            checkBox.setOnCheckedChangeListener(this);
        }

        editTexts.add(editText1);
        editTexts.add(editText2);
        editTexts.add(editText3);
        editTexts.add(editText4);
        editTexts.add(editText5);
        editTexts.add(editText6);
        editTexts.add(editText7);
        editTexts.add(editText8);
        editTexts.add(editText9);
        editTexts.add(editText10);
        editTexts.add(editText11);
        editTexts.add(editText12);

        // Requires at least one checked box. It then saves every field, checked or not; the
        // checked rows are used only later, in `setChooseResult`.
        setRightText("完成", View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = 0;
                for (int i = 0; i < checkBoxes.size(); i++){
                    if (checkBoxes.get(i).isChecked()){
                        num++;
                    }
                }
                if (num == 0){
                    showSnackbar("您没有选中任何信息");
                } else{
                    changeCardInfo();
                }
            }
        });

        setRightTextColor("#323232");
        setRightTextSize(16);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a newly checked box is counted, and the count includes it. With a limit of 2,
        // checking a third box gives 3 > 2. `performClick` then toggles that box back off, which
        // re-enters this listener with `isChecked` false and so does nothing further.
        if (isChecked){
            int num = 0;
            for (int i = 0; i < checkBoxes.size(); i++){
                if (checkBoxes.get(i).isChecked()){
                    num++;
                }
            }
            if (num > maxCheckNum){
                showToast("已超出可选中的数量");
                buttonView.performClick();
            }
        }
    }

    public void changeCardInfo(){
        List<String> strings = new ArrayList<>();
        for (EditText et : editTexts){
            // Builds one string per field, always twelve, in `editTexts` order; an empty field
            // becomes an empty string.
            strings.add(et.getText().length() == 0 ? "" : et.getText().toString());
        }
        mPresenter.saveIdCards(strings);
    }

    public void getCardInfo(){
        mPresenter.loadIdCardInfo();
    }

    public void cardInfoCallback(IdCardInfoResponse idCardInfoResponse){
        IdCardInfoResponse.DataBean dataBean = idCardInfoResponse.getData();
        // Fills the texts by fixed index from the response fields. These indexes are the row
        // numbers that `setChooseResult` reports as `order`, so they must match the layout's field
        // order.
        editTexts.get(0).setText(dataBean.getCompany());
        editTexts.get(1).setText(dataBean.getUser_name());
        editTexts.get(2).setText(dataBean.getMobile());
        editTexts.get(3).setText(dataBean.getTel());
        editTexts.get(4).setText(dataBean.getQq());
        editTexts.get(5).setText(dataBean.getWeixin());
        editTexts.get(6).setText(dataBean.getEmail());
        editTexts.get(7).setText(dataBean.getAddress());
        editTexts.get(8).setText(dataBean.getWeibo());
        editTexts.get(9).setText(dataBean.getHomepage());
        editTexts.get(10).setText(dataBean.getTaobao());
        editTexts.get(11).setText(dataBean.getVdian());
    }

    /**
     * Returns one entry per checked row, with its index and untrimmed text. For example, rows 0
     * and 4 checked give a JSON array of two entries with orders 0 and 4. If any checked row is
     * blank after trimming, it shows a message and returns without setting a result, so the screen
     * stays open.
     */
    private void setChooseResult(){
        Intent intent = new Intent();
        List<IdCheckResultBean> result = new ArrayList<>();
        for (int i = 0; i < checkBoxes.size(); i++){
            if (checkBoxes.get(i).isChecked()){
                IdCheckResultBean r = new IdCheckResultBean();
                r.setOrder(i);
                r.setText(editTexts.get(i).getText().toString());
                if (editTexts.get(i).getText().toString().trim().length()==0){
                    showSnackbar("您的选中项中有空白");
                    return;
                }
                result.add(r);
            }
        }
        Gson gson = new Gson();
        String s = gson.toJson(result);
        showLog(s);
        intent.putExtra("intent_check_info",s);
        // The result code is the literal 1, not `RESULT_OK`, so the caller has to test for 1 to
        // read the JSON under "intent_check_info".
        setResult(1, intent);
        finish();
    }

    /**
     * The result is built only after the presenter reports the save, so the returned texts are the
     * ones just saved.
     */
    public void saveCallback(){
        setChooseResult();
    }
}
