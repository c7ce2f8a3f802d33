/*
 * Stores accounts in the SQLite table TabAccount. Instance methods share one writable database
 * opened in the constructor and kept until close(). The static insert and update methods open
 * their own connection for each call and close it in finally. The SQL strings define the table;
 * DatabaseHelper runs the create and drop statements.
 */
package com.talrarel.babymonitoring;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AccountDao {

	protected SQLiteDatabase db; // 实际的数据库引用
	private Context context = null;
	
	
	public AccountDao(Context c)
	{
		context = c;

		// Opening here ties the connection to this object, so callers must call close(). The first
		// open runs DatabaseHelper.onCreate, which creates the table.
		db = new DatabaseHelper(context).getWritableDatabase();
	}	//public AccountDao(Context c)
	
	
	public static long insert(Context context, String strTab, ContentValues arg)
	{

		long lRet = 0;
		SQLiteDatabase db = null;
		try
		{
			db = new DatabaseHelper(context).getWritableDatabase();
			lRet = db.insert(strTab, null, arg);
		} // try
		catch (Exception e)
		{
			throw e;
		} // catch
		finally
		{
			if (db != null)
				db.close();
		} // finally

		return lRet;
	}	//public static long insert(Context context, String strTab, ContentValues arg)
	
	
	public static long update(Context context, String strTab, ContentValues arg, int iAccountId)
	{

		long lRet = 0;
		SQLiteDatabase db = null;
		try
		{
			db = new DatabaseHelper(context).getWritableDatabase();
			// Returns the number of rows changed; because _id is the primary key, that is 0 or 1.
			lRet = db.update(strTab, arg, " _id = ?",
					new String[] { String.valueOf(iAccountId) });
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (db != null)
				db.close();
		}										

		return lRet;
	}	//public static long update(Context context, String strTab, ContentValues arg, int iAccountId)
	
	
	public int count()
	{

		int iCnt = 0;
		try
		{
			// Every row is fetched only to be counted; if the cursor is null the count stays 0.
			Cursor c = db.query("TabAccount", new String[] { "_id", "email_addr" },
					null, null, null, null, null);
			if (c != null)
			{
				iCnt = c.getCount();
				c.close();
			}
		} // try
		catch (Exception e)
		{
			throw e;
		} // catch

		return iCnt;
	}	//public int count()
	
	
	// 返回可读的 Cursor
	public Cursor queryAll()
	{

		try
		{
			// The caller owns the returned cursor and must close it while db is still open. Rows
			// come ordered by _id, lowest first.
			return db.query("TabAccount", new String[] { "_id", "email_addr", "bRemember_pwd", "view_pwd"},
					null, null, null, null, "_id ASC");
		} 
		catch (Exception e)
		{
			throw e;
		}
	}
	
	
	public void close()
	{
		if (db != null)
			db.close();

	}	//public void close()


	/**
	 * With AUTOINCREMENT, _id values of deleted rows are never reused.
	 */
	public static String SQL_CREATE_TABLE =
			"CREATE TABLE " + "TabAccount" + "("
					+ "_id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "email_addr" + "\t\tVARCHAR(50) NOT NULL, "
					+ "bRemember_pwd" + "\tINTEGER DEFAULT 0, "
					+ "view_pwd" + " \t\tVARCHAR(30) NULL,  "
					+ "reserv1" + "\tVARCHAR(30) NULL, "
					+ "reserv2" + " \tVARCHAR(50) NULL, "
					+ "reserv3" + " \tNUMERIC DEFAULT 0,"
					+ "reserv4" + " \tNUMERIC DEFAULT 0"
					+ ");";

	
	public static String SQL_INSERT_DEFAULT =  "insert into TabAccount(email_addr) values('')"
					+ ";";
	
	
	/**
	 * DatabaseHelper.onUpgrade runs this before recreating the table, so an upgrade drops every
	 * stored account.
	 */
	public static String SQL_DROP_TABLE = "drop table if EXISTS " + "TabAccount" + ";";
	
}	//public class AccountDao
