/*
 * Carries one task's transcoding config, output URLs and user layout to the engine; userToString
 * renders the layout for logs.
 */
package com.yy.yylivesdk4cloud;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the engine transcodes a task with.
 */
public class LiveTranscodingParams {
    public String transcodingCofig = null;
    public HashSet<String> transcodingStreamUrls = null;
    public ArrayList<LiveTranscoding.TranscodingUser> usersLayout = new ArrayList<LiveTranscoding.TranscodingUser>();

    public String userToString() {
        StringBuilder sb = new StringBuilder("[");
        for (LiveTranscoding.TranscodingUser user : usersLayout) {
            // A length above 1 means an entry already follows "[", so two users give "[a@r1,
            // b@r2]".
            sb.append(sb.length() > 1 ? ", " : "").append(user.uid).append('@').append(user.roomId);
        }
        return sb.append(']').toString();
    }
}
