/*
 * Shows either company names or topic titles in one row layout, chosen by the flag passed to the
 * constructor. Values 1 and 2 treat items as ComNameBean with a gray or a white background, and 3
 * treats them as TopicBean with a white background. For flags 1 to 3, every row but the last shows
 * the margin line and the last row shows the full line. Items must match the flag's type, since
 * getView casts them without a check.
 */
package com.mitera.waterdrop.module.my.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.my.bean.ComNameBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司名称适配器，用于各处调用
 * 
 */
public class ComNameAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Raw list whose element type follows flagBG: ComNameBean for 1 or 2, TopicBean for 3.
	 */
	private List list;
	private ViewHolder holder;
	// 背景标记0：未设定，1设定灰色
	private int flagBG = 0;

	public ComNameAdapter(Activity activity, List list, int flagBG) {
		this.activity = activity;
		this.list = list;
		this.flagBG = flagBG;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List getCompNameList() {
		return list;
	}

	/**
	 * A null list becomes an empty list so getCount returns 0, and then the view is told to
	 * refresh.
	 */
	public void setCompNameList(List list) {
		if (list == null) {
			list = new ArrayList<ComNameBean>();
		}
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The holder is built once per inflated row and kept in the tag, so recycled rows skip the
		// lookups and the font call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_comp_name, null);
			holder.tv_item_comp_name = (TextView) convertView
					.findViewById(R.id.tv_item_comp_name);
			holder.ll_item_margin_line = (LinearLayout) convertView
					.findViewById(R.id.ll_item_margin_line);
			holder.ll_item_line = (LinearLayout) convertView
					.findViewById(R.id.ll_item_line);
			holder.rl_item_bg = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_bg);
			holder.tv_item_comp_name.setTypeface(StringUtil.getCustomFont());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (flagBG == 1 || flagBG == 2) {
			// 设定背景
			if (flagBG == 1) {
				holder.rl_item_bg
						.setBackgroundResource(R.drawable.selector_item_comp_name_gray);
			} else if (flagBG == 2) {
				holder.rl_item_bg
						.setBackgroundResource(R.drawable.selector_item_comp_name_white);
			}
			// Worked example with 3 items: positions 0 and 1 show ll_item_margin_line and hide
			// ll_item_line, while position 2 (size - 1) does the reverse. Both visibilities are
			// set each time because a recycled row may still carry the other state.
			if (position >= 0 && position < list.size()) {
				ComNameBean compNameBean = (ComNameBean) getItem(position);
				if (compNameBean != null && position < list.size() - 1) {
					holder.ll_item_margin_line.setVisibility(android.view.View.VISIBLE);
					holder.ll_item_line.setVisibility(View.GONE);
				}
				if (compNameBean != null && position == list.size() - 1) {
					holder.ll_item_margin_line.setVisibility(android.view.View.GONE);
					holder.ll_item_line.setVisibility(View.VISIBLE);
				}
				if (compNameBean != null) {
					ViewUtils.textViewSetText(holder.tv_item_comp_name,compNameBean.getName(), "", true);
				}
			}
		} else if (flagBG == 3) { // 话题
			// 设定背景
			if (position >= 0 && position < list.size()) {
				// Cast to TopicBean; an item of another type throws ClassCastException here.
				TopicBean topicBean = (TopicBean) getItem(position);
				if (topicBean != null && position < list.size() - 1) {
					holder.ll_item_margin_line.setVisibility(android.view.View.VISIBLE);
					holder.ll_item_line.setVisibility(View.GONE);
				}
				holder.rl_item_bg
						.setBackgroundResource(R.drawable.selector_item_comp_name_white);
				if (topicBean != null && position == list.size() - 1) {
					holder.ll_item_margin_line.setVisibility(android.view.View.GONE);
					holder.ll_item_line.setVisibility(View.VISIBLE);
				}
				// 赋值
				if (topicBean != null) {
					ViewUtils.textViewSetText(holder.tv_item_comp_name,
							topicBean.getTitle(), "", true);
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_item_comp_name;// 公司名称，选择注册公司
		private LinearLayout ll_item_margin_line;// 分割线
		private LinearLayout ll_item_line;// 分割线
		private RelativeLayout rl_item_bg; // 背景
	}

}
