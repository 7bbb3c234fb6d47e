/*
 * Checks the home page. It shows the main headline with its image, and best and worst stocks as
 * four rows with colour icons. A disclaimer appears until its positive button is pressed. The
 * headline opens its article, and a row fetches the stock detail by code before opening it, or
 * shows the connection error when no stock is found.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import it.seltalix.service.FeedService;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomePageTest extends AppTestBase {

	@Test
	public void showsTheHeadlineTheBestAndWorstAndTheDisclaimerUntilItsOk() throws Exception {
		HomePage home = open(HomePage.class);
		waitForData();
		assertEquals("Piazza Affari chiude in rialzo", text(home, R.id.titolo_news));
		assertEquals("Il Ftse Mib guadagna lo 0,5% trainato dalle banche.", text(home, R.id.testo_news));
		ImageView image = (ImageView) home.findViewById(R.id.immagine_news);
		// The image view is tagged with the article's image URL, built from the feed's content
		// path.
		assertEquals("http://tweb.example/content/upload/img/ANSA/101/foto.png", image.getTag());
		waitFor(() -> image.getDrawable() != null);

		ListView list = home.getListView();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(Arrays.asList("UNICREDIT", "35,12", "+2,01%", "<icon_green>"), row(list, 0));
		// Falling rows get the red icon, and this row also carries the bg_line_small background.
		assertEquals(Arrays.asList("<bg_line_small>", "INTESA SANPAOLO", "3,815", "-0,88%", "<icon_red>"), row(list, 3));

		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(disclaimer.isShowing());
		disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !disclaimer.isShowing());
		// After the reset, the latest dialog comes only from the second opening. A progress dialog
		// there means the disclaimer was not shown again.
		ShadowAlertDialog.reset();
		open(HomePage.class);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void theHeadlineOpensItsArticle() throws Exception {
		HomePage home = open(HomePage.class);
		waitForData();
		home.findViewById(R.id.layout_news).performClick();
		SingolaNews article = (SingolaNews) openStarted(SingolaNews.class);
		assertEquals("Piazza Affari chiude in rialzo", text(article, R.id.titolo_news));
	}

	@Test
	public void aRowOpensTheStockDetailAskedByItsCode() throws Exception {
		HomePage home = open(HomePage.class);
		waitForData();
		ListView list = home.getListView();
		// Row 1 is the second stock. Its click fetches the detail first, so the test waits until a
		// start is recorded.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(FeedService.requests.contains(
				"tweb.example/tweb/feeds/top.xml?Dettaglio=&contesto=Quotazioni&StockCodeRT=ENI&codiceStrumento=d2ae"));
		DettaglioAzione detail = (DettaglioAzione) openStarted(DettaglioAzione.class);
		assertEquals("ENI", text(detail, R.id.titolo_dettaglio));
		assertEquals("IT0003132476", text(detail, R.id.codice_titolo));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aStockThatTheDetailDoesNotFindOpensNothingAndShowsTheConnectionError() throws Exception {
		MiglioriPeggioriMessage unknown = new MiglioriPeggioriMessage();
		unknown.Codice = "NONE";
		HomePage home = open(HomePage.class);
		waitForData();
		ListView list = home.getListView();
		((ArrayAdapter<MiglioriPeggioriMessage>) list.getAdapter()).insert(unknown, 0);
		// The view argument may be null here; only the position selects the stock.
		list.performItemClick(null, 0, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Attenzione, nessuna connessione di rete disponibile. Riprova più tardi."
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertTrue(FeedService.requests.contains(
				"tweb.example/tweb/feeds/top.xml?Dettaglio=&contesto=Quotazioni&StockCodeRT=NONE&codiceStrumento=d2ae"));
		// The failed lookup shows the error dialog and starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
