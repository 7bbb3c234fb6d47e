package it.seltalix.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * The plain-Activity counterpart of GaListActivity: it shares GaListActivity's tracker and ad
 * format rule, and sends a page view on resume once a track string is set.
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
		if( myName != null && myName.length()>0 )
		{
			GaListActivity.startTracker(this);
			GaListActivity.tracker.trackPageView(myName);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if( GaListActivity.tracker != null ){
			GaListActivity.tracker.stop();
			GaListActivity.tracker = null;
		}
	}
}
