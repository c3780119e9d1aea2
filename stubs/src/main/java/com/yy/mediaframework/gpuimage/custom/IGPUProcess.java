package com.yy.mediaframework.gpuimage.custom;

/** Stand-in for the maker's video library: an app's own GPU image processing. */
public interface IGPUProcess {
}
