package com.yy.yylivesdk4cloud;

/**
 * The screen as a video source, for screen sharing.
 */
public class ThunderScreenCapture extends ThunderVideoCapture {
    /**
     * Public no-argument constructor, and the capture carries no settings.
     */
    public ThunderScreenCapture() {
    }
}
