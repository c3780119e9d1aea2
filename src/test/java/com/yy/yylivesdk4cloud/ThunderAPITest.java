/*
 * Checks ThunderAPI's forwarding to the engine by reading the recorded native calls: last(name)
 * gives the arguments of the latest call of that name and count(name) how many there were. Most
 * tests call init() first, and SdkTestBase leaves the SDK de-initialised after each one.
 * Notifications, connectivity broadcasts and the activity lifecycle are driven through
 * Robolectric, and the main looper is idled before asserting on what handlers received.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.yylivesdk4cloud.audio.IAudioFrameObserver;
import com.yy.yylivesdk4cloud.system.ThunderNetStateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ThunderAPITest extends SdkTestBase {

    @Test
    public void enableLogHandsTheCallbackToTheEngine() {
        final List<String> lines = new ArrayList<String>();
        // The callback is a lambda that collects messages, so the test can read the last line the
        // engine logged.
        ThunderAPI.enableLog(true, 2, "/tmp/thunder", (level, tag, msg) -> lines.add(msg));
        // Index 3 is the path, after the enable flag, the callback and the level.
        assertEquals("/tmp/thunder", last("enableLog")[3]);
        ThunderAPI.sharedInstance().fetchedLogConfig();
        assertEquals(1, count("fetchedLogConfig"));
        assertEquals("fetchedLogConfig[]", lines.get(lines.size() - 1));
    }

    @Test
    public void setUpOnceUntilDeInit() {
        init();
        // A second initWithAppId before deInit returns false and does not reach the engine again,
        // so the count of init stays at 1.
        assertFalse(api.initWithAppId(APP_ID, 7L, context));
        assertEquals(1, count("init"));
        assertEquals(BuildConfig.VERSION_NAME, api.getVersion());
        assertEquals(20206, api.getVersionInt());

        api.deInit();
        assertEquals(1, count("fini"));
        // After deInit the old instance reports no version, and sharedInstance hands out a new
        // ThunderAPI that can be set up again.
        assertNull(api.getVersion());
        ThunderAPI fresh = ThunderAPI.sharedInstance();
        assertNotSame(api, fresh);
        assertTrue(fresh.initWithAppId(APP_ID, 7L, context));
    }

    @Test
    public void registeredHandlerReceivesWhatTheEnginePosts() {
        init();
        final List<Object> received = new ArrayList<Object>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.obj);
            }
        };
        api.registerNotificationHandler(handler);
        // addSubscribe is what makes the engine post a StreamsNotify for room1 here.
        api.addSubscribe("room1", "42");
        // Posted messages wait in the main looper's queue until it is idled, so asserting earlier
        // would see nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("room1", ((ThunderNotification.StreamsNotify) received.get(0)).getRoomId());

        api.unregisterNotificationHandler(handler);
        // The same subscription after unregistering must not add a second message.
        api.addSubscribe("room1", "42");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void joinMediaRefreshesArgoConfigsByUid() throws Exception {
        init();
        // The one-argument form fills sid and subSid with 0 and stores the uid as text in the Argo
        // profile.
        api.joinMedia(11L);
        assertCall("joinMedia", 11L, 0L, 0L);
        assertEquals("11", argoProfile().get("uid"));
        api.joinMedia(12L, 3L, 4L);
        assertCall("joinMedia", 12L, 3L, 4L);
        // A null uid goes out as the empty string through the String overload, and the profile's
        // uid becomes "" too.
        api.joinMedia(null, 5L, 6L);
        assertCall("joinMedia", "", 5L, 6L);
        assertEquals("", argoProfile().get("uid"));
        api.leaveMedia();
        assertEquals(1, count("leaveMedia"));
    }

    @Test
    public void roomJobsReachTheEngine() throws Exception {
        init();
        // joinRoom takes the role before the flag, but the engine call receives them the other way
        // round: (room1, 42, true, 1).
        assertTrue(api.joinRoom("room1", "42", 1, true));
        assertCall("joinChannel", "room1", "42", true, 1);
        // Joining also follows room1's broadcasts as uid 42 and puts the room into the Argo
        // profile as channel_id.
        assertEquals("42", channelRooms().get("room1"));
        assertEquals("room1", argoProfile().get("channel_id"));

        api.setUserRole(2);
        assertCall("setUserRole", 2);
        api.updateToken(new byte[]{1, 2});
        // The token goes out with a null extra, and assertArrayEquals compares the byte arrays by
        // content.
        assertCall("updateToken", new byte[]{1, 2}, null);
        api.setAreaType(1);
        assertCall("setAreaType", 1);
        api.setSceneId(9L);
        assertEquals("9", argoProfile().get("scene_id"));
        assertCall("setSceneId", 9L);
        api.setRoomConfig(3);
        assertCall("setRoomConfig", 3);
        api.enableLowLatency(true);
        assertCall("enableLowLatency", true);

        api.leaveRoom();
        assertEquals(1, count("leaveChannel"));
        // Leaving empties the followed rooms as well as leaving the engine channel.
        assertTrue(channelRooms().isEmpty());
    }

    @Test
    public void roomRefusesMissingIdsAndNullToken() throws Exception {
        init();
        assertFalse(api.joinRoom(null, "42", 1, true));
        assertFalse(api.joinRoom("room1", null, 1, true));
        api.updateToken(null);
        // Neither a refused join nor a null token reaches the engine, and no room is followed.
        assertEquals(0, count("joinChannel") + count("updateToken"));
        assertTrue(channelRooms().isEmpty());
    }

    @Test
    public void audioMonitoringReachesTheEngine() {
        init();
        api.enableVad(true);
        assertCall("enableVad", true);
        api.setPlayVolumeInterval(200, 1, 2);
        assertCall("setPlayVolumeInterval", 200, 1, 2);
        api.setCaptureVolumeInterval(300, 3, 4);
        assertCall("setCaptureVolumeInterval", 300, 3, 4);
        api.setExternalAudioProcessor(77L);
        assertCall("setExternalAudioProcessor", 77L);
        api.enableAudioPlaySpectrum(true);
        // Recorded names follow ThunderNative's declarations, not the API method names.
        assertCall("enableAudioPlaySepctrum", true);
        api.setAudioPlaySpectrumInfo(16, 100);
        assertCall("setAudioPlaySepctrumInfo", 16, 100);
        api.enableAudioDataIndication(true);
        assertCall("enableAudioDataIndication", true);
    }

    @Test
    public void audioSaverStartsAndStops() {
        init();
        assertTrue(api.startAudioSaver("/tmp/a.wav", 1, 2));
        assertCall("startAudioSaver", "/tmp/a.wav", 1, 2);
        assertTrue(api.stopAudioSaver());
        assertEquals(1, count("stopAudioSaver"));
    }

    @Test
    public void audioDataCallbacksReachTheEngine() {
        init();
        api.enableCapturePcmDataCallBack(true, 16000, 1);
        assertCall("enableCapturePcmDataCallBack", true, 16000, 1);
        // 44100 Hz stereo is accepted, unlike 22050 Hz or three channels in the next test.
        assertTrue(api.enableRenderPcmDataCallBack(true, 44100, 2));
        assertCall("enableRenderPcmDataCallBack", true, 44100, 2);
        IAudioFrameObserver observer = new IAudioFrameObserver() {
        };
        assertEquals(0, api.registerAudioFrameObserver(observer));
        // assertSame checks that the observer object itself reaches the engine.
        assertSame(observer, last("registerAudioFrameObserver")[0]);
        // Each frame-parameter call returns 0 and forwards its four arguments unchanged.
        assertEquals(0, api.setRecordingAudioFrameParameters(16000, 1, 2, 320));
        assertCall("setRecordingAudioFrameParameters", 16000, 1, 2, 320);
        assertEquals(0, api.setPlaybackAudioFrameParameters(48000, 2, 0, 960));
        assertCall("setPlaybackAudioFrameParameters", 48000, 2, 0, 960);
    }

    @Test
    public void renderPcmCallbackRefusesUnlistedRateOrChannel() {
        init();
        // Both refusals return false before any engine call, so the count stays at 0.
        assertFalse(api.enableRenderPcmDataCallBack(true, 22050, 1));
        assertFalse(api.enableRenderPcmDataCallBack(true, 8000, 3));
        assertEquals(0, count("enableRenderPcmDataCallBack"));
        // Disabling is accepted with -1 for both rate and channel.
        assertTrue(api.enableRenderPcmDataCallBack(false, -1, -1));
    }

    @Test
    public void appMessagesAreSentAndNullDropped() {
        init();
        api.sendUserAppMsgData(null);
        assertEquals(0, count("sendUserAppMsgData"));
        api.sendUserAppMsgData(new byte[]{7});
        assertCall("sendUserAppMsgData", new byte[]{7});
    }

    @Test
    public void engineFeedsAreIgnoredBeforeSetUp() {
        HashMap<Integer, Integer> argo = new HashMap<Integer, Integer>(Collections.singletonMap(1, 2));
        // Before initWithAppId these three feeds are dropped; after it each one is forwarded with
        // the same arguments, and the HashMap is compared by equality.
        api.setArgoConfig(argo);
        api.setHttpsBinaryResponse("https://a", new byte[]{1}, 200, 0, 1);
        api.setHttpsTextResponse("https://b", "ok", 200, 0, 1);
        assertEquals(0, count("setArgoConfig") + count("setHttpsBinaryResponse") + count("setHttpsTextResponse"));

        init();
        api.setArgoConfig(argo);
        assertCall("setArgoConfig", argo);
        api.setHttpsBinaryResponse("https://a", new byte[]{1}, 200, 0, 1);
        assertCall("setHttpsBinaryResponse", "https://a", new byte[]{1}, 200, 0, 1);
        api.setHttpsTextResponse("https://b", "ok", 200, 0, 1);
        assertCall("setHttpsTextResponse", "https://b", "ok", 200, 0, 1);
    }

    @Test
    public void previewRenderModeReachesTheEngine() {
        init();
        assertEquals(0, api.setPreviewRenderMode(2));
        assertCall("setPreviewRenderMode", 2);
    }

    @Test
    public void partsExistOnceLoaded() {
        // No init is needed: the parts are available as soon as sharedInstance returns.
        assertNotNull(api.getPublisher());
        assertNotNull(api.getPublishRoom());
        assertNotNull(api.getPlayer());
    }

    @Test
    public void connectivityChangesReachTheEngine() {
        init();
        // Robolectric's default active network is reported as mobile here, so the first broadcast
        // yields NET_STATE_MOBILE.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertCall("setNetState", ThunderNetStateService.NET_STATE_MOBILE);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes readNetState report NET_STATE_NONE on the next
        // broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertCall("setNetState", ThunderNetStateService.NET_STATE_NONE);
    }

    @Test
    public void foregroundAndBackgroundReachTheEngine() {
        init();
        // create().start() runs onActivityStarted, the change from 0 to 1 that reports foreground.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        assertCall("setAppForeground", true);
        // Stopping the only started activity brings the count to 0 and reports background.
        activity.stop();
        assertCall("setAppForeground", false);
    }
}
