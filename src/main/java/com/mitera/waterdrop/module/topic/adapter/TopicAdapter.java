/*
 * Binds topic rows for a list through the LBaseAdapter base, reusing each row's child views
 * through a ViewHolder kept in the row's tag. getView first fills the text and icon through
 * setValue. It then shows the header block and the top, center and bottom dividers according to
 * the row's place in the list, so the rows read as one framed group.
 */
package com.mitera.waterdrop.module.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.lbase.LBaseAdapter;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

public class TopicAdapter extends LBaseAdapter<TopicBean> {
    
    public static final int TAB_TOPIC = 0;
    public static final int TAB_HOT = 1;
    public static final int TAB_RECOMMEND = 2;

    private Context context;
    private int listType = TAB_TOPIC;
    public TopicAdapter(Context context, List<TopicBean> data) {
        super(context, data);
        this.context = context;
    }
    
    public void setListType(int listType) {
        this.listType = listType;
    }




    @Override
    public View getView(final int position, View convertView, final TopicBean item, LayoutInflater inflater) {
        final ViewHolder holder;
        // A new row is inflated and its children looked up once; a recycled row reuses the holder
        // stored in its tag, which avoids findViewById on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_topic, null);
            holder.tv_topic_title = (TextView) convertView.findViewById(R.id.tv_topic_title);
            holder.tv_topic_count = (TextView) convertView.findViewById(R.id.tv_topic_count);
            holder.top = (RelativeLayout) convertView.findViewById(R.id.top);
            holder.divider_top = convertView.findViewById(R.id.divider_top);
            holder.divider_bottom = convertView.findViewById(R.id.divider_bottom);
            holder.divider_center = convertView.findViewById(R.id.divider_center);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Text and icon depend only on the item, while the dividers below depend only on the
        // position and the row count.
        setValue(holder, item);

        // A single row is both first and last, so it gets the header, the top divider and the
        // bottom divider, and no center divider.
        if (getCount() == 1) {
            holder.top.setVisibility(View.VISIBLE);
            holder.divider_top.setVisibility(View.VISIBLE);
            holder.divider_center.setVisibility(View.GONE);
            holder.divider_bottom.setVisibility(View.VISIBLE);
        }
        else {
            // Example with three rows: row 0 shows the header and the top and center dividers, row
            // 1 shows only the center divider, and row 2 shows only the bottom divider. Every
            // branch sets all four views because a recycled row keeps whatever visibility its
            // previous position left.
            if (position == 0) {
                holder.top.setVisibility(View.VISIBLE);
                holder.divider_top.setVisibility(View.VISIBLE);
                holder.divider_center.setVisibility(View.VISIBLE);
                holder.divider_bottom.setVisibility(View.GONE);
            }
            else {
                holder.top.setVisibility(View.GONE);
                holder.divider_top.setVisibility(View.GONE);
                if (position == getCount() - 1) {
                    holder.divider_center.setVisibility(View.GONE);
                    holder.divider_bottom.setVisibility(View.VISIBLE);
                }
                else {
                    holder.divider_center.setVisibility(View.VISIBLE);
                    holder.divider_bottom.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }


    static class ViewHolder {
        public TextView tv_topic_title;
        public TextView tv_topic_count;
        public View divider_top;
        public View divider_center;
        public View divider_bottom;
        public RelativeLayout top;
    }
    
    
    /**
     * Sets the title, a leading icon chosen by type (2, 1 or any other value) and the count line.
     */
    private void setValue(ViewHolder holder, TopicBean topic) {
        ViewUtils.textViewSetText(holder.tv_topic_title, topic.getTitle(), "", true);
        // The fresh value is written here, but the post-count block below sets both visibility and
        // text again, so the row ends up showing the post count.
        if (topic.getFresh() == 0) {
            holder.tv_topic_count.setVisibility(View.GONE);
        }
        else {
            ViewUtils.textViewSetText(holder.tv_topic_count, String.valueOf(topic.getFresh()), "", true);
        }
        
        if (topic.getType() == 2) {
            holder.tv_topic_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_super, 0, 0, 0);
        }
        else if (topic.getType() == 1) {
            holder.tv_topic_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_note_checkin, 0, 0, 0);
        } else {
        	holder.tv_topic_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_note_common, 0, 0, 0);
        }
        
       
        
        
        // Visibility is reset to visible first because a recycled row may have had the count
        // hidden. A post count of 0 or less hides the count; above 9999 the text is capped, so
        // 12000 shows the 9999+ form, while 57 puts 57 into the text.
        holder.tv_topic_count.setVisibility(View.VISIBLE);
        holder.tv_topic_count.setTextColor(context.getResources().getColor(R.color.tv_industry_color_gray));
        if (topic.getPostCount() <= 0) {
            holder.tv_topic_count.setVisibility(View.GONE);
        }
        else {
            if (topic.getPostCount() > 9999) {
                holder.tv_topic_count.setText("共9999+条贴子");
            }
            else {
                holder.tv_topic_count.setText("共" + String.valueOf(topic.getPostCount()) + "条贴子");
            }
        }
        
        
    }

    
    
    
}
