// Stand-in for the analytics SDK, which no registry here serves: it keeps the page views and
// events it is asked to track, in order, and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	/** What was tracked: page views as their path, events as category:::action:::label. */
	public final List<String> tracked = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void start(String accountId, Context context) {
	}

	public synchronized void trackPageView(String page) {
		tracked.add(page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		tracked.add(category + ":::" + action + ":::" + label);
	}

	public void dispatch() {
	}

	public void stop() {
	}
}
