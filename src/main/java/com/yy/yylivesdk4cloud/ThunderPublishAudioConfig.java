package com.yy.yylivesdk4cloud;

/**
 * What the engine publishes audio with.
 */
public class ThunderPublishAudioConfig {
    public int profile;

    public ThunderPublishAudioConfig(int profile) {
        this.profile = profile;
    }

    @Override
    public String toString() {
        // Gives "profile:3" for profile 3.
        return "profile:" + profile;
    }
}
