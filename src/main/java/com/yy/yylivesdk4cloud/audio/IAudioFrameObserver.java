package com.yy.yylivesdk4cloud.audio;

/**
 * An app's observer of captured and played audio frames, handed to the engine.
 */
public interface IAudioFrameObserver {
}
