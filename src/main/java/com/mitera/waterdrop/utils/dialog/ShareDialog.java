/*
 * Shows a bottom share sheet with WeChat chat, WeChat Moments and Weibo targets, then sends the
 * share the user picks. showDialog copies texts and the page url from the map into static fields,
 * creates the WeChat API handle, and builds or reuses one cached dialog. Its buttons dismiss it
 * and call shareMoment, shareWeChat or shareWeibo, which read those static fields. Each share path
 * reports its target through ProtocolManager, then starts the Weibo activity or sends a WeChat
 * webpage or image request. The byte helpers encode bitmaps as PNG for thumbnails and downsample
 * large images.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.activity.SinaShareAct;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * All state is static, so one share is pending at a time, and the handlers send whatever the
 * latest showDialog call stored.
 */
public class ShareDialog {
    private static String wbShareTitle;
    private static String wxShareTitle;
    private static String wxShareDesc;
    private static String smsShareTitle;
    private static String image;
    private static String url;
    private static String shareParam;
    //上报的site信息
    private static String shareKey;

    /**
     * 微信好友分享界面类名
     */
    private static final String APP_NAME_FOR_WEIXIN_SEND_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
    private static Dialog share_dialog;
    /**
     * The cached share sheet. It is non-null from the moment it is built until dismissDialog
     * clears it, and it is tied to the activity set as its owner.
     */
    private static Dialog shareDialog;
    /**
     * Replaced on every showDialog call; the share methods use whichever handle was created last.
     */
    private static IWXAPI api;
    /**
     * Edge length in pixels of the square WeChat thumbnail; sources that are not square are
     * stretched to 50x50.
     */
    private static final int THUMB_SIZE = 50;

    public interface ShareSetClickInterface {
        public void setClick();
    }

    /**
     * 图片压缩：不超过此大小（单位：byte）的图片直接使用，不再压缩
     */
    private final static long SIZE_32K = 32 * 1024;
    /**
     * 图片压缩：长边除以此值得到采样率
     */
    private final static int SIZE_RATIO_DEFAULT = 75;

    public static void showDialog(final Activity activity, Map<String, String> info, final boolean flagShareType,
                                  final Bitmap bitMap) {
        // A null or empty map returns before any field changes. A key that is missing leaves its
        // field null.
        if (info == null || info.size() == 0) {
            return;
        }
        shareParam = info.get("shareParam");
        shareKey = info.get("share_from");
        wbShareTitle = info.get("wbShareTitle");
        wxShareTitle = info.get("wxShareTitle");
        wxShareDesc = info.get("wxShareDesc");
        smsShareTitle = info.get("smsShareTitle");

        image = info.get("imgUrl");
        url = info.get("url");

        final Activity mContext = activity;
        // The handle is created and registered before the finishing check, so it is replaced even
        // when no dialog appears.
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID", false);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        if (activity.isFinishing()) {
            return;
        }
        // A Dialog is bound to the activity it was built with, so a cached one from another
        // activity is dropped and rebuilt.
        if (shareDialog != null && shareDialog.getOwnerActivity() != activity) {
            shareDialog = null;
        }
        // The listeners capture activity, flagShareType and bitMap from the call that builds the
        // sheet. A later call that reuses the cached sheet updates only the static text fields.
        if (shareDialog == null) {

            shareDialog = new Dialog(activity, R.style.common_dialog);
            shareDialog.setOwnerActivity(activity);

            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            shareDialog.addContentView(v, params);

            Window window = shareDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Together with FLAG_DIM_BEHIND, this darkens the screen behind the sheet to 60
            // percent.
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.AnimBottom);

            TextView share_wechat_moment = (TextView) v.findViewById(R.id.share_wechat_moment);
            TextView share_wechat = (TextView) v.findViewById(R.id.share_wechat);
            TextView share_weibo = (TextView) v.findViewById(R.id.share_weibo);
            TextView cancel_dialog = (TextView) v.findViewById(R.id.cancel_dialog);
            View blank = v.findViewById(R.id.blank);

            cancel_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            blank.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            share_wechat_moment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Each share button dismisses first, so the cache is already cleared when the
                    // share request goes out.
                    dismissDialog();

                    shareMoment(activity, flagShareType, bitMap);
                }
            });

            share_wechat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dismissDialog();

                    shareWeChat(activity, bitMap, flagShareType);
                }
            });

            share_weibo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dismissDialog();

                    shareWeibo(activity, bitMap);
                }
            });
        }

        // Showing is skipped for a finishing activity, and for a sheet already visible so repeated
        // calls don't stack it.
        if (shareDialog != null && activity != null && !activity.isFinishing() && !shareDialog.isShowing()) {

            shareDialog.show();
        }
    }

    private static void shareWeibo(Activity mContext, Bitmap bitmap) {
        // The event is reported before anything else, so it is sent even when nothing follows.
        ProtocolManager.sendShareEvent(shareParam, shareKey, "wb");
        String body = wbShareTitle;
        // The Weibo title goes in the "body" extra. A non-null bitmap is added as compressed bytes
        // in the "bitmap" extra.
        Intent intent = new Intent(mContext, SinaShareAct.class);
        intent.putExtra("body", body);
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG keeps a full-screen picture well under the binder's limit for an Intent's extras.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            byte[] bitmapByte = baos.toByteArray();
            intent.putExtra("bitmap", bitmapByte);
        }
        mContext.startActivity(intent);
    }

    /**
     * flag true shares the url as a webpage with title and description; false shares the bitmap
     * itself as an image, both to a chat session.
     */
    private static void shareWeChat(Activity mContext, Bitmap bitmap, boolean flag) {
        ProtocolManager.sendShareEvent(shareParam, shareKey, "wx-friend");
        if (flag) {
            WXWebpageObject video = new WXWebpageObject();
            video.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = wxShareTitle;
            msg.description = wxShareDesc;

            try {
                // The thumbnail is always the bundled icon scaled to 50x50, not the passed bitmap.
                // Any failure here leaves thumbData unset, but the request is still sent.
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wd_snail_icon);
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                // bmpToByteArray recycles thumb. compressImageDisplay returns the bytes unchanged
                // when they are 32K or less; above that it may return null.
                byte[] byteArray = ShareDialog.compressImageDisplay(ShareDialog.bmpToByteArray(thumb, true));
                msg.thumbData = byteArray;
            } catch (Exception e) {
                e.printStackTrace();
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("web");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } else {
            // With no bitmap nothing is sent, although the share event was already reported.
            if (bitmap != null) {
                WXImageObject imgObj = new WXImageObject(bitmap);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                // The full bitmap travels inside the image object. Only the 50x50 copy becomes
                // thumbData, and it skips compressImageDisplay.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = ShareDialog.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);

            }
        }
    }

    /**
     * Mirrors shareWeChat, but reports "wx-timeline" and posts to the Moments timeline scene
     * instead of a chat.
     */
    private static void shareMoment(Activity mContext, boolean flag, Bitmap bitmap) {
        ProtocolManager.sendShareEvent(shareParam, shareKey, "wx-timeline");
        if (flag) {
            WXWebpageObject video = new WXWebpageObject();
            video.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = wxShareTitle;
            msg.description = wxShareDesc;

            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wd_snail_icon);

            try {
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                byte[] byteArray = ShareDialog.compressImageDisplay(ShareDialog.bmpToByteArray(thumb, true));
                msg.thumbData = byteArray;
            } catch (Exception e) {
                e.printStackTrace();
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("web");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            if (bitmap != null) {
                WXImageObject imgObj = new WXImageObject(bitmap);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = ShareDialog.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        }
    }

    private static String buildTransaction(final String type) {
        // The result is the type followed by the current millisecond count, so "web" gives "web"
        // plus digits. A null type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 图片展示大图压缩
     */
    public static byte[] compressImageDisplay(byte[] bytes) {
        // Null input returns null. Arrays of 32K or less come back as the same array. Larger ones
        // are decoded at reduced size and re-encoded. Null is also returned when the bounds can't
        // be read or decoding runs out of memory.
        if (bytes == null) {
            return null;
        }
        byte[] rst = null;
        if (SIZE_32K >= bytes.length) {
            rst = bytes;
        } else {
            try {
                // PNG is lossless, so quality 0 has no effect and any size reduction comes only
                // from subsampling.
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                int quality = 0;
                int sizeRatio = SIZE_RATIO_DEFAULT;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                //只读取图片尺寸
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    options.inJustDecodeBounds = false;
                    int sizeOut = Math.max(options.outWidth, options.outHeight);
                    // For example, a 1500x900 image gives 1500 / 75 = 20. BitmapFactory rounds the
                    // sample size down to a power of two, 16, and decodes about 93x56. A long edge
                    // under 75 gives 0, which is clamped to 1 so the image decodes at full size.
                    int inSampleSize = (int) ((float) sizeOut / sizeRatio);
                    if (inSampleSize <= 0) {
                        inSampleSize = 1;
                    }
                    //计算缩放比例
                    options.inSampleSize = inSampleSize;
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    rst = bitmapToBytes(bmp, format, quality);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return rst;
    }

    /**
     * 资源图片转byte[]
     *
     * @param bmp          原始图片
     * @param needRecycled 图片压缩过程是否自动回收，如果false，bmp需要在gc中回收
     * @return byte 图片的二进制
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycled) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the 10 is ignored. With needRecycled true the bitmap is recycled
        // right after encoding, and the caller must not draw or reuse it afterwards.
        bmp.compress(Bitmap.CompressFormat.PNG, 10, output);
        if (needRecycled) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 图片转二进制
     */
    private static byte[] bitmapToBytes(final Bitmap bitmap, final Bitmap.CompressFormat format, final int quality) {
        // Returns null for a null bitmap or when compression throws. The stream is closed in
        // finally in every case.
        byte[] data = null;
        if (bitmap != null) {
            ByteArrayOutputStream outStream = null;
            try {
                outStream = new ByteArrayOutputStream();
                bitmap.compress(format, quality, outStream);
                outStream.flush();
                data = outStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return data;
    }

    public static void dismissDialog() {
        // With no sheet cached this only clears the reference. Clearing makes the next showDialog
        // build a new sheet whose listeners capture that call's arguments.
        if (shareDialog != null) {

            shareDialog.dismiss();
        }
        shareDialog = null;
    }

}
