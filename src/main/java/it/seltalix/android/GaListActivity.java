/*
 * Acts as a base list screen that shares one static analytics tracker across screens. The static
 * helpers let other activity classes reuse the same lifecycle: start on create, log a page view on
 * resume, and stop on destroy. The name logged on resume comes from setTrackString. The ad format
 * ID is chosen from the screen density and width when the activity is created.
 */
package it.seltalix.android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GaListActivity extends ListActivity {
	String myName;
	/**
	 * Static, so every screen uses the same tracker; null means it is not running.
	 */
	static GoogleAnalyticsTracker tracker = null;
	public static ImageView imageViewBanner;
	protected View viewBanner = null;
	protected Adv adv = null;
	protected String formatID = "";

	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);
		startTracker(this);
		formatID = adFormatId(this);
	}

	/** Starts the shared tracker, unless a screen has started it already. */
	static void startTracker(Context context) {
		if( tracker == null ){
			tracker = GoogleAnalyticsTracker.getInstance();
			// The middle argument is the tracker's dispatch period in seconds.
			tracker.start("UA-00000000-0", 20, context);
		}
	}

	/** The ad format for the activity's screen. */
	static String adFormatId(Activity activity) {
		String formatID = "";
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		//	Calcolo altezza e larghezza dello schermo
		Display d = activity.getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		d.getHeight();
		
		
		// At high density the width decides: 480 px gives "11400" and 481 gives "11401". Low and
		// medium each map to one ID. Any other density leaves the ID empty.
		switch ( metrics.densityDpi ) {
		case DisplayMetrics.DENSITY_HIGH:
			if (width > 480)
			{
				formatID = "11401";
			}
			else
			{
				formatID = "11400";
			}
		break;
		case DisplayMetrics.DENSITY_LOW:
			formatID = "11399";
		break;
		case DisplayMetrics.DENSITY_MEDIUM:
			formatID = "10425";
		break;
		}
		return formatID;
	}
	
	public void setTrackString(String trackName)
	{
		myName = trackName;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Nothing is logged until setTrackString has given this screen a non-empty name.
		trackPageView(this, myName);
	}

	static void trackPageView(Context context, String name) {
		if( name != null && name.length()>0 )
		{
			// Restarts the tracker in case another screen's onDestroy stopped it.
			startTracker(context);
			tracker.trackPageView(name);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Because the tracker is shared, destroying any screen stops it for all of them until the
		// next page view.
		stopTracker();
	}

	/** Stops the shared tracker; the next screen to resume starts it again. */
	static void stopTracker() {
		if( tracker != null ){
			tracker.stop();
			tracker = null;
		}
	}
}
