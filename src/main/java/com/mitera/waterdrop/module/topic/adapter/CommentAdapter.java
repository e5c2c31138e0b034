/*
 * Builds the rows of a comment list with a tag-stored ViewHolder. setValues fills the comment
 * text, an industry and company line, a floor and time line and the avatar. getView then chooses
 * the title and dividers from the row's position and wires a long press that passes the comment to
 * ICommentAction. The user id given through setUserId marks comments written by that user with a
 * host label and icon.
 */
package com.mitera.waterdrop.module.topic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.lbase.LBaseAdapter;
import com.mitera.waterdrop.config.Avatars;
import com.mitera.waterdrop.module.topic.bean.CommentDetailBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

/**
 * 功能：评论
 */
public class CommentAdapter extends LBaseAdapter<CommentDetailBean> {

    private ICommentAction listener;
    /**
     * Stays 0 until setUserId is called; comments whose user id matches it get the host label and
     * icon.
     */
    private long userId;

    /**
     * The context goes only to the base adapter and is not kept here.
     */
    public CommentAdapter(Context context, List<CommentDetailBean> data, ICommentAction commentAction) {
        super(context, data);
        this.listener = commentAction;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public View getView(int position, View convertView, final CommentDetailBean item, LayoutInflater inflater) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder.rl_main_title = (RelativeLayout) convertView.findViewById(R.id.rl_main_title);
            holder.fl_comment = (FrameLayout) convertView.findViewById(R.id.fl_comment);
            holder.iv_comment_head = (ImageView) convertView.findViewById(R.id.iv_comment_head);
            holder.tv_com_and_industry = (TextView) convertView.findViewById(R.id.tv_com_and_industry);
            holder.tv_publish_time_and_floor = (TextView) convertView.findViewById(R.id.tv_publish_time_and_floor);
            holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.divider_top =  convertView.findViewById(R.id.divider_top);
            holder.divider_center =  convertView.findViewById(R.id.divider_center);
            holder.divider_bottom =  convertView.findViewById(R.id.divider_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setValues(holder, item);

        // A single row gets the title and both outer dividers. With several rows, only the first
        // shows the title and the top divider, the last gets the bottom divider, and each other
        // row gets the centre divider. For example, with 3 rows: row 0 has title, top and centre;
        // row 1 has centre; row 2 has bottom.
        if (getCount() == 1) {
            holder.rl_main_title.setVisibility(View.VISIBLE);
            holder.divider_top.setVisibility(View.VISIBLE);
            holder.divider_bottom.setVisibility(View.VISIBLE);
            holder.divider_center.setVisibility(View.GONE);
        } else {
            holder.rl_main_title.setVisibility(View.GONE);
            if (position == 0) {
                holder.rl_main_title.setVisibility(View.VISIBLE);
                holder.divider_top.setVisibility(View.VISIBLE);
            } else {
                holder.divider_top.setVisibility(View.GONE);
            }
            if (position == getCount() - 1) {
                holder.divider_bottom.setVisibility(View.VISIBLE);
                holder.divider_center.setVisibility(View.GONE);
            } else {
                holder.divider_bottom.setVisibility(View.GONE);
                holder.divider_center.setVisibility(View.VISIBLE);
            }
        }

        // The listener is set again on every bind, so a recycled row reports its current item.
        holder.fl_comment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Comments without a user are not passed to the action.
                if (listener != null && item != null && item.getUser() != null) {
                    listener.doCommentAction(item);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        return convertView;
    }

    private void setValues(ViewHolder holder, CommentDetailBean comment) {
        ViewUtils.textViewSetText(holder.tv_comment_content, comment.getComment(), "", true);

        StringBuffer sbUserInfo = new StringBuffer();

        // A missing user is replaced by an empty one so the checks below can run.
        UserBean user = comment.getUser();
        if (user == null) {
            user = new UserBean();
        }

        // The info line is "industry • company", or whichever one is present, and it is hidden
        // when both are empty. For example, industry "IT" and company "Acme" give "IT • Acme".
        if (TextUtils.isEmpty(user.getIndustryName())) {
            sbUserInfo.append("");
            if (TextUtils.isEmpty(user.getCompanyName())) {
                sbUserInfo.append("");
                holder.tv_com_and_industry.setVisibility(View.GONE);
            } else {
                sbUserInfo.append(user.getCompanyName());
                holder.tv_com_and_industry.setVisibility(View.VISIBLE);
                holder.tv_com_and_industry.setText(sbUserInfo);
            }
        } else {
            holder.tv_com_and_industry.setVisibility(View.VISIBLE);
            sbUserInfo.append(user.getIndustryName());
            if (TextUtils.isEmpty(user.getCompanyName())) {
                sbUserInfo.append("");
            } else {
                sbUserInfo.append(" • " + user.getCompanyName());
            }
            holder.tv_com_and_industry.setText(sbUserInfo);
        }

        StringBuffer pubInfo = new StringBuffer();

        // A floor of 0 or less shows only the time, and the view is made INVISIBLE, so it keeps
        // its space when there is no time. A floor of 3 with a time gives "3楼 • time".
        if (comment.getFloor() <= 0) {
            pubInfo.append("");
            if (TextUtils.isEmpty(comment.getTimeStr())) {
                pubInfo.append("");
                holder.tv_publish_time_and_floor.setVisibility(View.INVISIBLE);
            } else {
                pubInfo.append(comment.getTimeStr());
                holder.tv_publish_time_and_floor.setVisibility(View.VISIBLE);
                holder.tv_publish_time_and_floor.setText(pubInfo);
            }
        } else {
            // In this branch visibility is reset, so a row recycled from an invisible state
            // shows again.
            holder.tv_publish_time_and_floor.setVisibility(View.VISIBLE);
            pubInfo.append(comment.getFloor() + "楼");
            if (TextUtils.isEmpty(comment.getTimeStr())) {
                pubInfo.append("");
            } else {
                pubInfo.append(" • " + comment.getTimeStr());
            }
            holder.tv_publish_time_and_floor.setText(pubInfo);
        }

        // The author's comments replace the info text set above and use the fixed host avatar.
        if (userId == user.getUserId()) {
            holder.tv_com_and_industry.setText("贴主");
            holder.iv_comment_head.setImageResource(R.drawable.iv_host);
        } else {
            // Other avatars are chosen by head modulo the avatar count; head 13 with 10 avatars
            // picks index 3.
            int drawable = comment.getHead() % Avatars.AVATARS.length;
            holder.iv_comment_head.setImageResource(Avatars.AVATARS[drawable]);
        }
    }

    /**
     * Implemented by the screen that hosts the list, to act on a long-pressed comment.
     */
    public interface ICommentAction {
        void doCommentAction(CommentDetailBean comment);
    }

    static class ViewHolder {
        private RelativeLayout rl_main_title;
        private FrameLayout fl_comment;
        private ImageView iv_comment_head;
        private TextView tv_com_and_industry;
        private TextView tv_publish_time_and_floor;
        private TextView tv_comment_content;
        private View divider_top;
        private View divider_center;
        private View divider_bottom;
    }
}
