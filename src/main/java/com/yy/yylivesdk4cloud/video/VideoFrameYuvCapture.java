package com.yy.yylivesdk4cloud.video;

/**
 * Holds the observer of captured frames that every publisher shares.
 */
public class VideoFrameYuvCapture {
    private static final VideoFrameYuvCapture sInstance = new VideoFrameYuvCapture();

    private IVideoCaptureObserver mObserver = null;

    public static VideoFrameYuvCapture getInstance() {
        return sInstance;
    }

    /**
     * Overwrites the one shared observer, so the last call wins, null included.
     */
    public void enableVideoCapture(IVideoCaptureObserver observer) {
        mObserver = observer;
    }
}
