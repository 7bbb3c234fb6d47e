/*
 * Shows the info screen, choosing the layout and the web page from the trial state kept in the
 * local database. onCreate reads trial_active from the first row of trial_status. A value of 0
 * gives the expired layout; any other value gives the info layout with credits and disclaimer
 * buttons that swap the web page. ShowTrialStatus then loads registered.html for 2, expired.html
 * for 0 and informazioni.html otherwise.
 */
package it.seltalix.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class TabInfo extends SeltaLixActivity {
	
	// Database locale dell'applicazione
	protected DataBaseHelper myDbHelper = null;
	// Variabile per il test dello stato della versione trial
	protected int trial_status;

	// Procedura per il refresh della webview in base allo stato di registrazione dell'utente
	void ShowTrialStatus() {
		WebView mWebView = (WebView) findViewById(R.id.webview);
		switch (trial_status) {
			case 2: // registered
				mWebView.loadUrl("file:///android_asset/registered.html");
				break;
			case 0: // trial expired
				mWebView.loadUrl("file:///android_asset/expired.html");
				break;
			default:
				mWebView.loadUrl("file:///android_asset/informazioni.html");
				break;
		}
	}
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Apro il database
		myDbHelper = new DataBaseHelper(this);
		super.onCreate(savedInstanceState);
		// Defaults to 1 when the table has no rows, which leads to the info layout and
		// informazioni.html.
		trial_status = 1;
        SQLiteDatabase db = myDbHelper.getReadableDatabase();
		db.setLockingEnabled(true);
		// Verifico lo stato della versione trial
		Cursor cursor = db.rawQuery("SELECT * FROM trial_status", null);
		// Only the first row is read; any further rows are ignored.
		if (cursor.moveToNext()) {
			trial_status = cursor.getInt(cursor.getColumnIndex("trial_active"));
        }
		// Both layouts are followed by the webview lookup below, so each must contain
		// R.id.webview.
		if(trial_status == 0) {
			setContentView(R.layout.trial_scaduto);
		} else {
	        setContentView(R.layout.tab_info);
	        try {
				Header header = (Header) findViewById(R.id.header);
				header.setHeaderTitle("Info");
			} catch (Exception e) {
			}
	        Button btn_credits = (Button) findViewById(R.id.btn_credits);
	        // Credits starts highlighted with but_submenu. Each click handler gives its own button
	        // that background and sets but_submenu_focused on the other two.
	        btn_credits.setBackgroundResource(R.drawable.but_submenu);
	        btn_credits.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Button btn_info = (Button) findViewById(R.id.btn_info);
					btn_info.setBackgroundResource(R.drawable.but_submenu_focused);
					Button btn_credits = (Button) findViewById(R.id.btn_credits);
					btn_credits.setBackgroundResource(R.drawable.but_submenu);
					Button btn_disclaimer = (Button) findViewById(R.id.btn_disclaimer);
					btn_disclaimer.setBackgroundResource(R.drawable.but_submenu_focused);
					WebView mWebView = (WebView) findViewById(R.id.webview);
					mWebView.loadUrl("file:///android_asset/informazioni.html");
				}
	        });
	        Button btn_disclaimer = (Button) findViewById(R.id.btn_disclaimer);
	        btn_disclaimer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Button btn_info = (Button) findViewById(R.id.btn_info);
					btn_info.setBackgroundResource(R.drawable.but_submenu_focused);
					Button btn_credits = (Button) findViewById(R.id.btn_credits);
					btn_credits.setBackgroundResource(R.drawable.but_submenu_focused);
					Button btn_disclaimer = (Button) findViewById(R.id.btn_disclaimer);
					btn_disclaimer.setBackgroundResource(R.drawable.but_submenu);
					WebView mWebView = (WebView) findViewById(R.id.webview);
					mWebView.loadUrl("file:///android_asset/disclaimer.html");
				}
	        });
		}
		WebView mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setBackgroundColor(Color.BLACK);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Runs after the buttons are wired, so with status 2 registered.html is the first page
		// shown, even though Credits is highlighted.
		ShowTrialStatus();
    }
}
