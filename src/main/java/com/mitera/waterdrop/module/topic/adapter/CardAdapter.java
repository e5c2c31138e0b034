/*
 * Binds NoteBean items to card rows and reuses recycled rows through a CardViewHolder kept in the
 * view's tag. CardUtils builds the holder's views and fills them with the item and click listener.
 * The 7dp bottom padding on the date row is set after setCardValue on every bind, so recycled rows
 * get it too.
 */
package com.mitera.waterdrop.module.topic.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.lbase.LBaseAdapter;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.holder.CardUtils;
import com.mitera.waterdrop.module.topic.holder.CardViewHolder;
import com.mitera.waterdrop.module.topic.holder.ICardListener;
import com.mitera.waterdrop.utils.PxAndDipUtils;

import java.util.List;

public class CardAdapter extends LBaseAdapter<NoteBean> {
	private Activity activity;
	private ICardListener listener;


	public CardAdapter(Activity context, List<NoteBean> data,
                       ICardListener cardListener) {
		super(context, data);
		this.activity = context;
		this.listener = cardListener;
	}

	@Override
	public View getView(int position, View convertView, NoteBean item,
			LayoutInflater inflater) {
		CardViewHolder holder = null;
		if (convertView == null) {
			holder = new CardViewHolder();
			convertView = inflater.inflate(R.layout.item_card, null);
            CardUtils.initViews(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}

        CardUtils.setCardValue(activity, holder, item, listener);
        // 7dp is converted to pixels for the current screen density before it is used as padding.
        int paddingDate = PxAndDipUtils.dip2px(activity, 7.0F);
        holder.rlDate.setPadding(0, 0, 0, paddingDate);
		return convertView;
	}

}
