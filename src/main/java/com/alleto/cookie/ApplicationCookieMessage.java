/*
 * Shows a notice dialog whenever the class is constructed and the dismissal flag in private shared
 * preferences is unset. The neutral button opens a web page in an external viewer.
 */
package com.alleto.cookie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class ApplicationCookieMessage {

	// Constructor

	public ApplicationCookieMessage(final Context context, String title,String textMessage, String okButton, String wwwButton) {

		// call preferences
		final SharedPreferences settings = context.getSharedPreferences(
				"localPreferencesxCookie", Context.MODE_PRIVATE);

		// read flag
		boolean isFirstRun = settings.getBoolean("isFirstRunxCookie", true);

		// The flag defaults to true, so the dialog keeps appearing until the OK button stores
		// false. Pressing the web button leaves the flag set, so the notice returns next time.
		if (isFirstRun) {

			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(textMessage)
					.setPositiveButton(okButton,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// disable message popup
									settings.edit()
											.putBoolean("isFirstRunxCookie",
													false).commit();
								}
							}).setNeutralButton(wwwButton, new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface dialog,
										int which) {
										showWWW(context);
									}
							}).show();

		}
	}

	// WWW page cookie definition

	public void showWWW(Context context) {
		String url = "http://www.app-info.example/ap";
		// ACTION_VIEW with an http URI lets the system choose a browser. If no app can handle the
		// intent, startActivity throws ActivityNotFoundException.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}
	
}
