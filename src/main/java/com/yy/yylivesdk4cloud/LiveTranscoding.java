package com.yy.yylivesdk4cloud;

import java.util.ArrayList;

/**
 * A transcoding task as an app describes it: the mode, and the users in its layout.
 */
public class LiveTranscoding {
    /**
     * One layout entry, a room and a uid; both fields stay public and can be changed.
     */
    public static class TranscodingUser {
        public String roomId;
        public String uid;

        public TranscodingUser(String roomId, String uid) {
            this.roomId = roomId;
            this.uid = uid;
        }
    }

    private int mTransCodingMode = 0;
    private final ArrayList<TranscodingUser> mUsers = new ArrayList<TranscodingUser>();

    public int getTransCodingMode() {
        return mTransCodingMode;
    }

    public void setTransCodingMode(int mode) {
        mTransCodingMode = mode;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it change this task.
     */
    public ArrayList<TranscodingUser> getUsers() {
        return mUsers;
    }

    /**
     * Keeps insertion order and duplicates, and stores null as given.
     */
    public void addUser(TranscodingUser user) {
        mUsers.add(user);
    }
}
