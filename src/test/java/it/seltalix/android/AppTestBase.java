/*
 * Base class for the screen tests. Before each test it starts the feed service and clears the
 * static state that outlives a test in the same JVM; after each test it stops any servers the test
 * opened. Its helpers open activities through Robolectric, poll conditions while pumping the main
 * looper, answer HTTP exchanges, and turn views into strings or resource ids for assertions.
 */
package it.seltalix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import it.seltalix.host.Start;
import it.seltalix.service.FeedService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app's screens against the feed service stand-in and its sample data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	/**
	 * The requests log, tracked views, cookies, cached main news and tracker position are all
	 * static. Without this reset, one test's leftovers would leak into the next.
	 */
	@Before
	public void startService() throws Exception {
		FeedService.start();
		FeedService.requests.clear();
		GoogleAnalyticsTracker.getInstance().tracked.clear();
		SeltaLixListActivity.cookie.clear();
		HomePage.mainNews = null;
		MyTracker.setPosizione(null);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServers() {
		// A delay of 0 stops at once and frees the port, so the next test can bind it again.
		for (HttpServer server : servers)
			server.stop(0);
	}

	/** A server of the test's own on 127.0.0.1:port (0: any free port), until the test ends. */
	protected HttpServer serve(int port, HttpHandler handler) throws IOException {
		// A backlog of 0 lets the system pick its default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		servers.add(server);
		return server;
	}

	/** Like serve, but each request waits for a permit of held (or 5 s) before the handler answers it. */
	protected void serveHeld(int port, Semaphore held, HttpHandler handler) throws IOException {
		serve(port, exchange -> {
			try {
				// The tryAcquire result is ignored: after 5 s, or on interruption, the answer goes
				// out anyway, so a test that never releases still ends.
				held.tryAcquire(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			handler.handle(exchange);
		});
	}

	protected static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		// For HttpServer a length of 0 means a chunked body, so an empty body is sent as -1,
		// meaning no body at all.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	protected <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app, screen));
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() drives the activity through create, start and resume, so its onResume work has
		// already run on return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the activity that the app asked for last, as Android would. */
	protected Activity openStarted(Class<? extends Activity> expected) throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Fails when nothing was started or when the intent resolves to another class. The ||
		// keeps resolveActivity from being called on a null intent.
		if (intent == null || !expected.getName().equals(intent.resolveActivity(app.getPackageManager()).getClassName()))
			fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
		return Start.launch(app, intent);
	}

	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The 20-second deadline is wall-clock time, since feeds and images load on real
		// background threads.
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			// Each round first runs the work posted to the main looper. The 50 ms sleep then gives
			// background threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Waits until no progress dialog shows: the screen's data is in. */
	protected void waitForData() throws InterruptedException {
		waitFor(() -> !Start.progressShowing());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** What a list row shows: its texts, and its drawables as &lt;name&gt;. */
	protected static List<String> row(ListView list, int position) {
		List<String> lines = new ArrayList<String>();
		// Renders a fresh row view, with no view to recycle, and lets Start.describe fill the
		// list.
		Start.describe(list.getAdapter().getView(position, null, list), "", lines);
		return lines;
	}

	protected static String drawable(ImageView view) {
		return Start.drawableName(view);
	}

	protected static int background(View view) {
		// The background's resource id, as Robolectric records it when the drawable is inflated.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
