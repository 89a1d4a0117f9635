/*
 * Tracks whether Wi-Fi is connected, both as a single query and through a broadcast receiver that
 * reports only changes from the last known state. registerWifiChangedReceiver first removes any
 * earlier receiver, records the current state in mConnected, and then registers.
 * unregisterWifiChangedReceiver removes the receiver through the context it was registered with.
 * mReceiver and mReceiverContext are set and cleared together, so each instance holds at most one
 * live receiver.
 */
package com.weltarix.recadascommunicator.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi state: a one-off check, and a receiver that reports connects and drops.
 */
public class WifiUtil {

    private final Context mContext;
    private BroadcastReceiver mReceiver;
    private Context mReceiverContext;
    /**
     * Last state the receiver has seen. Registration seeds it and each broadcast that changes it
     * updates it; events fire only when it flips.
     */
    private boolean mConnected;

    public interface WifiChangedEvent {
        void onWifiConnect(WifiInfo wifiInfo);

        void onWifiDisConnect();
    }

    public WifiUtil(Context context) {
        // Queries go through the application context, so later calls do not depend on the lifetime
        // of the context passed in.
        mContext = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Asks for the Wi-Fi network by type rather than for the active network, so Wi-Fi counts
        // as connected even when it is not the default route.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Reports only changes: the state at registration is the starting point. Events arrive on
     * the main thread.
     */
    @SuppressWarnings("deprecation")
    public void registerWifiChangedReceiver(Context context, final WifiChangedEvent event) {
        // Re-registering replaces the previous receiver instead of adding a second one that would
        // report each change twice.
        unregisterWifiChangedReceiver(context);
        // Seeding before registering means a sticky broadcast delivered on registration finds no
        // change and raises no event.
        mConnected = isWifiConnected();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Both filtered actions can fire for one change. Re-reading the state collapses
                // them: the first broadcast of a connect flips false to true and reports it, and
                // the second sees true equal to true and returns.
                boolean connected = isWifiConnected();
                if (connected == mConnected) {
                    return;
                }
                // Updated before the null check, so the tracked state stays current even without a
                // listener.
                mConnected = connected;
                if (event == null) {
                    return;
                }
                if (connected) {
                    // The info passed can be null when getWifiInfo cannot read it.
                    event.onWifiConnect(getWifiInfo());
                } else {
                    event.onWifiDisConnect();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mReceiver, filter);
        mReceiverContext = context;
    }

    public void unregisterWifiChangedReceiver(Context context) {
        if (mReceiver == null) {
            return;
        }
        // The receiver leaves through the context it was registered with.
        Context owner = mReceiverContext != null ? mReceiverContext : context;
        try {
            if (owner != null) {
                owner.unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            // Already unregistered.
        }
        // Cleared even when unregistering threw, so a later register starts fresh.
        mReceiver = null;
        mReceiverContext = null;
    }

    /**
     * The current connection's info, or null when it cannot be read.
     */
    private WifiInfo getWifiInfo() {
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            return wm != null ? wm.getConnectionInfo() : null;
        } catch (SecurityException e) {
            // Thrown when the app lacks the permission to read connection info.
            return null;
        }
    }
}
