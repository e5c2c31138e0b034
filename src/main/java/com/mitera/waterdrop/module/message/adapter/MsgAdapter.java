/*
 * Binds notification rows into item_message_remind through the ViewHolder from ABaseAdapter. Each
 * getView call looks the row's child views up into shared fields and makes the thumbnail
 * background partly transparent. setText then reads the NotifyBean at that position and sets the
 * icon, colors, thumbnail and texts from its status and notifyType. Finally it picks the separator
 * lines by whether the row is first, last, both or neither. Since the views live in fields,
 * binding a row overwrites whatever the previous call left there.
 */
package com.mitera.waterdrop.module.message.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.ABaseAdapter;
import com.mitera.waterdrop.module.message.bean.NotifyBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

/**
 * List adapter for notification rows; unread rows (status 0) get blue styling, every other status
 * gets gray.
 */
public class MsgAdapter extends ABaseAdapter {

    /**
     * Used for resources only; colors are read through it on every bind.
     */
    private Activity activity;
    /**
     * Held by reference; getCount calls size on it, so it must be non-null before the list asks
     * for rows.
     */
    private List<NotifyBean> mThemes;
    /**
     * These view fields always hold the row bound most recently and are rewritten at the start of
     * every getView.
     */
    private ImageView iv_item_mess_image;
    private ImageView iv_item_mess_image_right;
    private ImageView iv_item_mess_image_right_bg;

    private TextView tv_item_mess_remind_content;
    private TextView tv_item_mess_time;
    private RelativeLayout rl_item_mess_top_line;
    private RelativeLayout rl_item_mess_bottom_margin_line;
    private RelativeLayout rl_item_mess_bottom_line;
    private TextView tv_item_mess_content;



    public MsgAdapter(Activity activity,List<NotifyBean> notifys) {
        super(activity);
        this.activity = activity;
        this.mThemes = notifys;
    }

    @Override
    public int getCount() {
        return mThemes.size();
    }

    @Override
    public NotifyBean getItem(int position) {
        return mThemes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_message_remind;
    }

    /**
     * Replaces the list and asks the list view to rebind every visible row; a null list makes the
     * next getCount throw.
     */
    public void setData(List<NotifyBean> notifys) {
        this.mThemes = notifys;
        notifyDataSetChanged();
    }

    /**
     * The row views are stored in fields rather than locals, so setText must run right after they
     * are looked up for the same position.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup, ViewHolder holder) {

        // obtainView caches each child it finds in the holder, so later binds of the same row skip
        // the search.
        iv_item_mess_image = holder.obtainView(R.id.iv_item_mess_image);
        tv_item_mess_remind_content = holder.obtainView(R.id.tv_item_mess_remind_content);
        tv_item_mess_time = holder.obtainView(R.id.tv_item_mess_time);
        rl_item_mess_top_line = holder.obtainView(R.id.rl_item_mess_top_line);
        rl_item_mess_bottom_margin_line = holder.obtainView(R.id.rl_item_mess_bottom_margin_line);
        rl_item_mess_bottom_line = holder.obtainView(R.id.rl_item_mess_bottom_line);
        tv_item_mess_content = holder.obtainView(R.id.tv_item_mess_content);
        iv_item_mess_image_right = (ImageView) holder.obtainView(R.id.iv_item_mess_image_right);
        iv_item_mess_image_right_bg = (ImageView) holder.obtainView(R.id.iv_item_mess_image_right_bg);
        // The alpha is set on the background drawable, so every view sharing that drawable may
        // show the change; 204 of 255 is about 80% opaque.
        iv_item_mess_image_right_bg.getBackground().setAlpha(204);// 0~255透明度值 ,0为完全透明，255为完全不透明
        setText(i);


        // view is the row that ABaseAdapter inflated or recycled, and that method creates it
        // before calling here, so it is never null.
        return view;

    }

    /**
     * Positions outside the list fall back to an empty NotifyBean rather than throwing, so such a
     * row renders with default values.
     */
    private void setText(int i) {
        NotifyBean data;
        if (i >= 0 && i < mThemes.size()) {
            data = mThemes.get(i);
        } else {
            // A new NotifyBean has status 0 and notifyType 0, so this fallback takes the unread
            // branch, keeps the endorse icon and gets null texts.
            data = new NotifyBean();
        }


        // Every branch sets each view's color, icon and visibility, because recycled rows keep
        // whatever a previous item left on them.
        if (data.getStatus() == 0) {
            iv_item_mess_image.setImageResource(R.drawable.iv_endorse_blue);//对应notifyType 1,2,3
            tv_item_mess_remind_content.setTextColor(activity.getResources().getColor(R.color.tv_remind_content_no_read));
            tv_item_mess_time.setTextColor(activity.getResources().getColor(R.color.tv_pwd_ok_remind_gray));
            // The drawable sits to the left of the time text; the three zeros leave the other
            // sides empty.
            tv_item_mess_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_publish_time, 0, 0, 0);
            tv_item_mess_content.setTextColor(activity.getResources().getColor(R.color.tv_item_mess_content));
            tv_item_mess_content.setBackgroundColor(activity.getResources().getColor(R.color.tv_item_mess_content_bg_blue));
            // The margin line's color is set in both branches, while its visibility is decided
            // later by the row's position.
            rl_item_mess_bottom_margin_line.setBackgroundColor(Color.parseColor("#dfe3e6"));

            // An empty or null file URL hides both right-side images, so a recycled row never
            // keeps an old thumbnail.
            if(!TextUtils.isEmpty(data.getFileUrl())){
                iv_item_mess_image_right.setVisibility(View.VISIBLE);
                // Cancelling the pending load keeps an earlier load for this recycled view from
                // finishing over the new image.
                App.IMAGELOADER.cancelDisplayTask(iv_item_mess_image_right);
                App.IMAGELOADER.displayImage(data.getFileUrl(),iv_item_mess_image_right, ViewUtils.setThumbnailOptions());
                // In unread rows the background image stays hidden even when a thumbnail is shown;
                // only read rows with a file show it.
                iv_item_mess_image_right_bg.setVisibility(View.GONE);//右下角是否显示图片
            }else{
                iv_item_mess_image_right.setVisibility(View.GONE);//右下角是否显示图片
                iv_item_mess_image_right_bg.setVisibility(View.GONE);
            }

            // A notifyType other than 1, 2 or 3 keeps the default endorse icon set above.
            switch (data.getNotifyType()) {
                case 1:
                    iv_item_mess_image.setImageResource(R.drawable.iv_comment_blue);
                    break;
                case 2:
                    iv_item_mess_image.setImageResource(R.drawable.iv_endorse_blue);
                    break;
                case 3:
                    iv_item_mess_image.setImageResource(R.drawable.iv_vote_blue);
                    break;
            }
        }else{
            // Read branch: any status other than 0, for example 1 or -1, lands here.
            iv_item_mess_image.setImageResource(R.drawable.iv_endorse_gray);
            tv_item_mess_remind_content.setTextColor(activity.getResources().getColor(R.color.tv_read));
            tv_item_mess_time.setTextColor(activity.getResources().getColor(R.color.tv_read));
            tv_item_mess_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_time, 0, 0, 0);//已读
            tv_item_mess_content.setTextColor(activity.getResources().getColor(R.color.tv_read));
            tv_item_mess_content.setBackgroundColor(activity.getResources().getColor(R.color.tv_item_mess_content_bg_gray));
            rl_item_mess_bottom_margin_line.setBackgroundColor(Color.parseColor("#eef3f7"));

            if(!TextUtils.isEmpty(data.getFileUrl())){
                iv_item_mess_image_right.setVisibility(View.VISIBLE);
                // Unlike the unread branch, no pending load is cancelled here first.
                App.IMAGELOADER.displayImage(data.getFileUrl(),iv_item_mess_image_right, ViewUtils.setThumbnailOptions());
                // Read rows with a file show the background image that getView made partly
                // transparent.
                iv_item_mess_image_right_bg.setVisibility(View.VISIBLE);
            }else{
                iv_item_mess_image_right.setVisibility(View.GONE);//右下角是否显示图片
                iv_item_mess_image_right_bg.setVisibility(View.GONE);
            }
            //对应notifyType 1,2,3...
            switch (data.getNotifyType()) {
                case 1:
                    iv_item_mess_image.setImageResource(R.drawable.iv_comment_gray);
                    break;
                case 2:
                    iv_item_mess_image.setImageResource(R.drawable.iv_endorse_gray);
                    break;
                case 3:
                    iv_item_mess_image.setImageResource(R.drawable.iv_vote_gray);
                    break;
            }
        }


        // These run for read and unread rows alike, so a recycled row's texts are always
        // rewritten.
        ViewUtils.textViewSetText(tv_item_mess_remind_content, data.getNotifyBody(),"",true);
        ViewUtils.textViewSetText(tv_item_mess_time, data.getTimeStr(),"",true);
        ViewUtils.textViewSetText(tv_item_mess_content, data.getSourceBody(),"",true);

        //topic_item_line样式的显示
        if (i == 0) {//第一个item
            // With one item, row 0 is both first and last, so the top and bottom lines show and
            // the margin line is hidden.
            if (i == getCount() - 1) {//并且是最后一个,两种样式
                rl_item_mess_top_line.setVisibility(View.VISIBLE);
                rl_item_mess_bottom_margin_line.setVisibility(View.GONE);
                rl_item_mess_bottom_line.setVisibility(View.VISIBLE);
            } else {//一种样式
                rl_item_mess_top_line.setVisibility(View.VISIBLE);
                rl_item_mess_bottom_margin_line.setVisibility(View.VISIBLE);
                rl_item_mess_bottom_line.setVisibility(View.GONE);
            }

        } else {
            // With 3 items, row 2 takes this case and row 1 takes the middle case, which shows
            // only the margin line.
            if (i == getCount() - 1) {//最后一个,一种样式
                rl_item_mess_top_line.setVisibility(View.GONE);
                rl_item_mess_bottom_margin_line.setVisibility(View.GONE);
                rl_item_mess_bottom_line.setVisibility(View.VISIBLE);

            } else {//中间的,两种样式
                rl_item_mess_top_line.setVisibility(View.GONE);
                rl_item_mess_bottom_margin_line.setVisibility(View.VISIBLE);
                rl_item_mess_bottom_line.setVisibility(View.GONE);
            }

        }

    }

}
