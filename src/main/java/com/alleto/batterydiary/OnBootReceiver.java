/*
 * Sets Storage.startingAfterReboot on any broadcast it receives, without checking the action.
 */
package com.alleto.batterydiary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver  extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Storage.startingAfterReboot= true;
	}
}
