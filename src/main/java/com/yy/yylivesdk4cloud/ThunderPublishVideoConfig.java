/*
 * Plain holder of video publish settings, all zero until set, with a toString for logs.
 */
package com.yy.yylivesdk4cloud;

/**
 * What the engine publishes video with.
 */
public class ThunderPublishVideoConfig {
    public int playType = 0;
    public int publishMode = 0;
    public int encodedWidth = 0;
    public int encodedHeight = 0;
    public int encodedFrameRate = 0;
    public int encodedBitrate = 0;

    @Override
    public String toString() {
        // A 640 by 360 config at 15 fps prints "size:640x360 frameRate:15" between its other
        // fields.
        return "playType:" + playType + " publishMode:" + publishMode + " size:" + encodedWidth + "x"
                + encodedHeight + " frameRate:" + encodedFrameRate + " bitrate:" + encodedBitrate;
    }
}
