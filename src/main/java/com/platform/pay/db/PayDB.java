/*
 * Stores payment order records in a local SQLite table and reads them back as PayOrder objects.
 * The constructor opens a writable database through PayDBHelper and keeps the handle for the
 * object's lifetime. query loads every row, addOrder inserts one row from a map or from a
 * PayOrder, and delete removes rows by billno. The column constants double as map keys and match
 * the keys that PayOrder.getMap produces.
 */
package com.platform.pay.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayDB {
	public static final String DB_NAME = "pay.db";
	public static final String PAY_TABLE_NAME = "paytable";
	public static final int VERSION = 1;
	
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_AMT = "amt";
	public static final String COLUMN_BILLNO = "billno";
	public static final String COLUMN_NEWSDK = "newsdk";
	public static final String COLUMN_OPENID = "openid";
	public static final String COLUMN_OPENKEY = "openkey";
	public static final String COLUMN_PF = "pf";
	public static final String COLUMN_PFKEY = "pfkey";
	public static final String COLUMN_ZONEID = "zoneid";
	private SQLiteDatabase db;
	private PayDBHelper helper;

	public PayDB(Context context) {
		helper = new PayDBHelper(context, DB_NAME, null, VERSION);
		// Opened once here and used by every method; nothing in this class closes it.
		db = helper.getWritableDatabase();
	}

	public List<PayOrder> query() {
		ArrayList<PayOrder> orderList = new ArrayList<PayOrder>();
		PayOrder data = null;
		String querySQL = "select * from " + PAY_TABLE_NAME;
		Cursor cursor = db.rawQuery(querySQL, null);
		// Each row becomes one PayOrder, in the order SQLite returns the rows; an empty table
		// yields an empty list.
		while (cursor.moveToNext()) {
			data = new PayOrder();
			data.action = cursor.getString(cursor.getColumnIndex(COLUMN_ACTION));
			data.amt = cursor.getString(cursor.getColumnIndex(COLUMN_AMT));
			data.billno = cursor.getString(cursor.getColumnIndex(COLUMN_BILLNO));
			data.newsdk = cursor.getString(cursor.getColumnIndex(COLUMN_NEWSDK));
			data.openid = cursor.getString(cursor.getColumnIndex(COLUMN_OPENID));
			data.openkey = cursor.getString(cursor.getColumnIndex(COLUMN_OPENKEY));
			data.pf = cursor.getString(cursor.getColumnIndex(COLUMN_PF));
			data.pfkey = cursor.getString(cursor.getColumnIndex(COLUMN_PFKEY));
			data.zoneid = cursor.getString(cursor.getColumnIndex(COLUMN_ZONEID));
			orderList.add(data);
		}
		cursor.close();
		return orderList;
	}

	/**
	 * A key absent from the map gives a null field, replacing PayOrder's "" default, and is
	 * inserted as SQL NULL.
	 */
	public void addOrder(Map<String,String> map) {
		PayOrder data = new PayOrder();
		data.action = map.get(COLUMN_ACTION);
		data.amt = map.get(COLUMN_AMT);
		data.billno = map.get(COLUMN_BILLNO);
		data.newsdk = map.get(COLUMN_NEWSDK);
		data.openid = map.get(COLUMN_OPENID);
		data.openkey = map.get(COLUMN_OPENKEY);
		data.pf = map.get(COLUMN_PF);
		data.pfkey = map.get(COLUMN_PFKEY);
		data.zoneid = map.get(COLUMN_ZONEID);
		addOrder(data);
	}
	
	public void addOrder(PayOrder data) {
		String sql = "INSERT INTO " + PAY_TABLE_NAME + "("+COLUMN_BILLNO+","+COLUMN_ACTION+","+COLUMN_AMT+","+COLUMN_NEWSDK
				+","+COLUMN_OPENID+","+COLUMN_OPENKEY+","+COLUMN_PF+","+COLUMN_PFKEY+","+COLUMN_ZONEID+") VALUES(?,?,?,?,?,?,?,?,?)";
		// Values are bound in the same order as the column list, with billno first.
		db.execSQL(
				sql,
				new Object[] { data.billno,data.action,data.amt,data.newsdk,data.openid,data.openkey,data.pf,data.pfkey,data.zoneid});

	}

	/**
	 * Removes every row with this billno, so duplicates inserted by addOrder are all removed; an
	 * unknown billno changes nothing.
	 */
	public void delete(String billno) {
		String sql = "DELETE FROM " + PAY_TABLE_NAME + " WHERE "
				+ COLUMN_BILLNO + " = ?";
		db.execSQL(sql, new Object[] { billno });
	}

}
