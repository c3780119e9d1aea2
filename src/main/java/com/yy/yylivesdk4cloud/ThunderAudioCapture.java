package com.yy.yylivesdk4cloud;

/**
 * An audio source that the publisher attaches to the engine.
 */
public class ThunderAudioCapture {
}
