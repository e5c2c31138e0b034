/*
 * Feeds a list with four fixed text labels, one row each, using the item_topic row layout and the
 * base adapter's view holder. Each row puts its label in the first left text view, shows a top
 * divider only on the first row, and on the last row swaps the text divider for a plain one.
 */
package com.mitera.waterdrop.module.my.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.ABaseAdapter;

/**
 * 分主题
 *
 */
public class MyAdapter extends ABaseAdapter
{

	/**
	 * The row labels; getCount and getItem read straight from this array, so its length sets the
	 * row count.
	 */
	private static final String[] txts = new String[]
	{"百度", "谷歌", "360", "搜狐"};

	private Activity activity;

	public MyAdapter(Activity activity)
	{
		super(activity);
		this.activity = activity;
	}

	@Override
	public Object getItem(int position)
	{
		return txts[position];
	}

	@Override
	public int getCount()
	{
		return txts.length;
	}

	@Override
	public int itemLayoutRes()
	{
		return R.layout.item_topic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder)
	{

		View ll_divider_top = holder.obtainView(R.id.ll_divider_top);
		TextView tv_item_left_1 = (TextView) holder.obtainView(R.id.tv_item_left_1);
		TextView tv_item_left_2 = (TextView) holder.obtainView(R.id.tv_item_left_2);
		TextView tv_item_topic_right = (TextView) holder.obtainView(R.id.tv_item_topic_right);
		View ll_divider_with_text = holder.obtainView(R.id.ll_divider_with_text);
		View ll_divider_with_icon = holder.obtainView(R.id.ll_divider_with_icon);
		View ll_divider = holder.obtainView(R.id.ll_divider);

		// Only the first row shows the top divider; every other row hides it.
		if (position == 0)
		{
			ll_divider_top.setVisibility(View.VISIBLE);
		} else
		{
			ll_divider_top.setVisibility(View.GONE);
		}
		// With four labels the last row is position 3: it hides both divider variants and shows
		// the plain one. Other rows show the text divider, and the icon divider keeps whatever
		// visibility it already had, since only the last-row branch sets it.
		if (position == getCount() - 1)
		{
			ll_divider_with_icon.setVisibility(View.GONE);
			ll_divider_with_text.setVisibility(View.GONE);
			ll_divider.setVisibility(View.VISIBLE);
		} else
		{
			ll_divider_with_text.setVisibility(View.VISIBLE);
			ll_divider.setVisibility(View.GONE);
		}

		tv_item_left_1.setText((String) getItem(position));

		return convertView;
	}
}
