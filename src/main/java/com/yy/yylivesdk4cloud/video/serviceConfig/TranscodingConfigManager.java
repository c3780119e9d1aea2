package com.yy.yylivesdk4cloud.video.serviceConfig;

import java.util.HashMap;

/**
 * The transcoding configs per mode, as the Argo config service last gave them.
 */
public class TranscodingConfigManager {
    private static final TranscodingConfigManager sInstance = new TranscodingConfigManager();

    private final HashMap<Integer, String> mConfigs = new HashMap<Integer, String>();

    public static TranscodingConfigManager instance() {
        return sInstance;
    }

    public synchronized String getTranscodingCfgByMode(int mode) {
        // Gives null for a mode that Argo has not given.
        return mConfigs.get(mode);
    }

    /**
     * Package-private, so only this package writes here, and a repeated mode replaces its config.
     */
    synchronized void setTranscodingCfg(int mode, String config) {
        mConfigs.put(mode, config);
    }
}
