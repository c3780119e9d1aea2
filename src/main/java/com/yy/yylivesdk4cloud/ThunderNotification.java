package com.yy.yylivesdk4cloud;

/**
 * What the engine posts to the registered notification handlers.
 */
public class ThunderNotification {
    /* Message.what of a StreamsNotify */
    public static final int kThunderAPINotification_StreamsNotify = 1;

    /**
     * The streams that the engine knows in a room.
     */
    public static class StreamsNotify {
        private final String mRoomId;
        private final ThunderStream[] mStreams;

        public StreamsNotify(String roomId, ThunderStream[] streams) {
            mRoomId = roomId;
            mStreams = streams;
        }

        public String getRoomId() {
            return mRoomId;
        }

        /**
         * Returns the held array itself, so a change one handler makes is seen by every other
         * reader.
         */
        public ThunderStream[] getStreams() {
            return mStreams;
        }
    }
}
