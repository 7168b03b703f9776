/*
 * ContextWrapper that overrides only the database path and open calls, so a SQLiteOpenHelper given
 * this context keeps its files in a separate blc folder.
 */
package com.iflytek.blc.orm.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 数据库上下文：把BLC的数据库放在应用数据库目录下单独的blc子目录中，与应用自己的数据库分开。
 */
public class DatabaseContext extends ContextWrapper {

	/**
	 * BLC数据库子目录名。
	 */
	private static final String DB_DIR_NAME = "blc";

	public DatabaseContext(Context base) {
		super(base);
	}

	@Override
	public File getDatabasePath(String name) {
		// The base context's database path for the name blc is used as a directory and created on
		// first use.
		File dir = new File(getBaseContext().getDatabasePath(DB_DIR_NAME).getPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		// The mode argument is ignored; the file is opened directly at the redirected path.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
	}
}
