/*
 * Reports whether external storage is mounted read-write by comparing its state with
 * MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives false.
 */
package com.iflytek.net;

import android.os.Environment;

/**
 * Utility functions for managing storage. 
 */
public final class StorageUtils 
{
    /**
     * Is the sdcard mounted?
     *
     * @return true if the sdcard is mounted
     */
    public static boolean isExternalStorageMounted() 
    {
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }
}
