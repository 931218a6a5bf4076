/*
 * Runs SQL statements kept by name in the sys_statement table. prepare loads the text, replaces
 * each :name with a ? placeholder and collects the values in order. executeTable then reads the
 * rows into a DataTable, while execute runs a statement that returns nothing.
 */
package com.raldato.core.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用数据库：按名称执行存放在 sys_statement(name, sql) 表中的语句，语句中的参数写作 :参数名
 */
public class SQLiteDatabase extends SQLiteOpenbase {
	/** 字符串常量（原样保留）或 :参数名 */
	private static final Pattern PARAMETER = Pattern.compile("'[^']*'|:(\\w+)");

	public SQLiteDatabase(Context context) {
		super(context);
	}

	/**
	 * 执行查询语句，每行一个 DataCollection（列名 -> 字符串值）
	 * @param name 语句名称，不存在时抛出 IllegalArgumentException
	 * @param params 参数，按名称（不分大小写）绑定，缺少的绑定为 ""
	 */
	public DataTable executeTable(String name, DataCollection params) {
		List<String> args = new ArrayList<String>();
		String sql = prepare(name, params, args);
		DataTable table = new DataTable();
		// Every column is read with getString, so numbers arrive as text and SQL NULL arrives as
		// null.
		Cursor cursor = open().rawQuery(sql, args.toArray(new String[0]));
		try {
			while (cursor.moveToNext()) {
				DataCollection row = new DataCollection();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.add(new Data(cursor.getColumnName(i), cursor.getString(i)));
				}
				table.add(row);
			}
		} finally {
			cursor.close();
		}
		return table;
	}

	/**
	 * 执行不返回数据的语句，参数同 executeTable
	 */
	public void execute(String name, DataCollection params) {
		List<String> args = new ArrayList<String>();
		String sql = prepare(name, params, args);
		// The same string list is passed as Object[], so every value binds as text.
		open().execSQL(sql, args.toArray());
	}

	/**
	 * 取出名为 name 的语句，把其中的 :参数名 换成 ?，并按出现顺序把参数值放入 args
	 */
	private String prepare(String name, DataCollection params, List<String> args) {
		String sql;
		Cursor cursor = open().rawQuery("select sql from sys_statement where name = ?", new String[]{name});
		try {
			// Only the first matching row is read; a second statement with the same name is
			// ignored.
			if (!cursor.moveToFirst()) {
				throw new IllegalArgumentException("未找到语句：" + name);
			}
			sql = cursor.getString(0);
		} finally {
			cursor.close();
		}

		// The quoted-literal branch comes first, so ':x' inside quotes is copied unchanged. "where
		// a = :id and b = ':x'" becomes "where a = ? and b = ':x'" with one argument. A name used
		// twice produces two ? and two arguments.
		Matcher matcher = PARAMETER.matcher(sql);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			String parameter = matcher.group(1);
			if (parameter == null) {
				// quoteReplacement stops $ and \ inside the literal from being read as group
				// references.
				matcher.appendReplacement(buffer, Matcher.quoteReplacement(matcher.group()));
			} else {
				Data data = params == null ? null : params.get(parameter);
				// A missing item, or null params, binds an empty string rather than SQL NULL.
				args.add(data == null ? "" : data.getStringValue());
				matcher.appendReplacement(buffer, "?");
			}
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}
}
