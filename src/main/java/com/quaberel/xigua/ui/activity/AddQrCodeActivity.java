/*
 * Lets the user get a QR code from the camera scanner, from an album image, or by typing a link,
 * then show it and hand it back to the caller. The radio group picks the source and stores it in
 * type_qrcode_from, so the rescan button can repeat the same source. Camera scans come back in
 * onActivityResult as text. Album images are shrunk and decoded with ZXing on a background task,
 * whose text is posted to the handler. Typed links are used directly. Every path ends in
 * encodeQrcode, which redraws the image and shows the detail frame, and keeps the text in
 * result_url for preview and for the "use" result.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberel.xigua.R;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.util.BitmapUtil;
import com.quaberel.xigua.common.util.DensityUtils;
import com.quaberel.xigua.presenter.AddQrCodePresenter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.schaffer.zxinglibrary.decode.CaptureActivity;
import com.schaffer.zxinglibrary.encode.QrCodeEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 添加二维码
 */

public class AddQrCodeActivity extends BaseActivity<AddQrCodeActivity, AddQrCodePresenter> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Current source, written only by onCheckedChanged and read by the rescan button. Its value 0,
     * 1 or 2 selects camera, album or link, as the inline comment lists.
     */
    public int type_qrcode_from = 0;//0 摄像头扫描；1 相册；2 链接生成
    protected RadioGroup mRgSwitch;
    protected RelativeLayout mGroupScan;
    protected RelativeLayout mGroupLinkCreate;
    protected ImageView mIvQrcode;
    protected TextView mTvShow;
    protected Button mBtnRescan;
    protected Button mBtnUseScan;
    protected EditText mEdtLink;
    protected Button mBtnCreate;
    protected RadioButton mRbScan;
    /**
     * Decode hints passed to MultiFormatReader.decode in scanBitmap. Nothing is put into the map
     * in this class.
     */
    public final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);
    private FrameLayout mFrameDetail;
    /**
     * Text of the last scanned, decoded or typed code. While it is null, tapping the image opens
     * no preview. It is returned to the caller as qrcode_save_url.
     */
    private String result_url;

    @Override
    protected void inflateView() {
        // 设置Activity全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        inflateContent(R.layout.activity_add_qrcode);
        setToolbar(View.VISIBLE);
        initView();

        // Message what 0 carries decoded text in obj and redraws it through encodeQrcode.
        // decodeQRCode's onScanResult is the sender.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 0:
                        encodeQrcode(String.valueOf(msg.obj));
                        break;


                    default:
                        break;
                }
            }
        };


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {

    }

    private void initView() {
        mRgSwitch = findViewById(R.id.add_qrcode_rg_switch);
        mGroupScan = findViewById(R.id.add_qrcode_rela_scan);
        mGroupLinkCreate = findViewById(R.id.add_qrcode_rela_link_create);
        mIvQrcode = findViewById(R.id.add_qrcode_iv_qrcode);
        mIvQrcode.setOnClickListener(this);
        mTvShow = findViewById(R.id.add_qrcode_tv_show);
        mTvShow.setOnClickListener(this);
        mBtnRescan = findViewById(R.id.add_qrcode_btn_rescan);
        mBtnRescan.setOnClickListener(this);
        mBtnUseScan = findViewById(R.id.add_qrcode_btn_use_scan);
        mBtnUseScan.setOnClickListener(this);
        mEdtLink = findViewById(R.id.add_qrcode_edt_link);
        mBtnCreate = findViewById(R.id.add_qrcode_btn_create);
        mBtnCreate.setOnClickListener(this);

        mRgSwitch.setOnCheckedChangeListener(this);
        mRbScan = findViewById(R.id.add_qrcode_rb_scan);
        mFrameDetail = findViewById(R.id.add_qrcode_frame_detail);

    }

    @Override
    protected AddQrCodePresenter initPresenter() {
        return new AddQrCodePresenter();
    }

    @Override
    public void onClick(View v) {
        // The preview opens WebActivity on result_url, so it does nothing until some code has been
        // scanned or created.
        if (v.getId() == R.id.add_qrcode_iv_qrcode) {//预览
            if (result_url != null) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("INTENT_WEB_URL", result_url);
                intent.putExtra("INTENT_WEB_TITLE", "二维码预览");
                startActivity(intent);//预览
            }
        } else if (v.getId() == R.id.add_qrcode_tv_show) {
            //暂无操作
        } else if (v.getId() == R.id.add_qrcode_btn_rescan) {//重新扫描/生成
            switch (type_qrcode_from) {
                case 0:
                    scanQrcode();
                    break;
                case 1:
                    scanFromAlbum();
                    break;
                case 2:
                    mGroupScan.setVisibility(View.GONE);
                    mGroupLinkCreate.setVisibility(View.VISIBLE);
                    mFrameDetail.setVisibility(View.VISIBLE);
                    mEdtLink.setText("http://");//生成二维码
                    break;

            }
        } else if (v.getId() == R.id.add_qrcode_btn_use_scan) {//使用
            // Draws the current QR image view to a bitmap and saves it as a PNG in the app's
            // external downloads folder. The file name is the current time in milliseconds. PNG is
            // lossless, so the quality value 70 has no effect.
            showLoading("请稍后....");
            Bitmap bitmap = BitmapUtil.drawViewToBitmap(mIvQrcode);
            String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png";

            showLog("->" + path);
            dismissLoading();
            boolean save = BitmapUtil.saveBitmapToFile(bitmap, 70, path, Bitmap.CompressFormat.PNG);
            // Only a successful save returns to the caller. CreateRedPocketActivity reads this
            // result under request 6 with RESULT_CANCELED and takes the link from qrcode_save_url.
            // If the save fails, the screen stays open.
            if (save) {
                Intent intent = new Intent();//返回结果，并执行finish
                intent.putExtra("qrcode_save_path", path);//传递二维码保存结果
                intent.putExtra("qrcode_save_url", result_url);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        } else if (v.getId() == R.id.add_qrcode_btn_create) {//按钮 --> 生成
            // result_url keeps the text as typed, while the code is encoded from the trimmed text.
            // An empty field does nothing.
            if (!TextUtils.isEmpty(mEdtLink.getText())) {
                result_url = mEdtLink.getText().toString();
                encodeQrcode(mEdtLink.getText().toString().trim());
                mGroupScan.setVisibility(View.VISIBLE);
                mGroupLinkCreate.setVisibility(View.GONE);
                mFrameDetail.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.add_qrcode_rb_scan://摄像头扫描
                type_qrcode_from = 0;
                mFrameDetail.setVisibility(View.GONE);
                scanQrcode();
                break;
            case R.id.add_qrcode_rb_album:
                type_qrcode_from = 1;
                mFrameDetail.setVisibility(View.GONE);
                scanFromAlbum();
                break;
            case R.id.add_qrcode_rb_link:
                type_qrcode_from = 2;
                mGroupScan.setVisibility(View.GONE);
                mGroupLinkCreate.setVisibility(View.VISIBLE);
                mFrameDetail.setVisibility(View.VISIBLE);
                mEdtLink.setText("http://");//生成二维码
                break;

        }
    }

    /**
     * Opens the image picker under request code 1 once dangerousPermissions[0] is granted. Cancel
     * or denial does nothing.
     */
    private void scanFromAlbum() {
        requestPermission(new PermissionCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDenied(String permission) {

            }

            @Override
            public void onDeniedList(List<String> permissions) {

            }

            @Override
            public void onGranted(String permission) {
                Intent intent = new Intent(AddQrCodeActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, 1);
            }
        }, dangerousPermissions[0]);
    }

    /**
     * Opens the ZXing capture screen under request code 0 once dangerousPermissions[1] is granted.
     * A single denial shows a snackbar.
     */
    private void scanQrcode() {
        requestPermission(new PermissionCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDenied(String permission) {
                AddQrCodeActivity.this.showSnackbar("您没有获得摄像权限");
            }

            @Override
            public void onDeniedList(List<String> permissions) {

            }

            @Override
            public void onGranted(String permission) {
                Intent intent = new Intent(AddQrCodeActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);
            }
        }, dangerousPermissions[1]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the camera scan; its text arrives in the "result" extra. Request 1 is the
        // image picker.
        switch (requestCode) {
            case 0://相机扫描结果回调
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    mGroupScan.setVisibility(View.VISIBLE);
                    mGroupLinkCreate.setVisibility(View.GONE);
                    encodeQrcode(scanResult);
                    mFrameDetail.setVisibility(View.VISIBLE);
                    result_url = scanResult;
                }
                break;
            case 1://从相册扫描结果回调
                // 1004 is the result code this code treats as "images picked". Only the first
                // picked image is used. It is downscaled first, then decoded off the main thread.
                if (resultCode == 1004) {
                    //添加图片返回
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    Bitmap picked = adjustBitmap(images.get(0).path);
                    decodeQRCode(picked);
                }
                break;

        }
    }

    /**
     * The QR image is 150dp square, converted to pixels. If encoding throws WriterException, the
     * exception is printed and the view keeps its previous image and visibility.
     */
    private void encodeQrcode(String content) {
        try {
            int width = DensityUtils.dpToPx(150.0F);
            Bitmap qrImage = QrCodeEncoder.createQrCode(content, width);
            mIvQrcode.setImageBitmap(qrImage);
            mFrameDetail.setVisibility(View.VISIBLE);
            mGroupScan.setVisibility(View.VISIBLE);
            mGroupLinkCreate.setVisibility(View.GONE);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the shown code as a PNG under the download cache directory with a timestamped name.
     * The quality value 30 has no effect for PNG. It then returns the path with RESULT_OK,
     * recycles the bitmap and finishes. If the file cannot be opened, the path is still put in the
     * result.
     */
    public void saveQrcode() {
        Bitmap bitmap = BitmapUtil.drawViewToBitmap(mIvQrcode);
        String path = Environment.getDownloadCacheDirectory().getAbsolutePath() + System.currentTimeMillis() + ".png";
        File file;
        try {
            file = new File(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 30, new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("qrcode_save_path", path);
        setResult(RESULT_OK, intent);
        bitmap.recycle();
        finish();
    }


    /**
     * Decodes the bitmap on an AsyncTask. onPostExecute runs on the main thread, and from there
     * the result goes to the handler and result_url.
     */
    public void decodeQRCode(final Bitmap bitmap) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return scanBitmap(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onScanResult(result);
            }

            /**
             * 返回解码得到的文本
             */
            protected String scanBitmap(Void... par) {
                String result = null;
                try {
                    // The ARGB pixels are read row by row, with stride equal to the width, into
                    // one int array. They become a luminance source, then a binary bitmap through
                    // HybridBinarizer. Any exception, including ZXing finding no code, leaves
                    // result null.
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    Result rawResult = new MultiFormatReader().decode(binaryBitmap, HINTS);
                    result = rawResult.getText();

                } catch (Exception e) {
                }
                return result;
            }

            protected void onScanResult(String result) {
                // A null result shows "扫描失败". Otherwise the text goes to the handler as message 0,
                // to be encoded and displayed.
                if (result == null) {
                    showSnackbar("扫描失败");
                } else {
                    Log.w("devlog", "result=" + result);
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = result;
                    handler.sendMessage(message);
                    result_url = result;
                }
            }
        }.execute();
    }

    /**
     * Reads only the image bounds first, then decodes with an integer sample size. The size is
     * taken from the longer side against the matching screen dimension. Decoding uses RGB_565,
     * which takes 2 bytes per pixel instead of 4, to keep memory low.
     */
    public Bitmap adjustBitmap(final String picPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        final int w = options.outWidth;
        final int h = options.outHeight;

        final Display display = getWindowManager().getDefaultDisplay();
        final int screen_width = display.getWidth();
        final int screen_height = display.getHeight();

        // Example: a 3000x2000 image on a screen 1080 wide gives 3000/1080 = 2, so it decodes at
        // 1500x1000. A 1080x2400 image on a screen 1920 high gives 2400/1920 = 1, so it decodes at
        // full size. BitmapFactory rounds the sample size down to a power of two.
        options.inSampleSize = 1;
        if (w > h) {
            if (w > screen_width)
                options.inSampleSize = w / screen_width;
        } else {
            if (h > screen_height)
                options.inSampleSize = h / screen_height;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(picPath, options);
    }


}
