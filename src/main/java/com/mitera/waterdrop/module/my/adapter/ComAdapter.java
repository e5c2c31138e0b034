/*
 * Backs a list view of company names: the activity inflates each row, the list supplies the items,
 * and setData swaps the list and asks the view to redraw. getView reuses rows through a holder
 * stored in the row's tag. Because of that, findViewById and the custom font are applied only when
 * a row is first inflated, not on every scroll.
 */
package com.mitera.waterdrop.module.my.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.my.bean.ComNameBean;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ComAdapter extends BaseAdapter {

	private Activity activity;
	private List<ComNameBean> companies;
	private ViewHolder holder = null ;
	
	public ComAdapter(Activity activity,List<ComNameBean> companies){
		this.activity = activity;
		this.companies = companies;
	}
	/**
	 * 设置数据
	 * @param list 
	 */
	public void setData(List<ComNameBean> list){
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing on the
		// next layout pass.
		if(list != null){
			companies = list;
		}else {
			companies = new ArrayList<ComNameBean>();
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return companies.size();
	}

	@Override
	public ComNameBean getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity)
					.inflate(R.layout.item_company, null);
			holder.tv_com_name = (TextView) convertView.findViewById(R.id.tv_com_name);
			holder.tv_com_name.setTypeface(StringUtil.getCustomFont());
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		ComNameBean company = getItem(position);
		// A null entry is swapped for an empty bean so that getName can still be called on it.
		if(company == null){
			company = new ComNameBean();
		}
		ViewUtils.textViewSetText(holder.tv_com_name, company.getName(), "", true);
		return convertView;
	}
	
	static class ViewHolder{
		public TextView tv_com_name;
	}
	

}
