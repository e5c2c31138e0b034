/*
 * Broadcast receiver that forwards each received Intent to the IRefreshCards listener given at
 * construction.
 */
package com.mitera.waterdrop.module.topic.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshBroadcastReceiver extends BroadcastReceiver
{
	private IRefreshCards refreshListener;

	public RefreshBroadcastReceiver(IRefreshCards listener)
	{
		this.refreshListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Does nothing when either the intent or the listener is null.
		if (intent != null && refreshListener != null)
		{
			refreshListener.refreshCards(intent);
		}
	}

}
