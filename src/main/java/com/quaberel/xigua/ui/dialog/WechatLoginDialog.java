/*
 * Shows a wrap-content dialog with a WeChat button and a close button. The close button dismisses
 * the dialog, and the WeChat button calls onWechatClick, which is empty here.
 */
package com.quaberel.xigua.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseDialog;

public class WechatLoginDialog extends BaseDialog implements View.OnClickListener  {

    protected ImageView ivWechat;
    protected ImageView ivClose;

    public WechatLoginDialog(Context context) {
        super(context);
        // contentView must be inflated before setDialogView and initView, because initView looks
        // up both buttons inside it.
        contentView = View.inflate(context, R.layout.dialog_login_wechat,null);
        setDialogView(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true,false);
        initView();
    }

    private void initView() {
        ivWechat = contentView.findViewById(R.id.dialog_login_iv_wechat);
        ivClose = contentView.findViewById(R.id.dialog_login_iv_close);

        ivWechat.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is not dismissed on a WeChat tap, so an override of onWechatClick decides
        // whether to close it.
        if (v.getId() == R.id.dialog_login_iv_wechat) {
            onWechatClick();
        } else if (v.getId() == R.id.dialog_login_iv_close) {
            dismiss();
        }
    }

    // Hook for subclasses, called when the WeChat button is tapped
    protected void onWechatClick() {
    }


}
