package com.yy.yylivesdk4cloud;

/**
 * The device's microphone, captured by the engine itself.
 */
public class ThunderDefaultMic extends ThunderAudioCapture {
}
