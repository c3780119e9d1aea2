package com.yy.mediaframework.facedetection;

/** Stand-in for the maker's video library: an app's own face detection. */
public interface IFaceDetection {
}
