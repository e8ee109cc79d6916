/*
 * Shows the startinfo layout as a guide screen and finishes the activity when okOnClick is invoked
 * with a View.
 */
package com.alleto.batterydiary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Prezentuje jak obsługiwać aplikacje
 */
public class UserGuideActivity extends Activity {

	@Override
	protected void onCreate (Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.startinfo);
	}
	
	
	
	public void okOnClick (View v) {
		this.finish();
	}
}
