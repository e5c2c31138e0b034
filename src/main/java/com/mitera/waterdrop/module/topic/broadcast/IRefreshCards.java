/*
 * Callback that RefreshBroadcastReceiver calls with each Intent it receives.
 */
package com.mitera.waterdrop.module.topic.broadcast;

import android.content.Intent;

public interface IRefreshCards
{
	public void refreshCards(Intent intent);
}
