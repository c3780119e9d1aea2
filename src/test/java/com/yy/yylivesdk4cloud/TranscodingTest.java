/*
 * Checks how api keeps transcoding state: the source URL set, each task's output URLs and layout,
 * the rooms subscribed for layout users, and the user streams sent back, all seen through the
 * calls ShadowThunderNative records. Every test starts in room1 as user 42 with video v1
 * published, so when the shadow answers a query for room1 it lists that user's streams. For each
 * queried room the shadow posts one StreamsNotify to a main-looper handler, which collects it in
 * notified once the looper has been idled. The test then passes each notify to
 * handleTrancodingQuerySubscribeStream itself.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TranscodingTest extends SdkTestBase {
    /**
     * StreamsNotify objects in the order the handler received them, so index 0 answers the first
     * room queried since setup.
     */
    private final List<ThunderNotification.StreamsNotify> notified = new ArrayList<ThunderNotification.StreamsNotify>();

    @Before
    public void joinAndPublish() {
        init();
        // Takes every message's obj as a StreamsNotify; all queued messages have run once the test
        // idles the main looper.
        api.registerNotificationHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                notified.add((ThunderNotification.StreamsNotify) msg.obj);
            }
        });
        // Joining room1 as 42 and publishing v1 makes the shadow list v1 when it later answers for
        // room1.
        api.joinRoom("room1", "42", 1, true);
        api.getPublisher().startPublishVideo("v1", null, null);
    }

    private static LiveTranscoding layout(int mode, String... roomAndUid) {
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.setTransCodingMode(mode);
        // The arguments come in room, uid pairs, and an odd count would index past the end;
        // layout(1) with no pairs builds a mode-1 task with no users.
        for (int i = 0; i < roomAndUid.length; i += 2) {
            transcoding.addUser(new LiveTranscoding.TranscodingUser(roomAndUid[i], roomAndUid[i + 1]));
        }
        return transcoding;
    }

    @SuppressWarnings("unchecked")
    private static LiveTranscodingParams sentParams(String taskId) {
        // The shadow records a copy of the whole task map on each updateTranscodingParams, so this
        // picks one task from the latest push, or null when that task was absent.
        return ((HashMap<String, LiveTranscodingParams>) last("updateTranscodingParams")[0]).get(taskId);
    }

    /**
     * Recorded set arguments are HashSets, so expected values are built as HashSets to compare
     * equal.
     */
    private static HashSet<String> set(String... values) {
        HashSet<String> set = new HashSet<String>();
        Collections.addAll(set, values);
        return set;
    }

    @Test
    public void transcodingTaskSubscribesItsUsersAndReportsTheirStreams() throws Exception {
        assertEquals(0, api.updateSrcStreamUrlSet(true, "rtmp://src"));
        // The engine gets the full set of source URLs, not just the one added.
        assertCall("updatePublishStreamUrl", set("rtmp://src"));
        assertEquals(0, api.updateTranscodingStreamUrlMap("task1", true, "rtmp://out"));
        assertEquals(0, api.updateTranscodingMap("task1", false, layout(1, "room1", "42")));

        LiveTranscodingParams params = sentParams("task1");
        // The default width, 640, appears in the JSON config text sent for the task.
        assertTrue(params.transcodingCofig.contains("\"width\":640"));
        // The output URL added before the layout existed is kept and sent along with the layout's
        // first push.
        assertEquals(set("rtmp://out"), params.transcodingStreamUrls);
        // channelRooms() maps each subscribed room to its user: the layout's user 42 makes room1
        // subscribed, and room1 is queried.
        assertEquals("42", channelRooms().get("room1"));
        assertCall("queryTransCodingChannelStream", set("room1"));

        // Idling runs the one queued notify, for room1, which lists v1 because user 42 published
        // it there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notified.size());
        api.handleTrancodingQuerySubscribeStream(notified.get(0));
        // Passing the notify back sends the tracked user's stream names, here only v1.
        assertCall("updateTranscodingUserStreams", set("v1"));

        assertEquals(0, api.addSubscribe("room2", "43"));
        // A room subscribed by hand is queried too, and removing it drops it from channelRooms.
        assertCall("queryTransCodingChannelStream", set("room2"));
        assertEquals(0, api.removeSubscribe("room2"));
        assertFalse(channelRooms().containsKey("room2"));
    }

    @Test
    public void taskIdsHoldOneToTwentyLettersOrDigits() {
        // Each of these is refused with -2 by both calls: null, empty, 21 characters, a hyphen,
        // and a non-ASCII letter. The id serves as the failure message.
        for (String bad : new String[]{null, "", "abcdefghij0123456789X", "task-1", "tâsk"}) {
            assertEquals(bad, -2, api.updateTranscodingStreamUrlMap(bad, true, "rtmp://out"));
            assertEquals(bad, -2, api.updateTranscodingMap(bad, false, layout(1)));
        }
        // Exactly 20 characters, ten letters and ten digits, is accepted.
        assertEquals(0, api.updateTranscodingStreamUrlMap("abcdefghij0123456789", true, "rtmp://out"));
    }

    @Test
    public void streamUrlChangesSucceedOnceTheTaskHasParams() {
        // Removing an output URL from a task that has none gives -3.
        assertEquals(-3, api.updateTranscodingStreamUrlMap("task1", false, "rtmp://out"));
        assertEquals(0, api.updateTranscodingStreamUrlMap("task1", true, "rtmp://out"));
        // Before the task has a layout, a URL can be added once; adding it again gives -1.
        assertEquals(-1, api.updateTranscodingStreamUrlMap("task1", true, "rtmp://out"));
        // Removing a source URL that was never added gives -1.
        assertEquals(-1, api.updateSrcStreamUrlSet(false, "rtmp://none"));
        // A task without a layout pushes no params, whatever is done to its URLs.
        assertEquals(0, count("updateTranscodingParams"));

        api.updateTranscodingMap("task1", false, layout(2));
        assertEquals(0, api.updateTranscodingStreamUrlMap("task1", true, "rtmp://out"));
        assertEquals(0, api.updateTranscodingStreamUrlMap("task1", true, "rtmp://out2"));
        assertEquals(set("rtmp://out", "rtmp://out2"), sentParams("task1").transcodingStreamUrls);
    }

    @Test
    public void layoutChangesUnsubscribeLeftUsersAndSubscribeNewOnes() throws Exception {
        api.updateTranscodingMap("task1", false, layout(1, "room1", "42", "room2", "43"));
        api.updateTranscodingMap("task1", false, layout(1, "room1", "42", "room3", "44"));
        assertFalse(channelRooms().containsKey("room2"));
        assertEquals("44", channelRooms().get("room3"));
        // The second layout keeps room1, drops room2 and adds room3 for user 44. Only room3 is
        // queried, and room1 is not asked again.
        assertCall("queryTransCodingChannelStream", set("room3"));

        // An empty layout unsubscribes every room the task had.
        api.updateTranscodingMap("task1", false, layout(1));
        assertFalse(channelRooms().containsKey("room1"));
        assertFalse(channelRooms().containsKey("room3"));
    }

    @Test
    public void removingATaskPushesItEmptyThenDropsIt() throws Exception {
        // Removing a task that does not exist gives -3.
        assertEquals(-3, api.updateTranscodingMap("task1", true, null));
        api.updateTranscodingMap("task1", false, layout(1, "room2", "43"));
        assertEquals(0, api.updateTranscodingMap("task1", true, null));
        // Removal first pushes the task with a null config and unsubscribes its room.
        assertNull(sentParams("task1").transcodingCofig);
        assertFalse(channelRooms().containsKey("room2"));
        // The task was dropped after that push, so a second removal gives -3.
        assertEquals(-3, api.updateTranscodingMap("task1", true, null));
    }

    @Test
    public void eachStreamOfATrackedUserIsReportedOnce() {
        api.updateTranscodingMap("task1", false, layout(1, "room1", "42"));
        api.getPublisher().startPublishAudio("a1", null, null);
        // The layout's query for room1 was answered while only v1 was published, so notify 0 holds
        // v1. addSubscribe queries room1 again after a1 is out, so notify 1 holds v1 and a1.
        api.addSubscribe("room1", "42");
        shadowOf(Looper.getMainLooper()).idle();
        api.handleTrancodingQuerySubscribeStream(notified.get(0));
        assertCall("updateTranscodingUserStreams", set("v1"));
        // Only streams not reported before are sent: notify 1 adds just a1. A repeat with nothing
        // new makes no call, so the count stays at 2.
        api.handleTrancodingQuerySubscribeStream(notified.get(1));
        assertCall("updateTranscodingUserStreams", set("a1"));
        api.handleTrancodingQuerySubscribeStream(notified.get(1));
        assertEquals(2, count("updateTranscodingUserStreams"));
    }

    @Test
    public void leaveRoomClearsTheTranscodingState() throws Exception {
        api.updateSrcStreamUrlSet(true, "rtmp://src");
        api.updateTranscodingStreamUrlMap("task1", true, "rtmp://out");
        api.updateTranscodingMap("task1", false, layout(1, "room1", "42"));
        api.leaveRoom();
        // After leaveRoom, no room stays subscribed, the task's URLs are gone so removing one
        // gives -3, and adding the source URL again succeeds.
        assertTrue(channelRooms().isEmpty());
        assertEquals(-3, api.updateTranscodingStreamUrlMap("task1", false, "rtmp://out"));
        assertEquals(0, api.updateSrcStreamUrlSet(true, "rtmp://src"));

        api.joinRoom("room1", "42", 1, true);
        api.addSubscribe("room1", "42");
        shadowOf(Looper.getMainLooper()).idle();
        // Notify 0 answers the query made before leaving, since the looper was not idled in
        // between. No task tracks user 42 any more, so no user streams are sent.
        api.handleTrancodingQuerySubscribeStream(notified.get(0));
        assertEquals(0, count("updateTranscodingUserStreams"));
    }
}
