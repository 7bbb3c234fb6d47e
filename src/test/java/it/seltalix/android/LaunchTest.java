/*
 * Checks what the launcher activity SeltaLix does with the trial_status table. On a first run it
 * writes one active row and opens the home page. With a registered row it also opens the home
 * page, and with an expired row it opens the info tab. launch fires the package's launcher intent
 * and returns the intent the launcher then asks for, and trialRow seeds a status row before a
 * launch so the launcher finds one.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	/**
	 * Returns the requested intent rather than a started activity, so a test can check which
	 * screen the trial status leads to. Waiting with peek leaves the request queued, so the get
	 * that follows still finds it.
	 */
	private Intent launch() throws InterruptedException {
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(SeltaLix.class, main);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Inserts one status row dated today, through a fresh helper on the app's database, so the row
	 * is in place before launch reads it.
	 */
	private void trialRow(int status) {
		new DataBaseHelper(app).getWritableDatabase()
				.execSQL("INSERT INTO trial_status (trial_active, last_check) VALUES (?, date('now'))", new Object[] { status });
	}

	@Test
	public void firstLaunchWritesAnActiveTrialReadsTheConfigAndOpensTheHomePage() throws Exception {
		assertEquals("it.seltalix.android.HomePage", launch().getAction());

		SQLiteDatabase db = new DataBaseHelper(app).getReadableDatabase();
		// The second column is a SQL comparison that gives 1 when last_check lies ten days before
		// today, so the first launch must backdate its check by ten days.
		Cursor cursor = db.rawQuery("SELECT trial_active, last_check = date('now', '-10 days') FROM trial_status", null);
		cursor.moveToNext();
		assertEquals(1, cursor.getInt(0));
		assertEquals(1, cursor.getInt(1));
		// A count of one shows the first launch inserted the status once and did not duplicate it.
		assertEquals(1, cursor.getCount());
		assertNotNull(((SeltaLixApp) app).getHomePage());
	}

	@Test
	public void aRegisteredTrialOpensTheHomePageAndAnExpiredOneTheInfoScreen() throws Exception {
		trialRow(SeltaLix.TRIAL_REGISTERED);
		assertEquals("it.seltalix.android.HomePage", launch().getAction());

		// Clears the registered row so that the expired one is the only status the second launch
		// can read.
		new DataBaseHelper(app).getWritableDatabase().execSQL("DELETE FROM trial_status");
		trialRow(SeltaLix.TRIAL_EXPIRED);
		Intent intent = launch();
		assertEquals("it.seltalix.android.TabInfo", intent.getAction());
		// The intent carries only an action, and resolving it through the package manager shows
		// that the manifest maps that action to TabInfo.
		assertEquals(TabInfo.class.getName(), intent.resolveActivity(app.getPackageManager()).getClassName());
	}
}
