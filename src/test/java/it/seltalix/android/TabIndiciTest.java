/*
 * Drives TabIndici through its three index buttons, a quote's detail screen, the chart screen and
 * the FourTiming screen. Each button click reloads the data, so every switch is followed by
 * waitForData and a fresh getListView before any row is read. Image downloads are checked through
 * FeedService.requests, which must contain the fetched path.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;

import it.seltalix.service.FeedService;

import java.util.Arrays;

import org.junit.Test;

public class TabIndiciTest extends AppTestBase {

	/**
	 * Opens the screen and waits on waitForData before any view is read. Every test here starts
	 * from this point.
	 */
	private TabIndici openIndici() throws Exception {
		TabIndici indici = open(TabIndici.class);
		waitForData();
		return indici;
	}

	@Test
	public void showsEachIndexQuotesAndHeaderFromItsButton() throws Exception {
		TabIndici indici = openIndici();
		ListView list = indici.getListView();
		assertEquals("FTSE MIB", text(indici, R.id.titolo_indice));
		// Row 0 has no separator and row 1 starts with bg_line_small. The trend icon follows the
		// sign of the percentage change: +1,23% is green and -0,88% is red.
		assertEquals(Arrays.asList("ENI", "14,562", "+1,23%", "<icon_green>"), row(list, 0));
		assertEquals(Arrays.asList("<bg_line_small>", "INTESA SANPAOLO", "3,815", "-0,88%", "<icon_red>"), row(list, 1));
		// The count of 4 includes position 2, whose view holds the img_4timing button that the
		// last test clicks.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("34.567,89", text(indici, R.id.valore_indice));
		assertEquals("16/12/2026 17:40", text(indici, R.id.data_indice));
		assertEquals("icon_green", drawable((ImageView) indici.findViewById(R.id.trend_indice)));
		// The current index's button shows but_submenu, and the other buttons show
		// but_submenu_focused.
		assertEquals(R.drawable.but_submenu, background(indici.findViewById(R.id.btn_mib)));
		assertEquals(R.drawable.but_submenu_focused, background(indici.findViewById(R.id.btn_mid_cap)));

		// Switching the index replaces the title, the quotes, the value and the trend, which turns
		// from green to red here. The highlight moves to btn_mid_cap.
		indici.findViewById(R.id.btn_mid_cap).performClick();
		waitForData();
		list = indici.getListView();
		assertEquals("FTSE Mid Cap", text(indici, R.id.titolo_indice));
		assertEquals(Arrays.asList("BREMBO", "9,845", "+0,51%", "<icon_green>"), row(list, 0));
		assertEquals("48.123,45", text(indici, R.id.valore_indice));
		assertEquals("icon_red", drawable((ImageView) indici.findViewById(R.id.trend_indice)));
		assertEquals(R.drawable.but_submenu, background(indici.findViewById(R.id.btn_mid_cap)));
		assertEquals(R.drawable.but_submenu_focused, background(indici.findViewById(R.id.btn_mib)));

		indici.findViewById(R.id.btn_star).performClick();
		waitForData();
		assertEquals("52.987,1", text(indici, R.id.valore_indice));
		assertEquals(R.drawable.but_submenu, background(indici.findViewById(R.id.btn_star)));
	}

	@Test
	public void aQuoteOpensItsDetail() throws Exception {
		ListView list = openIndici().getListView();
		// Position 1 is INTESA SANPAOLO. Its detail screen repeats the row's name, price and
		// change, then fills the fields from codice_titolo to migliore_lettera.
		list.performItemClick(null, 1, 1);
		DettaglioAzione detail = (DettaglioAzione) openStarted(DettaglioAzione.class);
		assertEquals("INTESA SANPAOLO", text(detail, R.id.titolo_dettaglio));
		assertEquals("3,815", text(detail, R.id.item_value));
		assertEquals("-0,88%", text(detail, R.id.item_perc));
		assertEquals("icon_red", drawable((ImageView) detail.findViewById(R.id.trend)));
		assertEquals("INTESA SANPAOLO", text(detail, R.id.descrizione));
		assertEquals("IT0000072618", text(detail, R.id.codice_titolo));
		assertEquals("3,815", text(detail, R.id.ultimo_prezzo));
		assertEquals("17:35:10", text(detail, R.id.ora));
		assertEquals("3,85", text(detail, R.id.prezzo_apertura));
		assertEquals("98.765.432", text(detail, R.id.volume));
		assertEquals("3,814", text(detail, R.id.migliore_denaro));
		assertEquals("3,816", text(detail, R.id.migliore_lettera));
	}

	@Test
	public void theChartButtonOpensTheIndexChart() throws Exception {
		// The chart's header takes the index title. Its image arrives later, so the test waits on
		// the drawable before it checks the request.
		openIndici().findViewById(R.id.img_grafico).performClick();
		GraficoIndice chart = (GraficoIndice) openStarted(GraficoIndice.class);
		assertEquals("FTSE MIB", text(chart, R.id.header_text));
		waitFor(() -> ((ImageView) chart.findViewById(R.id.grafico)).getDrawable() != null);
		// The request path uses the code FTSEMIB rather than the displayed title FTSE MIB.
		assertTrue(FeedService.requests.contains("tweb.example/tweb/grafici/FTSEMIB.png"));
	}

	@Test
	public void theFourTimingButtonAndRowOpenTheIndexText() throws Exception {
		TabIndici indici = openIndici();
		// Star is chosen first, so the FourTiming screen must follow the current index: the header
		// reads FTSE Star, and both the text and the image path name FTSESTAR.
		indici.findViewById(R.id.btn_star).performClick();
		waitForData();
		indici.findViewById(R.id.img_4timingb).performClick();
		FourTiming timing = (FourTiming) openStarted(FourTiming.class);
		assertEquals("FTSE Star", text(timing, R.id.header_text));
		waitFor(() -> ((ImageView) timing.findViewById(R.id.grafico)).getDrawable() != null);
		// The expected text keeps a newline after each of its two lines, the last one included.
		assertEquals("Strategia 4Timing per FTSESTAR: segnale rialzista di breve periodo.\nSupporto e resistenza aggiornati alla chiusura.\n",
				text(timing, R.id.testo));
		assertTrue(FeedService.requests.contains("feeds.example/4timing/FTSESTAR.png"));

		ListView list = indici.getListView();
		// The img_4timing button inside the view at position 2 opens the same screen as the
		// header's img_4timingb.
		list.getAdapter().getView(2, null, list).findViewById(R.id.img_4timing).performClick();
		openStarted(FourTiming.class);
	}
}
