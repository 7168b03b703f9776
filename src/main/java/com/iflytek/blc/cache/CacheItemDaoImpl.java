/*
 * Stores CacheItem rows through the base DAO, with each public method here doing its query or
 * write while holding one per-instance lock. Lookups and deletes by url skip null or empty urls,
 * and save works as a replace: it removes any row with the same url, then inserts.
 */
package com.iflytek.blc.cache;

import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.iflytek.blc.orm.dao.impl.BaseDaoImpl;
import com.iflytek.blc.util.Logger;

import java.util.List;

public class CacheItemDaoImpl extends BaseDaoImpl implements CacheItemDao {
	private final String logTag = "CacheItemDaoImpl";
	private Object lock = new Object();

	public CacheItemDaoImpl(SQLiteOpenHelper helper) {
		super(helper);
	}

	public void clearAll() {
		Logger.d("CacheItemDaoImpl", "clearAll");
		synchronized (lock) {
			Logger.d("CacheItemDaoImpl", "clearAll | enter Critical Section");
			clear();
			Logger.d("CacheItemDaoImpl", "clearAll | leave Critical Section");
			return;
		}
	}

	public void deleteByUrl(String url) {
		Logger.d("CacheItemDaoImpl", "deleteByUrl | url = " + url);
		if (!TextUtils.isEmpty(url)) {
			synchronized (lock) {
				Logger.d("CacheItemDaoImpl",
						"deleteByUrl | enter Critical Section");
				StringBuilder sqlBuilder = getDeleteSqlBuilder().append(
						"where url = ?");
				Object[] bindArgs = new Object[1];
				bindArgs[0] = url;
				execSql(sqlBuilder.toString(), bindArgs);
				Logger.d("CacheItemDaoImpl",
						"deleteByUrl | leave Critical Section");
			}
		}
	}

	public CacheItem getByUrl(String url) {
		Logger.d("CacheItemDaoImpl", "getByUrl | url = " + url);
		CacheItem item;
		if (TextUtils.isEmpty(url)) {
			item = null;
		} else {
			String[] selectionArgs = new String[1];
			selectionArgs[0] = url;
			synchronized (lock) {
				Logger.d("CacheItemDaoImpl",
						"getByUrl | enter Critical Section");
				// Only the first matching row is returned; a null or empty list gives null.
				List list = find(null, "url = ?", selectionArgs, null, null,
						null, null);

				if (list == null) {
					item = null;
				} else {
					if (!list.isEmpty()) {
						item = (CacheItem) list.get(0);
					} else {
						item = null;
					}
				}
				Logger.d("CacheItemDaoImpl", "getByUrl | leave Critical Section");
			}
		}

		return item;

	}

	public long save(CacheItem item) {
		Logger.d("CacheItemDaoImpl", "save");
		long l;
		// A null item writes nothing and returns -1.
		if (item == null) {
			l = -1L;
		} else {
			synchronized (lock) {
				Logger.d("CacheItemDaoImpl", "save | enter Critical Section");
				// getByUrl takes the same lock again, which Java monitor reentrancy allows;
				// holding it across lookup, delete and insert keeps two saves of one url on this
				// instance from interleaving.
				CacheItem existing = getByUrl(item.getUrl());
				if (existing != null) {
					delete(existing.getId());
				}
				l = insert(item);
				Logger.d("CacheItemDaoImpl", "save | leave Critical Section");
			}
		}
		return l;
	}
}
