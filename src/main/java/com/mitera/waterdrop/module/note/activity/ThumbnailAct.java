/*
 * Shows a full-screen image preview in one of two modes read from the launching intent. Mode 0
 * loads a remote attachment through the shared image loader and offers saving it to the DCIM
 * gallery; any other mode decodes a local file and offers sending a delete request back to the
 * caller. initDateBeforSetContentView must run before initViews, because initViews branches on the
 * mode and on the attachment or path stored there. setLayoutParams chooses a centred short layout
 * or a scrolling long layout by comparing the image's aspect ratio with the screen's. The loader
 * callbacks drive the progress dialog and the failure placeholder, and keep the loaded bitmap in
 * bm for saving.
 */
package com.mitera.waterdrop.module.note.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.utils.CameraUtils;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类说明：大图预览Act
 */
public class ThumbnailAct extends BaseActivity implements View.OnClickListener,
		ImageLoadingListener {
	/** 控件 */
	private ScrollView sv_long;
	private ImageView iv_long;
	private FrameLayout fl_short;
	private ImageView iv_short;
	private LinearLayout ll_null;
	private TextView tv_null;
	private ImageView iv_null;

	/** 跳转界面的模式（0－默认查看预览模式；1－查看本地图片的模式） */
	private int viewType = 0;
	/** 本地图片的URL */
	private String imgUrl;

	/** 待预览的位图 */
	private Bitmap bm = null;
	/** 待查看的图片实体 */
	private AffixBean affix = null;
	/** 选择类型 */
	private int selectType = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.act_thumbnail;
	}

	@Override
	protected int checkTicket() {
		return 0;
	}

	@Override
	protected String getTitleText() {
		return "";
	}

	@Override
	protected void initDateBeforSetContentView() {
		super.initDateBeforSetContentView();

		/** 获取数据 */
		selectType = getIntent().getIntExtra("WD_KEY_FILE_TYPE", 0);
		viewType = getIntent().getIntExtra("WD_KEY_THUMBNAIL_TYPE", 0);
		// Mode 0 needs the serialized attachment and other modes need a file path; only the extra
		// matching the mode is read, so the other field stays null.
		if (viewType == 0) {
			affix = (AffixBean) getIntent().getSerializableExtra(
					"WD_KEY_THUMBNAIL_ENTITY");
		} else {
			imgUrl = getIntent().getStringExtra("WD_KEY_THUMBNAIL_URL");
		}
	}

	@Override
	protected void initViews() {
		/** 初始化控件 */
		sv_long = (ScrollView) findViewById(R.id.sv_long);
		iv_long = (ImageView) findViewById(R.id.iv_long);
		fl_short = (FrameLayout) findViewById(R.id.fl_short);
		iv_short = (ImageView) findViewById(R.id.iv_short);
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
		tv_null = (TextView) findViewById(R.id.tv_null);
		iv_null = (ImageView) findViewById(R.id.iv_null);
		/** 展示预览空白图 */
		iv_null.setImageResource(R.drawable.iv_null_image_loading);
		// The placeholder icon and failure text are set up front, but ll_null is only shown by the
		// failure or cancel callbacks.
		tv_null.setText("图片加载失败");

		/** 标题栏是保存按钮还是删除按钮 */
		if (viewType == 0) {
			tv_public_title_save.setVisibility(View.VISIBLE);
			tv_public_title_save.setText("保存图片");
			/** 初始化预览的图片 */
			if (affix != null) {
				// Arguments go height first, matching the parameter order of setLayoutParams. If
				// the attachment extra is missing, no image is loaded and the save button gets no
				// listener.
				setLayoutParams(affix.getHeight(), affix.getWidth());
				tv_public_title_save.setOnClickListener(this);
			}
		} else {
			// Local mode shows the short frame right away, and the right icon becomes a delete
			// button that is wired only when the file decodes to a bitmap.
			fl_short.setVisibility(View.VISIBLE);
			public_icon_right.setVisibility(View.VISIBLE);
			public_icon_right.setImageResource(R.drawable.iv_pic_cancel);
			/** 根据URL加载图片 */
			File outFile = new File(imgUrl);
			Uri outUri = Uri.fromFile(outFile);
			// The decoded bitmap is kept in bm so setLayoutParams can display it and onDestroy can
			// recycle it.
			bm = CameraUtils.decodeUriAsBitmap(ThumbnailAct.this, outUri,
					selectType);
			if (bm != null) {
				setLayoutParams(bm.getHeight(), bm.getWidth());
				public_icon_right.setOnClickListener(this);
			}
		}
		public_icon_left.setOnClickListener(this);
	}

	/**
	 * 方法说明：初始化预览的图片
	 * 
	 * @param mHeight
	 * @param mWidth
	 * @return void
	 */
	private void setLayoutParams(int mHeight, int mWidth) {
		// Both ratios are height over width. Example: on a 1080x1920 screen (ratio about 1.78), an
		// image 800 wide and 600 high has ratio 0.75 and takes the short branch with height
		// 600/800*1080 = 810. An image 1000 wide and 4000 high has ratio 4 and takes the long
		// branch with height 4320.
		float imgRatio = (float) mHeight / mWidth;
		float screenRatio = (float) App.screen_height / App.screen_width;
		/** 短图 */
		if (imgRatio < screenRatio) {
			sv_long.setVisibility(View.GONE);
			fl_short.setVisibility(View.VISIBLE);
			// Width is fixed to the screen width and height keeps the image's aspect ratio; the
			// view is centred in the frame.
			int height = (int) ((float) mHeight / mWidth * App.screen_width);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					App.screen_width, height);
			params.gravity = Gravity.CENTER;
			iv_short.setLayoutParams(params);
			if (viewType == 0) {
				// The remote load reports back through this activity's ImageLoadingListener
				// callbacks.
				App.IMAGELOADER
						.displayImage(affix.getImgUrl(), iv_short,
								ViewUtils.setLargeImageOptions(),
								ThumbnailAct.this);
			} else {
				iv_short.setImageBitmap(bm);
			}
		}
		/** 长图 */
		else {
			sv_long.setVisibility(View.VISIBLE);
			fl_short.setVisibility(View.GONE);
			int height = (int) ((float) mHeight / mWidth * App.screen_width);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					App.screen_width, height);
			iv_long.setLayoutParams(params);
			// FIT_XY stretches the bitmap into the computed full-width box, and the ScrollView
			// lets the user scroll through the rest of its height.
			iv_long.setScaleType(ImageView.ScaleType.FIT_XY);
			if (viewType == 0) {
				App.IMAGELOADER
						.displayImage(affix.getImgUrl(), iv_long,
								ViewUtils.setLargeImageOptions(),
								ThumbnailAct.this);
			} else {
				iv_long.setImageBitmap(bm);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回 */
		case R.id.public_icon_left:
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		/** 删除 */
		case R.id.public_icon_right:
			Intent intent = getIntent();
			// The caller gets its own launching intent back with operation 1 added, which marks
			// the delete choice.
			intent.putExtra("WD_KEY_THUMBNAIL_OPERATION", 1);
			setResult(RESULT_OK, intent);
			finish();
			break;
		/** 保存 */
		case R.id.tv_public_title_save:
			saveToGallery();
			break;
		default:
			break;
		}
	}

	/**
	 * 方法说明：保存Bitmap到图库
	 * 
	 * @return void
	 */
	private void saveToGallery() {
		// In mode 0, bm is set only in onLoadingComplete, so tapping save before the image has
		// loaded does nothing.
		if (bm != null) {
			File dcim = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File fDir = new File(dcim.getAbsolutePath() + File.separator
					+ "browser-photos");
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
			// The millisecond timestamp gives each file its name, so repeated saves create
			// separate files.
			String filePath = fDir.getAbsolutePath() + File.separator
					+ System.currentTimeMillis() + ".jpg";
			File file = new File(filePath);
			FileOutputStream m_fileOutPutStream = null;
			try {
				m_fileOutPutStream = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				Tips.tipShort("异常");
				e.printStackTrace();
				return;
			}
			// The bitmap is written as JPEG at quality 100, and the stream is flushed and closed
			// before the media scan so the scanner sees the complete file.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, m_fileOutPutStream);
			try {
				m_fileOutPutStream.flush();
				m_fileOutPutStream.close();
				// The scan broadcast makes the new file appear in gallery apps.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(filePath));
				intent.setData(uri);
				ThumbnailAct.this.sendBroadcast(intent);
				Tips.tipShort("成功保存图片到相册");
			} catch (IOException e) {
				Tips.tipShort("异常");
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press, not only back, closes the preview with the same fade as the back icon.
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the loader's memory cache and the shared large-image options field. Because bm is
		// recycled afterwards, it must not be drawn after this point.
		if (App.IMAGELOADER != null) {
			App.IMAGELOADER.clearMemoryCache();
			ViewUtils.optionsLargeImage = null;
		}
		if (bm != null) {
			bm.recycle();
		}
		ProgressDialog.dismissDialog();
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// The progress dialog appears only when the image is not already in the disk cache, so
		// cached images load without the dialog flashing.
		File file = App.IMAGELOADER.getDiskCache().get(imageUri);
		if (!file.exists()) {
			ProgressDialog.showDialog(ThumbnailAct.this);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		// On failure, both image containers are hidden and ll_null is stretched to fill the screen
		// with the placeholder centred; onLoadingCancelled does the same.
		ProgressDialog.dismissDialog();
		sv_long.setVisibility(View.GONE);
		fl_short.setVisibility(View.GONE);
		ll_null.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll_null.setLayoutParams(params);
		ll_null.setGravity(Gravity.CENTER);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		ProgressDialog.dismissDialog();
		// Keeping the loaded bitmap here is what makes saveToGallery work in mode 0.
		bm = loadedImage;
		ll_null.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		ProgressDialog.dismissDialog();
		sv_long.setVisibility(View.GONE);
		fl_short.setVisibility(View.GONE);
		ll_null.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll_null.setLayoutParams(params);
		ll_null.setGravity(Gravity.CENTER);
	}

}
