/*
 * Forwards YMFLog lines to ThunderLog.info under the tag "yvideo" through one shared instance.
 */
package com.yy.yylivesdk4cloud.video;

import com.yy.mediaframework.utils.YMFLog;
import com.yy.yylivesdk4cloud.helper.ThunderLog;

/**
 * Writes the video library's log lines to the SDK's log.
 */
public class ThunderVideoLogCallback implements YMFLog.IYMFLogger {
    private static final ThunderVideoLogCallback sInstance = new ThunderVideoLogCallback();

    public static ThunderVideoLogCallback sharedInstance() {
        return sInstance;
    }

    @Override
    public void log(String line) {
        // Passing the line as the argument of "%s" keeps any percent signs in it from being read
        // as format codes.
        ThunderLog.info("yvideo", "%s", line);
    }
}
