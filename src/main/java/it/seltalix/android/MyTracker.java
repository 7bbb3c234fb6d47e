/*
 * Sends one analytics hit per object on a background thread. Each constructor takes the activity's
 * application context and a path, then starts a thread whose runner records either a page view or,
 * when isEvent is true, an event. The static posizione value is shared by all callers through its
 * setter and getter, and the tracking code does not read it.
 */
package it.seltalix.android;

import android.app.Activity;
import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class MyTracker {

	public static String posizione;
	
	GoogleAnalyticsTracker tracker = null;
	Context context;
	
	public static void setPosizione ( String pos ){
		posizione=pos;
	}
	public static String getPosizione(){
		return posizione;
	}
	
	MyTracker(Activity a, String path) {

		this.context = a.getApplicationContext();
					
		trackerRunner tr = new trackerRunner(path);
		Thread trackerThread = new Thread(tr);
		// The thread runs one step below normal priority, so the network hit competes less with
		// the UI thread.
		trackerThread.setPriority(Thread.NORM_PRIORITY - 1);
		trackerThread.start();
	}
	
	MyTracker(Activity a, String path, boolean isEvent) {

		this.context = a.getApplicationContext();
					
		trackerRunner tr = new trackerRunner(path,isEvent);
		Thread trackerThread = new Thread(tr);
		trackerThread.setPriority(Thread.NORM_PRIORITY - 1);
		trackerThread.start();
	}
	
	class trackerRunner implements Runnable {
	
		String path;
		boolean isEvent;
		
		trackerRunner(String path) {
			this.path=path;
			this.isEvent=false;
		}
		
		trackerRunner(String path, boolean isEvent) {
			this.path=path;
			this.isEvent=isEvent;
		}
		
		public void run() {

			// When more than 10 threads are active in this thread's group, the hit is dropped
			// without notice.
			if ( Thread.activeCount() <= 10 ) 
			{
				GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
				// One hit at a time: no other thread stops the shared tracker in the middle of it.
				synchronized (tracker) {
					tracker.start("UA-XXXXXXXX-X", context);
					
					if (!this.isEvent) tracker.trackPageView(path); 
					else
					{
						// event path format: category:::action:::label
						String [] p = path.split(":::");
						// A path with fewer than two ":::" separators makes p[2] throw, which ends
						// this thread without sending a hit.
						tracker.trackEvent(p[0],p[1],p[2],0);
					}
					tracker.dispatch();
					tracker.stop();
				}
			}
		}
	};
}
