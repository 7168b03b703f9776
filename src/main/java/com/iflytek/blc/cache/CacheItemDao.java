/*
 * Cache item storage operations keyed by url, on top of the generic base DAO.
 */
package com.iflytek.blc.cache;

import com.iflytek.blc.orm.dao.BaseDao;

public abstract interface CacheItemDao extends BaseDao {
	public abstract void clearAll();

	public abstract void deleteByUrl(String url);

	public abstract CacheItem getByUrl(String url);

	public abstract long save(CacheItem item);
}
