/*
 * Base dialog that opens without a title bar and records the screen width from the hosting
 * Activity. Subclasses pass a content view to setDialogView, which places the window at the center
 * or bottom, dims the background, strips decor padding and sets the size. measureView gives a view
 * its size before it is laid out.
 */
package com.quaberel.xigua.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.quaberel.xigua.common.util.ToastUtils;

public class BaseDialog extends Dialog {
    public Context context;
    public Activity activity;
    public Window window;
    private String className ;
    protected View contentView ;
    public int screenWidth ;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        className = getClass().getSimpleName();
        window = getWindow();
        // The no-title feature has to be requested before any content is set, so it is done here
        // ahead of setDialogView.
        window.requestFeature(Window.FEATURE_NO_TITLE); // 无标题
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        activity = (Activity) context ;
        screenWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 动态测量为了能知道 View 的尺寸
     */
    public void measureView(View child) {
        if(child != null){
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // MeasureSpec keeps the mode in the top two bits, so the size must fit in the lower 30
            // bits; shifting MAX_VALUE right by 2 gives the largest bound that fits, with no real
            // height limit.
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    public void setDialogView( View view, int width , int height , boolean cancelableOnTouchOutside , boolean atBottom ) {
        setContentView(view);
        if( !atBottom) {
            window.setGravity(Gravity.CENTER);
        }else {
            window.setGravity(Gravity.BOTTOM);
        }
        getWindow().getAttributes().dimAmount = 0.5f; //背景变暗程度
        // With a transparent decor background and zero padding, the size given to setLayout is
        // filled by the content view alone.
        window.getDecorView().setBackgroundColor( Color.TRANSPARENT);
        window.getDecorView().setPadding(0,0,0,0);
        window.setLayout( width , height );
        setCanceledOnTouchOutside(cancelableOnTouchOutside); //点击外部是否关闭
    }

    protected void logMessage(String msg){
        ToastUtils.logDebug(className , msg);
    }
}
