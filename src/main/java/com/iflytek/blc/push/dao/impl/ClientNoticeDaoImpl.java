/*
 * Keeps per-client notice state (read flag, closed flag, remaining display count, local picture
 * path) in SQLite, keyed by msgId. Queries that depend on time decide whether a notice is current
 * by checking the current time against the startTime/endTime of the matching msgId in
 * t_basenotice. Each method builds SQL from the inherited builders and runs it through execSql,
 * count or find.
 */
package com.iflytek.blc.push.dao.impl;

import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.blc.orm.dao.impl.BaseDaoImpl;
import com.iflytek.blc.push.dao.ClientNoticeDao;
import com.iflytek.blc.push.entity.ClientNotice;
import com.iflytek.blc.util.StringUtil;

import java.util.List;

public class ClientNoticeDaoImpl extends BaseDaoImpl implements ClientNoticeDao {

	public ClientNoticeDaoImpl(SQLiteOpenHelper dbHelper) {
		super(dbHelper);
	}
	
	public ClientNoticeDaoImpl(SQLiteOpenHelper dbHelper, Class c) {
		super(dbHelper, c);
	}

	@Override
	public ClientNotice getByMsgId(String msgId) {
		
		if (StringUtil.isEmpty(msgId)){
			return null;
		}
		// Only the first matching row is returned; no match gives null.
		List<Object> objectList = find(null, "msgId = ?", new String[]{msgId}, null, null, null, null);
		if (objectList == null || objectList.isEmpty()){
			return null;
		}
		return (ClientNotice)objectList.get(0);	
	}

	@Override
	public long getUnReadNoticeCount() {
		// The same millisecond time fills both placeholders, so a notice counts only when
		// startTime <= now <= endTime, bounds included, and it is neither read nor closed.
		long now = System.currentTimeMillis();
		String sql = "select count(*) from "+getTableName()+" where readFlag = 0 and closeFlag = 0"
				+ " and msgId in (SELECT msgId FROM t_basenotice where ? >= startTime and ? <= endTime)";
		return count(sql, new String[]{String.valueOf(now),String.valueOf(now)});
	}

	@Override
	public void reduceDisplayCount(String msgId) {
		if (StringUtil.isEmpty(msgId)) {
			return;
		}
		
		StringBuilder sql = getUpdateSqlBuilder();
		sql.append("set displayCount = displayCount - 1 where ");
		// The displayCount > 0 guard keeps the count from going negative: a row at 1 drops to 0,
		// and later calls leave it at 0.
		sql.append("msgId = ? and displayCount > 0");
		execSql(sql.toString(), new Object[]{msgId});
	}
	
	@Override
	public void reduceEffectiveNoticesDisplayCount(){
		long now = System.currentTimeMillis();
		StringBuilder sql = getUpdateSqlBuilder();
		// Decrements every row that still has displays left and whose base notice window includes
		// now; between is inclusive, like the count query.
		sql.append("set displayCount = displayCount - 1 where  displayCount > 0 ");
		sql.append(" and msgId in ");
		sql.append("(SELECT msgId FROM t_basenotice where ? between startTime and endTime)");
		super.execSql(sql.toString(), new Object[]{now});
	};
	
	@Override
	public void setEffectiveNoticesRead(){
		long now = System.currentTimeMillis();
		StringBuilder sql = getUpdateSqlBuilder();
		// Every unread notice whose t_basenotice window holds now is marked read.
		sql.append("set readFlag = 1 where readFlag = 0 ");
		sql.append(" and msgId in ");
		sql.append("( SELECT msgId FROM t_basenotice where ? between startTime and endTime)");
		super.execSql(sql.toString(), new Object[]{now});
	};
	
	@Override
	public void setNoticeClosed(String msgId) {
		if (StringUtil.isEmpty(msgId)) {
			return;
		}
		
		StringBuilder sql = getUpdateSqlBuilder();
		sql.append(" set closeFlag = 1 ");
		// Matching only open rows leaves closed ones unchanged, so repeat calls do nothing.
		sql.append("where msgId = ? and closeFlag = 0");
		execSql(sql.toString(), new Object[]{msgId});
	}

	@Override
	public void setNoticeHasRead(String msgId) {
		if (StringUtil.isEmpty(msgId)) {
			return;
		}
		
		StringBuilder sql = getUpdateSqlBuilder();
		sql.append(" set readFlag = 1 ");
		// Rows already read are left unchanged.
		sql.append("where msgId = ? and readFlag = 0");
		execSql(sql.toString(), new Object[]{msgId});
	}

	@Override
	public void updateNoticeLocalUri(String msgId, String localUri) {
		// Both values must be non-empty; localUri then msgId fills the two placeholders in order.
		if (StringUtil.isEmpty(msgId) || StringUtil.isEmpty(localUri)) {
			return;
		}
		
		StringBuilder sql = getUpdateSqlBuilder();
		sql.append("set localPicUri = ? where msgId = ?");
		execSql(sql.toString(), new Object[] { localUri, msgId });
	}	
}
