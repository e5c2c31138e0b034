/*
 * Shows one image full screen with pinch zoom, either a remote attachment loaded through
 * App.IMAGELOADER (viewType 0) or a local file decoded from a path (any other viewType).
 * initDateBeforSetContentView reads the intent extras into fields, and initViews then uses them.
 * setLayoutParams picks a centred layout or a scrolling layout from the image's aspect ratio and
 * attaches a PhotoViewAttacher. The loader callbacks drive the spinner and the failure view, and
 * store the loaded bitmap in bm, which saveToGallery writes to DCIM. For local images the right
 * icon returns RESULT_OK to the caller with an operation extra.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.app.Activity;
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
import com.mitera.waterdrop.views.pb.CircularProgressBar;
import com.mitera.waterdrop.views.pb.CircularProgressDrawable;
import com.mitera.waterdrop.views.zoom.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：查看图片大图
 */
public class ThumbnailAct extends BaseActivity implements View.OnClickListener, ImageLoadingListener {

    private FrameLayout fl_short;
    private ImageView iv_short;
    private ScrollView sv_long;
    private ImageView iv_long;
    private PhotoViewAttacher mAttacher;
    private LinearLayout ll_null;
    private TextView tv_null;
    private ImageView iv_null;
    private CircularProgressBar pb;

    private String imgUrl;
    /**
     * 0 means a remote AffixBean is shown; any other value means imgUrl holds a local file path.
     */
    private int viewType = 0;
    /**
     * Holds the decoded local image, or the bitmap delivered by onLoadingComplete; saveToGallery
     * writes it and onDestroy recycles it.
     */
    private Bitmap bm = null;
    private AffixBean affix = null;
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

        selectType = getIntent().getIntExtra("WD_KEY_FILE_TYPE", 0);
        viewType = getIntent().getIntExtra("WD_KEY_THUMBNAIL_TYPE", 0);
        // Only one source is read per mode: the serialized attachment for viewType 0, otherwise
        // the path string.
        if (viewType == 0) {
            affix = (AffixBean) getIntent().getSerializableExtra("WD_KEY_THUMBNAIL_ENTITY");
        } else {
            imgUrl = getIntent().getStringExtra("WD_KEY_THUMBNAIL_URL");
        }
    }

    @Override
    protected void initViews() {
        pb = (CircularProgressBar) this.findViewById(R.id.circular_pb_id);
        sv_long = (ScrollView) this.findViewById(R.id.sv_long);
        iv_long = (ImageView) this.findViewById(R.id.iv_long);
        fl_short = (FrameLayout) this.findViewById(R.id.fl_short);
        iv_short = (ImageView) this.findViewById(R.id.iv_short);
        ll_null = (LinearLayout) this.findViewById(R.id.ll_null);
        tv_null = (TextView) this.findViewById(R.id.tv_null);
        iv_null = (ImageView) this.findViewById(R.id.iv_null);
        iv_null.setImageResource(R.drawable.iv_null_image_loading);
        tv_null.setText("图片加载失败");

        // The save label is shown whenever viewType is 0, but the layout, the image load and the
        // save click are set up only when an attachment was passed.
        if (viewType == 0) {
            tv_public_title_save.setVisibility(View.VISIBLE);
            tv_public_title_save.setText("保存图片");
            if (affix != null) {
                setLayoutParams(affix.getHeight(), affix.getWidth());
                tv_public_title_save.setOnClickListener(this);
            }
        } else {
            fl_short.setVisibility(View.VISIBLE);
            public_icon_right.setVisibility(View.VISIBLE);
            public_icon_right.setImageResource(R.drawable.iv_pic_cancel);

            // imgUrl is used as a file path here, and the layout is sized from the decoded bitmap;
            // the remove icon is wired only if decoding returned a bitmap.
            File outFile = new File(imgUrl);
            Uri outUri = Uri.fromFile(outFile);
            bm = CameraUtils.decodeUriAsBitmap(this, outUri, 0);
            if (bm != null) {
                setLayoutParams(bm.getHeight(), bm.getWidth());
                public_icon_right.setOnClickListener(this);
            }
        }
        // The left icon closes the page in both modes.
        public_icon_left.setOnClickListener(this);
    }

    /**
     * Arguments are height first, then width.
     */
    private void setLayoutParams(int mHeight, int mWidth) {
        float imgRatio = (float) mHeight / (float) mWidth;
        float screenRatio = (float) App.screen_height / (float) App.screen_width;

        // A flatter image than the screen is centred in the frame. For example, on a 1920x1080
        // screen the screen ratio is about 1.78, so a 1200-high, 1000-wide image (1.2) uses this
        // branch.
        if (imgRatio < screenRatio) {
            sv_long.setVisibility(View.GONE);
            fl_short.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            iv_short.setLayoutParams(params);
            if (viewType == 0) {
                App.IMAGELOADER.displayImage(affix.getImgUrl(), iv_short, ViewUtils.setLargeImageOptions(), this);
            } else {
                iv_short.setImageBitmap(bm);
            }

            mAttacher = new PhotoViewAttacher(iv_short);

        } else {

            sv_long.setVisibility(View.VISIBLE);
            fl_short.setVisibility(View.GONE);

            // A tall image up to 1.5 screen heights is stretched to its bounds. With a 1920 screen
            // the cut-off is 2880, so a 2000-high image lands here and a 3000-high one takes the
            // full-width branch with the second option set.
            if (mHeight <= 1.5 * App.screen_height) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                iv_long.setLayoutParams(params);
                iv_long.setScaleType(ImageView.ScaleType.FIT_XY);
                if (viewType == 0) {
                    App.IMAGELOADER.displayImage(affix.getImgUrl(), iv_long, ViewUtils.setLargeImageOptions(), this);
                } else {
                    iv_long.setImageBitmap(bm);
                }
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                iv_long.setLayoutParams(params);
                if (viewType == 0) {
                    App.IMAGELOADER.displayImage(affix.getImgUrl(), iv_long, ViewUtils.setLargeImageOptions2(), this);
                } else {
                    iv_long.setImageBitmap(bm);
                }
            }
            // A new attacher is made on every call for whichever view now holds the image.
            mAttacher = new PhotoViewAttacher(iv_long);
        }

        // Refreshes the attacher's zoom state after the image and its layout were set.
        mAttacher.update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_icon_left:
                this.finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.public_icon_right:
                // Returns the intent that started this page, with operation 1 added, so the caller
                // can act on this image.
                Intent intent = getIntent();
                intent.putExtra("WD_KEY_THUMBNAIL_OPERATION", 1);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
            case R.id.tv_public_title_save:
                saveToGallery();
                break;
            default:
                break;
        }
    }

    private void saveToGallery() {
        // Nothing happens while bm is null, for example before a remote image has finished
        // loading.
        if (bm != null) {
            File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
            if (!cameraDataDir.exists()) {
                cameraDataDir.mkdirs();
            }
            // The file name is the current time in milliseconds, so each save creates a new JPEG
            // in DCIM/browser-photos.
            String filePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            File file = new File(filePath);

            FileOutputStream m_fileOutPutStream = null;

            try {
                m_fileOutPutStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                Tips.tipShort("异常");
                e.printStackTrace();
                return;
            }

            // Quality 100 is the highest JPEG quality.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, m_fileOutPutStream);

            try {
                m_fileOutPutStream.flush();
                m_fileOutPutStream.close();// 记得关闭Output流，否则需要等到JVM的回收机制

                // The media scan broadcast makes the new file appear in the gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setData(uri);
                this.sendBroadcast(intent);

                Tips.tipShort("成功保存图片到相册");
            } catch (IOException e) {
                Tips.tipShort("异常");
                e.printStackTrace();
            }
        }
    }


    // 任意按键按下时关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loader's memory cache and nulls the shared large-image options so ViewUtils
        // can build them again later.
        if (App.IMAGELOADER != null) {
            App.IMAGELOADER.clearMemoryCache();
            ViewUtils.optionsLargeImage = null;
            ViewUtils.optionsLargeImage2 = null;
        }
        // bm may be the bitmap handed over by the loader as well as a locally decoded one.
        if (bm != null) {
            bm.recycle();
        }
        ProgressDialog.dismissDialog();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The spinner is shown only when the image is not yet in the disk cache; a cached image
        // loads without it.
        File file = App.IMAGELOADER.getDiskCache().get(imageUri);
        if (!file.exists()) {
            pb.setVisibility(View.VISIBLE);
            ((CircularProgressDrawable) pb.getIndeterminateDrawable()).start();
        } else {
            pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // On failure both image layouts are hidden and the placeholder fills the screen, centred.
        if (pb.getVisibility() == View.VISIBLE) {
            ((CircularProgressDrawable) pb.getIndeterminateDrawable()).progressiveStop();
            pb.setVisibility(View.GONE);
        }

        sv_long.setVisibility(View.GONE);
        fl_short.setVisibility(View.GONE);
        ll_null.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_null.setLayoutParams(params);
        ll_null.setGravity(Gravity.CENTER);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (pb.getVisibility() == View.VISIBLE) {
            ((CircularProgressDrawable) pb.getIndeterminateDrawable()).progressiveStop();
            pb.setVisibility(View.GONE);
        }
        // Keeps the loaded bitmap so the save button has something to write.
        bm = loadedImage;
        ll_null.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // A cancelled load ends the same way as a failed one: spinner off and the placeholder
        // shown.
        if (pb.getVisibility() == View.VISIBLE) {
            ((CircularProgressDrawable) pb.getIndeterminateDrawable()).progressiveStop();
            pb.setVisibility(View.GONE);
        }
        sv_long.setVisibility(View.GONE);
        fl_short.setVisibility(View.GONE);
        ll_null.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_null.setLayoutParams(params);
        ll_null.setGravity(Gravity.CENTER);
    }
}
