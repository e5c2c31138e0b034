/*
 * Shows a check-in card for one post and lets the user send a screenshot of it to a WeChat chat or
 * timeline, save it to the gallery, or delete the post. Intent extras are read before the layout
 * is set. The views are then sized and either filled from the passed post or from a Volley detail
 * fetch that can replace it. Sharing and saving both capture the card area as a bitmap and stamp a
 * scaled watermark onto it. Deleting goes through a confirm dialog whose positive callback posts
 * the delete, broadcasts a refresh and closes the page.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteDetailBean;
import com.mitera.waterdrop.utils.BitmapUtils;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.utils.dialog.TipDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click handler for the five action icons, as the image-loading listener for the
 * card picture, and as the listener of the delete confirmation dialog.
 */
public class CheckInShareAct extends BaseActivity implements View.OnClickListener, ImageLoadingListener, TipDialog.TipDialogListener {

    /**
     * The view captured as a bitmap for both sharing and saving, so whatever it contains at click
     * time is what gets sent or stored.
     */
    private View svLayout;
    private ImageView ivCard;
    private TextView tvCardContent, tvCheckInDays, tvDate, tvMonth, tvWeek, tvDay;
    private ImageView ivBack, ivRemove, ivWechat, ivMoment, ivDownload;

    /**
     * wxShareTitle and wxShareDesc are reassigned from the share map on every share, so they
     * become null when the map has no such key.
     */
    private String shareText = "", wxShareTitle = "", wxShareDesc = "", shareParam = "", shareKey = "";
    private IWXAPI api;
    /**
     * Side length in pixels of the square thumbnail attached to each WeChat message.
     */
    private static final int THUMB_SIZE = 50;

    private NoteBean note;
    /**
     * Read from the "postId" extra and 0 when absent; only a positive value triggers the server
     * fetch.
     */
    private long postId;
    /**
     * Defaults to 9999 when the extra is missing; only 0 selects the close icon, and any other
     * value shows the back arrow and decides whether delete is offered.
     */
    private int operation;
    private RelativeLayout rlShadowBg;


    @Override
    protected int getContentViewId() {
        return R.layout.act_check_in_share;
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        Intent intent = getIntent();
        note = (NoteBean) intent.getSerializableExtra("WD_KEY_NOTE_ENTITY");
        // Replacing a missing extra with an empty bean keeps the later calls on note from failing
        // on null.
        if (note == null) {
            note = new NoteBean();
        }
        // Null when the extra is absent; a non-empty share text from the detail response
        // overwrites it.
        shareText = intent.getStringExtra("WD_KEY_SHARE_TEXT");
        postId = intent.getLongExtra("postId", 0);
        operation = intent.getIntExtra("WD_KEY_OPERATION", 9999);
    }

    @Override
    protected void initViews() {
        svLayout = findViewById(R.id.sv);
        ivCard = (ImageView) findViewById(R.id.iv_card);
        tvCardContent = (TextView) findViewById(R.id.tv_card_content);

        tvCheckInDays = (TextView) findViewById(R.id.tv_checkin_days);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvMonth = (TextView) findViewById(R.id.tv_month);
        tvWeek = (TextView) findViewById(R.id.tv_week);
        tvDay = (TextView) findViewById(R.id.tv_day);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivRemove = (ImageView) findViewById(R.id.iv_remove);
        ivWechat = (ImageView) findViewById(R.id.iv_wechat);
        ivMoment = (ImageView) findViewById(R.id.iv_moment);
        ivDownload = (ImageView) findViewById(R.id.iv_download);

        rlShadowBg = (RelativeLayout) findViewById(R.id.rl_shadow_bg);

        // The shadow background fills the screen height minus 171dp; on a 1920 px tall screen at
        // density 3 that is 1920 - 513 = 1407 px.
        int mHeight = App.screen_height - PxAndDipUtils.dip2px(CheckInShareAct.this, 171);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mHeight);
        rlShadowBg.setLayoutParams(bgParams);

        // The card image is a square whose side is the screen width minus 64dp, e.g. 1080 - 192 =
        // 888 px at density 3, with 10dp margins on every side.
        int mWidth = App.screen_width - PxAndDipUtils.dip2px(CheckInShareAct.this, 64);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mWidth);
        int dip2px = PxAndDipUtils.dip2px(CheckInShareAct.this, 10);
        params.bottomMargin = dip2px;
        params.topMargin = dip2px;
        params.rightMargin = dip2px;
        params.leftMargin = dip2px;
        ivCard.setLayoutParams(params);

        // The inherited title bar and divider are hidden because this page draws its own back and
        // close icons.
        rl_public_title.setVisibility(View.GONE);
        rl_divider.setVisibility(View.INVISIBLE);
        tvCheckInDays.setTypeface(StringUtil.getCustomFont());
        tvDate.setTypeface(StringUtil.getCustomFont());
        tvMonth.setTypeface(StringUtil.getCustomFont());
        tvWeek.setTypeface(StringUtil.getCustomFont());
        tvDay.setTypeface(StringUtil.getCustomFont());

        ivBack.setOnClickListener(this);
        ivRemove.setOnClickListener(this);
        ivWechat.setOnClickListener(this);
        ivMoment.setOnClickListener(this);
        ivDownload.setOnClickListener(this);

        if (operation == 0) {
            ivBack.setImageResource(R.drawable.ic_card_close);
        } else {
            ivBack.setImageResource(R.drawable.ic_arrow_back_black);
            // Delete is offered only when the post's author id equals the logged-in user's id.
            if (note != null && note.getUser()!=null && note.getUser().getUserId() == App.getUserInfo().getUser().getUserId()) {
                ivRemove.setVisibility(View.VISIBLE);
                ivRemove.setImageResource(R.drawable.ic_card_delete);
            } else {
                ivRemove.setVisibility(View.GONE);
            }
        }

        // 没有 postId 时直接使用传入的帖子，否则从服务器拉取详情
        if (postId <= 0) {
            setCardValue(note);
        } else {
            getNoteDetail();
        }
    }

    /**
     * The first attachment supplies the picture and the day count. The text and the week, day and
     * month labels come from the post itself, so the caller must pass a non-null note.
     */
    private void setCardValue(NoteBean note) {
        if (note != null && note.getAffixList() != null && !note.getAffixList().isEmpty() && note.getAffixList().get(0) != null) {
            AffixBean affix = note.getAffixList().get(0);
            // This activity is passed as the listener, but its callbacks do nothing.
            App.IMAGELOADER.displayImage(affix.getImgUrl(), ivCard, ViewUtils.setThumbnailOptions(), this);

            // Pads the day count to two characters: empty gives "00", "7" gives "07", and "12" is
            // shown unchanged.
            String checkInCount = affix.getDayNumber();
            if (TextUtils.isEmpty(checkInCount)) {
                tvCheckInDays.setText("00");
            } else if (checkInCount.length() < 2) {
                tvCheckInDays.setText("0" + affix.getDayNumber());
            } else {
                tvCheckInDays.setText(affix.getDayNumber());
            }
        }
        ViewUtils.textViewSetText(tvCardContent, note.getContent(), "", true);

        long millis = note.getCreateTimeLong();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and that number is handed to the
        // English weekday lookup.
        int week = c.get(Calendar.DAY_OF_WEEK);
        tvWeek.setText(StringUtil.getEnglishWeek(week));

        // The "yyyyMMdd" string uses the device time zone. Characters 6 to 8 are the two-digit
        // day, and characters 4 to 6 are the two-digit month passed to the English month lookup.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String ymd = sdf.format(millis);
        tvDate.setText(ymd.substring(6, ymd.length()));
        tvMonth.setText(StringUtil.getEnglishMonth(ymd.substring(4, 6)));
    }

    /**
     * Fetches the post by id with up to 20 comments; the progress dialog stays up until either the
     * response or the error listener dismisses it.
     */
    private void getNoteDetail() {
        if (postId > 0) {
            ProgressDialog.showDialog(CheckInShareAct.this);
            Map<String, String> params = new HashMap<>();
            params.put("postId", String.valueOf(postId));
            params.put("commentSize", String.valueOf(20));
            RequestQueue queue = MyVolley.getRequestQueue();
            DefaultReqest<NoteDetailBean> detailRequest = new DefaultReqest<>(Request.Method.GET, Configs.WD_REQ_POST_DETAIL,
                    params, NoteDetailBean.class, new Response.Listener<NoteDetailBean>() {
                @Override
                public void onResponse(NoteDetailBean result) {
                    ProgressDialog.dismissDialog();
                    if (result != null) {
                        // The share text is taken even when the response code is not a success.
                        if (!TextUtils.isEmpty(result.getShareText())) {
                            shareText = result.getShareText();
                        }
                        if (result.getCode() == 1) {
                            // When present, the fetched post replaces the note passed in, so a
                            // later delete uses the server's postId and author.
                            if (result.getPost() != null) {
                                note = result.getPost();
                            }
                            // If the response carried no post, the card is filled from the note
                            // passed in with the intent.
                            setCardValue(note);
                        } else {
                            Tips.tipShort(result.getMessage());
                        }
                    } else {
                        Tips.tipLong("网络不给力，信息提交失败");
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
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    /**
     * The two share icons differ only in the scene code passed on: 0 for a chat, 1 for the
     * timeline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wechat:
                setScreenShotAndShare(0);
                break;
            case R.id.iv_moment:
                setScreenShotAndShare(1);
                break;
            case R.id.iv_download:
                saveToGallery();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_remove:
                // Nothing is deleted here; the request is sent only from onPositive once the user
                // confirms.
                TipDialog.showDialog(CheckInShareAct.this, "是否删除该贴子？", "确定", "取消", this);
                break;
        }
    }

    /**
     * Captures the card, stamps the watermark, writes it as a JPEG named by the current
     * millisecond under DCIM/browser-photos, and then asks the media scanner to index the file so
     * the gallery shows it.
     */
    private void saveToGallery() {
        Bitmap cardBitmap = BitmapUtils.getViewBitmap(svLayout);
        if (cardBitmap != null) {
            Bitmap bitmapSY = BitmapFactory.decodeResource(getResources(), R.drawable.ic_snail_card_sy);
            // Scales the watermark drawable to 60% on each side, e.g. 200x100 becomes 120x60; the
            // aspect ratio is kept, so the center crop of extractThumbnail removes nothing.
            Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmapSY,
                    (int) (bitmapSY.getWidth() * 0.6), (int) (bitmapSY.getHeight() * 0.6));
            cardBitmap = BitmapUtils.toConformBitmap(CheckInShareAct.this, cardBitmap, resizeBmp);
        }
        if (cardBitmap == null) {
            Tips.tipShort("获取图片失败");
        } else {
            File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
            if (!cameraDataDir.exists()) {
                // The folder is created on the first save and reused afterwards.
                cameraDataDir.mkdirs();
            }
            String filePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            File file = new File(filePath);

            FileOutputStream m_fileOutPutStream = null;
            try {
                m_fileOutPutStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                Tips.tipShort("异常");
                e.printStackTrace();
                // Returning here leaves the bitmap unwritten and skips the scanner broadcast.
                return;
            }

            // Quality 100 is the highest JPEG quality setting.
            cardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, m_fileOutPutStream);

            try {
                m_fileOutPutStream.flush();
                m_fileOutPutStream.close();
                // Without this broadcast the new file would not show in the gallery until the
                // media store rescans.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setData(uri);
                CheckInShareAct.this.sendBroadcast(intent);
                Tips.tipShort("成功保存图片到相册");
            } catch (IOException e) {
                Tips.tipShort("异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * These four callbacks are required by ImageLoadingListener and are left empty; the loader
     * itself puts the picture into the ImageView.
     */
    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

    /**
     * Entries are added to the share map only when the capture succeeds, so an empty map means
     * there is no bitmap to send.
     */
    private void setScreenShotAndShare(int shareType) {
        Map<String, String> shareMap = new HashMap<>();
        Bitmap cardBitmap = BitmapUtils.getViewBitmap(svLayout);
        if (cardBitmap != null) {
            Bitmap bitmapSY = BitmapFactory.decodeResource(getResources(), R.drawable.ic_snail_card_sy);
            Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmapSY,
                    (int) (bitmapSY.getWidth() * 0.6), (int) (bitmapSY.getHeight() * 0.6));
            cardBitmap = BitmapUtils.toConformBitmap(CheckInShareAct.this, cardBitmap, resizeBmp);
            shareMap.put("share_from", "super");
            if(note != null && !TextUtils.isEmpty(note.getTopicName())){
                shareMap.put("wxShareTitle", note.getTopicName());
            }
        }
        // Capture failed, so the method returns without sharing and without logging a share event.
        if (shareMap == null || shareMap.size() == 0) {
            return;
        } else {
            if (shareMap.containsKey("shareParam")) {
                shareParam = shareMap.get("shareParam");
            }
            if (shareMap.containsKey("share_from")) {
                shareKey = shareMap.get("share_from");
            }
            // The title is the post's topic name, or null when it has none.
            wxShareTitle = shareMap.get("wxShareTitle");
            wxShareDesc = shareMap.get("wxShareDesc");

            // The WeChat API object is created and registered again on each share, before either
            // send method uses it.
            api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
            api.registerApp("WX_APP_ID_PLACEHOLDER");

            if (shareType == 0) {
                shareWeChat(cardBitmap);
            } else if (shareType == 1) {
                shareMoment(cardBitmap);
            }
        }
    }

    private void shareWeChat(Bitmap cardBitmap) {
        // Logs the share event with the "wx-friend" channel before the message is built.
        ProtocolManager.sendShareEvent(shareParam, shareKey, "wx-friend");

        if (cardBitmap != null) {

            WXImageObject imgObj = new WXImageObject(cardBitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            msg.title = wxShareTitle;

            // The thumbnail has to be scaled from the card before recycle is called, since a
            // recycled bitmap cannot be drawn from.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(cardBitmap, THUMB_SIZE, THUMB_SIZE, true);
            cardBitmap.recycle();
            msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();

            // The transaction string tags this request so a later WeChat reply can be matched to
            // it.
            req.transaction = BitmapUtils.buildTransaction("img");
            req.message = msg;
            // The session scene sends the image to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    private void shareMoment(Bitmap cardBitmap) {
        // Logs the share event with the "wx-timeline" channel.
        ProtocolManager.sendShareEvent(shareParam, shareKey, "wx-timeline");
        if (cardBitmap != null) {

            WXImageObject imgObj = new WXImageObject(cardBitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            msg.title = wxShareTitle;

            // Same order as the chat share: the thumbnail is made before the card is recycled.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(cardBitmap, THUMB_SIZE, THUMB_SIZE, true);
            cardBitmap.recycle();
            msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();

            req.transaction = BitmapUtils.buildTransaction("img");
            req.message = msg;
            // The timeline scene posts the image to the user's public feed instead of a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    /**
     * Posts the current note's id for deletion. That id may be the one from the fetched detail,
     * since a successful fetch can replace the note.
     */
    private void delete() {
        ProgressDialog.showDialog(CheckInShareAct.this);
        Map<String, String> params = new HashMap<>();
        params.put("postId", String.valueOf(note.getPostId()));
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<>(Request.Method.POST, Configs.WD_REQ_POST_DELETE,
                params, BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                ProgressDialog.dismissDialog();
                if (result != null) {
                    if (result.getCode() == 1) {
                        Tips.tipLong("删除成功");
                        // The refresh broadcast carries the deleted note and operation 1 so other
                        // screens can drop the card, and then the page closes.
                        Intent broadcast = new Intent("WD_KEY_REFRESH_CARDS");
                        broadcast.putExtra("WD_KEY_NOTE_ENTITY", note);
                        broadcast.putExtra("WD_KEY_OPERATION", 1);
                        sendBroadcast(broadcast);
                        finish();
                    } else {
                        Tips.tipLong(result.getMessage());
                    }
                } else {
                    Tips.tipLong("网络不给力，信息提交失败");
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

    @Override
    public void onPositive() {
        delete();
    }

}
