package com.yy.mediaframework;

import android.content.Context;

/**
 * Stand-in for the maker's video capture/render library, which no registry serves. There is no
 * capture or render here, so initialising it does nothing.
 */
public class VideoLibAPI {
    private static final VideoLibAPI sInstance = new VideoLibAPI();

    public static VideoLibAPI instance() {
        return sInstance;
    }

    public void initVideoLib(long appId, long sceneId, Context context) {
    }
}
