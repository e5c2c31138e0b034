/*
 * Lets the user pick the part of a photo to show. It loads an image given as a file path or a
 * content Uri, turns it by its EXIF orientation, and lays it out at screen width inside a scroll
 * view between translucent top and bottom masks. When the check icon is tapped it saves a scaled
 * JPEG, converts the scroll offset into saved-image pixels, and returns the crop rectangle and
 * file path in the result intent. initDateBeforSetContentView must run before initViews, because
 * loading reads the extras it stores, and onDestroy recycles the held bitmap.
 */
package com.mitera.waterdrop.module.note.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.utils.CameraUtils;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CropAct extends BaseActivity implements OnClickListener {

	private FrameLayout fl_ceil, fl_floor,fl_left,fl_right;

	private ImageView iv_preview;

	private ScrollView sv_preview;

	/**
	 * Holds a file path when type is 0 and a Uri string otherwise.
	 */
	private String filePathIn = "";// 照片文件

	private int type = 0;// 0:文件路径，其他:内容Uri

	/**
	 * The decoded and rotated image, shared by initViews (shown), onClick (saved) and onDestroy
	 * (recycled).
	 */
	Bitmap cacheBitmap;

	@Override
	protected void initDateBeforSetContentView() {
		super.initDateBeforSetContentView();
		filePathIn = getIntent().getStringExtra("WD_KEY_FILE_INSTREAM");
		type = getIntent().getIntExtra("WD_KEY_FILE_TYPE", 0);

	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_crop;
	}

	@Override
	protected int checkTicket() {
		return 0;
	}

	@Override
	protected String getTitleText() {
		return "选择显示区域";
	}

	@Override
	protected void initViews() {
		public_icon_right.setVisibility(View.VISIBLE);
		public_icon_right.setImageResource(R.drawable.selector_check_blue);

		iv_preview = (ImageView) findViewById(R.id.iv_preview);

		sv_preview = (ScrollView) findViewById(R.id.sv_preview);

		fl_ceil = (FrameLayout) findViewById(R.id.fl_ceil);
		fl_floor = (FrameLayout) findViewById(R.id.fl_floor);
		fl_left = (FrameLayout) findViewById(R.id.fl_left);
		fl_right = (FrameLayout) findViewById(R.id.fl_right);
		drawCeilAndFloor();

		// A file path is wrapped in a file Uri for decoding, while photopathString keeps the raw
		// path for the EXIF read.
		Uri inUri = Uri.parse(filePathIn);
		String photopathString = filePathIn;
		if (type == 0) {
			inUri = Uri.fromFile(new File(filePathIn));
		} else {
			// A content Uri is looked up in the media store for a file path, which the EXIF read
			// needs. If the cursor is null, empty or lacks the column, the raw Uri string is used as the path.
			Cursor cursor = getContentResolver().query(inUri, null, null, null, null); // 查询媒体数据库
			if (cursor != null) {
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst() && dataIndex >= 0) {
					photopathString = cursor.getString(dataIndex);
				}
				cursor.close();
			}

		}
		// If decoding gives null, nothing is shown and the check icon gets no click listener, so
		// no result can be returned.
		cacheBitmap = CameraUtils.decodeUriAsBitmap(this, inUri, type);
		if (cacheBitmap != null) {
			// The EXIF rotation is read from the file path, not the Uri. Any non-zero angle
			// replaces cacheBitmap with a turned copy, and the old bitmap is recycled.
			int degree = readPictureDegree(photopathString);
			if (degree != 0) {
				cacheBitmap = rotateBitMap(cacheBitmap, degree);
			}
			iv_preview.setImageBitmap(cacheBitmap);
			public_icon_right.setOnClickListener(this);

			// The image height after scaling it to screen width, e.g. a 1000x1500 bitmap on a
			// 1080-wide screen gives 1080*1500/1000 = 1620.
			int temph = App.screen_width * cacheBitmap.getHeight() / cacheBitmap.getWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.screen_width, temph);

			// The same mask height that drawCeilAndFloor uses, so the image's margins line up with
			// the inner edges of the masks.
			int height = (App.screen_height - App.screen_width - PxAndDipUtils.dip2px(this, 65)) / 2;
			// An image shorter than the screen width is pushed down by half the difference, e.g.
			// 1080-720 gives 180 extra pixels, so it sits centred. A taller image gets mask-high
			// margins at both ends so all of it can scroll through the window, and it starts
			// scrolled by half its overflow, e.g. (1620-1080)/2 = 270.
			if (App.screen_width > temph) {
				params.topMargin = (App.screen_width - temph) / 2 + height;
				iv_preview.setLayoutParams(params);
			} else {
				params.topMargin = height;
				params.bottomMargin = height;
				iv_preview.setLayoutParams(params);
				scrollToBottom(sv_preview, (temph - App.screen_width) / 2);
			}

		}
	}

	/**
	 * The scroll is posted to the handler instead of run at once, so it runs after the current
	 * work on the calling thread, where the new layout params were just set.
	 */
	public void scrollToBottom(final ScrollView scroll, final int offset) {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if (scroll != null) {
					scroll.smoothScrollTo(0, offset);
				}
			}
		});
	}

	/**
	 * 画上下遮罩层(截掉的部分就是不希望显示的部分)
	 */
	private void drawCeilAndFloor() {
		// Each mask is half of what is left after the screen width and 65 dp, e.g. a 1080x1920
		// screen with 65 dp = 195 px gives (1920-1080-195)/2 = 322.
		int height = (App.screen_height - App.screen_width - PxAndDipUtils.dip2px(this, 65)) / 2;

		// 画上边框
		FrameLayout.LayoutParams ceilParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
		ceilParams.gravity = Gravity.TOP;
		fl_ceil.setLayoutParams(ceilParams);
		// Alpha 128 of 255 makes the mask background half transparent. The layout must give each
		// mask a background, or getBackground returns null here.
		fl_ceil.getBackground().setAlpha(128);
		FrameLayout.LayoutParams ceilLineParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, PxAndDipUtils.dip2px(this, 2));
		ceilLineParams.gravity = Gravity.BOTTOM;

		// Each mask's first child becomes a 2 dp line on the mask's inner edge: the bottom of the
		// top mask and the top of the bottom mask.
		FrameLayout ceilLine = (FrameLayout) fl_ceil.getChildAt(0);
		ceilLine.setBackgroundColor(Color.parseColor("#dbdbdb"));
		ceilLine.setLayoutParams(ceilLineParams);

		// 画下边框

		FrameLayout.LayoutParams floorParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
		floorParams.gravity = Gravity.BOTTOM;
		fl_floor.setLayoutParams(floorParams);
		fl_floor.getBackground().setAlpha(128);

		FrameLayout.LayoutParams floorLineParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, PxAndDipUtils.dip2px(this, 2));
		floorLineParams.gravity = Gravity.TOP;

		FrameLayout floorLine = (FrameLayout) fl_floor.getChildAt(0);
		floorLine.setBackgroundColor(Color.parseColor("#dbdbdb"));
		floorLine.setLayoutParams(floorLineParams);

		// 左边线
		FrameLayout.LayoutParams leftLineParams = new FrameLayout.LayoutParams(PxAndDipUtils.dip2px(this, 2), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		leftLineParams.gravity = Gravity.LEFT;
		leftLineParams.bottomMargin = height;
		leftLineParams.topMargin = height;
		fl_left.setLayoutParams(leftLineParams);
		fl_left.setBackgroundColor(Color.parseColor("#dbdbdb"));

		// 右边线

		FrameLayout.LayoutParams rightLineParams = new FrameLayout.LayoutParams(PxAndDipUtils.dip2px(this, 2), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		rightLineParams.bottomMargin = height;
		rightLineParams.topMargin = height;
		rightLineParams.gravity = Gravity.RIGHT;
		fl_right.setLayoutParams(rightLineParams);
		fl_right.setBackgroundColor(Color.parseColor("#dbdbdb"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_icon_right:
			if (cacheBitmap != null && cacheBitmap.getHeight() > 0) {
				ProgressDialog.showDialog(this);
				int y = 0;
				// The scroll offset only counts when the image is taller than the screen width.
				// Otherwise the whole image fits and the crop starts at 0.
				if (iv_preview.getHeight() > App.screen_width) {
					y = Math.abs(sv_preview.getScrollY());
				}
				// 缓存图片进行存储
				Map<String, String> paramMap = savePic(cacheBitmap);
				// savePic returns null when the file cannot be opened, and the activity then
				// closes without setting a result.
				if (paramMap == null) {
					ProgressDialog.dismissDialog();
					finish();
					break;
				}
				int imgW = Integer.valueOf(paramMap.get("width"));
				int imgH = Integer.valueOf(paramMap.get("height"));

				// Converts screen pixels to saved-image pixels, e.g. a saved width of 540 on a
				// 1080 screen halves the offset.
				y = y * imgW / App.screen_width;

				// The crop always takes the full width, and its height equals the width unless the
				// saved image is shorter, e.g. 1080x720 gives a 1080x720 crop.
				int w = imgW;
				int h = imgW;
				if (imgH < imgW) {
					h = imgH;
				}
				Intent intent = getIntent();
				intent.putExtra("rectX", 0);
				intent.putExtra("rectY", y);
				intent.putExtra("rectW", w);
				intent.putExtra("rectH", h);
				intent.putExtra("filePath", paramMap.get("path"));
				// The saved image is a plain file, so the caller is told type 0 whatever type came
				// in.
				intent.putExtra("WD_KEY_FILE_TYPE", 0);
				setResult(RESULT_OK, intent);
				ProgressDialog.dismissDialog();
			}

			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialog.dismissDialog();
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
		}
	}

	/**
	 * Returns a turned, filtered copy and recycles the input, so callers must use only the
	 * returned bitmap afterwards.
	 */
	public Bitmap rotateBitMap(Bitmap bp,int degree){
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postRotate(degree);
		Bitmap nowBp=Bitmap.createBitmap(bp, 0, 0, bp.getWidth(),bp.getHeight(),matrix,true);
		if(!bp.isRecycled()){
			bp.recycle();
		}
		return nowBp;
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees. Normal, flipped or missing values and
	 * any IOException give 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// 读取图片中相机方向信息
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 存图
	 * 
	 * @param bitMap
	 * @return
	 */
	private Map<String, String> savePic(Bitmap bitMap) {
		// The name is fixed, so each save overwrites the file from the previous one.
		String picName = "camer_photo.jpg";
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
		cameraDataDir.mkdirs();
		String path = cameraDataDir.getAbsolutePath() + File.separator + picName;
		File file = new File(path);
		FileOutputStream m_fileOutPutStream = null;

		try {
			m_fileOutPutStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Tips.tipShort("异常");
			e.printStackTrace();
			return null;
		}

		// An image wider than the screen is scaled to screen width, e.g. 2160x1440 on a 1080
		// screen gives 1080x720. Otherwise only the height is capped at twice the screen height,
		// e.g. 1000x5000 on a 1920-high screen gives 768x3840.
		int tempw = bitMap.getWidth();
		int temph = bitMap.getHeight();
		if (tempw > App.screen_width) {
			temph = App.screen_width * bitMap.getHeight() / bitMap.getWidth();
			tempw = App.screen_width;
		} else {
			if (temph > App.screen_height * 2) {
				temph = App.screen_height * 2;
				tempw = bitMap.getWidth() * temph / bitMap.getHeight();
			}
		}

		Bitmap bitmap = Bitmap.createScaledBitmap(bitMap, tempw, temph, true);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, m_fileOutPutStream);

		// A flush or close failure only shows a tip, and the map is still returned with the path.
		try {
			m_fileOutPutStream.flush();
			m_fileOutPutStream.close();

		} catch (IOException e) {
			Tips.tipShort("异常");
			e.printStackTrace();
		}
		// Width and height are stored as decimal strings; onClick parses them back with
		// Integer.valueOf.
		Map<String, String> map = new HashMap<String, String>();
		map.put("width", tempw + "");
		map.put("height", temph + "");
		map.put("path", path);
		return map;
	}

}
