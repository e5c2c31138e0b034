/*
 * Lists industry names as rows whose colors, blue by default or gray, are picked by bgFlag.
 * setData replaces the list and the flag together and then refreshes. getView reuses rows through
 * a holder and sets the text, background and text color on each call.
 */
package com.mitera.waterdrop.module.my.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.utilsBean.DataPosition;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

/**
 * 行业填写适配器
 * 
 */
public class IndustryAdapter extends BaseAdapter {

	private Activity activity;
	private List<DataPosition> industries;
	private ViewHolder holder = null;
	private boolean bgFlag = false; // 背景标记，false(默认蓝色)，true(灰色);

	public IndustryAdapter(Activity activity, List<DataPosition> industries) {
		this.activity = activity;
		this.industries = industries;
	}

	@Override
	public int getCount() {
		return industries.size();
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setData(List<DataPosition> list, boolean bgFlag) {
		// A null list is ignored entirely: the data and the flag stay as they were and no refresh
		// happens.
		if (list != null) {
			industries = list;
			this.bgFlag = bgFlag;
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {
		return industries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_industry, null);
			holder.tv_industry_name = (TextView) convertView
					.findViewById(R.id.tv_industry_name);
			holder.tv_industry_name.setTypeface(StringUtil.getCustomFont());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取数据
		DataPosition data = (DataPosition) getItem(position);
		if (data == null) {
			data = new DataPosition();
		} else {
			String industry_name = data.getName();
			// 赋值
			ViewUtils.textViewSetText(holder.tv_industry_name, industry_name,
					"", true);
		}

		// Background and text color are applied on every bind, not only at inflation. That way a
		// flag change made through setData reaches rows already on screen once they are rebound.
		if (bgFlag) { // 灰色
			holder.tv_industry_name
					.setBackgroundResource(R.drawable.selector_item_industry_gray);// 背景色
			holder.tv_industry_name.setTextColor(activity.getResources()
					.getColor(R.color.tv_industry_color_gray));// 字色
		} else { // 蓝色
			holder.tv_industry_name
					.setBackgroundResource(R.drawable.selector_item_industry_blue);// 背景色
			holder.tv_industry_name.setTextColor(activity.getResources()
					.getColor(R.color.tv_industry_color_blue));// 字色
		}

		return convertView;
	}

	final class ViewHolder {
		public TextView tv_industry_name;
	}

}
