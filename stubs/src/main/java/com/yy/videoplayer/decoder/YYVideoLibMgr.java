package com.yy.videoplayer.decoder;

import android.content.Context;

/**
 * Stand-in for the maker's video player library, which no registry serves. There is no decoder
 * here, so initialising it does nothing.
 */
public class YYVideoLibMgr {
    private static final YYVideoLibMgr sInstance = new YYVideoLibMgr();

    public static YYVideoLibMgr instance() {
        return sInstance;
    }

    public void init(Context context, String appVersion, String appName, String osVersion, String model,
                     Object listener) {
    }
}
