/*
 * Shows a user-designed image, given by file path and size in the launching intent, and shares it
 * to WeChat chat or timeline through the WeChat SDK, or to QQ, Qzone and Weibo through Umeng's
 * ShareAction. initData loads the file with Glide and waits until the frame is measured, then
 * scales the bitmap to fit before displaying it. Each share button first checks that the target
 * app is installed. Umeng results come back through onActivityResult to the listener built in
 * initView.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quaberel.xigua.R;
import com.quaberel.xigua.presenter.SharePresenter;
import com.quaberel.xigua.common.report.ShareReporter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.util.AppUtils;
import com.quaberel.xigua.common.util.BitmapUtil;
import com.quaberel.xigua.common.util.DensityUtils;
import com.quaberel.xigua.common.util.ScreenUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.List;

public class ShareActivity extends BaseActivity<ShareActivity,SharePresenter> implements View.OnClickListener {

	protected LinearLayout mLlWechat;
	protected LinearLayout mLlCircle;
	protected LinearLayout mLlQq;
	protected LinearLayout mLlQzone;
	protected LinearLayout mLlWeibo;
	protected ImageView mIvMore;
	protected ImageView mIvThumb;
	protected FrameLayout mFrameGroup;
	private Intent intent;
	private String path;
	private int img_width;
	private int img_height;


	@Override
	protected void inflateView() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		inflateContent(R.layout.activity_share);
		setToolbar(View.VISIBLE);
		setRightIcon(R.drawable.share_home, View.VISIBLE, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareReporter.report(new String[]{});
			}
		});
		setActivityTitle("");
		initView();

	}

	@Override
	protected SharePresenter initPresenter() {
		return new SharePresenter();
	}

	@Override
	protected void initData() {

		intent = getIntent();
		// The path extra is required, because a missing value makes new File(path) throw; width
		// and height default to -1 when absent.
		path = intent.getStringExtra("image_path_designed_by_user");
		img_width = intent.getIntExtra("img_width",-1);
		img_height = intent.getIntExtra("img_height",-1);
		File f = new File(path);
		Glide.with(this)
				.load(f)
                .asBitmap()
				.override(img_width,img_height)
				.thumbnail(0.7f)
				.priority(Priority.HIGH)
				.into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
					@Override
					public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
						// Posting to the view defers the scaling until after layout, so
						// mFrameGroup has a measured height to work with.
						mIvThumb.post(new Runnable() {
							@Override
							public void run() {
								// Portrait images are scaled so their height fills the frame minus
								// a 10dp margin, and other images so their width fills the screen.
								// For example, a 1080x1920 image in a 1500px frame, where 10dp is
								// 30px, gets a ratio of 1470/1920 ≈ 0.77. The ratio uses the
								// intent's width and height, not the bitmap's own size.
								int maxHeight = mFrameGroup.getMeasuredHeight() - DensityUtils.dpToPx(10.0F);
								float ratio = 1;
								if(bitmap.getHeight()>bitmap.getWidth())
									ratio = maxHeight/(float)img_height;
								else
									ratio = ScreenUtils.getScreenWidth()/(float)img_width;
								mIvThumb.setImageBitmap(BitmapUtil.scaleBitmapBy(bitmap,ratio,ratio,false));
								// The loaded bitmap is recycled once the scaled result has been
								// handed to the view.
								bitmap.recycle();
							}
						});

					}
				});
	}

	@Override
	protected void refreshData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			// Both WeChat buttons share one branch. Only the scene set at the end differs: chat
			// for the wechat button and timeline for the circle button.
			case R.id.share_ll_wechat://微信分享
			case R.id.share_ll_circle:
				if(!AppUtils.isWechatInstalled(this)){
					showSnackbar( "您没有安装微信哟");
				}else{
					Bitmap bmp = BitmapFactory.decodeFile(path);
					WXImageObject imageObject = new WXImageObject(bmp);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imageObject;

					// The thumbnail is a quarter of the intent's width and height, so 1080x1920
					// becomes 270x480. Those extras must therefore be at least 4 to give a valid
					// size. The full bitmap is recycled right after the thumbnail is made.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, img_width/4, img_height/4, true);
					bmp.recycle();
					msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp,20,true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = view.getId()==R.id.share_ll_wechat?
							SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
					MyApplication.getInstance().mWxApi.sendReq(req);
				}

				break;
			case R.id.share_ll_qq:
				if(!AppUtils.isQQInstalled(this)){
					showSnackbar( "您没有安装QQ哟");
				}else {
					// QQ, Qzone and Weibo all share the original file through Umeng's ShareAction
					// and report through the listener created in initView.
					new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)//传入平台
							.withText("")//分享内容
							.withMedia(new UMImage(this, new File(path)))
							.setCallback(listener)//回调监听器
							.share();
				}
				break;
			case R.id.share_ll_qzone://qq空间
				if(!AppUtils.isQQInstalled(this)){
					showSnackbar( "您没有安装QQ哟");
				}else {
					new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE)//传入平台
							.withText("")//分享内容
							.withMedia(new UMImage(this, new File(path)))
							.setCallback(listener)//回调监听器
							.share();
				}
				break;
			case R.id.share_ll_weibo:
				if(!isWeiboInstall()){
					showSnackbar( "您没有安装微博哦");
				}else{
					new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)//传入平台
							.withText("")//分享内容
							.withMedia(new UMImage(this, new File(path)))
							.setCallback(listener)//回调监听器
							.share();
				}
				break;
			// The more icon just closes the screen.
			case R.id.share_iv_more:
				finish();
				break;

		}

	}

	private UMShareListener listener;

	/**
	 * Scans every installed package for the Weibo package name; a null list or no match yields
	 * false.
	 */
	public boolean isWeiboInstall() {
		boolean result = false;
		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(0);
		if (packages != null) {// 获得所有已安装的包
			for (int i = 0; i < packages.size(); i++) {
				if (packages.get(i).packageName.equals("com.sina.weibo")) {// 循环找到新浪微博的包名，然后比对，如果相同就安装了
					result = true;
					break;
				}
			}

		}

		return result;
	}

	private void initView() {
		mLlWechat = findViewById(R.id.share_ll_wechat);
		mLlWechat.setOnClickListener(this);
		mLlCircle = findViewById(R.id.share_ll_circle);
		mLlCircle.setOnClickListener(this);
		mLlQq = findViewById(R.id.share_ll_qq);
		mLlQq.setOnClickListener(this);
		mLlQzone = findViewById(R.id.share_ll_qzone);
		mLlQzone.setOnClickListener(this);
		mLlWeibo = findViewById(R.id.share_ll_weibo);
		mLlWeibo.setOnClickListener(this);
		mIvMore = findViewById(R.id.share_iv_more);
		mIvMore.setOnClickListener(this);
		mIvThumb = findViewById(R.id.share_iv_thumb);
		mFrameGroup = findViewById(R.id.share_frame_group);

		// Success and error both show a snackbar, and errors also print their stack trace; start
		// and cancel are ignored.
		listener = new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {

			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				showSnackbar("");
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				showSnackbar("");
				t.printStackTrace();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		};
	}

	/**
	 * Forwarding the result lets UMShareAPI complete QQ and Weibo shares that return through an
	 * activity result, and then call the listener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
