/*
 * Keeps a map from roomId to the uid the room is followed as, with every method synchronized on
 * the instance. Both unSubscribeBroadcast() without a room and fini empty the map, and init does
 * nothing.
 */
package com.yy.yylivesdk4cloud;

import android.content.Context;

import com.yy.yylivesdk4cloud.helper.ThunderLog;

import java.util.HashMap;

/**
 * Keeps the rooms whose broadcasts the SDK follows, each with the uid it follows them as.
 */
public class ThunderServiceChannel {
    private static final String TAG = "ycall-Java";

    /**
     * One uid per room: subscribing room1 as 42 and then as 7 leaves room1 mapped to 7.
     */
    private final HashMap<String, String> mRooms = new HashMap<String, String>(); /* roomId uid */
    private boolean mListening = false;

    public synchronized void init(Context context, long appId) {
    }

    public synchronized void registBroadcastListener() {
        mListening = true;
    }

    public synchronized void unregistBroadcastListener() {
        mListening = false;
    }

    public synchronized void subscribeBroadcast(String roomId, String uid) {
        ThunderLog.info(TAG, "subscribeBroadcast %s %s", roomId, uid);
        mRooms.put(roomId, uid);
    }

    public synchronized void unSubscribeBroadcast(String roomId) {
        ThunderLog.info(TAG, "unSubscribeBroadcast %s", roomId);
        // Removing a room that is absent leaves the map unchanged.
        mRooms.remove(roomId);
    }

    public synchronized void unSubscribeBroadcast() {
        mRooms.clear();
    }

    public synchronized void fini() {
        mRooms.clear();
    }
}
