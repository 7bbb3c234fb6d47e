package it.seltalix.android;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GaListActivity extends ListActivity {
	String myName;
	/**
	 * Static, so one tracker is shared by every instance and started only by the first one to find
	 * it null.
	 */
	static GoogleAnalyticsTracker tracker = null;
	public static ImageView imageViewBanner;
	protected View viewBanner = null;
	protected Adv adv = null;
	protected String formatID = "";

	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);
		if( tracker == null ){
			tracker = GoogleAnalyticsTracker.getInstance();
			// 20 is the dispatch interval handed to the tracker.
			tracker.start("UA-00000000-0", 20, this);
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		//	Calcolo altezza e larghezza dello schermo
		Display d = getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		d.getHeight();
		
		
		// The ad format depends on density, and high density splits at a width of 480 px. Any
		// other density leaves formatID as "".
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
	}
	
	public void setTrackString(String trackName)
	{
		myName = trackName;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A page view is sent on every resume, but only after setTrackString has given a non-empty
		// name.
		if( myName != null && myName.length()>0 )
		{
			if( tracker == null ){
				tracker = GoogleAnalyticsTracker.getInstance();
				tracker.start("UA-00000000-0", 20, this);
			}
			tracker.trackPageView(myName);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if( tracker != null )
			tracker.stop();
	}
}
