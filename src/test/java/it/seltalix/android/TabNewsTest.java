/*
 * Checks that TabNews lists three items, loads a row's picture from the URL kept in the image
 * view's tag, and opens SingolaNews for a clicked row. HomePage is opened and its data awaited
 * before TabNews opens. The article body reaches the WebView as HTML data and not as a URL.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class TabNewsTest extends AppTestBase {

	@Test
	public void listsTheHotNewsAfterTheHomeHeadlineAndOpensOne() throws Exception {
		open(HomePage.class);
		waitForData();
		TabNews news = open(TabNews.class);
		waitForData();
		assertEquals("Caldissime", text(news, R.id.header_text));
		ListView list = news.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(row(list, 0).containsAll(Arrays.asList("16/12/2026 17:45", "Piazza Affari chiude in rialzo")));
		// The image view's tag holds the picture URL, and its drawable is set later, which is why
		// the test waits on it.
		ImageView image = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.image);
		assertEquals("http://tweb.example/content/upload/img/MF/201/foto.png", image.getTag());
		waitFor(() -> image.getDrawable() != null);

		list.performItemClick(null, 1, 1);
		SingolaNews article = (SingolaNews) openStarted(SingolaNews.class);
		assertEquals("16/12/2026 15:10", text(article, R.id.data_news));
		assertEquals("Banche, corsa agli utili", text(article, R.id.titolo_news));
		assertEquals("Di Paolo Verdi", text(article, R.id.giornalista_news));
		// Because the article is loaded as data, getLastLoadData is read. The page must hold an
		// img tag with the same URL as the list row, and the body paragraph as well.
		String page = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadData().data;
		assertTrue(page.contains("<img src='http://tweb.example/content/upload/img/MF/201/foto.png'"));
		assertTrue(page.contains("<p>Le trimestrali delle banche superano le attese degli analisti.</p>"));
	}
}
