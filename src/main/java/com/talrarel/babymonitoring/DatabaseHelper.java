package com.talrarel.babymonitoring;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens database "CameraDB1" at schema version 1.
 */
class DatabaseHelper extends SQLiteOpenHelper {

	private Context context = null;

	public DatabaseHelper(Context context) {
		// Raising the version number makes onUpgrade run on existing installs.
		super(context, "CameraDB1", null, 1);
		this.context = context;

	} // public DatabaseHelper(Context context)

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {

			db.execSQL(AccountDao.SQL_CREATE_TABLE);
			
		} catch (Exception e) {
			// passed on, so the database is not marked created without its table
			throw e;
		}

	}	//public void onCreate(SQLiteDatabase db)

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drops TabAccount before recreating it, so an upgrade loses every stored account.
		db.execSQL(AccountDao.SQL_DROP_TABLE);
		onCreate(db);
	}	//public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)

}	//class DatabaseHelper extends SQLiteOpenHelper
