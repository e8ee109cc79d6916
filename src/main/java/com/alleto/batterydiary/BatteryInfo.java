/*
 * Receives battery-changed broadcasts while UpdateService has it registered. It compares the level
 * and status with the stored values, and only when either one differs it writes all readings to
 * the widget's shared preferences and starts UpdateService to redraw and log. A change in
 * temperature, voltage or plug type alone writes nothing and triggers no redraw.
 */
package com.alleto.batterydiary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryInfo extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{		
		try
		{
			String action = intent.getAction();
			
			if(action.equals("android.intent.action.BATTERY_CHANGED"))
			{
				
				SharedPreferences settings =context.getSharedPreferences(BatteryDiaryWidget.PREFS_NAME, Context.MODE_PRIVATE);
				
				if(settings!=null)
				{
					// The -1 defaults follow clearSettings, so the first broadcast after a clear
					// normally counts as a change.
					int prevLevel = settings.getInt(BatteryDiaryWidget.KEY_LEVEL, -1);
					int prevStatus = settings.getInt(BatteryDiaryWidget.KEY_CHARGING, -1);				
					// Stored raw; the scale written below lets buildUpdate turn it into a percent.
					int currentLevel = intent.getIntExtra("level", 0);
					int currentStatus = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
					
					int temp = intent.getIntExtra("temperature",-1);
					int voltage = intent.getIntExtra("voltage",-1);										
				    String technology = intent.getStringExtra("technology");					
				    
					int chargePlug = intent.getIntExtra("plugged", -1);
					
					if((prevLevel!=currentLevel)||(prevStatus!=currentStatus))
					{
						SharedPreferences.Editor editor = settings.edit();
						
						editor.putInt(BatteryDiaryWidget.KEY_LEVEL, currentLevel);
						editor.putInt(BatteryDiaryWidget.KEY_CHARGING, currentStatus);
						editor.putInt(BatteryDiaryWidget.KEY_TYPE, chargePlug);

						editor.putInt(BatteryDiaryWidget.KEY_TEMP, temp);
						editor.putInt(BatteryDiaryWidget.KEY_VOLTAGE, voltage);
						editor.putString(BatteryDiaryWidget.KEY_TECHNOLOGY, technology);
				        
				        int scale = intent.getIntExtra("scale", 100); 
				        
				        editor.putInt(BatteryDiaryWidget.KEY_SCALE, scale);
				        editor.commit();
				        
				        //draw icon for level and update widget
				        Intent intentStart = new Intent(context, BatteryDiaryWidget.UpdateService.class);
				        // If the service is already running, this only runs its onStart again.
				        context.startService(intentStart);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any exception, e.g. from a broadcast with no action, is swallowed and nothing is
			// stored.
			if(K._DEV)Log.e(BatteryDiaryWidget.LOG_TAG, "Blad: "+e,e);
		}
	}

}
