package it.seltalix.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * The plain-Activity counterpart of GaListActivity: it shares GaListActivity's tracker, picks the
 * ad formatID from the screen density and sends a page view on resume once a track string is set.
 */
public class GaActivity extends Activity {
	String myName;
	protected String formatID = "";

	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);
		startTracker();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Display d = getWindowManager().getDefaultDisplay();
		int width = d.getWidth();

		switch ( metrics.densityDpi ) {
		case DisplayMetrics.DENSITY_HIGH:
			formatID = width > 480 ? "11401" : "11400";
		break;
		case DisplayMetrics.DENSITY_LOW:
			formatID = "11399";
		break;
		case DisplayMetrics.DENSITY_MEDIUM:
			formatID = "10425";
		break;
		}
	}

	private void startTracker() {
		if( GaListActivity.tracker == null ){
			GaListActivity.tracker = GoogleAnalyticsTracker.getInstance();
			GaListActivity.tracker.start("UA-00000000-0", 20, this);
		}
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
			startTracker();
			GaListActivity.tracker.trackPageView(myName);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if( GaListActivity.tracker != null )
			GaListActivity.tracker.stop();
	}
}
