package com.yy.yylivesdk4cloud.video;

/**
 * An app's observer of captured video frames.
 */
public interface IVideoCaptureObserver {
}
