/*
 * Binds the given entity classes to the blccache.db database at schema version 1.
 */
package com.iflytek.blc.cache;

import android.content.Context;

import com.iflytek.blc.orm.util.BaseDBHelper;

public class CacheDbHelper extends BaseDBHelper {
	public CacheDbHelper(Context context, Class[] entityClasses) {
		super(context, "blccache.db", null, 1, entityClasses);
	}
}
