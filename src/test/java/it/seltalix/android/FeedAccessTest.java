package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import it.seltalix.service.FeedService;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;

public class FeedAccessTest extends AppTestBase {

	private static final String CAMBI = "http://tweb.example/tweb/feeds/cambi.xml";

	private static long count(String prefix) {
		return new ArrayList<String>(FeedService.requests).stream().filter(r -> r.startsWith(prefix)).count();
	}

	@Test
	public void logsInTakesTheSessionCookiesAndReadsTheFeedWithThem() throws Exception {
		InputStream feed = ((SeltaLixApp) app).getFeed(CAMBI, "seltalix", "demo");
		ArrayList<CambiMessage> rates = new ArrayList<CambiMessage>();
		new CambiSaxFeedParser(feed).parse(rates);
		assertEquals("EUR/USD", rates.get(0).Descrizione);

		assertEquals("tweb.example/tweb/twebservlet/login/DispatchServlet?Authenticate=&account=seltalix&password=demo",
				FeedService.requests.get(0));
		assertEquals("tweb.example/tweb/twebservlet/login/DispatchServlet?Access=&token=" + SeltaLixListActivity.getCookie("token"),
				FeedService.requests.get(1));
		assertEquals(32, SeltaLixListActivity.getCookie("JSESSIONID").length());
		assertEquals(32, SeltaLixListActivity.getCookie("bwebinternet").length());
	}

	@Test
	public void aKoAnswerLogsInAgainAndGivesNothingWhenItLasts() throws Exception {
		assertNull(((SeltaLixApp) app).getFeed(CAMBI, "seltalix", "wrong"));
		assertEquals(5, count("tweb.example/tweb/twebservlet/login/DispatchServlet?Authenticate="));
		assertEquals(5, count("tweb.example/tweb/feeds/cambi.xml"));
	}

	@Test
	public void theConfigGroupsEachEntryUnderItsElementAndIsKept() throws Exception {
		SeltaLixApp state = (SeltaLixApp) app;
		JSONArray indici = state.getIndici();
		assertEquals(7, indici.length());
		assertEquals("Top", indici.getJSONObject(3).getString("Name"));
		assertEquals("http://tweb.example/tweb/feeds/top.xml?lista=Top", indici.getJSONObject(3).getString("URL"));
		assertEquals("seltalix", indici.getJSONObject(3).getString("AuthUser"));
		assertEquals("S2", state.getServer().getJSONObject(0).getString("Name"));
		assertEquals(6, state.get4TIMING().length());
		assertEquals(2, state.getTassi().length());
		assertEquals(1, state.getCambi().length());
		assertEquals(1, state.getCaldissime().length());
		assertTrue(app.getSharedPreferences("configURL", Context.MODE_PRIVATE).getString("configURL", "").contains("<config>"));

		FeedService.stop();
		state.readConfig();
		assertNull(state.getHomePage());
		assertNull(state.getIndici());
	}
}
