/*
 * Declares the static JNI entry points of the native engine, grouped as sdk, system, room and
 * media, audio, video and transcoding, plus the NotificationDispatcher that the engine posts
 * through. Java callers pass plain values, config objects and collections straight across, and
 * ThunderForeBackgroundListener and ThunderNetStateService feed the system calls. ThunderAPITest
 * shows that a second initWithAppId before deInit does not call init again, and that setArgoConfig
 * and both HTTPS responses are forwarded only after set-up.
 */
package com.yy.yylivesdk4cloud.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.yy.yylivesdk4cloud.IThunderLogCallback;
import com.yy.yylivesdk4cloud.LiveTranscodingParams;
import com.yy.yylivesdk4cloud.ThunderAudioCapture;
import com.yy.yylivesdk4cloud.ThunderDeviceInfo;
import com.yy.yylivesdk4cloud.ThunderPublishAudioConfig;
import com.yy.yylivesdk4cloud.ThunderPublishVideoConfig;
import com.yy.yylivesdk4cloud.ThunderVideoCapture;
import com.yy.yylivesdk4cloud.audio.IAudioFrameObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * JNI binding of the native audio/video engine, libyylivesdk4cloud, which ThunderAPI loads.
 */
public class ThunderNative {

    /**
     * Handed to the engine in init: it posts its notifications to the handlers collected here.
     */
    public interface NotificationDispatcher {
        /**
         * ThunderAPITest expects a registered main-looper handler to receive a StreamsNotify after
         * addSubscribe, and nothing more once the handler is unregistered.
         */
        void registerNotificationHandler(Handler handler);

        void unregisterNotificationHandler(Handler handler);

        /**
         * Hands the current handlers over as an Object array, for the engine to post its messages
         * to.
         */
        Object[] collectNotificationHandlers();
    }

    /* sdk */
    public static native int init(long appId, long sceneId, Context context, ThunderDeviceInfo info,
                                  NotificationDispatcher dispatcher);

    /**
     * ThunderAPITest expects exactly one call per deInit, after which ThunderAPI.getVersion
     * returns null.
     */
    public static native void fini();

    /**
     * ThunderAPITest expects ThunderAPI.getVersion to equal BuildConfig.VERSION_NAME once set up.
     */
    public static native String getVersion();

    public static native int getVersionInt();

    /**
     * The path is the fourth argument, read at index 3 of the recorded call in ThunderAPITest;
     * after fetchedLogConfig there, the callback's last message is "fetchedLogConfig[]".
     */
    public static native void enableLog(boolean enable, IThunderLogCallback callback, int level, String path);

    public static native void fetchedLogConfig();

    /**
     * Forwarded by ThunderAPI only after set-up; ThunderAPITest sees no call before init.
     */
    public static native void setArgoConfig(HashMap<Integer, Integer> key2SampleMap);

    /**
     * Like the text variant below, dropped by ThunderAPI before set-up and forwarded with all five
     * arguments after it.
     */
    public static native void setHttpsBinaryResponse(String reqUrl, byte[] response, int statusCode, int errCode,
                                                     int target);

    public static native void setHttpsTextResponse(String reqUrl, String response, int statusCode, int errCode,
                                                   int target);

    /* system */
    public static native void setNetState(int state);

    /**
     * ThunderForeBackgroundListener calls this with true when the first activity starts and with
     * false when the last started one stops.
     */
    public static native void setAppForeground(boolean foreground);

    /* room and media */
    public static native void setAreaType(int areaType);

    /**
     * ThunderAPITest expects ThunderAPI.setSceneId to also store the id as the Argo profile's
     * scene_id.
     */
    public static native void setSceneId(long sceneId);

    /**
     * ThunderAPI.updateToken(token) passes null as extra, and drops a null token without calling
     * here.
     */
    public static native void updateToken(byte[] token, String extra);

    /**
     * ThunderAPI.joinMedia(uid) reaches this with sid and subSid of 0, for example (11, 0, 0).
     */
    public static native void joinMedia(long uid, long sid, long subSid);

    /**
     * ThunderAPI turns a null uid into "" before calling this overload, and stores that same value
     * as the Argo uid.
     */
    public static native void joinMedia(String uid, long sid, long subSid);

    public static native void leaveMedia();

    /**
     * The order here is roomId, uid, is32BitUid, userRole, while ThunderAPI.joinRoom takes the
     * role before the flag: joinRoom("room1", "42", 1, true) arrives as ("room1", "42", true, 1),
     * and a null roomId or uid never arrives.
     */
    public static native void joinChannel(String roomId, String uid, boolean is32BitUid, int userRole);

    public static native void leaveChannel();

    public static native void setUserRole(int role);

    public static native void enableLowLatency(boolean enable);

    public static native void setRoomConfig(int profile);

    /**
     * ThunderAPI drops a null message instead of calling this.
     */
    public static native void sendUserAppMsgData(byte[] msgData);

    /* audio */
    public static native void enableVad(boolean enable);

    public static native void setPlayVolumeInterval(int interval, int moreThanThd, int lessThanThd);

    public static native void setCaptureVolumeInterval(int interval, int moreThanThd, int lessThanThd);

    public static native boolean startAudioSaver(String fileName, int saverMode, int fileMode);

    public static native boolean stopAudioSaver();

    public static native void setExternalAudioProcessor(long processor);

    /**
     * ThunderAPI.enableAudioPlaySpectrum calls this, and setAudioPlaySpectrumInfo calls the next
     * one.
     */
    public static native void enableAudioPlaySepctrum(boolean enable);

    public static native void setAudioPlaySepctrumInfo(int spectrumLen, int notifyIntervalMS);

    public static native void enableAudioDataIndication(boolean enable);

    public static native void enableCapturePcmDataCallBack(boolean enable, int sampleRate, int channel);

    /**
     * ThunderAPITest expects ThunderAPI to refuse enabling at 22050 Hz or with 3 channels before
     * calling here, while disabling with -1 and -1 goes through.
     */
    public static native void enableRenderPcmDataCallBack(boolean enable, int sampleRate, int channel);

    /**
     * ThunderAPITest expects the very observer instance the app registered to arrive here.
     */
    public static native void registerAudioFrameObserver(IAudioFrameObserver observer);

    public static native void setRecordingAudioFrameParameters(int sampleRate, int room, int mode,
                                                               int samplesPerCall);

    public static native void setPlaybackAudioFrameParameters(int sampleRate, int room, int mode,
                                                              int samplesPerCall);

    public static native void attachAudioCapture(ThunderAudioCapture capture);

    public static native int startPublishAudio(String streamName, ArrayList<String> groups,
                                               ThunderPublishAudioConfig config);

    public static native int stopPublishAudio();

    public static native void setAudioSourceType(int audioSourceType);

    public static native boolean setMicVolume(int volumeGain);

    public static native void EnableEqualizer(boolean enable);

    public static native void SetGqGains(int[] gains);

    public static native void EnableCompressor(boolean enable);

    public static native void SetCompressorParam(int threshold, int makeupGain, int ratio, int knee, int release,
                                                 int attack);

    public static native void EnableLimiter(boolean enable);

    public static native void setLimiterParameter(float ceiling, float threshold, float preGain, float release,
                                                  float attack, float lookahead, float lookaheadRatio, float rms,
                                                  float stLink);

    public static native void EnableReverb(boolean enable);

    public static native void setReverbExParameter(float roomSize, float preDelay, float reverberance,
                                                   float hfDamping, float toneLow, float toneHigh, float wetGain,
                                                   float dryGain, float stereoWidth);

    public static native void setSoundEffect(int effect);

    public static native void setVoiceChanger(int effect);

    public static native boolean enableInEarMonitor(boolean enable);

    /* video */
    public static native int setPreviewRenderMode(int mode);

    public static native int startVideoPreview(Object view, int playType, int publishMode);

    public static native int stopVideoPreview();

    public static native void setOrientation(int degree);

    public static native boolean setCameraPosition(int cameraId);

    public static native void attachVideoCapture(ThunderVideoCapture capture);

    public static native int startPublishVideo(String streamName, ArrayList<String> groups,
                                               ThunderPublishVideoConfig config);

    public static native int stopPublishVideo();

    public static native boolean updateVideoConfig(ThunderPublishVideoConfig config);

    public static native ThunderPublishVideoConfig getVideoConfig();

    public static native ThunderPublishVideoConfig getRemoteVideoConfig(int playType, int publishMode);

    public static native int getDefaultPublishVideoMode(int playType);

    public static native HashMap<Integer, String> getSupportModeInfoWithPlayType(int playType);

    public static native void disableHardEncoder(Boolean disable);

    public static native int setWatermark(int x, int y, Bitmap image);

    public static native int setFaceBeautyLevel(float level);

    public static native void setLivePublishRtmpParam(boolean open, String url, String playPath);

    /* transcoding */
    public static native void updatePublishStreamUrl(HashSet<String> urls);

    public static native void updateTranscodingParams(HashMap<String, LiveTranscodingParams> params);

    public static native void queryTransCodingChannelStream(HashSet<String> roomIds);

    public static native void updateTranscodingUserStreams(HashSet<String> streamNames);
}
