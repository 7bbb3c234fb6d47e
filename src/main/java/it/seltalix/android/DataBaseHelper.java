/*
 * Opens the seltalix.sqlite database, creating a trial_status table of an integer flag and a date
 * the first time, and keeps one writable connection for the helper's lifetime.
 */
package it.seltalix.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper
{
	private static final int DATABASE_VERSION = 1;
	private static String DB_NAME = "seltalix.sqlite";
	private SQLiteDatabase db;
  	
	
	
	public DataBaseHelper(Context context)
	{
		super(context, DB_NAME, null, DATABASE_VERSION);
		
		// getWritableDatabase runs onCreate on first open, so the table exists when the
		// constructor returns.
		this.db = this.getWritableDatabase();
		this.db.setLockingEnabled(true);
	}
	
	
	 /**
	  * Closes the kept connection before the helper's own.
	  */
	 public synchronized void close() {

	        if (db != null) db.close();

	        super.close();
	 }

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE IF NOT EXISTS trial_status ( trial_active INT, last_check DATE )";
		
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	

}
