/*
 * Deletes notice rows by message id through the inherited SQLite DAO; both constructors only pass
 * the open helper, and optionally an entity class, to the base.
 */
package com.iflytek.blc.push.dao.impl;

import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.blc.orm.dao.impl.BaseDaoImpl;
import com.iflytek.blc.push.dao.BaseNoticeDao;
import com.iflytek.blc.util.StringUtil;

public class BaseNoticeDaoImpl extends BaseDaoImpl implements BaseNoticeDao {

	public BaseNoticeDaoImpl(SQLiteOpenHelper dbHelper) {
		super(dbHelper);
	}
	
	public BaseNoticeDaoImpl(SQLiteOpenHelper dbHelper, Class c) {
		super(dbHelper, c);
	}

	@Override
	public void delete(String msgId) {
		// An empty id returns before any statement is built, so a blank id never runs a delete.
		if (StringUtil.isEmpty(msgId)){
			return;
		}
		StringBuilder delSql = getDeleteSqlBuilder();
		delSql.append("where msgId = ?");
		execSql(delSql.toString(), new Object[]{msgId});
	}
}
