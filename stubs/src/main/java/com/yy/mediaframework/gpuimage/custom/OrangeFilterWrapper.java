package com.yy.mediaframework.gpuimage.custom;

/** Stand-in for the maker's video library: the beauty filter that the SDK hands out. */
public class OrangeFilterWrapper {
}
