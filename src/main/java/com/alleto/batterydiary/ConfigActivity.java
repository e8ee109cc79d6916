/*
 * Lets the user pick the widget style. Each handler stores a style index from 0 to 3, matching the
 * OBRAZKI rows, saves it to file, starts UpdateService to redraw, and closes.
 */
package com.alleto.batterydiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ConfigActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.config);
    }

	public void zombieOnClick(View v)
	{
		Prefs.WidgetType=1;
		Prefs.getInstance().save(getApplicationContext());		
		refreshWidget();
        finish();
	}
    
	private void refreshWidget()
	{		
        // This runs after the save because buildUpdate reloads the style from the file, not from
        // the static field.
        Intent forceUpIntent = new Intent(getApplicationContext(), BatteryDiaryWidget.UpdateService.class);
        getApplicationContext().startService(forceUpIntent);	
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	public void orangeOnClick(View v)
	{
		Prefs.WidgetType=0;
		Prefs.getInstance().save(getApplicationContext());				
		refreshWidget();
        finish();
	}	
	
	public void muffinOnClick(View v)
	{
		Prefs.WidgetType=2;
		Prefs.getInstance().save(getApplicationContext());				
		refreshWidget();
        finish();
	}	
	public void kiciaOnClick(View v)
	{
		Prefs.WidgetType=3;
		Prefs.getInstance().save(getApplicationContext());				
		refreshWidget();
        finish();
	}		
}
