/*
 * Opens the push SQLite database through BaseDBHelper, which creates tables for the given entity
 * classes on first open and rebuilds them on a version upgrade.
 */
package com.iflytek.blc.push;

import android.content.Context;

import com.iflytek.blc.orm.util.BaseDBHelper;
import com.iflytek.blc.push.entity.BaseNotice;
import com.iflytek.blc.push.entity.ClientNotice;

public class PushDbHelper extends BaseDBHelper {

    private static final Class[] tableClasses = {
            BaseNotice.class, ClientNotice.class
    };

    public PushDbHelper(Context context) {
        // Raising this version makes onUpgrade drop and recreate both tables, which discards
        // stored notices.
        super(context, "blcpush.db", null, 1, tableClasses);
    }

    /**
     * 需要时自定义.
     *
     * @param context
     * @param name
     * @param version
     * @param classes
     */
    public PushDbHelper(Context context, String name, int version, Class[] classes) {
        super(context, name, null, version, classes);
    }
}
