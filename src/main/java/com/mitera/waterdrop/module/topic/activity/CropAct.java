/*
 * Lets the user pick a square region of a picture and returns that choice to the caller. The
 * picture named in the intent is decoded, turned upright from its EXIF orientation, and laid out
 * screen-wide (or screen-high for a wide picture in vertical mode) behind translucent masks that
 * leave a screen_width square clear; scrolling moves the picture under that square. On confirm,
 * the scroll offset is turned into bitmap pixels, the picture may be cut to a square, and it is
 * saved as JPEG. The saved path and a crop rectangle are then set as the activity result.
 * initViews must run before onClick, since it fills cacheBitmap and sizes the preview that onClick
 * measures.
 */
package com.mitera.waterdrop.module.topic.activity;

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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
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
import com.mitera.waterdrop.views.zoom.PhotoViewAttacher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 截图
 */
public class CropAct extends BaseActivity implements
		android.view.View.OnClickListener
{
	private ScrollView sv_preview;
	private HorizontalScrollView hsv_showPreview;
	private FrameLayout fl_ceil;
	private FrameLayout fl_floor;
	private FrameLayout fl_left;
	private FrameLayout fl_right;
	private ImageView iv_preview;
	private PhotoViewAttacher mAttacher;

	/**
	 * Holds either a file path or a content URI string, depending on type; a missing extra
	 * replaces this default with null.
	 */
	private String filePathIn = "";
	private int type = 0;// 用于区别文件来源 0 表示 文件url 1表示内容url
	/**
	 * When true, the picture is cut to a square here and saved unscaled; when false it is saved
	 * whole (scaled) and the caller gets the square as rectY/rectW/rectH.
	 */
	private boolean cropVertical;

	/**
	 * Decoded, upright picture; onClick may replace it with its cropped square, and onDestroy
	 * recycles whichever bitmap it holds last.
	 */
	Bitmap cacheBitmap;

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        filePathIn = getIntent().getStringExtra("WD_KEY_FILE_INSTREAM");
        type = getIntent().getIntExtra("WD_KEY_FILE_TYPE", 0);
        cropVertical = getIntent().getBooleanExtra("WD_KEY_CROP_TYPE", false);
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
	protected void initViews()
	{

		public_icon_right.setVisibility(View.VISIBLE);
		public_icon_right.setImageResource(R.drawable.selector_check_blue);
		iv_preview = (ImageView) findViewById(R.id.iv_preview);
		sv_preview = (ScrollView) findViewById(R.id.sv_preview);
		hsv_showPreview = (HorizontalScrollView) findViewById(R.id.hsv_showPreview);

		fl_ceil = (FrameLayout) findViewById(R.id.fl_ceil);
		fl_floor = (FrameLayout) findViewById(R.id.fl_floor);
		fl_left = (FrameLayout) findViewById(R.id.fl_left);
		fl_right = (FrameLayout) findViewById(R.id.fl_right);

		// The masks depend only on screen size, so they are drawn before any picture is loaded.
		drawCeilAndFloor();

		Uri inUri = Uri.parse(filePathIn);
		String photopathString = filePathIn;
		
		// For a file path the URI is built directly and photopathString stays the path; for a
		// content URI the MediaStore DATA column supplies a file path for EXIF, and if the query
		// or column is unavailable photopathString keeps the raw URI string.
		if (type == 0)// 表示文件url
		{
			inUri = Uri.fromFile(new File(filePathIn));
		} else
		{
			Cursor cursor = getContentResolver().query(inUri, null, null, null,
					null);
			if (cursor != null)
			{
				int dataIndex = cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (cursor.moveToFirst() && dataIndex >= 0)
				{
					photopathString = cursor.getString(dataIndex);
				}
				cursor.close();
			}
		}

		// From here on type is reused as the decode mode passed to CameraUtils: 1 in vertical
		// mode, else 0; the source kind is no longer needed.
		type = 0;
		if (cropVertical)
		{
			type = 1;
		}
		
		cacheBitmap = CameraUtils.decodeUriAsBitmap(CropAct.this, inUri, type);

		// If decoding fails, nothing is shown and the confirm icon gets no click listener.
		if (cacheBitmap != null)
		{
			int degree = readPictureDegree(photopathString);

			if (degree != 0)
			{
				cacheBitmap = rotateBitMap(cacheBitmap, degree);
			}

			iv_preview.setImageBitmap(cacheBitmap);

            public_icon_right.setOnClickListener(this);

			// Wide picture in vertical mode: the preview is screen_width tall and proportionally
			// wider, inside the horizontal scroller, with topMargin equal to the mask height so it
			// lines up with the square window. Example: 1080-wide screen, 3000×2000 bitmap gives a
			// 1620×1080 preview.
			if (cropVertical && (cacheBitmap.getWidth() > cacheBitmap.getHeight()))
			{
				int tempw = App.screen_width * cacheBitmap.getWidth()
						/ cacheBitmap.getHeight();

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tempw,
                        App.screen_width);
				params.leftMargin = 0;
				params.rightMargin = 0;
				params.topMargin = (App.screen_height - App.screen_width - PxAndDipUtils
						.dip2px(CropAct.this, 65)) / 2;
				iv_preview.setLayoutParams(params);
			}else{ 
				int temph = App.screen_width * cacheBitmap.getHeight()
						/ cacheBitmap.getWidth();

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.screen_width,
						temph);

				int height = (App.screen_height - App.screen_width - PxAndDipUtils
						.dip2px(CropAct.this, 65)) / 2;

				// A picture shorter than the window is centred in the square, e.g. temph 810 on a
				// 1080 screen gets 135 px added to the mask height.
				if (App.screen_width > temph)
				{
					params.topMargin = (App.screen_width - temph) / 2 + height;
					iv_preview.setLayoutParams(params);
				} else
				{
					// For a taller picture, equal top and bottom margins of mask height let either
					// end scroll into the window. The first scroll centres it: 2000×3000 on a 1080
					// screen gives temph 1620 and a scroll of 270.
					params.topMargin = height;
					params.bottomMargin = height;
					iv_preview.setLayoutParams(params);
					scrollToBottom(sv_preview, (temph - App.screen_width) / 2);
				}
				
			}

			// The zoom attacher is set up last, once the final bitmap and layout params are in
			// place.
			mAttacher = new PhotoViewAttacher(iv_preview);
			mAttacher.update();
		
		} 
	}

	/**
	 * Scrolls to an absolute offset by posting to a Handler on the calling thread's looper, so the
	 * scroll runs in a later message instead of inside initViews; a null view is ignored.
	 */
	public void scrollToBottom(final ScrollView scroll, final int offset)
	{
		Handler mHandler = new Handler();
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (scroll != null)
				{
					scroll.smoothScrollTo(0, offset);
				}
			}
		});
	}

	/**
	 * Sizes the four overlay views so a screen_width square stays clear. The top and bottom masks
	 * are each (screen_height − screen_width − 65dp) / 2 tall, which leaves exactly screen_width
	 * between them after the 65dp. Each mask's first child must be a FrameLayout and becomes a 2dp
	 * grey edge line. The side lines are inset by the mask height so they cover only the square.
	 * Example: 1920×1080 with 65dp = 195 px gives 322 px masks.
	 */
	private void drawCeilAndFloor()
	{
		int height = (App.screen_height - App.screen_width - PxAndDipUtils
				.dip2px(CropAct.this, 65)) / 2;

		FrameLayout.LayoutParams ceilParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				height);
		ceilParams.gravity = Gravity.TOP;
		fl_ceil.setLayoutParams(ceilParams);
		// getBackground() must be non-null, so the layout has to give each mask a background;
		// alpha 128 makes it about half transparent.
		fl_ceil.getBackground().setAlpha(128);

		FrameLayout.LayoutParams ceilLineParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, PxAndDipUtils.dip2px(CropAct.this,
						2));
		ceilLineParams.gravity = Gravity.BOTTOM;
		FrameLayout fl = (FrameLayout) fl_ceil.getChildAt(0);
		fl.setBackgroundColor(Color.parseColor("#dbdbdb"));
		fl.setLayoutParams(ceilLineParams);

		FrameLayout.LayoutParams floorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				height);
		floorParams.gravity = Gravity.BOTTOM;
		fl_floor.setLayoutParams(floorParams);
		fl_floor.getBackground().setAlpha(128);

		FrameLayout.LayoutParams floorLineParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, PxAndDipUtils.dip2px(CropAct.this,
						2));
		floorLineParams.gravity = Gravity.TOP;
		FrameLayout fl2 = (FrameLayout) fl_floor.getChildAt(0);
		fl2.setBackgroundColor(Color.parseColor("#dbdbdb"));
		fl2.setLayoutParams(floorLineParams);

		FrameLayout.LayoutParams leftLineParams = new FrameLayout.LayoutParams(
				PxAndDipUtils.dip2px(CropAct.this, 2),
				FrameLayout.LayoutParams.MATCH_PARENT);
		leftLineParams.gravity = Gravity.LEFT;
		leftLineParams.bottomMargin = height;
		leftLineParams.topMargin = height;

		fl_left.setLayoutParams(leftLineParams);
		fl_left.setBackgroundColor(Color.parseColor("#dbdbdb"));

		FrameLayout.LayoutParams rightLineParams = new FrameLayout.LayoutParams(
				PxAndDipUtils.dip2px(CropAct.this, 2),
				FrameLayout.LayoutParams.MATCH_PARENT);
		rightLineParams.bottomMargin = height;
		rightLineParams.topMargin = height;
		rightLineParams.gravity = Gravity.RIGHT;

		fl_right.setLayoutParams(rightLineParams);
		fl_right.setBackgroundColor(Color.parseColor("#dbdbdb"));
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{

		case R.id.public_icon_right:

			// Without a usable bitmap no result is set, so the caller receives the default
			// cancelled result when finish() runs below.
			if (cacheBitmap != null && cacheBitmap.getHeight() > 0)
			{
				ProgressDialog.showDialog(CropAct.this);
				int y = 0;

				// scrollY only counts when the preview is taller than the square; otherwise the
				// picture was centred and the crop starts at its top.
				if (iv_preview.getHeight() > App.screen_width)
				{
					y = Math.abs(sv_preview.getScrollY());
				}

				if (cropVertical) {
					if(cacheBitmap.getWidth() > cacheBitmap.getHeight()){
						// The preview height equals screen_width, so scrollX is scaled by bitmap
						// height / screen_width. Example: 3000×2000 bitmap, 1080 screen, scrollX
						// 270 gives x = 2000 × 270 / 1080 = 500, and a 2000×2000 square is cut
						// from x 500.
						int x = Math.abs(hsv_showPreview.getScrollX());
						x = cacheBitmap.getHeight()*(x)/App.screen_width;
						cacheBitmap = Bitmap.createBitmap(cacheBitmap, x, 0, cacheBitmap.getHeight(), cacheBitmap.getHeight());
					}else{
						// y 也要等比缩放: the preview is screen-wide, the bitmap is cropped unscaled
						y = y * cacheBitmap.getWidth() / App.screen_width;
						// Keeps the square y..y+width inside the bitmap height.
						if (cacheBitmap.getWidth() + y > cacheBitmap.getHeight()) {
							y = cacheBitmap.getHeight() - cacheBitmap.getWidth();
						}
						cacheBitmap = Bitmap.createBitmap(cacheBitmap, 0, y, cacheBitmap.getWidth(), cacheBitmap.getWidth());
						// The offset is already applied by the crop, so the result starts at the top.
						y = 0;
					} 
				}
				
				Map<String, String> paramMap = savePic(cacheBitmap);


				int imgW = Integer.valueOf(paramMap.get("width"));
				int imgH = Integer.valueOf(paramMap.get("height"));

				// y也要等比缩放
				y = y * imgW / App.screen_width;
				// The rectangle is full width and as tall as the shorter side; in vertical mode
				// the saved image is square and y is 0, so it covers the whole image. Example:
				// 2000×3000 saved as 1080×1620 on a 1080 screen, with scrollY 270, gives (0, 270,
				// 1080, 1080).
				int w = imgW, h = imgW > imgH ? imgH : imgW;

				// The launching intent is reused as the result, so its other extras go back too,
				// with WD_KEY_FILE_TYPE set to 0 because the result is a file path.
				Intent intent = getIntent();
				intent.putExtra("rectX", 0);
				intent.putExtra("rectY", y);
				intent.putExtra("rectW", w);
				intent.putExtra("rectH", h);
				intent.putExtra("filePath",
						paramMap.get("path"));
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
		// Also dismissed here so a dialog still showing when the activity is destroyed gets
		// closed.
		ProgressDialog.dismissDialog();
		try {
			if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
				cacheBitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a rotated, filtered copy and recycles the source, so callers must drop bp and keep
	 * the return value, as initViews does by reassigning cacheBitmap.
	 */
	public Bitmap rotateBitMap(Bitmap bp, int degree)
	{
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postRotate(degree);
		Bitmap nowBp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(),
				bp.getHeight(), matrix, true);

		if (!bp.isRecycled())
		{
			bp.recycle();
		}
		return nowBp;
	}

	/**
	 * Maps the EXIF orientation tag to a rotation of 0, 90, 180 or 270. A null path, a read
	 * failure, a missing tag or any mirrored orientation all give 0.
	 */
	public int readPictureDegree(String path)
	{
		int degree = 0;
		if (path == null)
		{
			return degree;
		}
		try
		{
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation)
			{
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
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Writes the bitmap as JPEG to the fixed file DCIM/browser-photos/camer_photo.jpg, so each
	 * save replaces the last, and returns width, height and path as strings. Outside vertical mode
	 * it first scales: wider than the screen becomes screen width with proportional height;
	 * otherwise, taller than twice the screen height is capped there with proportional width.
	 * Example: 2000×3000 on a 1080×1920 screen becomes 1080×1620. The map is filled even when the
	 * file could not be opened.
	 */
	private Map<String, String> savePic(Bitmap bitMap)
	{
		FileOutputStream m_fileOutPutStream = null;
		String picName = "camer_photo.jpg";

		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath()+File.separator+"browser-photos");
		cameraDataDir.mkdirs();
		String path = cameraDataDir.getAbsolutePath() + File.separator
				+ picName;
		File file = new File(path);
		try
		{
			m_fileOutPutStream = new FileOutputStream(file); // 文件输出流
		} catch (FileNotFoundException e3)
		{
			Tips.tipShort("异常");
			e3.printStackTrace();
		}


		int tempw = bitMap.getWidth();
		int temph = bitMap.getHeight();

		if (!cropVertical) {
			if (tempw > App.screen_width)
			{
				temph = App.screen_width * bitMap.getHeight()
						/ bitMap.getWidth();
				tempw = App.screen_width;
			} else if (temph > App.screen_height * 2)
			{
				temph = App.screen_height * 2;
				tempw = bitMap.getWidth() * temph
						/ bitMap.getHeight();
			}
			
			bitMap = Bitmap.createScaledBitmap(bitMap, tempw, temph, true);
		}

		// Quality 65 JPEG; skipped if the stream failed to open above.
		if (m_fileOutPutStream != null)
		{
			bitMap.compress(Bitmap.CompressFormat.JPEG, 65, m_fileOutPutStream);
			try
			{
				m_fileOutPutStream.flush();
				m_fileOutPutStream.close();
			} catch (IOException e3)
			{
				Tips.tipShort("异常");
				e3.printStackTrace();
			}
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("width", tempw + "");
		map.put("height", temph + "");
		map.put("path", path);

		return map;
	}

}
