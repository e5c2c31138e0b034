/*
 * Binds the rows of the followed-company list: LBaseAdapter supplies the item and the inflater,
 * getView reuses rows through a holder, and setValue fills in the name, the new-content dot and
 * the dividers. Which dividers and whether the top section show depends on the position and on
 * getCount. This lets the rows read as one grouped block.
 */
package com.mitera.waterdrop.module.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.lbase.LBaseAdapter;
import com.mitera.waterdrop.module.my.bean.FocusComBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

/**
 * 我关注列表
 *
 */
public class FocusComAdapter extends LBaseAdapter<FocusComBean> {

	public FocusComAdapter(Context context, List<FocusComBean> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, FocusComBean item, LayoutInflater inflater) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_focus_com, null);
			holder.tv_com_name = (TextView) convertView.findViewById(R.id.tv_com_name);
			holder.divider_top = convertView.findViewById(R.id.divider_top);
			holder.divider_bottom = convertView.findViewById(R.id.divider_bottom);
			holder.divider_center = convertView.findViewById(R.id.divider_center);
			holder.top = (RelativeLayout) convertView.findViewById(R.id.top);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null item becomes an empty bean so setValue can read it safely.
		if(item == null){
			item = new FocusComBean();
		}
		setValue(holder,item,position);
		return convertView;
	}
	
	/**
	 * 数据赋值并做格式化处理
	 * @param holder
	 * @param com
	 */
	private void setValue(ViewHolder holder,FocusComBean com,int position){
		ViewUtils.textViewSetText(holder.tv_com_name, com.getName(), "", true);
        // The red dot is set or cleared on every bind, because a recycled row may still show the
        // dot from an earlier item.
        if (com.isHasNew()){
            holder.tv_com_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.red_tip_dot, 0);
        } else {
            holder.tv_com_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
		// Example with three items: position 0 shows the top section, the top divider and the
		// center divider; position 1 shows only the center divider; position 2 shows only the
		// bottom divider. A single item gets the top section and the top and bottom dividers, with
		// no center divider.
		if (getCount() == 1) {
			holder.top.setVisibility(View.VISIBLE);
			holder.divider_top.setVisibility(View.VISIBLE);
			holder.divider_center.setVisibility(View.GONE);
			holder.divider_bottom.setVisibility(View.VISIBLE);
		} else if (position == 0) {
			holder.top.setVisibility(View.VISIBLE);
			holder.divider_top.setVisibility(View.VISIBLE);
			holder.divider_center.setVisibility(View.VISIBLE);
			holder.divider_bottom.setVisibility(View.GONE);
		} else {
			holder.top.setVisibility(View.GONE);
			holder.divider_top.setVisibility(View.GONE);

			if(position == getCount() - 1){
				holder.divider_center.setVisibility(View.GONE);
				holder.divider_bottom.setVisibility(View.VISIBLE);
			} else {
				holder.divider_center.setVisibility(View.VISIBLE);
				holder.divider_bottom.setVisibility(View.GONE);
			}
		}
	}
	
	static class ViewHolder{
		public TextView tv_com_name;
		public View divider_top;
		public View divider_bottom;
		public View divider_center;
		public RelativeLayout top;
	}
}
