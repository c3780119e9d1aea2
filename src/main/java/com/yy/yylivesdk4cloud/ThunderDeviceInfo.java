package com.yy.yylivesdk4cloud;

import android.content.Context;
import android.os.Build;

/**
 * The app and device that the engine and the Argo configs are set up for.
 */
public class ThunderDeviceInfo {
    public String packageName;
    public String model;
    public String osVersion;

    /**
     * Read once here, and ArgoServiceImp copies these fields into its profile.
     */
    public ThunderDeviceInfo(Context context) {
        packageName = context.getPackageName();
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }
}
