package it.seltalix.android;

import android.app.Activity;
import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Sends one analytics hit per construction, on a separate thread so the caller never waits on the
 * network.
 */
public class MyTracker {

	public static String posizione;
	
	GoogleAnalyticsTracker tracker = null;
	Context lc;
	
	public static void setPosizione ( String pos ){
		posizione=pos;
	}
	public static String getPosizione(){
		return posizione;
	}
	
	MyTracker(Activity a, String path) {

		this.lc = a.getApplicationContext();
					
		trackerRunner tr = new trackerRunner(path);
		Thread trackert = new Thread(tr);
		// Lowered priority so tracking yields to UI work.
		trackert.setPriority(Thread.NORM_PRIORITY - 1);
		trackert.start();
	}
	
	MyTracker(Activity a, String path, boolean isE) {

		this.lc = a.getApplicationContext();
					
		trackerRunner tr = new trackerRunner(path,isE);
		Thread trackert = new Thread(tr);
		trackert.setPriority(Thread.NORM_PRIORITY - 1);
		trackert.start();
	}
	
	class trackerRunner implements Runnable {
	
		String path;
		boolean isEvent;
		
		trackerRunner(String a) {
			path=a;
			this.isEvent=false;
		}
		
		trackerRunner(String a, boolean isE) {
			path=a;
			this.isEvent=isE;
		}
		
		public void run() {

			// When more than 10 threads are active in the current group, the hit is dropped, not
			// queued.
			if ( Thread.activeCount() <= 10 ) 
			{
				GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
				// One hit at a time: no other thread stops the shared tracker in the middle of it.
				synchronized (tracker) {
					tracker.start("UA-XXXXXXXX-X", lc);
					
					if (!this.isEvent) tracker.trackPageView(path); 
					else
					{
						// event path format: category:::action:::label
						String [] p = path.split(":::");
						// A path with fewer than two ":::" separators throws
						// ArrayIndexOutOfBoundsException.
						tracker.trackEvent(p[0],p[1],p[2],0);
					}
					// Sends the hit right away, then stops the shared tracker.
					tracker.dispatch();
					tracker.stop();
				}
			}
		}
	};
}
