/*
 * Tests the shared toolbar, the header logo and the options menu that move between screens. Each
 * click is judged by the activity it asks to start, taken through openStarted. The toolbar's look
 * is judged by the backgrounds, drawable names and text colour of the selected and unselected
 * tabs. The third test builds Toolbar views straight from an attribute set whose tab_id names one
 * of its views, so its highlight and logo click can be checked outside a screen's layout.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

public class NavigationTest extends AppTestBase {

	@Test
	public void theToolbarOpensEachScreenAndHighlightsTheCurrentTab() throws Exception {
		TabCambi cambi = open(TabCambi.class);
		waitForData();
		// The current screen's tab takes the tab_sel background, the selected icon and white text,
		// while the other tabs keep the normal ones.
		assertEquals(R.drawable.tab_sel, background(cambi.findViewById(R.id.tab_cambi_bg)));
		assertEquals("ic_tab_cambi_sel", drawable((ImageView) cambi.findViewById(R.id.tab_cambi)));
		assertEquals(Color.WHITE, ((TextView) cambi.findViewById(R.id.tab_cambi_text)).getCurrentTextColor());
		assertEquals(R.drawable.tab_normal, background(cambi.findViewById(R.id.tab_news_bg)));
		assertEquals("ic_tab_news_normal", drawable((ImageView) cambi.findViewById(R.id.tab_news)));

		// The clicks land on a tab's icon, its background or its text, so each part of a tab must
		// open that tab's screen. Here the info icon opens Informazioni.
		cambi.findViewById(R.id.tab_indici).performClick();
		openStarted(TabIndici.class);
		cambi.findViewById(R.id.tab_news_bg).performClick();
		openStarted(TabNews.class);
		cambi.findViewById(R.id.tab_tassi_text).performClick();
		openStarted(TabTassi.class);
		cambi.findViewById(R.id.tab_info).performClick();
		openStarted(Informazioni.class);
		// Clicking the current tab still starts its own screen again.
		cambi.findViewById(R.id.tab_cambi_bg).performClick();
		openStarted(TabCambi.class);
	}

	@Test
	public void theHeaderLogoOpensTheHomePageAndTheMenuTheInfoScreen() throws Exception {
		TabTassi tassi = open(TabTassi.class);
		waitForData();
		assertEquals("Tassi", text(tassi, R.id.header_text));
		tassi.findViewById(R.id.btn_milano_finanza).performClick();
		openStarted(HomePage.class);

		// onPrepareOptionsMenu is called by hand on a RoboMenu, so the item can be clicked without
		// a real options menu being shown.
		RoboMenu menu = new RoboMenu(tassi);
		tassi.onPrepareOptionsMenu(menu);
		assertEquals("Informazioni", menu.getItem(0).getTitle());
		((RoboMenuItem) menu.findItem(SeltaLixListActivity.MENU_INFO)).click();
		// The menu item opens TabInfo, whereas the toolbar's info icon opened Informazioni.
		openStarted(TabInfo.class);
	}

	@Test
	public void aLargeTextOptionIsHighlightedAndItsLogoOpensTheHomePage() throws Exception {
		TabCambi cambi = open(TabCambi.class);
		// When tab_id names a text view, that text gets the img_menu_selected background, and the
		// tab's own background stays tab_normal.
		Toolbar toolbar = new Toolbar(cambi,
				Robolectric.buildAttributeSet().addAttribute(R.attr.tab_id, "tab_news_text").build());
		assertEquals(R.drawable.img_menu_selected, background(toolbar.findViewById(R.id.tab_news_text)));
		assertEquals(R.drawable.tab_normal, background(toolbar.findViewById(R.id.tab_news_bg)));
		toolbar.findViewById(R.id.mif).performClick();
		openStarted(HomePage.class);

		// When tab_id names an icon instead, the mif logo click asks for no activity at all.
		Toolbar plain = new Toolbar(cambi,
				Robolectric.buildAttributeSet().addAttribute(R.attr.tab_id, "tab_tassi").build());
		plain.findViewById(R.id.mif).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
