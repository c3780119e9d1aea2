/*
 * Keeps one process-wide instance holding a beauty filter created up front, plus an IGPUProcess
 * and an IFaceDetection that stay null until an app sets them.
 */
package com.yy.yylivesdk4cloud;

import com.yy.mediaframework.facedetection.IFaceDetection;
import com.yy.mediaframework.gpuimage.custom.IGPUProcess;
import com.yy.mediaframework.gpuimage.custom.OrangeFilterWrapper;

/**
 * Holds the video effects that every publisher shares.
 */
public class ThunderBridgeLib {
    /**
     * Created eagerly, so getInstance never returns null and every caller shares the same state.
     */
    private static final ThunderBridgeLib sInstance = new ThunderBridgeLib();

    private final OrangeFilterWrapper mBeautyFilter = new OrangeFilterWrapper();
    private IGPUProcess mGPUProcess = null;
    private IFaceDetection mFaceDetection = null;

    public static ThunderBridgeLib getInstance() {
        return sInstance;
    }

    public void setGPUImageProcessFilter(IGPUProcess gpuProcess) {
        mGPUProcess = gpuProcess;
    }

    public void setMobileFaceDetection(IFaceDetection faceDetection) {
        mFaceDetection = faceDetection;
    }

    public OrangeFilterWrapper getBeautyFilter() {
        return mBeautyFilter;
    }
}
