/*
 * Shared store for the USB vendor and product ids, caching each in a field and saving it to the
 * default SharedPreferences so it survives restarts; init must run before any getter or setter.
 */
package com.weltarix.recadascommunicator.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RecadasCommConfig {
    public final static int TCP_SERVER_PORT = 5566;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile RecadasCommConfig sInstance;
    private static String DRIVE_VID = "vid";
    private static String DRIVE_PID = "pid";
    private SharedPreferences sp;
    private int mUsbVendorId;
    private int mUsbProductId;

    public static RecadasCommConfig getInstance() {
        if (sInstance == null) {
            synchronized (RecadasCommConfig.class) {
                if (sInstance == null) {
                    sInstance = new RecadasCommConfig();
                }
            }
        }
        return sInstance;
    }

    public int getUsbProductId() {
        // Zero marks the field as unset, as after a restart, so the saved value is read instead,
        // or 0 if none was saved.
        if (mUsbProductId == 0) {
            return sp.getInt(DRIVE_PID, 0);
        }
        return mUsbProductId;
    }

    public int getUsbVendorId() {
        if (mUsbVendorId == 0) {
            return sp.getInt(DRIVE_VID, 0);
        }
        return mUsbVendorId;
    }

    public void init(Context context) {
        // Only the first call takes effect; later calls keep the preferences from the first
        // context.
        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public void setUsbProductId(int pid) {
        mUsbProductId = pid;
        // apply writes in the background, but the field already holds the new id, so getters see
        // it at once.
        sp.edit().putInt(DRIVE_PID, mUsbProductId).apply();
    }

    public void setUsbVendorId(int vid) {
        mUsbVendorId = vid;
        sp.edit().putInt(DRIVE_VID, mUsbVendorId).apply();
    }

}
