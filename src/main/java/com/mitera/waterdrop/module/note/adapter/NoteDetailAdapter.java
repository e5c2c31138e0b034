/*
 * Binds comment rows for a post's detail list. getView looks up the row's views, stores them in
 * fields and sets the divider lines from the row's position, and setValues then fills those same
 * fields from one comment. Because the view fields are shared, setValues depends on getView having
 * just filled them for the same row. setUserId marks the post owner, whose comments show a fixed
 * label and icon instead of industry/company text and a generated avatar.
 */
package com.mitera.waterdrop.module.note.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.ABaseAdapter;
import com.mitera.waterdrop.config.Avatars;
import com.mitera.waterdrop.module.topic.bean.CommentDetailBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

/**
 * 类说明：贴子详情的Adapter
 */
public class NoteDetailAdapter extends ABaseAdapter {

	private Activity activity;
	/** 评论集合 */
	private List<CommentDetailBean> comments;

	/** 评论头像 */
	private ImageView iv_comment_head;
	/** 评论中的所在产业和公司 */
	private TextView tv_com_and_industry;
	/** 评论中的发表时间和楼层 */
	private TextView tv_publish_time_and_floor;
	/** 评论中的评论内容 */
	private TextView tv_comment_content;
	// 分割线
	private View divider_center;
	private View divider_top;
	private View divider_bottom;

	/**
	 * The list is held rather than copied; setData replaces it and refreshes the view.
	 */
	public NoteDetailAdapter(Activity activity,
			List<CommentDetailBean> comments) {
		super(activity);
		this.activity = activity;
		this.comments = comments;
	}

	/** 帖子主人Id */
	private long userId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setData(List<CommentDetailBean> list) {
		// A null list is ignored, and the previous comments stay on screen.
		if (list != null) {
			this.comments = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public CommentDetailBean getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.item_comment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			ViewHolder holder) {
		/** 初始化控件 */
		iv_comment_head = (ImageView) holder.obtainView(R.id.iv_comment_head);
		tv_com_and_industry = (TextView) holder
				.obtainView(R.id.tv_com_and_industry);
		tv_publish_time_and_floor = (TextView) holder
				.obtainView(R.id.tv_publish_time_and_floor);
		tv_comment_content = (TextView) holder
				.obtainView(R.id.tv_comment_content);
		divider_center = (View) holder.obtainView(R.id.divider_center);
		divider_top = (View) holder.obtainView(R.id.divider_top);
		divider_bottom = (View) holder.obtainView(R.id.divider_bottom);
		/** 根据位置设置分割线的显示 */
		if (comments.size() == 1) {
			divider_top.setVisibility(View.VISIBLE);
			divider_bottom.setVisibility(View.VISIBLE);
			divider_center.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				divider_top.setVisibility(View.VISIBLE);
			} else {
				divider_top.setVisibility(View.GONE);
			}

			if (position == getCount() - 1) {
				divider_bottom.setVisibility(View.VISIBLE);
				divider_center.setVisibility(View.GONE);
			} else {
				divider_bottom.setVisibility(View.GONE);
				divider_center.setVisibility(View.VISIBLE);
			}
		}
		CommentDetailBean comment = getItem(position);
		// A null comment is bound as an empty bean, so setValues still runs.
		if (comment == null) {
			comment = new CommentDetailBean();
		}
		setValues(comment);
		return convertView;
	}

	private void setValues(CommentDetailBean comment) {
		ViewUtils.textViewSetText(tv_comment_content, comment.getComment(),
				"", true);
		StringBuffer sbUserInfo = new StringBuffer();
		UserBean user = comment.getUser();
		if (user == null) {
			user = new UserBean();
		}
		// Builds "industry • company". If one part is empty only the other is shown, and if both
		// are empty the line is hidden with GONE.
		if (TextUtils.isEmpty(user.getIndustryName())) {
			sbUserInfo.append("");
			if (TextUtils.isEmpty(user.getCompanyName())) {
				sbUserInfo.append("");
				tv_com_and_industry.setVisibility(View.GONE);
			} else {
				sbUserInfo.append(user.getCompanyName());
				tv_com_and_industry.setVisibility(View.VISIBLE);
				tv_com_and_industry.setText(sbUserInfo);
			}
		} else {
			tv_com_and_industry.setVisibility(View.VISIBLE);
			sbUserInfo.append(user.getIndustryName());
			if (TextUtils.isEmpty(user.getCompanyName())) {
				sbUserInfo.append("");
			} else {
				sbUserInfo.append(" • " + user.getCompanyName());
			}
			tv_com_and_industry.setText(sbUserInfo);
		}
		StringBuffer pubInfo = new StringBuffer();
		// Floor 3 with a time gives "3楼 • time". Floor 0 or less shows only the time, and with no
		// time either the view becomes INVISIBLE, which keeps its space in the row.
		if (comment.getFloor() <= 0) {
			pubInfo.append("");
			if (TextUtils.isEmpty(comment.getTimeStr())) {
				pubInfo.append("");
				tv_publish_time_and_floor.setVisibility(View.INVISIBLE);
			} else {
				pubInfo.append(comment.getTimeStr());
				tv_publish_time_and_floor.setVisibility(View.VISIBLE);
				tv_publish_time_and_floor.setText(pubInfo);
			}
		} else {
			pubInfo.append(comment.getFloor() + "楼");
			if (TextUtils.isEmpty(comment.getTimeStr())) {
				pubInfo.append("");
			} else {
				pubInfo.append(" • " + comment.getTimeStr());
			}
			tv_publish_time_and_floor.setText(pubInfo);
		}

		// A comment by the post owner has its industry/company text replaced with the owner label
		// and the host icon.
		if (userId == user.getUserId()) {
			tv_com_and_industry.setText("贴主");
			iv_comment_head.setImageResource(R.drawable.iv_host);
		} else {
			// The avatar index wraps by the table length: with 10 avatars, head 13 picks index 3.
			int drawable = comment.getHead() % Avatars.AVATARS.length;
			iv_comment_head.setImageResource(Avatars.AVATARS[drawable]);
		}
	}

}
