package com.iflytek.blc.orm.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite 辅助器
 * <p>
 * 根据传入的实体类定义创建数据库表，升级时删除并重建这些表.
 * </p>
 */

public class BaseDBHelper extends SQLiteOpenHelper {
	private Class[] entityClasses;

	/**
	 * 
	 * @param context
	 *            上下文对象
	 * @param name
	 *            数据库名称
	 * @param factory
	 *            可null
	 * @param version
	 *            数据库版本
	 * @param classes
	 *            所有需要创建或需要更新的实体类.
	 */
	public BaseDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Class[] classes) {
		super(new DatabaseContext(context), name, factory, version);
		entityClasses = classes;
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * 只在第一次创建数据库时调用
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is made with CREATE TABLE IF NOT EXISTS, so an existing table keeps its old
		// columns.
		TableHelper.createTablesByClasses(db, entityClasses);
	}

	/**
	 * 更新数据库时调用.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every listed table before onCreate rebuilds it, so rows stored
		// in these tables do not survive an upgrade.
		TableHelper.dropTablesByClasses(db, entityClasses);
		this.onCreate(db);
	}

}
