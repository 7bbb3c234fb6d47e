/*
 * Splash screen that, on a background thread, reads and updates a trial status stored in the
 * trial_status SQLite table. It then loads the app configuration, closes itself and opens either
 * the home page or the info tab. When the status is unknown, it compares today's date with the
 * last check date. Only if a later day has come and check_imei is set does it ask a remote service
 * using the device ID, then rewrite the stored row from the reply. The trial_active value finally
 * read from the table decides which activity starts.
 */
package it.seltalix.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SeltaLix extends GaActivity {

	/** Duration of wait **/
	protected final static int _splashTime = 0;
	/**
	 * Read by the splash thread: TRIAL_UNKNOWN triggers the date check, and TRIAL_REGISTERED
	 * rewrites the stored row as registered.
	 */
	protected int trial_status = -1;
	public final static int TRIAL_EXPIRED = 0;
	public final static int TRIAL_ACTIVE = 1;
	public final static int TRIAL_REGISTERED = 2;
	public final static int TRIAL_UNKNOWN = -1;
	
	protected DataBaseHelper myDbHelper = null;
	
	/**
	 * While false, the remote check is skipped and the stored row stays as it was.
	 */
	boolean check_imei = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		myDbHelper = new DataBaseHelper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		/* Thread that checks the trial status, then starts the next
		 * activity and closes this splash screen. */
		Thread splashTread = new Thread() {
		@Override
		public void run() {
		   try {
			    SQLiteDatabase db = myDbHelper.getWritableDatabase();
			    db.setLockingEnabled(true);
			    // Default that any real date string compares greater than, used when the table has
			    // no row.
			    String last_check ="1800-01-01";
			    String cur_date;
			    if (trial_status==-1) {
					Cursor cursor = db
							.rawQuery(
									"SELECT CAST(last_check AS VARCHAR) AS last_check FROM trial_status",
									null);
					if (cursor.moveToNext()) {
						last_check = cursor.getString(cursor
								.getColumnIndex("last_check"));
					}
					cursor.close();
					cursor = db
							.rawQuery(
									"SELECT CAST(date( 'now' ) AS VARCHAR) AS cur_date",
									null);
					cursor.moveToNext();
					cur_date = cursor.getString(cursor.getColumnIndex("cur_date"));
					cursor.close();

					// Dates in yyyy-MM-dd form compare correctly as text, so a current date one
					// day after last_check compares greater and the check runs.
					if (cur_date.compareTo(last_check) > 0) {
						if (check_imei) {
							// Any network or telephony failure is swallowed, leaving the stored
							// row unchanged.
							try {
								final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
								String imei = telephonyManager.getDeviceId();
								HttpClient hc = new DefaultHttpClient();
								String message = "http://appservices.example/FRGFreeTrial?servizioId=7&imei="
										+ imei;
								HttpGet get = new HttpGet(message);
								HttpResponse rp = hc.execute(get);
								if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									String _response = EntityUtils.toString(rp
											.getEntity());
									// The row is replaced only on an HTTP 200 reply. A reply
									// containing KO stores 0 (expired), anything else stores 1
									// (active), and both are stamped with today's date so the
									// check runs at most once per day.
									db.execSQL("DELETE FROM trial_status");
									if (_response.contains("KO")) {
										db.execSQL("INSERT INTO trial_status ( trial_active, last_check ) VALUES (0, date( 'now' ))");
									} else {
										db.execSQL("INSERT INTO trial_status ( trial_active, last_check ) VALUES (1, date( 'now' ))");
									}
								}
							} catch (Exception e) {
							}
						}
					} else {
						// Wait given period of time
						int waited = 0;
						// With _splashTime at 0 this loop does no waiting.
						while (waited < _splashTime) {
							sleep(100);
							waited += 100;
						}
					}
					
			    } else if (trial_status == TRIAL_REGISTERED) {
					db.execSQL("DELETE FROM trial_status");
					db.execSQL("INSERT INTO trial_status ( trial_active, last_check ) VALUES (2, date( 'now' ))");
					// Wait given period of time
					int waited = 0;
					while (waited < _splashTime) {
						sleep(100);
						waited += 100;
					}
			    }
			    
			    // Trial status
			    Cursor cursor = db.rawQuery("SELECT * FROM trial_status", null);
				// The first row's trial_active becomes the status. An empty table is treated as
				// active and seeded with a last check ten days back, so the next launch passes the
				// date comparison.
				if (cursor.moveToNext()) {
					trial_status = cursor.getInt(cursor
							.getColumnIndex("trial_active"));
				} else {
					trial_status = 1;
					db.execSQL("DELETE FROM trial_status");
					db.execSQL("INSERT INTO trial_status ( trial_active, last_check ) VALUES (1, date( 'now' , '-10 days' ))");
				}
				cursor.close();
				
			    SeltaLixApp appState = ((SeltaLixApp)getApplicationContext());
		   		appState.readConfig();
		   		
		   } catch(InterruptedException e) {
		   } finally { 
				// The finally block also runs after a database or config exception, so the splash
				// always closes. Any status other than 0, 1 or 2 starts no activity.
				finish();
				
				if ((trial_status == TRIAL_ACTIVE) || (trial_status == TRIAL_REGISTERED)) {
					startActivity(new Intent( "it.seltalix.android.HomePage"));
				} else if (trial_status == TRIAL_EXPIRED) {
					startActivity(new Intent( "it.seltalix.android.TabInfo"));
				}
		   }
		}
		};

		splashTread.start();
	}

}
