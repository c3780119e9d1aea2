package com.yy.yylivesdk4cloud;

/**
 * A stream that a user publishes.
 */
public class ThunderStream {
    public long speakerUid;
    public String streamName;

    @Override
    public String toString() {
        // Gives "video42@42" for stream video42 of speaker 42, and "null@42" when the name is
        // null.
        return streamName + "@" + speakerUid;
    }
}
