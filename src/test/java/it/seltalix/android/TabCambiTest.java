/*
 * Checks that TabCambi shows two rate rows of name, time, rate, change and close. Rows after the
 * first start with the bg_line_small separator, and the trend icon follows the sign of the change:
 * +0,37 is green and -0,21 is red.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class TabCambiTest extends AppTestBase {

	@Test
	public void showsEachRateWithItsChangeAgainstTheClose() throws Exception {
		TabCambi cambi = open(TabCambi.class);
		waitForData();
		assertEquals("Cambi", text(cambi, R.id.header_text));
		ListView list = cambi.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Arrays.asList("EUR/USD", "17:45", "1,085", "+0,37", "1,081", "<icon_green>"), row(list, 0));
		assertEquals(Arrays.asList("<bg_line_small>", "EUR/GBP", "17:44", "0,851", "-0,21", "0,853", "<icon_red>"), row(list, 1));
	}
}
