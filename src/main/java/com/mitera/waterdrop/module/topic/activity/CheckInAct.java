/*
 * Lets the user post a check-in card on a topic: a square picture plus at most three lines of
 * text. The picture is either a template from the topic's template list, which the change button
 * cycles through, or a photo from the gallery or camera that is passed through CropAct first.
 * Publishing a template sends its known file id straight to the post request. A custom picture is
 * first uploaded as multipart, and the returned id goes through a Handler message into that same
 * publish step. The fields fileId, file and isDefaultImage carry the current choice between the
 * click handlers, the activity results and the network callbacks.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.base.MultipartRequest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.topic.bean.FileBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteBeanTest;
import com.mitera.waterdrop.module.topic.bean.TempBean;
import com.mitera.waterdrop.module.topic.bean.TopicAffixBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.CameraUtils;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInAct extends BaseActivity implements View.OnClickListener, TextWatcher {

    private ScrollView sv;
    private ImageView ivCard;
    private ImageView ivChangeCard;
    private EditText etCardContent;

    private TextView tvClear;
    private TextView tvPublish;

    private ImageView ivGallery;
    private ImageView ivCamera;

    private RelativeLayout rlShadowBg;

    /**
     * Never null after initDateBeforSetContentView, so setCardValue and the post parameters can
     * read it without a check.
     */
    private TopicBean topic;
    /**
     * Position in tempList of the template on screen; setCardValue shows the first template,
     * matching the starting value of 0.
     */
    private List<TempBean> tempList = new ArrayList<TempBean>();
    private int index = 0;
    /**
     * Server file id of the shown template; publishCard refuses any value of 0 or below.
     */
    private long fileId;
    /**
     * Cropped picture set by the crop result; only uploadPicture reads it.
     */
    private File file = null;
    /**
     * Chooses the publish route: true posts fileId directly, false uploads file first and then
     * posts the id the server returns.
     */
    private boolean isDefaultImage = true;

    /**
     * The only message code the handler acts on; uploadPicture sends it with the uploaded file id
     * as a Long.
     */
    private static final int FILE_UPLOAD_SECCUSS = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.act_check_in;
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        // A missing extra leaves an empty TopicBean, so later getters run on a real object instead
        // of failing on null.
        topic = (TopicBean) getIntent().getSerializableExtra("WD_KEY_TOPIC_ENTITY");
        if (topic == null) {
            topic = new TopicBean();
        }
    }

    @Override
    protected void initViews() {
        sv = (ScrollView) findViewById(R.id.sv);
        ivCard = (ImageView) findViewById(R.id.iv_card);
        ivChangeCard = (ImageView) findViewById(R.id.iv_change_card);
        etCardContent = (EditText) findViewById(R.id.et_card_content);

        tvClear = (TextView) findViewById(R.id.tv_clear);
        tvPublish = (TextView) findViewById(R.id.tv_publish);

        ivGallery = (ImageView) findViewById(R.id.iv_gallery);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);

        rlShadowBg = (RelativeLayout) findViewById(R.id.rl_shadow_bg);

        // The shadow background fills the screen height minus the pixel value PxAndDipUtils.dip2px
        // gives for 135.
        int mHeight = App.screen_height - PxAndDipUtils.dip2px(CheckInAct.this, 135);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mHeight);
        rlShadowBg.setLayoutParams(bgParams);

        // The card is a square whose side is the screen width minus the converted 50, with a
        // margin from the converted 10 on every side.
        int mWidth = App.screen_width - PxAndDipUtils.dip2px(CheckInAct.this, 50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mWidth);
        int dip2px = PxAndDipUtils.dip2px(CheckInAct.this, 10);
        params.bottomMargin = dip2px;
        params.topMargin = dip2px;
        params.rightMargin = dip2px;
        params.leftMargin = dip2px;
        ivCard.setLayoutParams(params);

        etCardContent.addTextChangedListener(this);

        etCardContent.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvPublish.setOnClickListener(this);

        ivChangeCard.setOnClickListener(this);
        ivGallery.setOnClickListener(this);
        ivCamera.setOnClickListener(this);

        // Runs after every view above is found, because it writes the first template into ivCard
        // and etCardContent.
        setCardValue();
    }

    private void setCardValue() {

        // A missing affix becomes an empty bean, which then takes the no-template branch below.
        TopicAffixBean topicAffix = topic.getTopicAffix();
        if (topicAffix == null) {
            topicAffix = new TopicAffixBean();
        }

        if (tempList != null) {
            tempList.clear();
        } else {
            tempList = new ArrayList<TempBean>();
        }

        // With templates, the first one is shown and the change button appears. Without them, the
        // button is hidden and isDefaultImage is false, so publish requires a picture the user
        // picked.
        if (topicAffix.getTemplateList() != null && topicAffix.getTemplateList().size() > 0) {

            ivChangeCard.setVisibility(View.VISIBLE);

            // From here tempList is the topic's own list, not the one cleared above.
            tempList = topicAffix.getTemplateList();
            TempBean temp = tempList.get(0);
            if (temp == null) {
                temp = new TempBean();
            }

            fileId = temp.getFileId();
            App.IMAGELOADER.displayImage(temp.getImgUrl(), ivCard, ViewUtils.setThumbnailOptions());
            // Empty template text leaves whatever the user has typed in place.
            if (!TextUtils.isEmpty(temp.getContent())) {
                etCardContent.setText(temp.getContent());
                etCardContent.setSelection(temp.getContent().length());
            }
            isDefaultImage = true;
        } else {
            ivChangeCard.setVisibility(View.GONE);
            isDefaultImage = false;
        }

        // The title view comes from BaseActivity and shows the topic title, because getTitleText
        // returns an empty string.
        ViewUtils.textViewSetText(tvPublicTitle, topic.getTitle(), "", true);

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
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.et_card_content:
            // 点击输入框后延迟滚动到底部
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sv.fullScroll(View.FOCUS_DOWN);
                    }
                }, 300);

            }

            break;
        case R.id.iv_gallery:
            CameraUtils.startSystemGallery(CheckInAct.this);
            break;
        case R.id.iv_camera:
            CameraUtils.startSystemCamera(CheckInAct.this);
            break;
        case R.id.iv_change_card:
            changeCard();
            break;
        case R.id.tv_clear:
            etCardContent.getText().clear();
            break;
        case R.id.tv_publish:
            // A template posts its id at once; otherwise the picked file goes through the upload
            // route.
            if (isDefaultImage) {
                publishCard(fileId);
            } else {
                uploadPicture(file);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Moves to the next template and wraps at the end: with 3 templates, index 2 becomes 0 and
     * index 0 becomes 1.
     */
    private void changeCard() {
        if (tempList != null && tempList.size() > 0) {
            if (index == tempList.size() - 1) {
                index = 0;
            } else {
                index++;
            }

            if (index % tempList.size() == index) {
                TempBean temp = tempList.get(index);
                if (temp == null) {
                    temp = new TempBean();
                }
                fileId = temp.getFileId();
                App.IMAGELOADER.displayImage(temp.getImgUrl(), ivCard, ViewUtils.setThumbnailOptions());
                if (!TextUtils.isEmpty(temp.getContent())) {
                    etCardContent.setText(temp.getContent());
                    etCardContent.setSelection(temp.getContent().length());
                }

            }

            // Switches back to the template route even after a custom picture was picked; file
            // keeps its value but is not used unless a new crop result arrives.
            isDefaultImage = true;
        }
    }

    /**
     * Reached from the publish click on the template route, or from the handler after an upload.
     * On the upload route the progress dialog is already showing, so the failure branch has to
     * dismiss it.
     */
    private void publishCard(long fileId) {

        if (fileId <= 0) {
            Tips.tipShort("图片未获取成功，发布失败");
            ProgressDialog.dismissDialog();
        } else {
            String content = etCardContent.getText().toString().trim();

            if (TextUtils.isEmpty(content)) {
                Tips.tipShort("文字不能为空");
                return;
            }

            // getLineCount counts the lines as laid out on screen, so wrapped text counts too: one
            // long paragraph filling four rows is rejected.
            if (etCardContent.getLineCount() > 3*1) {
                Tips.tipShort("文字内容不能超过3行");
                return;
            }

            ProgressDialog.showDialog(CheckInAct.this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("topicId", "" + topic.getTopicId());
            params.put("content", content);
            params.put("fileId", "" + fileId);
            // Each post request from this screen sends type 16 with the topic id, the trimmed text
            // and the picture's file id.
            params.put("type", "16");

            RequestQueue queue = MyVolley.getRequestQueue();
            DefaultReqest<NoteBeanTest> detailRequest = new DefaultReqest<NoteBeanTest>(Request.Method.POST, //
                    Configs.WD_REQ_POST_ADD, //
                    params, NoteBeanTest.class,//
                    new Response.Listener<NoteBeanTest>() {
                        @Override
                        public void onResponse(NoteBeanTest result) {
                            ProgressDialog.dismissDialog();
                            if (result != null) {
                                if (result.getCode() == 1) {
                                    // The card counts as posted only when the code is 1 and the
                                    // returned post has a positive id; a code of 1 without that
                                    // only dismisses the dialog.
                                    if (result.getPost() != null && result.getPost().getPostId() > 0) {

                                        Tips.tipShort("打卡成功");

                                        NoteBean note = result.getPost();

                                        // sendBroadcast
                                        Intent broadcast = new Intent("WD_KEY_REFRESH_CARDS");
                                        broadcast.putExtra("WD_KEY_NOTE_ENTITY", note);
                                        broadcast.putExtra("WD_KEY_CHECKIN_DAYS", result.getUserDayCount());
                                        broadcast.putExtra("WD_KEY_OPERATION", 0);
                                        sendBroadcast(broadcast);

                                        // 跳转分享
                                        topic.setFollow(true);
                                        Intent shareIntent = new Intent(App.getContext(), CheckInShareAct.class);
                                        shareIntent.putExtra("WD_KEY_NOTE_ENTITY", note);
                                        shareIntent.putExtra("WD_KEY_OPERATION", 0);
                                        startActivity(shareIntent);

                                        // Closing here takes this screen off the back stack, so
                                        // back from the share screen does not return to a finished
                                        // form.
                                        finish();

                                    }
                                } else {
                                    Tips.tipShort(result.getMessage());
                                }
                            } else {
                                Tips.tipLong("服务器旷工，信息提交失败");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProgressDialog.dismissDialog();
                            Tips.tipShort("网络不给力，信息提交失败");
                        }
                    });
            queue.add(detailRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera, gallery or crop screen leaves the current picture and route
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Camera result: the photo is read from the fixed path CameraUtils.initCameraPathIn,
            // and its path goes to CropAct with file type 0.
            case 22:
                File inFile = new File(CameraUtils.initCameraPathIn());

                if (inFile.exists()) {
                    File outFile = new File(CameraUtils.initCameraPathOut());

                    Uri inUri = Uri.fromFile(inFile);
                    Uri outUri = Uri.fromFile(outFile);

                    Intent intent = new Intent(CheckInAct.this, CropAct.class);
                    intent.putExtra("WD_KEY_FILE_INSTREAM", CameraUtils.initCameraPathIn());
                    intent.putExtra("WD_KEY_FILE_TYPE", 0);
                    intent.putExtra("WD_KEY_CROP_TYPE", true);
                    startActivityForResult(intent, 39);

                } else {
                    Tips.tipLong("获取图片信息失败");
                }

                break;

            // Gallery result: the picked content Uri is passed to CropAct as a string with file
            // type 1.
            case 32:
                File outFile = new File(CameraUtils.initCameraPathOut());

                if (data != null) {
                    Intent intent = new Intent(CheckInAct.this, CropAct.class);
                    intent.putExtra("WD_KEY_FILE_INSTREAM", data.getData().toString());
                    intent.putExtra("WD_KEY_FILE_TYPE", 1);
                    intent.putExtra("WD_KEY_CROP_TYPE", true);
                    startActivityForResult(intent, 39);

                } else {
                    Tips.tipLong("图片剪裁失败");
                }
                break;

            // Crop result: the "filePath" extra names the cropped image, which becomes both the
            // preview and the file to upload, and moves publishing to the upload route.
            case 39:
                if (data != null) {
                    String filePathStr = data.getStringExtra("filePath");

                    if (!TextUtils.isEmpty(filePathStr)) {
                        file = new File(filePathStr);

                        Uri outUri = Uri.fromFile(new File(filePathStr));
                        Bitmap cacheBitmap = CameraUtils.decodeUriAsBitmap(CheckInAct.this, outUri, 0);
                        ivCard.setImageBitmap(cacheBitmap);
                        isDefaultImage = false;
                    }
                }

                break;

            }
        }

    }

    /**
     * Built while the activity is being constructed, so it uses that thread's Looper and
     * handleMessage runs on the UI thread, where publishCard can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case FILE_UPLOAD_SECCUSS:
                // The id arrives boxed as a Long from obtainMessage in uploadPicture.
                long fileId = (Long) msg.obj;
                if (fileId <= 0) {
                    Tips.tipShort("获取图片失败");
                    ProgressDialog.dismissDialog();
                } else {
                    // The progress dialog from the upload stays open into publishCard, and that
                    // method closes it on every outcome.
                    publishCard(fileId);
                }
                break;
            }
        }
    };

    // 提交图片
    @SuppressWarnings("unchecked")
    private void uploadPicture(final File file) {

        // A null or deleted file covers the case where no picture was picked, for example a topic
        // with no templates.
        if (file != null && file.exists()) {

            // The text is checked before uploading so that no file is sent for a post that
            // publishCard would reject.
            String content = etCardContent.getText().toString().trim();

            if (TextUtils.isEmpty(content)) {
                Tips.tipShort("文字不能为空");
                return;
            }

            if (etCardContent.getLineCount() > 3*1) {
                Tips.tipShort("文字内容不能超过3行");
                return;
            }

            ProgressDialog.showDialog(CheckInAct.this);
            // The upload sends no form fields, only the file.
            Map<String, String> params = new HashMap<String, String>();
            RequestQueue queue = MyVolley.getRequestQueue();
            MultipartRequest<FileBean> request = new MultipartRequest<FileBean>(file,// 上传文件
                    Configs.WD_REQ_FILE_UPLOAD, // 请求地址
                    params, FileBean.class, new Response.Listener<FileBean>() {
                        @Override
                        public void onResponse(FileBean result) {
                            // For code 1 the handler continues the flow; any other answer
                            // closes the progress dialog.
                            if (result != null) {
                                if (result.getCode() == 1) {
                                    long fileId = result.getFileId();

                                    if (handler != null) {
                                        // The message boxes fileId as a Long; a non-positive id
                                        // from the server is rejected in handleMessage.
                                        handler.obtainMessage(FILE_UPLOAD_SECCUSS, fileId).sendToTarget();
                                    }
                                } else {
                                    Tips.tipShort(result.getMessage());
                                    ProgressDialog.dismissDialog();
                                }
                            } else {
                                ProgressDialog.dismissDialog();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Tips.tipShort("网络不给力，信息提交失败");
                            ProgressDialog.dismissDialog();
                        }
                    });
            queue.add(request);
        } else {
            Tips.tipShort("请上传图片");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent gets only touches that no view consumed, so tapping empty space
        // hides the keyboard.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() returns null when no view has focus; the keyboard is hidden only when a
        // focused view exists.
        View focus = getCurrentFocus();
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    // TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 最多三行
        if (etCardContent.getLineCount() > 3*1) {
            Tips.tipShort("文字内容不能超过3行");
        }
        
    }
}
