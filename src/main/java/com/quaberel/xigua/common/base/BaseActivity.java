/*
 * Base for MVP screens built on one shared layout. onCreate finds the toolbar and sets the default
 * back action. It then creates the presenter and attaches this view to it before calling
 * inflateView and initData, so both of those can use mPresenter. onRestart calls refreshData, and
 * onDestroy undoes what setup did: the EventBus registration, the presenter link and the loading
 * dialog. Permission requests keep one pending callback, which the result handler clears and then
 * reports to.
 */
package com.quaberel.xigua.common.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen: a toolbar over the content that inflateContent puts in, the presenter, loading and
 * messages, EventBus registration and permission requests.
 */
public abstract class BaseActivity<V, P extends BasePresenter> extends AppCompatActivity implements BaseView {

    /**
     * Request code shared by every requestPermission call; results that arrive with any other code
     * are ignored.
     */
    private static final int PERMISSION_REQUEST = 100;

    protected P mPresenter;
    protected Handler handler = new Handler();
    protected View toolbar;
    /**
     * 0 storage, 1 camera.
     */
    protected String[] dangerousPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private ProgressDialog loadingDialog;
    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onCancel();

        void onDenied(String permission);

        void onDeniedList(List<String> permissions);

        void onGranted(String permission);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that is already finishing gets no layout, toolbar or presenter, so mPresenter
        // stays null, which is why onDestroy checks it.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_base);
        toolbar = findViewById(R.id.layout_toolbar_tb);
        // Installs the default back action before any subclass setup, so inflateView or initData
        // can replace it with their own listener.
        setLeftClick(null);
        mPresenter = initPresenter();
        // initPresenter must not return null, because attachView is called on its result straight
        // away.
        mPresenter.attachView(this);
        inflateView();
        initData();
    }

    protected abstract void inflateView();

    protected abstract P initPresenter();

    protected abstract void initData();

    /**
     * Runs when the screen comes back to the front.
     */
    protected abstract void refreshData();

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // setEventbusEnable may never have registered this screen, so unregistering is done only
        // when it did.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        // Dismissed before super.onDestroy so the dialog is not left showing on a screen that is
        // gone.
        dismissLoading();
        super.onDestroy();
    }

    protected void inflateContent(int layoutId) {
        LayoutInflater.from(this).inflate(layoutId, (ViewGroup) findViewById(R.id.layout_base_content), true);
    }

    protected void setEventbusEnable(boolean enable) {
        // A second registration is skipped. Passing false does not unregister; that happens only
        // in onDestroy. The subclass needs at least one @Subscribe method, or EventBus rejects the
        // registration.
        if (enable && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void setToolbar(int visibility) {
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE; GONE also frees the toolbar's space for
        // the content.
        toolbar.setVisibility(visibility);
    }

    protected void setActivityTitle(String title) {
        ((TextView) findViewById(R.id.layout_toolbar_tv_title)).setText(title);
    }

    /**
     * The back arrow; null makes it close the screen.
     */
    protected void setLeftClick(View.OnClickListener listener) {
        findViewById(R.id.layout_toolbar_iv_left).setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setRightIcon(int resId, int visibility, View.OnClickListener listener) {
        ImageView right = findViewById(R.id.layout_toolbar_iv_right);
        right.setImageResource(resId);
        right.setVisibility(visibility);
        right.setOnClickListener(listener);
    }

    protected void setRightText(String text, int visibility, View.OnClickListener listener) {
        TextView right = findViewById(R.id.layout_toolbar_tv_right);
        right.setText(text);
        right.setVisibility(visibility);
        right.setOnClickListener(listener);
    }

    protected void setRightTextSize(int sp) {
        ((TextView) findViewById(R.id.layout_toolbar_tv_right)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Parsed with Color.parseColor, so the string must be in a form it accepts, such as #FF5500 or
     * #80FF5500; otherwise it throws IllegalArgumentException.
     */
    protected void setRightTextColor(String color) {
        ((TextView) findViewById(R.id.layout_toolbar_tv_right)).setTextColor(Color.parseColor(color));
    }

    public void showSnackbar(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int stringId) {
        showToast(getString(stringId));
    }

    @Override
    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLog(int stringId) {
        showLog(getString(stringId));
    }

    @Override
    public void showLog(String string) {
        ToastUtils.logDebug(getClass().getSimpleName(), string);
    }

    @Override
    public void showLoading() {
        showLoading("加载中...");
    }

    @Override
    public void showLoading(String msg) {
        // Dropped while the screen is closing, so no dialog is shown on it.
        if (isFinishing()) {
            return;
        }
        // One dialog is created lazily and then reused, so repeated calls only change its message.
        // setCancelable(false) stops the back key from closing it, which leaves dismissLoading as
        // the way to close it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        // Does nothing when no dialog was ever made or when it is already hidden, so onDestroy can
        // call it unconditionally.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onFailed(Throwable throwable) {
        // The failure is only logged through showLog, not shown to the user.
        showLog(throwable.getMessage());
    }

    @Override
    public void onSucceed() {
    }

    /**
     * Asks for one permission; the callback hears onGranted at once when it is held already.
     */
    protected void requestPermission(PermissionCallback callback, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted(permission);
        } else {
            // Only one callback is kept. A second request made before the first result arrives
            // replaces it, and the first callback then hears nothing.
            permissionCallback = callback;
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallback;
        if (requestCode != PERMISSION_REQUEST || callback == null) {
            return;
        }
        // Cleared before reporting, so a callback may start a new request from inside its own
        // handlers.
        permissionCallback = null;
        List<String> denied = new ArrayList<>();
        // Each permission gets onGranted or onDenied in order. Denied ones are also collected for
        // onDeniedList.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted(permissions[i]);
            } else {
                denied.add(permissions[i]);
                callback.onDenied(permissions[i]);
            }
        }
        // Empty arrays mean the request was interrupted, and they count as a cancel. For example,
        // one denied permission gives onDenied then onDeniedList, while all granted gives neither
        // onCancel nor onDeniedList.
        if (denied.isEmpty() && permissions.length == 0) {
            callback.onCancel();
        } else if (!denied.isEmpty()) {
            callback.onDeniedList(denied);
        }
    }

    protected boolean isVisBottom(RecyclerView recyclerView) {
        // Direction 1 is downward. Returns true when the list cannot scroll further down, which
        // includes the case where every row fits on screen.
        return !recyclerView.canScrollVertically(1);
    }

    protected boolean isVisBottomStaggered(RecyclerView recyclerView) {
        // Casts the layout manager, so it must be a StaggeredGridLayoutManager. One last-visible
        // position comes back per span. For example, with 10 items and spans ending at 8 and 9,
        // the result is true because of 9.
        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        int[] last = manager.findLastVisibleItemPositions(null);
        for (int position : last) {
            if (position == manager.getItemCount() - 1) {
                return true;
            }
        }
        return false;
    }

    protected boolean isVisRight(RecyclerView recyclerView) {
        // The layout manager must be a LinearLayoutManager. For example, 10 items with last
        // visible position 9 gives true.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return manager.findLastVisibleItemPosition() == manager.getItemCount() - 1;
    }
}
