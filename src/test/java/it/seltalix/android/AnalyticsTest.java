/*
 * Checks page views and events through the tracker's recorded list: opening a screen with a track
 * string adds its path on resume, prefixed by MyTracker's position, and a screen without one adds
 * nothing.
 */
package it.seltalix.android;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.List;

import org.junit.Test;

public class AnalyticsTest extends AppTestBase {

	/**
	 * The tracker is a singleton whose list AppTestBase clears before each test, so entries come
	 * only from this test.
	 */
	private final List<String> tracked = GoogleAnalyticsTracker.getInstance().tracked;

	@Test
	public void eachScreenWithATrackStringSendsAPageViewOnResume() throws Exception {
		open(TabTassi.class);
		assertTrue(tracked.contains("/tassi/"));
		// The Euribor sub-page view arrives later than the screen's own view, hence the wait.
		waitFor(() -> tracked.contains("/tassi/Euribor"));

		MyTracker.setPosizione("home");
		open(DettaglioAzione.class, new Intent(app, DettaglioAzione.class).putExtra("quotazione", new QuotazioniMessage()));
		// The "home" position set above becomes the path's prefix.
		assertTrue(tracked.contains("/home/azione/"));

		tracked.clear();
		open(Info4Timing.class);
		assertTrue(tracked.isEmpty());
	}

	@Test
	public void myTrackerSendsPageHitsAndCategoryActionLabelEvents() throws Exception {
		TabInfo activity = open(TabInfo.class);
		new MyTracker(activity, "/info/pagina/");
		// With true, the string is recorded as an event, with its category, action and label
		// separated by ":::".
		new MyTracker(activity, "categoria:::azione:::etichetta", true);
		waitFor(() -> tracked.contains("/info/pagina/") && tracked.contains("categoria:::azione:::etichetta"));
	}
}
