/*
 * Gives out one static SQLiteDatabase that is shared by all instances. When either static is
 * unset, open reads the path and name from the "checked" SharedPreferences. It then opens a
 * writable database through the inner DatabaseHelper at version 1, and reuses it until it is found
 * closed. close does nothing, so the shared handle stays open.
 */
package com.raldato.core.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteOpenbase extends SQLiteOpenHelper
{
	public static android.database.sqlite.SQLiteDatabase Db;
	public static String DB_PATH;
	public static String DB_NAME;
	public Context myContext;

	public class DatabaseHelper extends SQLiteOpenHelper 
	{

		public DatabaseHelper(Context context, String name,android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) 
		{
			super(context, name, factory, version);
		}

		@Override
		public void onOpen(android.database.sqlite.SQLiteDatabase db) 
		{
			super.onOpen(db);
		}

		@Override
		public void onCreate(android.database.sqlite.SQLiteDatabase db) 
		{
			
		}

		@Override
		public void onUpgrade(android.database.sqlite.SQLiteDatabase db,int oldVersion, int newVersion) 
		{
			
		}
		
	}
	
	/**
	 * The static path and name are read as they stand now, before open may load them. This helper
	 * uses version 3, while open's helper uses version 1.
	 */
	public SQLiteOpenbase(Context context) 
	{
		// 注意：在此对象已指定数据库文件
		super(context, DB_PATH + DB_NAME, null, 3);
		// 指定数据库上下文
		myContext = context;

	}
	


	/**
	 * 获取数据库的实例对象：注意调用对象的close方法必须要人为控制
	 * 
	 * @return android.database.sqlite.SQLiteDatabase
	 */
	public  android.database.sqlite.SQLiteDatabase open() 
	{
		if (DB_PATH == null || DB_NAME == null) {
			SharedPreferences pref;
			pref = myContext.getSharedPreferences("checked", Context.MODE_PRIVATE);
			// The loaded values stay in the statics, so later instances skip this read.
			DB_PATH = pref.getString("DB_PATH", "");
			DB_NAME = pref.getString("DB_NAME", "");
		}

		if (Db == null) {

			Db = new DatabaseHelper(myContext, DB_PATH + DB_NAME, null, 1).getWritableDatabase();
		}
		// A handle that was closed elsewhere is replaced by a newly opened one, so callers always
		// get an open database.
		if (!Db.isOpen()) {
			Db = new DatabaseHelper(myContext, DB_PATH + DB_NAME, null, 1).getWritableDatabase();
		}
		return Db;
	}

	// 共享的静态数据库实例保持打开，此处不关闭
	@Override
	public void close() 
	{
	}

	@Override
	public void onCreate(android.database.sqlite.SQLiteDatabase db) 
	{
	}
	
	@Override
	public void onUpgrade(android.database.sqlite.SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// The base onDowngrade throws an SQLiteException by default, so an upgrade handled here
		// fails.
		onDowngrade(db, oldVersion, newVersion);
	}

}
