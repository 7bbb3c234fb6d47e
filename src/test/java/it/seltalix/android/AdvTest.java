/*
 * Checks the screens' adverts: the list and detail screens hand their banner view a request and
 * fetch an ad descriptor with the width capped, show the banner and hide it once the main looper's
 * clock has moved on 10 seconds. It also checks that Adv and Adv2 put the descriptor image into
 * their view and hide it again on wall-clock time, that Adv returns before its request is
 * answered, and that a reply without the descriptor's fields hides both banners without an
 * uncaught exception on any thread.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.smartadserver.library.SmartAdServerAdBannerView;

import it.seltalix.service.FeedService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The screen is 800dp wide at mdpi, so 800 pixels: the capped descriptor requests carry width=600,
 * and one of the Adv/Adv2 pair carries the full 800.
 */
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class AdvTest extends AppTestBase {

	/**
	 * Shared by both banner tests. The banner must first turn visible and carry the expected
	 * request. Ten seconds of looper time must then hide it again.
	 */
	private void showsThenHidesTheBanner(SmartAdServerAdBannerView banner, String request) throws Exception {
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals(request, banner.request);
		// idleFor moves the paused main looper's clock and runs the tasks due in that span, so no
		// real 10 seconds pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void aListScreenAsksTheBannerWithTheWidthCappedAndShowsItTenSeconds() throws Exception {
		TabCambi cambi = open(TabCambi.class);
		waitForData();
		// List screens and detail screens hand the banner different request strings, and each test
		// pins its own.
		showsThenHidesTheBanner((SmartAdServerAdBannerView) cambi.findViewById(R.id.banner), "YOUR_SITE_ID/189951/10425");
		assertTrue(FeedService.requests.contains("adserver.example/mobileadv/get_banner.jsp?app_name=android.milano.finanza&sezione=main&width=600"));
	}

	@Test
	public void aDetailScreenDoesTheSame() throws Exception {
		SingolaNews article = open(SingolaNews.class, new android.content.Intent(app, SingolaNews.class).putExtra("news", new NewsMessage()));
		showsThenHidesTheBanner((SmartAdServerAdBannerView) article.findViewById(R.id.banner), "28477/189950/10425");
		assertTrue(FeedService.requests.contains("adv.example/mobileadv/get_banner.jsp?app_name=android.milano.finanza&sezione=main&width=600"));
	}

	@Test
	public void advAndAdv2ShowTheDescriptorImageForItsSecondsTimesThree() throws Exception {
		TabCambi cambi = open(TabCambi.class);
		ImageView first = new ImageView(cambi);
		ImageView second = new ImageView(cambi);
		// Both views start GONE, so the VISIBLE check below proves that Adv itself showed its
		// view.
		first.setVisibility(View.GONE);
		second.setVisibility(View.GONE);
		long start = System.currentTimeMillis();
		new Adv(cambi, first);
		new Adv2(cambi, second);
		waitFor(() -> first.getDrawable() != null && second.getDrawable() != null);
		assertEquals(View.VISIBLE, first.getVisibility());
		// The view is tagged with the image URL, which is what lets the queued loader set the
		// bitmap on it.
		assertEquals("http://mobileadv.ilvillage.it/mobileadv/banner.png", first.getTag());
		assertTrue(FeedService.requests.contains("mobileadv.ilvillage.it/mobileadv/get_banner.jsp?app_name=android.milano.finanza&sezione=main&width=600"));
		assertTrue(FeedService.requests.contains("mobileadv.ilvillage.it/mobileadv/get_banner.jsp?app_name=android.milano.finanza&sezione=main&width=800"));
		// Unlike the banners, these views hide on real time: the 15000 ms check measures
		// wall-clock time from before the constructors ran.
		waitFor(() -> first.getVisibility() == View.GONE && second.getVisibility() == View.GONE);
		assertTrue(System.currentTimeMillis() - start >= 15000);
	}

	@Test
	public void advAsksForTheBannerOffTheCallersThreadAndANoBannerAnswerHidesTheView() throws Exception {
		Activity screen = open(Info4Timing.class);
		// With FeedService stopped, the handler below answers the ad request instead.
		FeedService.stop();
		// the answer is held until the test lets it go, or for 5 s
		Semaphore answer = new Semaphore(0);
		serveHeld(80, answer, exchange -> reply(exchange, 204, ""));
		ImageView view = new ImageView(screen);
		long start = System.currentTimeMillis();
		new Adv(screen, view);
		// The server holds its answer for up to 5 s, so returning in under 5 s shows that the
		// constructor does not wait for the reply.
		assertTrue(System.currentTimeMillis() - start < 5000);
		answer.release();
		// A 204 with an empty body counts as "no banner" and must hide the view.
		waitFor(() -> view.getVisibility() == View.GONE);
	}

	/**
	 * Exceptions on background threads would not fail the test on their own. A default handler
	 * collects them, and the ad threads are joined before the list is checked.
	 */
	@Test
	public void aBannerReplyWithoutItsFieldsShowsNoBannerAndCrashesNothing() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			FeedService.stop();
			// Every request on port 80 gets this plain-text body, which carries none of a
			// descriptor's fields.
			serve(80, exchange -> reply(exchange, 200, "Servizio non disponibile"));
			TabCambi cambi = open(TabCambi.class);
			SingolaNews article = open(SingolaNews.class, new Intent(app, SingolaNews.class).putExtra("news", new NewsMessage()));
			waitForData();
			// the screens' ad threads
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getClass().getName().matches("it\\.seltalix\\.android\\.SeltaLix(List)?Activity\\$\\d+"))
					thread.join();
			// An empty list here means no thread died with an uncaught exception.
			assertEquals(List.of(), crashes);
			assertEquals(View.GONE, cambi.findViewById(R.id.banner).getVisibility());
			assertEquals(View.GONE, article.findViewById(R.id.banner).getVisibility());
		} finally {
			// The previous handler is put back even when an assertion fails, so later tests report
			// crashes as before.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
