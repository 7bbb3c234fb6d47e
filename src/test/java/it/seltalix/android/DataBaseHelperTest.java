package it.seltalix.android;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	@Test
	public void createsTheTrialStatusTable() {
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM trial_status", null);
		assertEquals(2, cursor.getColumnCount());
		assertEquals(0, cursor.getCount());
		cursor.close();
	}
}
