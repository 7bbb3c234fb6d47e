package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import it.seltalix.service.FeedService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConnectionErrorTest extends AppTestBase {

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
	public void aFailingChartDownloadShowsTheSameDialog() throws Exception {
		((SeltaLixApp) app).readConfig();
		FeedService.stop();
		Bundle extras = new Bundle();
		extras.putString("chart_name", "FTSE MIB");
		extras.putString("base_4timing_name", "FTSEMIB");
		Activity chart = open(GraficoIndice.class, new Intent(app, GraficoIndice.class).putExtras(extras));
		assertEquals("FTSE MIB", text(chart, R.id.header_text));
		errorDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(chart::isFinishing);
		openStarted(GraficoIndice.class);
	}
}
