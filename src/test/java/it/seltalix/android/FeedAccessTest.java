/*
 * Checks feed access through SeltaLixApp. A feed read first logs in and then requests access with
 * the token cookie. A KO status triggers a fresh login and retry, and a request still failing
 * after five attempts gives null. The config is grouped into arrays per element and stored in
 * shared preferences.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import it.seltalix.service.FeedService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Test;

public class FeedAccessTest extends AppTestBase {

	private static final String CAMBI = "http://tweb.example/tweb/feeds/cambi.xml";

	/**
	 * Copies the recorded requests into a snapshot before counting the ones with the prefix.
	 */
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
		// Both session cookies are taken from the login answers, and each is 32 characters long.
		assertEquals(32, SeltaLixListActivity.getCookie("JSESSIONID").length());
		assertEquals(32, SeltaLixListActivity.getCookie("bwebinternet").length());

		assertNotNull(((SeltaLixApp) app).getFeed(CAMBI, "ospite", "Borsa&Mercati+1"));
		// The password is URL-encoded in the login request: "&" becomes %26 and "+" becomes %2B.
		assertTrue(FeedService.requests.contains(
				"tweb.example/tweb/twebservlet/login/DispatchServlet?Authenticate=&account=ospite&password=Borsa%26Mercati%2B1"));
	}

	@Test
	public void aKoAnswerLogsInAgainAndGivesTheRetrysFeedOrNothingWhenItLasts() throws Exception {
		String cambi = new String(Files.readAllBytes(Paths.get("stubs/service/data/tweb/feeds/cambi.xml")), StandardCharsets.UTF_8);
		AtomicInteger asked = new AtomicInteger();
		// Port 0 gives a free port. The first answer is a KO status and every later one is the
		// sample feed.
		HttpServer once = serve(0, exchange -> reply(exchange, 200, asked.getAndIncrement() == 0 ? "<Status result=\"KO\"/>" : cambi));
		InputStream feed = ((SeltaLixApp) app).getFeed("http://tweb.example:" + once.getAddress().getPort() + "/cambi.xml", "seltalix", "demo");
		ArrayList<CambiMessage> rates = new ArrayList<CambiMessage>();
		new CambiSaxFeedParser(feed).parse(rates);
		assertEquals("EUR/USD", rates.get(0).Descrizione);
		// One KO answer and one retry, so exactly two requests reach the server.
		assertEquals(2, asked.get());

		assertNull(((SeltaLixApp) app).getFeed(CAMBI, "seltalix", "wrong"));
		// Credentials that never work give up after five rounds, each made of one login and one
		// feed request.
		assertEquals(5, count("tweb.example/tweb/twebservlet/login/DispatchServlet?Authenticate=&account=seltalix&password=wrong"));
		assertEquals(5, count("tweb.example/tweb/feeds/cambi.xml"));
	}

	@Test
	public void theConfigGroupsEachEntryUnderItsElementAndIsKept() throws Exception {
		SeltaLixApp state = (SeltaLixApp) app;
		JSONArray indici = state.getIndici();
		// Seven index entries. The one at position 3 keeps its Name, URL and AuthUser as separate
		// fields.
		assertEquals(7, indici.length());
		assertEquals("Top", indici.getJSONObject(3).getString("Name"));
		assertEquals("http://tweb.example/tweb/feeds/top.xml?lista=Top", indici.getJSONObject(3).getString("URL"));
		assertEquals("seltalix", indici.getJSONObject(3).getString("AuthUser"));
		assertEquals("S2", state.getServer().getJSONObject(0).getString("Name"));
		assertEquals(6, state.get4TIMING().length());
		assertEquals(2, state.getTassi().length());
		assertEquals(1, state.getCambi().length());
		assertEquals(1, state.getCaldissime().length());
		// The downloaded config XML is saved under the "configURL" key.
		assertTrue(app.getSharedPreferences("configURL", Context.MODE_PRIVATE).getString("configURL", "").contains("<config>"));

		FeedService.stop();
		state.readConfig();
		// With the service down, a fresh read leaves these getters null even though XML was saved
		// earlier.
		assertNull(state.getHomePage());
		assertNull(state.getIndici());
	}
}
