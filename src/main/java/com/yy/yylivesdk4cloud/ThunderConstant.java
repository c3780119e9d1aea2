/*
 * Holds the video encode type choices: H264 and H265.
 */
package com.yy.yylivesdk4cloud;

public class ThunderConstant {
    public enum ThunderVideoEncodeType {
        THUNDER_VIDEO_ENCODE_TYPE_H264,
        THUNDER_VIDEO_ENCODE_TYPE_H265
    }
}
