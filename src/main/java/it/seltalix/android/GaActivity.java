package it.seltalix.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * The plain-Activity counterpart of GaListActivity: it shares GaListActivity's tracker, its page
 * view and stop rules and its ad format rule.
 */
public class GaActivity extends Activity {
	String myName;
	protected String formatID = "";

	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);
		GaListActivity.startTracker(this);
		formatID = GaListActivity.adFormatId(this);
	}

	public void setTrackString(String trackName)
	{
		myName = trackName;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		GaListActivity.trackPageView(this, myName);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		GaListActivity.stopTracker();
	}
}
