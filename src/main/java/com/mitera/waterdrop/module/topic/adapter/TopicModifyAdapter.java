/*
 * Binds topic rows in a plain BaseAdapter that reports clicks and long clicks. Each getView call
 * reuses the row's ViewHolder, then fills the optional section title, the topic title and its type
 * icon. It picks what the count line shows from listType and sets the dividers from the item's own
 * top, center and bottom flags rather than from its position. Tapping or long-pressing the row's
 * frame reports the topic and its position to the TopicItemClickListener given at construction.
 * setData swaps the list and redraws; setListType does not notify, so a new type shows from the
 * next bind.
 */
package com.mitera.waterdrop.module.topic.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

public class TopicModifyAdapter extends BaseAdapter {

    public static final int TAB_TOPIC = 0;
    public static final int TAB_HOT = 1;
    public static final int TAB_RECOMMEND = 2;
    /**
     * Chooses which count getView shows; any value other than the three tab codes leaves the count
     * as set from fresh.
     */
    private int listType = TAB_TOPIC;
	private List<TopicBean> topics;
	private Activity activity;
	private TopicItemClickListener listener;

	public TopicModifyAdapter(Activity activity, List<TopicBean> topics, TopicItemClickListener listener) {
		this.activity = activity;
		this.topics = topics;
		this.listener = listener;
	}

    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the list reference is replaced
     * and the list redraws.
     */
    public void setData(List<TopicBean> list) {
        if (list != null) {
            topics = list;
            notifyDataSetChanged();
        }
    }

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public TopicBean getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_topic_modify, null);
			holder.fl_topic = (FrameLayout) convertView.findViewById(R.id.fl_topic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_topic_title = (TextView) convertView.findViewById(R.id.tv_topic_title);
			holder.tv_topic_count = (TextView) convertView.findViewById(R.id.tv_topic_count);
			holder.divider_top = convertView.findViewById(R.id.divider_top);
			holder.divider_bottom = convertView.findViewById(R.id.divider_bottom);
			holder.divider_center = convertView.findViewById(R.id.divider_center);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TopicBean topic = getItem(position);
		// The section title appears only on rows flagged top, with the main title as its text;
		// other rows hide it so that a recycled header row does not keep it.
		if (topic.isTop()) {
			holder.tv_title.setVisibility(View.VISIBLE);
			ViewUtils.textViewSetText(holder.tv_title, topic.getMainTitle(), "", true);
		} else {
			holder.tv_title.setVisibility(View.GONE);
		}
		ViewUtils.textViewSetText(holder.tv_topic_title, topic.getTitle(), "", true);
		// This fresh-based count is only a fallback, because each tab branch below sets the count
		// again.
		if (topic.getFresh() == 0) {
			holder.tv_topic_count.setVisibility(View.GONE);
		} else {
			ViewUtils.textViewSetText(holder.tv_topic_count, String.valueOf(topic.getFresh()), "", true);
		}

		if (topic.getType() == 2) {
			holder.tv_topic_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_super, 0, 0, 0);
		} else if (topic.getType() == 1) {
			holder.tv_topic_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_note_checkin, 0, 0, 0);
		} else {
			holder.tv_topic_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_note_common, 0, 0, 0);
		}
		
		

		// TAB_TOPIC shows fresh capped at 999+, so 1500 shows 999+ and 0 hides it. TAB_HOT shows
		// the post count capped at 9999+ inside a sentence. TAB_RECOMMEND hides the count. Each
		// shown branch sets visible first, since a recycled row may have had it hidden.
		if (listType == TAB_TOPIC) {
	        holder.tv_topic_count.setVisibility(View.VISIBLE);
	        holder.tv_topic_count.setTextColor(activity.getResources().getColor(R.color.tv_title_color));
	        if (topic.getFresh() <= 0) {
	            holder.tv_topic_count.setVisibility(View.GONE);
	        } else {
	            if (topic.getFresh() > 999) {
	                holder.tv_topic_count.setText("999+");
	            } else {
	                holder.tv_topic_count.setText(String.valueOf(topic.getFresh()));
	            }
	        }
        }
		else if (listType == TAB_HOT) {
		    holder.tv_topic_count.setVisibility(View.VISIBLE);
            holder.tv_topic_count.setTextColor(activity.getResources().getColor(R.color.tv_industry_color_gray));
            if (topic.getPostCount() <= 0) {
                holder.tv_topic_count.setVisibility(View.GONE);
            } else {
                if (topic.getPostCount() > 9999) {
                    holder.tv_topic_count.setText("共9999+条贴子");
                } else {
                    holder.tv_topic_count.setText("共" + String.valueOf(topic.getPostCount()) + "条贴子");
                }
            }
		}
        else if (listType == TAB_RECOMMEND) {
            holder.tv_topic_count.setVisibility(View.GONE);
        }
        
        
		// The divider flags come from the bean, so the data must mark its first, middle and last
		// items itself; nothing here derives them from the position.
		if (topic.isTop()) {
			holder.divider_top.setVisibility(View.VISIBLE);
		} else {
			holder.divider_top.setVisibility(View.GONE);
		}

		if (topic.isCenter()) {
			holder.divider_center.setVisibility(View.VISIBLE);
		} else {
			holder.divider_center.setVisibility(View.GONE);
		}

		if (topic.isBottom()) {
			holder.divider_bottom.setVisibility(View.VISIBLE);
		} else {
			holder.divider_bottom.setVisibility(View.GONE);
		}

		// The listeners are set on every bind so that a recycled frame reports the topic and
		// position of its current row, captured through the final locals.
		holder.fl_topic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null && topic != null) {
					listener.onItemClick(topic, position);
				}
			}
		});

		// Returning true consumes the long press even when there is no listener, so the same press
		// is not also delivered as a click.
		holder.fl_topic.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onItemLongClick(topic, position);
				}
				return true;
			}
		});

		return convertView;
	}

	final class ViewHolder {
		public TextView tv_title;
		public TextView tv_topic_title;
		public TextView tv_topic_count;
		public FrameLayout fl_topic;
		public View divider_top;
		public View divider_center;
		public View divider_bottom;
	}

	/**
	 * Callbacks for a tap and for a long press on a row, each given the bound topic and its
	 * position in the list.
	 */
	public interface TopicItemClickListener {
		public void onItemClick(TopicBean topic, int position);
		public void onItemLongClick(TopicBean topic, int position);
	}

}
