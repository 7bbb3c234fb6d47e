/*
 * Checks TabTassi's Euribor and IRS lists, three rows each, and the switch between them by button.
 * Each row holds a label and two values. Rows after the first start with the bg_line_small
 * separator.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class TabTassiTest extends AppTestBase {

	@Test
	public void showsOnlyTheChosenRateTaggedLinesWithThreeFields() throws Exception {
		TabTassi tassi = open(TabTassi.class);
		waitForData();
		assertEquals("Euribor", text(tassi, R.id.titolo_tasso));
		ListView list = tassi.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(Arrays.asList("1 settimana", "2,890", "2,880"), row(list, 0));
		assertEquals(Arrays.asList("<bg_line_small>", "1 mese", "2,950", "2,940"), row(list, 1));
		// The Euribor button starts out selected with but_submenu, so Euribor is the rate shown
		// when the screen opens.
		assertEquals(R.drawable.but_submenu, background(tassi.findViewById(R.id.btn_euribor)));

		// Choosing IRS replaces the list, so it is fetched again after waitForData, and the
		// highlight swaps: btn_irs takes but_submenu and btn_euribor takes but_submenu_focused.
		tassi.findViewById(R.id.btn_irs).performClick();
		waitForData();
		list = tassi.getListView();
		assertEquals("IRS", text(tassi, R.id.titolo_tasso));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(Arrays.asList("10 anni", "2,980", "2,960"), row(list, 2));
		assertEquals(R.drawable.but_submenu, background(tassi.findViewById(R.id.btn_irs)));
		assertEquals(R.drawable.but_submenu_focused, background(tassi.findViewById(R.id.btn_euribor)));
	}
}
