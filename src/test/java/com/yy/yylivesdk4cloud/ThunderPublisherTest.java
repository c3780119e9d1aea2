/*
 * Checks ThunderPublisher against the calls that ShadowThunderNative records. Each test drives the
 * publisher, then checks the result code, the name and arguments of a recorded call, and how many
 * calls of a name were made. Some tests also read back what the shadow stored: startPublishVideo
 * and updatePublishVideoConfig file their configs there, and getCurPublishVideoConfig,
 * getDefaultPublishVideoMode and getSupportModeInfoWithPlayType answer from them. The assertions
 * also pin the publisher's own rules: inputs it refuses never reach the engine, some values are
 * clamped before they are sent, and null arguments are replaced by defaults.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.yy.mediaframework.facedetection.IFaceDetection;
import com.yy.mediaframework.gpuimage.custom.IGPUProcess;
import com.yy.yylivesdk4cloud.video.IVideoCaptureObserver;
import com.yy.yylivesdk4cloud.video.VideoFrameYuvCapture;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import stub.engine.ShadowThunderNative;

public class ThunderPublisherTest extends SdkTestBase {
    private ThunderPublisher publisher;

    @Before
    public void setUpPublisher() {
        init();
        // Fetched after init() so each test works on the publisher of the api that init() leaves
        // behind.
        publisher = api.getPublisher();
    }

    @Test
    public void previewStartsAndStops() {
        // The 0 is the shadow's answer to startVideoPreview, and the null view, play type 1 and
        // publish mode 0 reach it unchanged.
        assertEquals(0, publisher.startPreviewWithView(null, 1, 0));
        assertCall("startVideoPreview", null, 1, 0);
        publisher.setOrientation(90);
        assertCall("setOrientation", 90);
        // The shadow answers setCameraPosition with true, and the camera id goes through as given.
        assertTrue(publisher.setCameraPosition(1));
        assertCall("setCameraPosition", 1);
        assertEquals(0, publisher.stopPreview());
        // One stopPreview gives exactly one stopVideoPreview on the engine.
        assertEquals(1, count("stopVideoPreview"));
    }

    @Test
    public void videoIsPublishedWithDefaultsAndReadBackFromTheEngine() {
        // Null groups and a null config are still published: the engine gets an empty group list
        // in place of null, and a config the publisher built itself.
        assertEquals(0, publisher.startPublishVideo("v1", null, null));
        Object[] args = last("startPublishVideo");
        assertEquals("v1", args[0]);
        assertEquals(new ArrayList<String>(), args[1]);
        ThunderPublishVideoConfig published = (ThunderPublishVideoConfig) args[2];
        // assertSame can hold because the shadow's getVideoConfig hands back the exact object that
        // startPublishVideo stored, with no copy.
        assertSame(published, publisher.getCurPublishVideoConfig());
        // The shadow answers with the publishMode last filed under the given play type, and with
        // -1 for a play type it never saw, so the 0 here comes from the default config.
        assertEquals(0, publisher.getDefaultPublishVideoMode(0));

        ThunderPublishVideoConfig update = new ThunderPublishVideoConfig();
        update.playType = 5;
        update.publishMode = 3;
        assertTrue(publisher.updatePublishVideoConfig(update));
        assertSame(update, publisher.getCurPublishVideoConfig());
        // The shadow files the update under play type 5 with mode 3, yet the query here uses play
        // type 2 and must get 3. Likewise, getRemotePublishVideoConfig(2, 4) must give playType 5,
        // though the shadow echoes whatever play type it receives. So the test expects play type 2
        // to reach the engine as 5, while play type 1 goes through as 1.
        assertEquals(3, publisher.getDefaultPublishVideoMode(2));
        // For each play type the shadow keeps every publish mode mapped to the toString() of the
        // config that set it, and it answers with a copy, so exactly one entry is expected: 3
        // mapped to update.toString().
        assertEquals(Collections.singletonMap(3, update.toString()), publisher.getSupportModeInfoWithPlayType(2));
        ThunderPublishVideoConfig remote = publisher.getRemotePublishVideoConfig(2, 4);
        assertEquals(5, remote.playType);
        assertEquals(4, remote.publishMode);
        assertEquals(1, publisher.getRemotePublishVideoConfig(1, 4).playType);

        publisher.disableHardEncoder(true);
        assertCall("disableHardEncoder", true);
        assertEquals(0, publisher.stopPublishVideo());
        assertEquals(1, count("stopPublishVideo"));
    }

    @Test
    public void publishingRefusesAnEmptyStreamName() {
        // An empty video stream name and a null audio stream name both give -1, and, as the count
        // below shows, neither publish call is made.
        assertEquals(-1, publisher.startPublishVideo("", null, null));
        assertEquals(-1, publisher.startPublishAudio(null, null, null));
        assertEquals(0, count("startPublishVideo") + count("startPublishAudio"));
        // A refused audio publish leaves no current audio config behind.
        assertNull(publisher.getCurPublishAudioConfig());
        // Although both publishes were refused, the engine's last attached audio capture is the
        // default mic.
        assertSame(publisher.getDefaluteMic(), last("attachAudioCapture")[0]);
    }

    @Test
    public void audioIsPublishedOnTheDefaultMicWithProfileFour() {
        // With no config given, the publisher publishes with one it creates (profile 4) on the
        // default mic.
        assertEquals(0, publisher.startPublishAudio("a1", null, null));
        // The second-last recorded call is the attach and the last is startPublishAudio, so the
        // mic is attached right before publishing.
        assertEquals("attachAudioCapture", ShadowThunderNative.calls.get(ShadowThunderNative.calls.size() - 2).name);
        assertSame(publisher.getDefaluteMic(), last("attachAudioCapture")[0]);
        Object[] args = last("startPublishAudio");
        assertEquals("a1", args[0]);
        // assertSame shows that the current audio config is the very object handed to the engine.
        assertSame(args[2], publisher.getCurPublishAudioConfig());
        assertEquals(4, publisher.getCurPublishAudioConfig().profile);
        assertEquals(0, publisher.stopPublishAudio());
        publisher.setAudioSourceType(1);
        assertCall("setAudioSourceType", 1);
    }

    @Test
    public void captureSourcesAreAttached() {
        ThunderAudioCapture mic = new ThunderAudioCapture();
        publisher.attachAudioCapture(mic);
        assertCall("attachAudioCapture", mic);
        publisher.startPublishAudio("a1", null, new ThunderPublishAudioConfig(1));
        // With a mic already attached, publishing with an explicit config attaches nothing more,
        // so the count stays 1.
        assertEquals(1, count("attachAudioCapture"));
        publisher.attachAudioCapture(null);
        // A null capture falls back to attaching the default mic rather than null.
        assertCall("attachAudioCapture", publisher.getDefaluteMic());

        publisher.attachVideoCapture(publisher.getDefaluteCamera());
        assertCall("attachVideoCapture", publisher.getDefaluteCamera());
        publisher.initSreenLiveSession(null);
        // A null screen capture makes no attach call, so the count is still the single camera
        // attach.
        assertEquals(1, count("attachVideoCapture"));
        ThunderScreenCapture screen = new ThunderScreenCapture();
        publisher.initSreenLiveSession(screen);
        assertCall("attachVideoCapture", screen);

        publisher.setMixAudioCapture(new ArrayList<ThunderAudioCapture>());
        publisher.setMixVideoCapture(new ArrayList<ThunderVideoCapture>());
        // Empty mix lists add no attach calls. The counts stay at two each: mic and default mic
        // for audio, camera and screen for video.
        assertEquals(2, count("attachAudioCapture"));
        assertEquals(2, count("attachVideoCapture"));
    }

    @Test
    public void videoEffectsAreApplied() throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A null watermark image is refused with -1 before anything reaches the engine.
        assertEquals(-1, publisher.setWatermark(1, 2, null));
        assertEquals(0, count("setWatermark"));
        assertEquals(0, publisher.setWatermark(1, 2, image));
        assertCall("setWatermark", 1, 2, image);

        publisher.setFaceBeautyLevel(0.5f);
        assertCall("setFaceBeautyLevel", 0.5f);
        // Beauty levels are clamped to 0..1 before sending: 1.5 goes out as 1, -0.2 as 0, and 0.5
        // passes unchanged.
        publisher.setFaceBeautyLevel(1.5f);
        assertCall("setFaceBeautyLevel", 1f);
        publisher.setFaceBeautyLevel(-0.2f);
        assertCall("setFaceBeautyLevel", 0f);

        IGPUProcess gpuProcess = new IGPUProcess() {
        };
        publisher.setVideoCaptureTexture(gpuProcess);
        // field(...) gives the value of the named field, so this checks that the GPU process is
        // stored on the ThunderBridgeLib singleton.
        assertSame(gpuProcess, field(ThunderBridgeLib.getInstance(), "mGPUProcess"));
        IFaceDetection faceDetection = new IFaceDetection() {
        };
        publisher.setMobileFaceDetection(faceDetection);
        assertSame(faceDetection, field(ThunderBridgeLib.getInstance(), "mFaceDetection"));
        // The beauty filter is the same object whether it is reached through this publisher or
        // through ThunderAPI.sharedInstance().
        assertSame(publisher.getBeautyFilter(), ThunderAPI.sharedInstance().getPublisher().getBeautyFilter());
        IVideoCaptureObserver observer = new IVideoCaptureObserver() {
        };
        publisher.setVideoCaptureFrame(observer);
        // The frame observer is stored on the VideoFrameYuvCapture singleton.
        assertSame(observer, field(VideoFrameYuvCapture.getInstance(), "mObserver"));
    }

    @Test
    public void audioEffectsReachTheEngine() {
        // A negative volume is raised to 0 before the engine sees it, and the true is the shadow's
        // answer; 150 is sent unchanged, so no cap at or below 150 applies.
        assertTrue(publisher.setMicVolume(-5));
        assertCall("setMicVolume", 0);
        publisher.setMicVolume(150);
        assertCall("setMicVolume", 150);
        publisher.enableVad(true);
        assertCall("enableVad", true);
        publisher.EnableEqualizer(true);
        assertCall("EnableEqualizer", true);
        int[] gains = {1, 2, 3};
        publisher.SetGqGains(gains);
        // The cast makes the array count as one expected argument.
        assertCall("SetGqGains", (Object) gains);
        publisher.EnableCompressor(true);
        assertCall("EnableCompressor", true);
        publisher.SetCompressorParam(1, 2, 3, 4, 5, 6);
        assertCall("SetCompressorParam", 1, 2, 3, 4, 5, 6);
        publisher.EnableLimiter(false);
        assertCall("EnableLimiter", false);
        publisher.SetLimiterParam(1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f);
        // SetLimiterParam reaches the engine under the name setLimiterParameter, with all nine
        // values in order.
        assertCall("setLimiterParameter", 1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f);
        publisher.EnableReverb(true);
        assertCall("EnableReverb", true);
        publisher.setReverbExParameter(9f, 8f, 7f, 6f, 5f, 4f, 3f, 2f, 1f);
        assertCall("setReverbExParameter", 9f, 8f, 7f, 6f, 5f, 4f, 3f, 2f, 1f);
        publisher.setSoundEffect(2);
        assertCall("setSoundEffect", 2);
        publisher.setVoiceChanger(3);
        assertCall("setVoiceChanger", 3);
        assertTrue(publisher.enableInEarMonitor(true));
        assertCall("enableInEarMonitor", true);
    }

    @Test
    public void rtmpParamsReachTheEngine() {
        publisher.setLivePublishRtmpParam(true, "rtmp://live", "path");
        // The open flag, URL and play path go through unchanged.
        assertCall("setLivePublishRtmpParam", true, "rtmp://live", "path");
    }
}
