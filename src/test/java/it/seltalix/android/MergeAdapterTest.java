/*
 * Tests MergeAdapter, which strings adapters and single views into one list, and a click on
 * TabIndici's list. The first test follows positions, view types and change notices through a
 * merge of two adapters around one view. The second test checks that clicks go by list position:
 * one position starts no activity, and another opens DettaglioAzione.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class MergeAdapterTest extends AppTestBase {

	@Test
	public void positionsRunThroughTheAddedPiecesInOrderAndChangesReachTheList() {
		ArrayAdapter<String> first = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList("a", "b")));
		View row = new View(app);
		ArrayAdapter<String> second = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList("c")));
		MergeAdapter merge = new MergeAdapter();
		merge.addAdapter(first);
		merge.addView(row);
		merge.addAdapter(second);
		// A one-slot array lets the anonymous observer count its notifications.
		int[] changes = { 0 };
		merge.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});

		assertEquals(4, merge.getCount());
		assertEquals("b", merge.getItem(1));
		assertSame(row, merge.getItem(2));
		assertSame(row, merge.getView(2, null, null));
		assertEquals("c", merge.getItem(3));
		// Types are offset by the pieces before them: the first adapter's only type stays 0 and
		// the second's becomes 1. The lone view reports IGNORE_ITEM_VIEW_TYPE, which keeps the
		// list from recycling it. Two one-type adapters and a view give the count of 3.
		assertEquals(3, merge.getViewTypeCount());
		assertEquals(0, merge.getItemViewType(0));
		assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, merge.getItemViewType(2));
		assertEquals(1, merge.getItemViewType(3));

		// Adding to a piece notifies the merged observer once and shifts later positions. z lands
		// at 2 behind a and b, which pushes the view to 3 and c to 4, so the count becomes 5.
		first.add("z");
		assertEquals(1, changes[0]);
		assertEquals(5, merge.getCount());
		assertEquals("z", merge.getItem(2));
	}

	@Test
	public void tabIndiciOpensOnlyTheQuotesAndNotTheFourTimingRow() throws Exception {
		TabIndici indici = open(TabIndici.class);
		waitForData();
		ListView list = indici.getListView();
		assertEquals("Indici", text(indici, R.id.header_text));
		// Position 3 must start nothing, so no activity is queued after its click, while position
		// 2 is expected to open the quote detail.
		list.performItemClick(null, 3, 3);
		assertNull(shadowOf(app).getNextStartedActivity());
		list.performItemClick(null, 2, 2);
		openStarted(DettaglioAzione.class);
	}
}
