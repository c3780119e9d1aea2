/*
 * Registers a receiver for CONNECTIVITY_ACTION in init and, on each broadcast, reads the active
 * network and sends NET_STATE_NONE, NET_STATE_WIFI or NET_STATE_MOBILE to the engine; fini
 * unregisters it.
 */
package com.yy.yylivesdk4cloud.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.yylivesdk4cloud.helper.ThunderNative;

/**
 * Tells the engine which network the device is on whenever connectivity changes.
 */
public class ThunderNetStateService {
    /**
     * These ints are what setNetState receives, and ThunderAPITest compares the recorded calls
     * against them.
     */
    public static final int NET_STATE_NONE = 0;
    public static final int NET_STATE_WIFI = 1;
    public static final int NET_STATE_MOBILE = 2;

    private final Context mContext;
    private BroadcastReceiver mReceiver = null;

    public ThunderNetStateService(Context context) {
        mContext = context;
    }

    public void init() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ThunderNative.setNetState(readNetState());
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void fini() {
        // Calling fini without init, or twice, does nothing because the receiver is set to null
        // after unregistering.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private int readNetState() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_STATE_NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet for example, is reported as
        // NET_STATE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_STATE_WIFI : NET_STATE_MOBILE;
    }
}
