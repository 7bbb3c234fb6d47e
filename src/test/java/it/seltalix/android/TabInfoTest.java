/*
 * Tests the info screens, which show HTML from the app's assets in a WebView. page reads the URL
 * the WebView last loaded. trialRow inserts a status row dated today before TabInfo opens, and the
 * layout and page TabInfo shows depend on that status. The last two tests cover Informazioni,
 * which shows informazioni.html too, and the title image of Info4Timing.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;

public class TabInfoTest extends AppTestBase {

	private static String page(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * The row goes in before open, so the screen finds the status when it first picks its page.
	 */
	private void trialRow(int status) {
		new DataBaseHelper(app).getWritableDatabase()
				.execSQL("INSERT INTO trial_status (trial_active, last_check) VALUES (?, date('now'))", new Object[] { status });
	}

	@Test
	public void showsTheInfoPageAndTheButtonsSwapPagesAndHighlights() {
		TabInfo info = open(TabInfo.class);
		assertEquals("Info", text(info, R.id.header_text));
		assertEquals("file:///android_asset/informazioni.html", page(info));

		// Each submenu button swaps the page inside the same activity. The pressed button takes
		// but_submenu, and the others take but_submenu_focused.
		info.findViewById(R.id.btn_disclaimer).performClick();
		assertEquals("file:///android_asset/disclaimer.html", page(info));
		assertEquals(R.drawable.but_submenu, background(info.findViewById(R.id.btn_disclaimer)));
		assertEquals(R.drawable.but_submenu_focused, background(info.findViewById(R.id.btn_credits)));

		// btn_credits brings back informazioni.html, the page shown when the screen opens.
		info.findViewById(R.id.btn_credits).performClick();
		assertEquals("file:///android_asset/informazioni.html", page(info));
		assertEquals(R.drawable.but_submenu, background(info.findViewById(R.id.btn_credits)));
		assertEquals(R.drawable.but_submenu_focused, background(info.findViewById(R.id.btn_disclaimer)));
		assertEquals(R.drawable.but_submenu_focused, background(info.findViewById(R.id.btn_info)));
	}

	@Test
	public void aRegisteredTrialShowsTheRegisteredPage() {
		trialRow(SeltaLix.TRIAL_REGISTERED);
		assertEquals("file:///android_asset/registered.html", page(open(TabInfo.class)));
	}

	@Test
	public void anExpiredTrialShowsTheExpiredLayoutAndPage() {
		trialRow(SeltaLix.TRIAL_EXPIRED);
		TabInfo info = open(TabInfo.class);
		// A null btn_credits shows that the expired case inflates a layout without that button.
		assertNull(info.findViewById(R.id.btn_credits));
		assertEquals("file:///android_asset/expired.html", page(info));
	}

	@Test
	public void informazioniShowsTheInfoPageFromTheAssets() throws Exception {
		assertEquals("file:///android_asset/informazioni.html", page(open(Informazioni.class)));
		// A positive available count checks that the asset is packaged and not empty, beyond the
		// WebView merely being pointed at it.
		assertTrue(app.getAssets().open("informazioni.html").available() > 0);
	}

	@Test
	public void info4TimingOpensItsScreen() {
		// The first child of the content root is expected to be the title_strategia_4timing image.
		ViewGroup content = (ViewGroup) open(Info4Timing.class).findViewById(android.R.id.content);
		assertEquals("title_strategia_4timing", drawable((ImageView) content.getChildAt(0)));
	}
}
