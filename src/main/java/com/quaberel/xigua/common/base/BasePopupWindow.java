/*
 * PopupWindow base that keeps the hosting Activity and class name. initPopup must run before
 * showing to set wrap-content size, focus, outside-touch dismissal and the animation style.
 * toggleDropDown then shows or hides it below an anchor.
 */
package com.quaberel.xigua.common.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quaberel.xigua.R;

/**
 * 封装页面PopupWindow
 */
public class BasePopupWindow extends PopupWindow {

    private String className ;

    public Activity activity ;
    public View anchorView ;

    public BasePopupWindow(Context context) {
        // Throws ClassCastException if the context is not an Activity.
        this.activity = (Activity)context ;
        className = getClass().getSimpleName() ;
    }

    /**
     * 基本初始化,在显示之前必须初始化
     */
    public void initPopup() {
        // 设置对话框的宽高
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置是否获取焦点,默认为false
        setFocusable(true);
        // 设置点击外围失焦
        setOutsideTouchable(true);
        update();
        // 设置背景
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popup_anim);
    }


    /**
     * 切换显示/隐藏
     */
    public void toggleDropDown(View anchorView){
        // The parameter hides the anchorView field, and this method leaves that field unchanged.
        if (!isShowing()) {
            this.showAsDropDown(anchorView ,  0 , 0);
        }else {
            dismiss();
        }
    }

}
