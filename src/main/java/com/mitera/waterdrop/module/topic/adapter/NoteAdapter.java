/*
 * Binds NoteBean items to note rows; NoteUtils creates the NoteViewHolder views and fills the
 * content sections. setValues fills the topic header, the post count, the author line and the
 * comment count. It then clears every content section and fills only those named by the note's
 * type bits. Each bind creates NoteListener objects for the item at that position, so clicks on a
 * recycled row go to its current note. setDisplayTop decides whether the topic header is shown and
 * clickable.
 */
package com.mitera.waterdrop.module.topic.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.lbase.LBaseAdapter;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.module.topic.holder.INoteListener;
import com.mitera.waterdrop.module.topic.holder.NoteListener;
import com.mitera.waterdrop.module.topic.holder.NoteUtils;
import com.mitera.waterdrop.module.topic.holder.NoteViewHolder;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

public class NoteAdapter extends LBaseAdapter<NoteBean> {

    public static final int NOTE_DETAIL = 0x01;
    public static final int NOTE_COM = 0x02;
    public static final int NOTE_MY = 0x03;


    private Activity activity;
    private INoteListener listener;
    private int umengPageLayout = 0;
    /**
     * True by default; when false the topic header is hidden and gets no click listener.
     */
    private boolean isDisplayTop = true;


    public NoteAdapter(Activity context, List<NoteBean> data, INoteListener listener) {
        super(context, data);
        this.activity = context;
        this.listener = listener;
    }

    public void setUmengPageLayout(int umengPageLayout) {
        this.umengPageLayout = umengPageLayout;
    }

    public void setDisplayTop(boolean displayTop) {
        isDisplayTop = displayTop;
    }

    @Override
    public View getView(int position, View convertView, NoteBean item, LayoutInflater inflater) {
        NoteViewHolder holder;

        if (convertView == null) {
            holder = new NoteViewHolder();
            convertView = inflater.inflate(R.layout.item_note, null);
            NoteUtils.initViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (NoteViewHolder) convertView.getTag();
        }

        // A null item becomes an empty NoteBean so binding can go on.
        if (item == null) {
            item = new NoteBean();
        }

        setValues(holder, item, position);

        // This listener, tied to the current item and position, serves the vote or favour count,
        // both tag labels and the switch icon.
        NoteListener noteListener = new NoteListener(activity, holder, item, null, position, listener);
        holder.tv_vote_or_favor_count.setOnClickListener(noteListener);
        holder.tv_at_industry.setOnClickListener(noteListener);
        holder.tv_at_com.setOnClickListener(noteListener);
        holder.iv_switch.setOnClickListener(noteListener);

        return convertView;
    }

    private void setValues(NoteViewHolder holder, NoteBean note, int position) {
        ViewUtils.textViewSetText(holder.tv_note_title, note.getTopicName(), "", false);

        // Counts above 9999 are capped in the label; 12000 shows as "共 9999+ 条贴子".
        if (note.getPostCountInTopic() <= 9999) {
            holder.tv_note_count.setText("共 " + note.getPostCountInTopic() + " 条贴子");
        } else {
            holder.tv_note_count.setText("共 9999+ 条贴子");
        }

        StringBuffer sbUserInfo = new StringBuffer();

        UserBean user = note.getUser();

        if (user == null) {
            user = new UserBean();
        }

        // The current user's own notes show "自己" in place of industry and company, and the label
        // is made visible again in case a recycled row had hidden it.
        if (App.getSharePref().getLong("userId", 0L) == user.getUserId()) {
            holder.tv_user_info.setVisibility(View.VISIBLE);
            holder.tv_user_info.setText("自己");
        } else if (TextUtils.isEmpty(user.getIndustryName())) {
            sbUserInfo.append("");
            if (TextUtils.isEmpty(user.getCompanyName())) {
                sbUserInfo.append("");
                holder.tv_user_info.setVisibility(View.GONE);
            } else {
                sbUserInfo.append(user.getCompanyName());
                holder.tv_user_info.setVisibility(View.VISIBLE);
                holder.tv_user_info.setText(sbUserInfo);
            }
        } else {
            holder.tv_user_info.setVisibility(View.VISIBLE);
            sbUserInfo.append(user.getIndustryName());
            if (TextUtils.isEmpty(user.getCompanyName())) {
                sbUserInfo.append("");
            } else {
                sbUserInfo.append(" • " + user.getCompanyName());
            }
            holder.tv_user_info.setText(sbUserInfo);
        }

        // Every section is reset before the type setters run, so a recycled row does not keep
        // sections from its previous note.
        NoteUtils.resetAllViews(holder);

        NoteUtils.setAt(activity, holder, note);

        // type 是位标志：1 文字，2 图片，4 投票，8 签到
        int type = note.getType();
        // Several bits can be set together: type 3 shows text and image, and type 10 shows image
        // and check-in.
        if ((type & 1) == 1) {
            NoteUtils.setText(holder, note);
        }
        if ((type & 2) == 2) {
            NoteUtils.setImage(activity, holder, note, position, listener);
        }
        if ((type & 4) == 4) {
            NoteUtils.setVote(activity, holder, note, position, listener);
        }
        if ((type & 8) == 8) {
            NoteUtils.setCheckIn(activity, holder, note);
        }
        // Any type of 16 or more also gets the default section, on top of whatever low bits it
        // has.
        if (type >= 16) {
            NoteUtils.setDefault(holder, note);
        }

        ViewUtils.textViewSetText(holder.tv_comment_count, String.valueOf(note.getCommentCount()), "", true);

        if (isDisplayTop) {
            holder.rl_topic_top.setVisibility(View.VISIBLE);

            // Any type of 8 or more gets the check-in icon, so 16 gets it as well.
            if (type >= 8) {
                holder.tv_note_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_type_checkin, 0, 0, 0);
            } else {
                holder.tv_note_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_type_common, 0, 0, 0);
            }

            // The title colour is set again on every bind.
            holder.tv_note_title.setTextColor(activity.getResources().getColor(R.color.tv_title_color));

            // A separate listener handles clicks on the topic header for this note and position.
            NoteListener noteListener = new NoteListener(activity, holder, note, null, position, listener);
            holder.rl_topic_top.setOnClickListener(noteListener);
        } else {
            holder.rl_topic_top.setVisibility(View.GONE);
        }
    }

}
