/*
 * Shows the informazioni layout and, except on extra-large screens, loads a bundled HTML asset
 * into its WebView with a black background and JavaScript enabled.
 */
package it.seltalix.android;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

public class Informazioni extends SeltaLixActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.informazioni);
		
		// LARGE TUBLET NOT VERSION
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			WebView mWebView = (WebView) findViewById(R.id.webview);
			mWebView.setBackgroundColor(Color.BLACK);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl("file:///android_asset/informazioni.html");
		}
	}

}
