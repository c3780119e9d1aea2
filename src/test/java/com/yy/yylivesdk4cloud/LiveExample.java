/*
 * Walks through an app's whole session with the SDK under Robolectric, printing what comes back:
 * logging, set-up, a notification handler, joining a room, preview and publishing, transcoding
 * URLs and a task, then stopping, leaving and deInit. Queued notifications are delivered only when
 * the main looper is idled, just before tear-down.
 */
package com.yy.yylivesdk4cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * What an app does with the SDK, printing what comes back. Run it with
 * mvn -B -q test -Dtest=LiveExample
 */
@RunWith(RobolectricTestRunner.class)
public class LiveExample {
    @Test
    public void run() {
        ThunderAPI.enableLog(true, 1, null, (level, tag, msg) -> System.out.println("[" + tag + "] " + msg));
        final ThunderAPI api = ThunderAPI.sharedInstance();
        Context context = RuntimeEnvironment.getApplication();
        api.initWithAppId(100001L, 0L, context);
        System.out.println("version: " + api.getVersion());

        api.registerNotificationHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ThunderNotification.StreamsNotify notify = (ThunderNotification.StreamsNotify) msg.obj;
                System.out.println("streams in " + notify.getRoomId() + ": " + Arrays.toString(notify.getStreams()));
                // Each streams notification is handed back to
                // ThunderAPI.handleTrancodingQuerySubscribeStream, as an app would do.
                api.handleTrancodingQuerySubscribeStream(notify);
            }
        });
        api.joinRoom("room1", "42", 1, true);

        ThunderPublisher publisher = api.getPublisher();
        publisher.startPreviewWithView(null, 0, 0);
        publisher.startPublishVideo("video42", new ArrayList<String>(), null);
        publisher.startPublishAudio("audio42", new ArrayList<String>(), null);
        System.out.println("video config: " + publisher.getCurPublishVideoConfig());

        // The source URL and the transcoded output URL are registered before the task that uses
        // task1.
        api.updateSrcStreamUrlSet(true, "rtmp://localhost/live/src42");
        api.updateTranscodingStreamUrlMap("task1", true, "rtmp://localhost/live/mix1");
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.setTransCodingMode(1);
        transcoding.addUser(new LiveTranscoding.TranscodingUser("room1", "42"));
        api.updateTranscodingMap("task1", false, transcoding);
        // Runs the handler for the messages posted so far; without this the handler prints
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();

        // Tear-down reverses set-up: stop publishing, leave the room, then deInit.
        publisher.stopPublishVideo();
        publisher.stopPublishAudio();
        api.leaveRoom();
        api.deInit();
    }
}
