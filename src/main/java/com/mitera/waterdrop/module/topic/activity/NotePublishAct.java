/*
 * Lets the user compose a post in a topic and sends it to the server: text of up to 140
 * characters, an optional vote of two to four options, an optional cropped picture, and an
 * optional industry and company mention. Picture results with request codes 22 (camera file) and
 * 32 (gallery URI) go on to CropAct; its result (39) is previewed and uploaded at once, and the
 * returned id is kept in imageId. Publishing runs addParamsToMapForService to check input and fill
 * the shared params map, then pushNote to post it. If the upload is still running, flagonclick
 * makes the upload callback finish the publish. noteType sums 1 for text, 2 for image and 4 for
 * vote.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mitera.waterdrop.module.discover.bean.TopicPublishAtBean;
import com.mitera.waterdrop.module.my.bean.ComNameBean;
import com.mitera.waterdrop.module.topic.bean.FileBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteBeanTest;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.CameraUtils;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.NoteIndusCompDialog;
import com.mitera.waterdrop.utils.dialog.PhotoDialog;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.utils.dialog.TipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses lint warnings about calls that need a newer API level, such as
 * setCompoundDrawablesRelativeWithIntrinsicBounds in showVote and addVote.
 */
@SuppressLint("NewApi")
public class NotePublishAct extends BaseActivity implements View.OnClickListener {

    private ImageView public_icon_right;

    private EditText et_vote;// 内容
    /**
     * Rows 0 and 1 hold the two default vote options, and rows 2 and 3 hold the extra options
     * added by addVote. Row 4 has no matching EditText in et_publish_votes and is shown whenever
     * the vote block is shown.
     */
    private RelativeLayout[] rl_publish_votes = new RelativeLayout[5];
    private EditText[] et_publish_votes = new EditText[4];
    private TextView tv_publish_vote_add;
    private TextView tv_publish_vote_remove;
    private ImageView iv_note_publish_at_but;// at（行业，公司）按钮
    private TopicPublishAtBean industryBean;// 选中的行业
    private ComNameBean nameBean;// 选中的公司
    private ImageView iv_note_publish_vote_show_btn;// 显示投票按钮
    /**
     * Counts the extra options beyond the two default ones, from 0 to 2. The number of options
     * collected on publish is this value plus 2.
     */
    private int flagVoteAmount = 0;// 当前显示的投票数量
    /**
     * Rebuilt from zero on each validation as a bit sum; for example, text plus vote gives 1 + 4 =
     * 5.
     */
    private int noteType = 0;// 帖子类型（0,1,2,4,6)

    private ImageView iv_note_publish_vote_image_btn, iv_note_publish_vote_image_bg;// 相片选择按钮，相片预览背景
    private ImageView iv_note_publish_delete_comp;

    private Bitmap cacheBitmap;// 选中的相片预览图片缓存
    /**
     * Cleared and refilled on each call to addParamsToMapForService, so it only holds the options
     * of the latest publish attempt.
     */
    private List<String> listVote = new ArrayList<String>();
    /**
     * Limit in characters; the counting code compares it against twice this value.
     */
    private int editTextLength = 140;// 输入内容长度
    /**
     * 0 means no uploaded picture. uploadPicture resets it to 0 before each upload, so an id from
     * an earlier picture is never sent with a new one.
     */
    private long imageId = 0;// 上传图片返回后对应的图片ID
    private boolean flagHaveText = false;// 是否有输入内容
    private boolean flagHaveImage = false;// 是否已经选择图片
    private boolean flagShowVotw = false;// 是否显示投票子模块
    /**
     * Cleared for one second by each successful validation, and set back by every server response,
     * so a double tap cannot send two posts.
     */
    private boolean flagPublishBtn = true;// 发布按钮是否可用（防止重复点击）
    private boolean flagSendPic = false;// 是否正在上传图片
    /**
     * Set when publish is tapped during an upload; the upload callback then runs
     * publishNoteAction, or drops the attempt if the upload fails.
     */
    private boolean flagonclick = false;// 当上传图片没成功时，用户点了发布按钮，是否自动发布
    /**
     * The four crop rectangle values come from the CropAct result and are sent as x, y, height and
     * width with the upload.
     */
    private int x_image = 0;
    private int y_image = 0;
    private int height_image = 0;
    private int wdith_image = 0;
    private String filePathStr = "";
    private int selectType = 0;// 0表示返回为path,1表示返回为streamURI

    private ScrollView sv_publish_note;
    private LinearLayout ll_note_publish_at;
    private TextView tv_note_publish_at, tv_note_publish_remind;// at（行业，公司）
    private FrameLayout rl_note_publish_vote_image_btn;// 相片选择按钮激活区域

    private TopicBean topic;

    /**
     * Shared between addParamsToMapForService, which clears and refills it, and pushNote, which
     * adds fileId and type before posting it.
     */
    private Map<String, String> params = new HashMap<String, String>();

    @Override
    protected int getContentViewId() {
        return R.layout.act_note_publish;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "发贴子";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any view attached to the window supplies a valid token for hiding the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv_publish_vote_add.getWindowToken(), 0);
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();

        // Falls back to an empty TopicBean so later calls such as topic.getTopicId() and
        // topic.isFollow() have an object to work on.
        topic = (TopicBean) getIntent().getSerializableExtra("topic");
        if (null == topic) {
            topic = new TopicBean();
        }

    }

    @Override
    protected boolean activityBack() {
        // Back navigation always goes through the confirmation dialog; only its positive button
        // finishes the activity.
        showPositiveDialog();
        return false;
    }

    @Override
    protected void initViews() {
        public_icon_right = (ImageView) findViewById(R.id.public_icon_right);
        et_vote = (EditText) findViewById(R.id.et_vote);
        rl_publish_votes[0] = (RelativeLayout) findViewById(R.id.rl_publish_vote_1);
        rl_publish_votes[1] = (RelativeLayout) findViewById(R.id.rl_publish_vote_2);
        rl_publish_votes[2] = (RelativeLayout) findViewById(R.id.rl_publish_vote_3);
        rl_publish_votes[3] = (RelativeLayout) findViewById(R.id.rl_publish_vote_4);
        rl_publish_votes[4] = (RelativeLayout) findViewById(R.id.rl_publish_vote_5);
        et_publish_votes[0] = (EditText) findViewById(R.id.et_publish_vote_1);
        et_publish_votes[1] = (EditText) findViewById(R.id.et_publish_vote_2);
        et_publish_votes[2] = (EditText) findViewById(R.id.et_publish_vote_3);
        et_publish_votes[3] = (EditText) findViewById(R.id.et_publish_vote_4);
        tv_publish_vote_add = (TextView) findViewById(R.id.tv_publish_vote_add);
        tv_publish_vote_remove = (TextView) findViewById(R.id.tv_publish_vote_remove);
        iv_note_publish_at_but = (ImageView) findViewById(R.id.iv_note_publish_at_but);
        iv_note_publish_vote_show_btn = (ImageView) findViewById(R.id.iv_note_publish_vote_show_btn);
        iv_note_publish_vote_image_btn = (ImageView) findViewById(R.id.iv_note_publish_vote_image_btn);
        iv_note_publish_vote_image_bg = (ImageView) findViewById(R.id.iv_note_publish_vote_image_bg);
        iv_note_publish_delete_comp = (ImageView) findViewById(R.id.iv_note_publish_delete_comp);
        ll_note_publish_at = (LinearLayout) findViewById(R.id.ll_note_publish_at);
        tv_note_publish_at = (TextView) findViewById(R.id.tv_note_publish_at);
        tv_note_publish_remind = (TextView) findViewById(R.id.tv_note_publish_remind);
        sv_publish_note = (ScrollView) findViewById(R.id.sv_publish_note);
        rl_note_publish_vote_image_btn = (FrameLayout) findViewById(R.id.rl_note_publish_vote_image_btn);

        // The vote block starts hidden until the show-vote button calls showVote.
        hideVote();

        public_icon_right.setVisibility(View.VISIBLE);
        public_icon_right.setImageResource(R.drawable.selector_check_blue);

        public_icon_right.setOnClickListener(this);
        tv_publish_vote_add.setOnClickListener(this);
        tv_publish_vote_remove.setOnClickListener(this);
        iv_note_publish_at_but.setOnClickListener(this);
        iv_note_publish_vote_show_btn.setOnClickListener(this);
        iv_note_publish_delete_comp.setOnClickListener(this);
        rl_note_publish_vote_image_btn.setOnClickListener(this);

        // Starts the counter at 0/140 before any typing; the TextWatcher below updates it after
        // that.
        tv_note_publish_remind.setText("0/" + editTextLength);
        iv_note_publish_vote_image_btn.setImageResource(R.drawable.iv_camera_gray);

        et_vote.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input made only of whitespace does not count as text, so the post is not tagged
                // with type 1.
                if (s.toString().trim().length() > 0) {
                    flagHaveText = true;
                } else {
                    flagHaveText = false;
                }
                getEditViewLength(s, editTextLength, tv_note_publish_remind);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 确定
            case R.id.public_icon_right: {
                // While a picture upload is running, only validation and the progress dialog
                // happen here. The actual send happens in the upload callback through flagonclick.
                if (flagSendPic) {
                    flagonclick = true;
                    boolean flag = addParamsToMapForService();
                    if (flag) {
                        ProgressDialog.setCancelable(false);
                        ProgressDialog.showDialog(this);
                    }
                } else {
                    flagonclick = false;
                    publishNoteAction();
                }
                break;
            }
            // 增加投票
            case R.id.tv_publish_vote_add:
                addVote();
                break;
            // 删除投票
            case R.id.tv_publish_vote_remove:
                // Removing the vote also resets the extra option count and the collected options,
                // so a later showVote starts again from two options.
                hideVote();
                flagShowVotw = false;
                flagVoteAmount = 0;
                if (listVote.size() > 0) {
                    listVote.clear();
                }
                sv_publish_note.scrollTo(0, 0);
                break;
            // 删除公司
            case R.id.iv_note_publish_delete_comp: {
                // The delete button clears both the industry and the company at once, and showAt
                // then hides the mention row.
                if (null != industryBean) {
                    industryBean = null;
                }
                if (null != nameBean) {
                    nameBean = null;
                }
                showAt();
                break;
            }
            // 选择行业公司
            case R.id.iv_note_publish_at_but: {
                NoteIndusCompDialog.showDialog(this, industryBean, nameBean);
                break;
            }
            // 显示投票
            case R.id.iv_note_publish_vote_show_btn:
                // showVote clears all option inputs, so it is skipped when the block is already
                // open to keep what the user typed.
                if (!flagShowVotw) {
                    showVote();
                }
                flagShowVotw = true;
                break;
            // 相片选择按钮
            case R.id.rl_note_publish_vote_image_btn: {
                // Once a picture is set, tapping opens the preview screen (request 38), where it
                // can be cleared. Otherwise the photo picker dialog opens.
                if (flagHaveImage) {
                    Intent intent = new Intent(App.getContext(), ThumbnailAct.class);
                    intent.putExtra("WD_KEY_FILE_TYPE", selectType);
                    intent.putExtra("WD_KEY_THUMBNAIL_URL", filePathStr);
                    intent.putExtra("WD_KEY_THUMBNAIL_TYPE", 1);
                    startActivityForResult(intent, 38);
                } else {
                    PhotoDialog.show(this);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled, so a cancelled crop or preview leaves the current
        // picture in place.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
            // 拍照获取相片，进入裁剪界面
                case 22: {
                    // The camera output is read from the fixed path given by
                    // CameraUtils.initCameraPathIn and passed to CropAct as a path (type 0).
                    File filetemp = new File(CameraUtils.initCameraPathIn());
                    if (filetemp.exists()) {

                        File fileOut = new File(CameraUtils.initCameraPathOut());

                        Uri photoUri = Uri.fromFile(filetemp);// 原图路径
                        Uri photoUriOut = Uri.fromFile(fileOut);// 裁剪后图片路径

                        Intent intent = new Intent(this, CropAct.class);
                        intent.putExtra("WD_KEY_FILE_INSTREAM", CameraUtils.initCameraPathIn());// IN
                        intent.putExtra("WD_KEY_FILE_TYPE", 0);
                        startActivityForResult(intent, 39);

                    } else {
                        Tips.tipLong("获取图片信息失败");
                    }
                    break;
                }
                // 相册获取，进入裁剪界面
                case 32: {
                    File fileOut = new File(CameraUtils.initCameraPathOut());
                    // A gallery pick returns a content URI, which is passed to CropAct as a string
                    // with type 1.
                    if (null != data) {

                        Intent intent = new Intent(this, CropAct.class);
                        intent.putExtra("WD_KEY_FILE_INSTREAM", data.getData().toString());
                        intent.putExtra("WD_KEY_FILE_TYPE", 1);
                        startActivityForResult(intent, 39);
                    } else {
                        Tips.tipLong("图片剪裁失败");
                    }

                    break;
                }
                // 修改公司
                case 1: {
                    // Reads the chosen company from the compbean extra and refreshes the mention
                    // label.
                    nameBean = (ComNameBean) data.getSerializableExtra("compbean");
                    showAt();
                    break;
                }
                // 修改行业
                case 5: {
                    industryBean = (TopicPublishAtBean) data
                            .getSerializableExtra("industrybean");
                    showAt();
                    break;
                }
                // 得到裁剪结果
                case 39: {
                    // Without data, the crop values and path from the previous crop stay in use.
                    if (null != data) {
                        x_image = data.getIntExtra("rectX", 0);// 截图区域
                        y_image = data.getIntExtra("rectY", 0);
                        height_image = data.getIntExtra("rectH", 0);
                        wdith_image = data.getIntExtra("rectW", 0);
                        filePathStr = data.getStringExtra("filePath");// 截图返回path
                        selectType = data.getIntExtra("WD_KEY_FILE_TYPE", 0);// 0表示返回path地址，1表示返回URI
                    }

                    // Type 1 results are already URI strings; type 0 results are file paths and
                    // are turned into file URIs just below.
                    Uri photoUriOut = Uri.parse(filePathStr);

                    if (0 == selectType) {
                        File fileOut = new File(filePathStr);
                        photoUriOut = Uri.fromFile(fileOut);
                    }

                    // Recycles the previous preview bitmap before replacing it, so repeated picks
                    // do not keep old bitmaps in memory.
                    if (cacheBitmap != null) {
                        cacheBitmap.recycle();
                    }
                    cacheBitmap = CameraUtils.decodeUriAsBitmap(this, photoUriOut, 0);// 选中小图标
                    iv_note_publish_vote_image_btn.setVisibility(View.VISIBLE);
                    iv_note_publish_vote_image_bg.setImageBitmap(cacheBitmap);// 设置背景图片
                    iv_note_publish_vote_image_btn.setBackgroundColor(Color.parseColor("#ff000000"));// 小图标半透明黑色背景
                    // An alpha of 76 out of 255 makes the black backdrop about 30% opaque, so the
                    // preview shows through behind the white camera icon.
                    iv_note_publish_vote_image_btn.getBackground().setAlpha(76);
                    iv_note_publish_vote_image_btn.setImageResource(R.drawable.iv_camera_white);// 小图标白色的相机
                    // 上传
                    uploadPicture(new File(filePathStr), false);
                    flagHaveImage = true;
                    break;
                }
                // 相片缩略图预览返回
                case 38: {
                    // Operation 1 removes the picture. imageId is not reset, but pushNote only
                    // sends fileId while flagHaveImage is true, so the old id is no longer sent.
                    int thumbnail_operation = data.getIntExtra("WD_KEY_THUMBNAIL_OPERATION", 0);
                    if (thumbnail_operation == 1) {// 清除缩略图
                        flagHaveImage = false;
                        iv_note_publish_vote_image_bg.setImageBitmap(null);
                        iv_note_publish_vote_image_btn.setBackgroundColor(Color.parseColor("#00000000"));
                        iv_note_publish_vote_image_btn.setImageResource(R.drawable.iv_camera_gray);
                    }
                }

            }

    }

    /**
     * 隐藏投票
     */
    private void hideVote() {
        for (int i = 0; i < rl_publish_votes.length; i++) {
            rl_publish_votes[i].setVisibility(View.GONE);
        }
    }

    /**
     * 显示投票
     */
    private void showVote() {
        // Shows the two default option rows and row 4, hides the extra rows, and scrolls down 80dp
        // to bring the block into view.
        rl_publish_votes[0].setVisibility(View.VISIBLE);
        sv_publish_note.scrollBy(0, PxAndDipUtils.dip2px(this, 80));
        rl_publish_votes[1].setVisibility(View.VISIBLE);
        rl_publish_votes[2].setVisibility(View.GONE);
        rl_publish_votes[3].setVisibility(View.GONE);
        rl_publish_votes[4].setVisibility(View.VISIBLE);
        // Empties all four option inputs, including hidden extras, so reopening the vote does not
        // bring back old options.
        for (int i = 0; i < et_publish_votes.length; i++) {
            ViewUtils.clearText(et_publish_votes[i]);
        }
        // Puts the add button back in its enabled blue style, which addVote turns gray after the
        // fourth option appears.
        tv_publish_vote_add.setTextColor(getResources().getColor(R.color.tv_note_publish_item_blue));
        tv_publish_vote_add.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.iv_add_blue, 0, 0, 0);
        tv_publish_vote_add.setCompoundDrawablePadding(PxAndDipUtils.dip2px(this, 3));
        flagShowVotw = true;
    }

    /**
     * 增加投票
     */
    private void addVote() {

        // The first call reveals row 2 and the second reveals row 3 and greys out the add button.
        // Later calls change nothing, which caps the vote at four options.
        if (flagVoteAmount < 1) {
            rl_publish_votes[2].setVisibility(View.VISIBLE);
            ViewUtils.clearText(et_publish_votes[2]);
            sv_publish_note.scrollBy(0, PxAndDipUtils.dip2px(this, 50));
            flagVoteAmount++;
        } else if (flagVoteAmount < 2) {
            rl_publish_votes[3].setVisibility(View.VISIBLE);
            ViewUtils.clearText(et_publish_votes[3]);
            sv_publish_note.scrollBy(0, PxAndDipUtils.dip2px(this, 50));

            tv_publish_vote_add.setTextColor(getResources().getColor(R.color.tv_noto_publish_line_gray));
            tv_publish_vote_add.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.iv_add_gray, 0, 0, 0);
            tv_publish_vote_add.setCompoundDrawablePadding(PxAndDipUtils.dip2px(this, 3));
            flagVoteAmount++;
        }

    }

    /**
     * 对应的发表贴子动作
     */
    private void publishNoteAction() {
        // Runs only if validation passed. A chosen picture without a stored id is uploaded again
        // with flag true, and the upload callback then calls pushNote itself.
        boolean flag = addParamsToMapForService();
        if (flag) {
            if (flagHaveImage) {// 已经选择图片
                if (imageId < 1) {// 没上传成功
                    uploadPicture(new File(filePathStr), true);
                } else {
                    pushNote(true);
                }
            } else {
                pushNote(true);
            }
        }
    }

    /**
     * 添加参数到用于发布的Map中
     */
    private boolean addParamsToMapForService() {
        // Trimmed first, then each run of spaces, newlines or carriage returns becomes a single
        // space; for example "a \n\n b" becomes "a b".
        String content = et_vote.getText().toString().trim();// 输入的框的原始内容
        content = content.replaceAll("[ \n\r]+", " ");
        // A post with a picture may have no text, but one with neither is refused.
        if (TextUtils.isEmpty(content) && !flagHaveImage) {
            Tips.tipLong("贴子不能为空");
            ProgressDialog.dismissDialog();
        } else if (ViewUtils.getChineseCount(content) > (editTextLength * 2)) {
            Tips.tipLong("贴子最多" + editTextLength + "字");
            ProgressDialog.dismissDialog();
        } else {
            // 类型按位累加：1文字，2图片，4投票
            noteType = 0;
            params.clear();
            params.put("topicId", String.valueOf(topic.getTopicId()));// 所属话题Id
            // 输入框的内容
            if (flagHaveText) {
                params.put("content", content);
                noteType += 1;
            }
            // 投票
            listVote.clear();
            if (flagShowVotw) {
                String str = "";
                // The number of options checked matches the rows shown: flagVoteAmount 0 checks 2
                // inputs, 1 checks 3 and 2 checks 4. Any input that fails EditSaveLengthTips with
                // its 16 limit stops validation and closes the progress dialog.
                if (flagVoteAmount == 0) {
                    for (int i = 0; i < 2; i++) {
                        str = et_publish_votes[i].getText().toString().trim();
                        boolean flagTemp = ViewUtils.EditSaveLengthTips(et_publish_votes[i], "请把投票现象填写完整",
                                "投票内容不能超过16字", 16);
                        if (flagTemp) {
                            listVote.add(str);
                        } else {
                            ProgressDialog.dismissDialog();
                            return false;
                        }
                    }
                }

                if (flagVoteAmount == 1) {
                    for (int i = 0; i < 3; i++) {
                        str = et_publish_votes[i].getText().toString().trim();
                        boolean flagTemp = ViewUtils.EditSaveLengthTips(et_publish_votes[i], "请把投票现象填写完整",
                                "投票内容不能超过16字", 16);
                        if (flagTemp) {
                            listVote.add(str);
                        } else {
                            ProgressDialog.dismissDialog();
                            return false;
                        }
                    }
                }

                if (flagVoteAmount == 2) {
                    for (int i = 0; i < 4; i++) {
                        str = et_publish_votes[i].getText().toString().trim();
                        boolean flagTemp = ViewUtils.EditSaveLengthTips(et_publish_votes[i], "请把投票现象填写完整",
                                "投票内容不能超过16字", 16);
                        if (flagTemp) {
                            listVote.add(str);
                        } else {
                            ProgressDialog.dismissDialog();
                            return false;
                        }
                    }
                }

                if (listVote.size() > 0) {// 把投票选项内容放进去
                    // Options are sent as a JSON array of strings, for example ["yes","no"].
                    String listVoteStr = GsonMapper.getInstance().toJson(listVote);
                    params.put("voteOptions", listVoteStr);
                    noteType += 4;
                }
            }
            // 选择的公司，行业
            if (flagPublishBtn) {
                flagPublishBtn = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flagPublishBtn = true;
                    }
                }, 1000);
                if (null != industryBean) {
                    // The industry id and company code are sent only for mentions that are set.
                    params.put("atIndustry", industryBean.getId());
                }
                if (null != nameBean) {
                    params.put("atCompany", nameBean.getCode());
                }
            } else {
                ProgressDialog.dismissDialog();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 发送给服务器
     */
    private void pushNote(boolean flag) {
        // Adds the image bit here instead of in addParamsToMapForService. For text, image and vote
        // the final type is 1 + 2 + 4 = 7.
        if (flagHaveImage) {
            params.put("fileId", String.valueOf(imageId));
            noteType += 2;
        }
        // flag is false when the caller, uploadPicture, already shows a non-cancelable progress
        // dialog.
        if (flag) {
            ProgressDialog.setCancelable(false);
            ProgressDialog.showDialog(this);
        }

        params.put("type", String.valueOf(noteType));

        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<NoteBeanTest> detailRequest = new DefaultReqest<NoteBeanTest>(Request.Method.POST,
                Configs.WD_REQ_POST_ADD, params, NoteBeanTest.class,
                new Response.Listener<NoteBeanTest>() {
                    @Override
                    public void onResponse(NoteBeanTest result) {
                        ProgressDialog.dismissDialog();
                        flagPublishBtn = true;
                        if (null != result) {
                            if (result.getCode() == 1) {
                                /**
                                 * 如果尚未关注该话题则发一个Receiver
                                 */
                                if (!topic.isFollow()) {
                                    sendReceiver(topic.getTopicId(), String
                                            .valueOf(topic.getType()), 4, topic
                                            .getTitle());
                                    topic.setFollow(true);
                                }

                                // Only a returned post with a positive id ends the screen; it goes
                                // back to the caller in WD_KEY_NOTE_ENTITY with RESULT_OK. A code
                                // of 1 without such a post keeps the screen open.
                                if (null != result.getPost() && result.getPost().getPostId() > 0) {// 成功
                                    NoteBean note = result.getPost();
                                    Intent intent = getIntent();
                                    intent.putExtra("WD_KEY_NOTE_ENTITY", note);
                                    setResult(RESULT_OK, intent);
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
                        // Re-enables the publish button at once after a network error, so the user
                        // can retry without waiting for the one-second timer.
                        flagPublishBtn = true;
                        ProgressDialog.dismissDialog();
                        Tips.tipShort("网络不给力，信息提交失败");
                    }
                });
        queue.add(detailRequest);

    }

    /**
     * 显示行业公司信息
     */
    private void showAt() {
        // Joins the industry and company names with "•"; for example, industry "IT" and company
        // "Acme" show as "IT•Acme". The row is hidden when both names are empty.
        String strAt = "";
        if (null != industryBean && !TextUtils.isEmpty(industryBean.getName())) {
            strAt = industryBean.getName();
        }
        if (null != nameBean && !TextUtils.isEmpty(nameBean.getName())) {
            if (TextUtils.isEmpty(strAt)) {
                strAt = nameBean.getName();
            } else {
                strAt += "•" + nameBean.getName();
            }
        }
        if (!TextUtils.isEmpty(strAt)) {
            ll_note_publish_at.setVisibility(View.VISIBLE);
            tv_note_publish_at.setText(strAt);
        } else {
            ll_note_publish_at.setVisibility(View.GONE);
            tv_note_publish_at.setText("");
        }
    }

    private static void getEditViewLength(CharSequence s, int length, TextView textView) {
        // The count is in half units, and the shown figure is half of it rounded up: 7 units show
        // as 4/140. Counts above 280 show the number in red, for example 281 shows as a red 141.
        int strLength = ViewUtils.getChineseCount(s);
        int nameLegth = length * 2;// 换成字节

        if (s.length() > 0) {
            if (strLength % 2 > 0) {
                if (nameLegth >= strLength) {
                    textView.setText(Html.fromHtml("<font color=#292f33>" + ((strLength / 2) + 1) + "/" + length
                            + "</font>"));
                } else {
                    textView.setText(Html.fromHtml("<font color=#ff3b30>" + ((strLength / 2) + 1)
                            + "</font><font color=#292f33>/" + length + "</font>"));
                }
            } else {
                if (nameLegth >= strLength) {
                    textView.setText(Html.fromHtml("<font color=#292f33>" + strLength / 2 + "/" + length + "</font>"));
                } else {
                    textView.setText(Html.fromHtml("<font color=#ff3b30>" + strLength / 2
                            + "</font><font color=#292f33>/" + length + "</font>"));
                }
            }
        } else {
            // Empty input shows 0/limit in the normal dark color.
            textView.setText(Html.fromHtml("<font color=#292f33>0/" + length + "</font>"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the preview bitmap and closes the static dialogs so they do not outlive the
        // activity.
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
        }
        NoteIndusCompDialog.dismissDialog();
        PhotoDialog.dismissDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the cancel confirmation. This method never calls the superclass for
        // any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showPositiveDialog();
        }
        return false;
    }

    private void showPositiveDialog() {
        TipDialog.showDialog(this, "是否取消发帖", "确定", "取消", new TipDialog.TipDialogListener() {
            @Override
            public void onPositive() {
                finish();
            }
        });
    }

    /**
     * 上传相片
     */
    private void uploadPicture(File file, final boolean flag) {
        // flag true means the upload is part of publishing: it shows the progress dialog and the
        // callback posts the note. flag false means a background upload right after cropping.
        if (flag) {
            ProgressDialog.setCancelable(false);
            ProgressDialog.showDialog(this);
        }
        // publish taps check this to decide whether to defer the send until the upload finishes.
        flagSendPic = true;

        imageId = 0;
        Map<String, String> params = new HashMap<String, String>();
        // Sends the crop rectangle from CropAct together with the file.
        params.put("x", String.valueOf(x_image));
        params.put("y", String.valueOf(y_image));
        params.put("height", String.valueOf(height_image));
        params.put("width", String.valueOf(wdith_image));

        RequestQueue queue = MyVolley.getRequestQueue();
        MultipartRequest<FileBean> request = new MultipartRequest<FileBean>(file,
                Configs.WD_REQ_FILE_UPLOAD, params,
                FileBean.class, new Response.Listener<FileBean>() {
                    @Override
                    public void onResponse(FileBean result) {
                        // Both flags are cleared before any follow-up call, so the
                        // publishNoteAction below finds no upload in progress and goes straight to
                        // pushNote.
                        flagSendPic = false;
                        flagPublishBtn = true;
                        if (null != result) {
                            if (result.getCode() == 1) {
                                // Stores the new id, which publishNoteAction tests with imageId <
                                // 1 to decide whether to upload again.
                                imageId = result.getFileId();
                                if (flag) {
                                    pushNote(false);
                                }
                                // Finishes a publish tapped during the upload. Validation runs
                                // again, so a tap inside the one-second throttle can still be
                                // refused here.
                                if (flagonclick) {
                                    flagonclick = false;
                                    publishNoteAction();
                                }
                            } else {
                                Tips.tipShort(result.getMessage());
                                // Closes the progress dialog only when one was shown, by flag or
                                // by an earlier tap, and drops any pending publish.
                                if (flag || flagonclick) {
                                    ProgressDialog.dismissDialog();
                                }
                                flagonclick = false;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        flagSendPic = false;
                        flagPublishBtn = true;
                        Tips.tipShort("网络不给力，信息提交失败");
                        if (flag || flagonclick) {
                            ProgressDialog.dismissDialog();
                        }
                        flagonclick = false;
                    }
                });

        queue.add(request);

    }

}
