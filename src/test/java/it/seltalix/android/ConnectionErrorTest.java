/*
 * Checks the connection-error dialog. When the feed service is down, a list screen's negative
 * button finishes the screen and starts it again, while the positive button only finishes it. A
 * 4Timing or chart screen whose download fails slowly still opens at once and shows the same
 * dialog.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;

import it.seltalix.service.FeedService;

import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ConnectionErrorTest extends AppTestBase {

	/**
	 * Asserts the error text on the latest alert dialog and returns it, so the caller can press a
	 * button.
	 */
	private AlertDialog errorDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Attenzione, nessuna connessione di rete disponibile. Riprova più tardi.", shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void withTheServiceDownAListScreenOffersToLeaveOrRetry() throws Exception {
		FeedService.stop();
		TabCambi cambi = open(TabCambi.class);
		waitForData();
		errorDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(cambi::isFinishing);
		// The service is back before the restarted screen loads, so its list gets the two sample
		// rates.
		FeedService.start();
		TabCambi again = (TabCambi) openStarted(TabCambi.class);
		waitForData();
		assertEquals(2, again.getListView().getAdapter().getCount());

		FeedService.stop();
		TabNews news = open(TabNews.class);
		waitForData();
		errorDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(news::isFinishing);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aSlowFailing4TimingOrChartDownloadLeavesTheScreenAtOnceAndShowsTheSameDialog() throws Exception {
		((SeltaLixApp) app).readConfig();
		FeedService.stop();
		// each request (and the client's retries of it) is held until the test lets it fail, or for 5 s
		Semaphore answers = new Semaphore(0);
		// Closing the exchange without a reply makes each request fail once its permit arrives.
		serveHeld(80, answers, HttpExchange::close);
		Bundle extras = new Bundle();
		extras.putString("chart_name", "FTSE MIB");
		extras.putString("base_4timing_name", "FTSEMIB");
		long start = System.currentTimeMillis();
		open(FourTiming.class, new Intent(app, FourTiming.class).putExtras(extras));
		// Opening returns in under the 5-second hold, so the download is not done on the main
		// thread.
		assertTrue(System.currentTimeMillis() - start < 5000);
		// A surplus of permits releases the first request and every retry the client makes of it.
		answers.release(100);
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		errorDialog();

		// Leftover permits are dropped, so the chart's requests are held again.
		answers.drainPermits();
		start = System.currentTimeMillis();
		Activity chart = open(GraficoIndice.class, new Intent(app, GraficoIndice.class).putExtras(extras));
		assertTrue(System.currentTimeMillis() - start < 5000);
		answers.release(100);
		// The header comes from the extras and is set before the download fails.
		assertEquals("FTSE MIB", text(chart, R.id.header_text));
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
		errorDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(chart::isFinishing);
		openStarted(GraficoIndice.class);
	}
}
