/*
 * Click handler for a card's favour icon. It toggles the note's favour state, swaps the icon,
 * adjusts the count text on the holder, and then reports the new state to the ICardListener. The
 * count comes from the on-screen text, not from the note.
 */
package com.mitera.waterdrop.module.topic.holder;

import android.view.View;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.utils.ViewUtils;

public class CardListener implements View.OnClickListener
{
	
	private ICardListener listener;
	private CardViewHolder holder;
	private NoteBean note;
	 public CardListener(CardViewHolder holder, NoteBean note, ICardListener listener)
     {
     	this.holder = holder;
     	this.note = note;
     	this.listener = listener;
     }
	 
    @Override
    public void onClick(View v)
    {
     	boolean targetFavor = false;
     	// Integer.parseInt throws NumberFormatException on non-numeric text; setCardValue always
     	// writes digits into this view.
     	int favorCount = Integer.parseInt(holder.tvFavorCount.getText().toString().trim());
     	if (note.isFavour())
     	{
     	    note.setFavour(false);
     	    holder.ivFavor.setImageResource(R.drawable.note_favor_icon_normal);
     		// Clamps at zero: a displayed 0 with favour on becomes 0, not -1.
     		if (favorCount - 1 < 0)
     		{
     		    note.setFavourCount(0);
     		    holder.tvFavorCount.setText("0");
     		}
     		else
     		{
     		    note.setFavourCount(favorCount - 1);
     		    ViewUtils.textViewSetText(holder.tvFavorCount, note.getFavourCount() + "", "", true);
     		}
     	}
     	else
     	{
     		targetFavor = true;
     	    note.setFavour(true);
     	    note.setFavourCount(favorCount + 1);
     	    holder.ivFavor.setImageResource(R.drawable.note_favor_icon_onclick);
     	    ViewUtils.textViewSetText(holder.tvFavorCount, note.getFavourCount() + "", "", true);
     	}
     	// Local state and views are updated before the listener is called, so the UI changes even
     	// if the listener does nothing.
     	if (listener != null)
     	{
         	listener.favorOrUnfavor(note, targetFavor);
     	}
     }
	

}
