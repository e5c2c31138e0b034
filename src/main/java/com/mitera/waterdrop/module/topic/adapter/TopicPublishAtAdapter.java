/*
 * Binds the rows of the topic publish list. Every row except the last shows a TopicPublishAtBean's
 * name with a remove icon. The last row is an add row, and tapping it calls addAt on the
 * TopicPublishAtInterface. Remove taps call deleteAt with the row's position, and upData swaps in
 * a new list and redraws. Divider visibility depends on whether a row is first, last or in
 * between. When the list holds five items, the add row is hidden and the row above it takes the
 * closing bottom line.
 */
package com.mitera.waterdrop.module.topic.adapter;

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

public class TopicPublishAtAdapter extends ABaseAdapter{

    private List<TopicPublishAtBean> atList;

    private TopicPublishAtInterface changeInterface;

    /**
     * These view fields are rebound from the holder at the start of every getView call, so they
     * refer only to the row currently being bound.
     */
    private TextView tv_publish_topic_add;
    private TextView tv_publish_topic_at;
    private ImageView iv_publish_remove;
    private LinearLayout ll_item_topic_publish;
    private LinearLayout ll_item_line_top;
    private LinearLayout ll_item_line_bottem;
    private LinearLayout item_line_bottom_margin;

    public TopicPublishAtAdapter(Activity activity,List<TopicPublishAtBean> atList,TopicPublishAtInterface changeInterface) {
        super(activity);
        this.atList = atList;
        this.changeInterface = changeInterface;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_topic_publish;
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

        ll_item_topic_publish = holder.obtainView(R.id.ll_item_topic_publish);
        ll_item_line_top = holder.obtainView(R.id.ll_item_line_top);
        item_line_bottom_margin = holder.obtainView(R.id.item_line_bottom_margin);
        ll_item_line_bottem = holder.obtainView(R.id.ll_item_line_bottem);
        tv_publish_topic_at = holder.obtainView(R.id.tv_publish_topic_at);
        tv_publish_topic_add = holder.obtainView(R.id.tv_publish_topic_add);
        iv_publish_remove = holder.obtainView(R.id.iv_publish_remove);

        final TopicPublishAtBean atBean = getItem(position);
        ViewUtils.textViewSetText(tv_publish_topic_at, atBean.getName(), "", false);

        // Each row's listener captures its own position, so deleteAt receives the index the row
        // had when it was bound.
        iv_publish_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeInterface.deleteAt(position);
                }
            });

        // Only the first row shows the top line. For example, with 3 items, row 0 shows the top
        // line, bottom margin, name and remove icon; row 1 shows the same without the top line;
        // row 2 shows only the bottom line and the add text.
        if(position == 0){
            // With a single item, that row is both first and last, so it gets the top and bottom
            // lines and acts as the add row.
            if(position == getCount() - 1){
                ll_item_line_top.setVisibility(View.VISIBLE);
                item_line_bottom_margin.setVisibility(View.GONE);
                ll_item_line_bottem.setVisibility(View.VISIBLE);
                tv_publish_topic_add.setVisibility(View.VISIBLE);
                iv_publish_remove.setVisibility(View.GONE);
                tv_publish_topic_at.setVisibility(View.GONE);
            }else{
                ll_item_line_top.setVisibility(View.VISIBLE);
                item_line_bottom_margin.setVisibility(View.VISIBLE);
                ll_item_line_bottem.setVisibility(View.GONE);
                tv_publish_topic_add.setVisibility(View.GONE);
                iv_publish_remove.setVisibility(View.VISIBLE);
                tv_publish_topic_at.setVisibility(View.VISIBLE);
            }
        }else{
            if(position == getCount() - 1){
                ll_item_line_top.setVisibility(View.GONE);
                item_line_bottom_margin.setVisibility(View.GONE);
                ll_item_line_bottem.setVisibility(View.VISIBLE);
                tv_publish_topic_add.setVisibility(View.VISIBLE);
                iv_publish_remove.setVisibility(View.GONE);
                tv_publish_topic_at.setVisibility(View.GONE);
            }else{
                ll_item_line_top.setVisibility(View.GONE);
                item_line_bottom_margin.setVisibility(View.VISIBLE);
                ll_item_line_bottem.setVisibility(View.GONE);
                tv_publish_topic_add.setVisibility(View.GONE);
                iv_publish_remove.setVisibility(View.VISIBLE);
                tv_publish_topic_at.setVisibility(View.VISIBLE);
            }
        }


        // Only the last row opens the add flow. Setting the other rows unclickable stops a
        // recycled row from responding to an add listener set on it earlier.
        if(position == getCount() - 1){
            ll_item_topic_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeInterface.addAt();
                }
            });
        }else{
            ll_item_topic_publish.setClickable(false);
        }

        // With five items, row 3 replaces its bottom margin with the full bottom line, because row
        // 4 is hidden beneath it.
        if(position == getCount() - 2 && getCount() == 5){
            item_line_bottom_margin.setVisibility(View.GONE);
            ll_item_line_bottem.setVisibility(View.VISIBLE);
        }

        // At five items the add row is hidden. Any other count makes every row visible, which also
        // restores a recycled row that was hidden before.
        if(position == getCount() -1 && getCount() == 5){
            ll_item_topic_publish.setVisibility(View.GONE);
        }else{
            ll_item_topic_publish.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Stores the given list reference as is and redraws every row.
     */
    public void upData(List<TopicPublishAtBean> atList){
        this.atList = atList;
        notifyDataSetChanged();
    }

    /**
     * addAt and deleteAt are the callbacks this adapter invokes; toAt is declared for implementers
     * as well.
     */
    public interface TopicPublishAtInterface{
        void addAt();
        void deleteAt(int position);
        void toAt(int position);
    }
}
