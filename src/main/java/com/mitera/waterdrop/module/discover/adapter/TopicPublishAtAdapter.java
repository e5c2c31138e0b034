/*
 * Builds the list of @-mentioned friends on the publish screen. The last row is always the "add"
 * row; every row before it shows one friend with a remove button. Taps go out through
 * TopicPublishAtInterface: remove passes the row position to deleteAt, and the add row calls
 * addAt. The caller is expected to change the list and hand it back through upData. Which divider
 * lines show depends on where the row sits, and when the list reaches five entries the add row is
 * hidden.
 */
package com.mitera.waterdrop.module.discover.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.ABaseAdapter;
import com.mitera.waterdrop.module.discover.bean.TopicPublishAtBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

/**
 * 发布@好友列表
 */
public class TopicPublishAtAdapter extends ABaseAdapter {


    /**
     * These hold the views of whichever row getView is binding at that moment and are overwritten
     * on every call.
     */
    private LinearLayout ll_item_topic_publish;
    private LinearLayout ll_item_line_top;
    private LinearLayout item_line_bottom_margin;
    private LinearLayout ll_item_line_bottem;
    private TextView tv_publish_topic_at;
    private TextView tv_publish_topic_add;
    private ImageView iv_publish_remove;


    /**
     * Includes the trailing add-row entry, so a list with two friends has size 3.
     */
    private List<TopicPublishAtBean> atList;
    private TopicPublishAtInterface changeInterface;

    @Override
    public int itemLayoutRes() {
        return R.layout.item_topic_publish;
    }

    public TopicPublishAtAdapter(Activity activity, List<TopicPublishAtBean> atList, TopicPublishAtInterface changeInterface) {
        super(activity);
        this.atList = atList;
        this.changeInterface = changeInterface;
    }

    @Override
    public int getCount() {
        return atList.size();
    }

    @Override
    public TopicPublishAtBean getItem(int position) {
        return atList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {
        ll_item_topic_publish = (LinearLayout) holder.obtainView(R.id.ll_item_topic_publish);
        ll_item_line_top = (LinearLayout) holder.obtainView(R.id.ll_item_line_top);
        item_line_bottom_margin = (LinearLayout) holder.obtainView(R.id.item_line_bottom_margin);
        ll_item_line_bottem = (LinearLayout) holder.obtainView(R.id.ll_item_line_bottem);
        tv_publish_topic_at = (TextView) holder.obtainView(R.id.tv_publish_topic_at);
        tv_publish_topic_add = (TextView) holder.obtainView(R.id.tv_publish_topic_add);
        iv_publish_remove = (ImageView) holder.obtainView(R.id.iv_publish_remove);


        TopicPublishAtBean atBean = getItem(position);
        ViewUtils.textViewSetText(tv_publish_topic_at, atBean.getName(), "", false);
        iv_publish_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, so the caller must rebind
                // through upData after deleting or later taps report stale positions.
                changeInterface.deleteAt(position);
            }
        });
        // Row roles: position 0 draws the top line, the last row draws the full bottom line and
        // "add" text, and the other rows use the indented bottom margin. A single entry is both
        // first and last, so it shows only the add row with both lines.
        if (position == 0) {
            if (position == getCount() - 1) {
                ll_item_line_top.setVisibility(View.VISIBLE);
                item_line_bottom_margin.setVisibility(View.GONE);
                ll_item_line_bottem.setVisibility(View.VISIBLE);
                tv_publish_topic_add.setVisibility(View.VISIBLE);
                iv_publish_remove.setVisibility(View.GONE);
                tv_publish_topic_at.setVisibility(View.GONE);
            } else {
                ll_item_line_top.setVisibility(View.VISIBLE);
                item_line_bottom_margin.setVisibility(View.VISIBLE);
                ll_item_line_bottem.setVisibility(View.GONE);
                tv_publish_topic_add.setVisibility(View.GONE);
                iv_publish_remove.setVisibility(View.VISIBLE);
                tv_publish_topic_at.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == getCount() - 1) {
                ll_item_line_top.setVisibility(View.GONE);
                item_line_bottom_margin.setVisibility(View.GONE);
                ll_item_line_bottem.setVisibility(View.VISIBLE);
                tv_publish_topic_add.setVisibility(View.VISIBLE);
                iv_publish_remove.setVisibility(View.GONE);
                tv_publish_topic_at.setVisibility(View.GONE);
            } else {
                ll_item_line_top.setVisibility(View.GONE);
                item_line_bottom_margin.setVisibility(View.VISIBLE);
                ll_item_line_bottem.setVisibility(View.GONE);
                tv_publish_topic_add.setVisibility(View.GONE);
                iv_publish_remove.setVisibility(View.VISIBLE);
                tv_publish_topic_at.setVisibility(View.VISIBLE);
            }
        }
        // Only the last row opens the add flow; the rest have click handling turned off on the row
        // container.
        if (position == getCount() - 1) {
            ll_item_topic_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeInterface.addAt();
                }
            });
        } else {
            ll_item_topic_publish.setClickable(false);
        }
        // With five entries, position 3 becomes the visible end of the list, so it takes the full
        // bottom line in place of the margin line.
        if (position == getCount() - 2 && getCount() == 5) {
            item_line_bottom_margin.setVisibility(View.GONE);
            ll_item_line_bottem.setVisibility(View.VISIBLE);
        }
        if (position == getCount() - 1 && getCount() == 5) {
            // At five entries the add row is hidden, which caps the list at four friends; in all
            // other cases it is shown again, because recycled rows keep old visibility.
            ll_item_topic_publish.setVisibility(View.GONE);
        } else {
            ll_item_topic_publish.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds every row so positions and
     * divider roles are recomputed.
     */
    public void upData(List<TopicPublishAtBean> atList) {
        this.atList = atList;
        notifyDataSetChanged();
    }

    public interface TopicPublishAtInterface {
        void deleteAt(int position);

        void addAt();

        void toAt(int position);
    }
}
