/*
 * Binds a list of topics to rows that each show only the name of the first card attached to the
 * topic's affix, or blank text when there is none. ABaseAdapter inflates each row from
 * itemLayoutRes and hands getView a holder for view lookup. setData swaps in a whole new list and
 * redraws.
 */
package com.mitera.waterdrop.module;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.ABaseAdapter;
import com.mitera.waterdrop.module.topic.bean.CardBean;
import com.mitera.waterdrop.module.topic.bean.TopicAffixBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

public class BulletAdapter extends ABaseAdapter {

	private List<TopicBean> topicList;
	private Activity activity;

	public BulletAdapter(Activity activity, List<TopicBean> topicList) {
		super(activity);
		this.activity = activity;
		this.topicList = topicList;
	}

	/**
	 * A null list is ignored and the current rows stay; otherwise the given list is stored as is,
	 * not copied by this method.
	 */
	public void setData(List<TopicBean> data) {
		if (data != null) {
			this.topicList = data;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public TopicBean getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change when the list is replaced.
		return position;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.item_bullet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, com.mitera.waterdrop.base.ABaseAdapter.ViewHolder holder) {
		TextView tv_bullet_name = (TextView) holder.obtainView(R.id.tv_bullet_name);

		TopicBean topic = getItem(position);
		// Missing topic or affix objects are swapped for empty ones, so the card lookup below runs
		// without separate null branches.
		if (topic == null)
			topic = new TopicBean();

		TopicAffixBean affix = topic.getTopicAffix();
		if (affix == null) {
			affix = new TopicAffixBean();
		}
		List<CardBean> cardList = affix.getCardDetailList();
		// The text is cleared first because the row view may be reused from another position;
		// without this, a topic with no cards would keep the previous row's name.
		tv_bullet_name.setText("");
		if (cardList != null && cardList.size() > 0) {
			CardBean card = cardList.get(0);
			if (card != null) {
				// Only the first card counts; a topic with three cards shows just the name at
				// index 0.
				ViewUtils.textViewSetText(tv_bullet_name, card.getCardName(), "", true);
			}
		}
		return convertView;
	}
}
