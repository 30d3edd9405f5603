/*
 * Creates the one SQLite table that PayDB keeps pay orders in, taking the table and column names
 * from PayDB's constants so both sides agree on the schema. onCreate runs only when the database
 * file is first made, and onUpgrade does nothing.
 */
package com.platform.pay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Makes PayDB's table of pay orders.
 */
public class PayDBHelper extends SQLiteOpenHelper {

	public PayDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is TEXT, with no key or constraint, so the same bill number can be stored
		// twice and a column left out of an insert reads back as null.
		db.execSQL("CREATE TABLE " + PayDB.PAY_TABLE_NAME + " (" + PayDB.COLUMN_BILLNO + " TEXT, "
				+ PayDB.COLUMN_ACTION + " TEXT, " + PayDB.COLUMN_AMT + " TEXT, " + PayDB.COLUMN_NEWSDK + " TEXT, "
				+ PayDB.COLUMN_OPENID + " TEXT, " + PayDB.COLUMN_OPENKEY + " TEXT, " + PayDB.COLUMN_PF + " TEXT, "
				+ PayDB.COLUMN_PFKEY + " TEXT, " + PayDB.COLUMN_ZONEID + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
