package stub.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.yy.yylivesdk4cloud.BuildConfig;
import com.yy.yylivesdk4cloud.IThunderLogCallback;
import com.yy.yylivesdk4cloud.LiveTranscodingParams;
import com.yy.yylivesdk4cloud.ThunderAudioCapture;
import com.yy.yylivesdk4cloud.ThunderDeviceInfo;
import com.yy.yylivesdk4cloud.ThunderNotification;
import com.yy.yylivesdk4cloud.ThunderPublishAudioConfig;
import com.yy.yylivesdk4cloud.ThunderPublishVideoConfig;
import com.yy.yylivesdk4cloud.ThunderStream;
import com.yy.yylivesdk4cloud.ThunderVideoCapture;
import com.yy.yylivesdk4cloud.audio.IAudioFrameObserver;
import com.yy.yylivesdk4cloud.helper.ThunderNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the native audio/video engine (libyylivesdk4cloud) and the servers behind it, which
 * can't be had here: a Robolectric shadow of ThunderNative. It records every call with its
 * arguments, answers commands with success, keeps what later calls read back (the video configs,
 * the streams published by the user in the joined room) and posts a StreamsNotify for each queried
 * room to the handlers that the dispatcher handed to init collects.
 */
@Implements(ThunderNative.class)
public class ShadowThunderNative {
    /** One recorded call: the native's name and its arguments. */
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    public static final List<Call> calls = new ArrayList<Call>();

    private static IThunderLogCallback sLogCallback;
    private static int sLogLevel;
    private static ThunderNative.NotificationDispatcher sDispatcher;
    private static String sRoomId;
    private static String sUid;
    private static String sVideoStream;
    private static String sAudioStream;
    private static ThunderPublishVideoConfig sVideoConfig;
    private static final HashMap<Integer, Integer> sModeByPlayType = new HashMap<Integer, Integer>();
    private static final HashMap<Integer, HashMap<Integer, String>> sModesByPlayType =
            new HashMap<Integer, HashMap<Integer, String>>();

    /** @return the arguments of the last call of that name, or null when there was none */
    public static Object[] last(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).name.equals(name)) {
                return calls.get(i).args;
            }
        }
        return null;
    }

    public static int count(String name) {
        int n = 0;
        for (Call call : calls) {
            n += call.name.equals(name) ? 1 : 0;
        }
        return n;
    }

    /** Forgets every call and all state; tests call it before each test. */
    public static void reset() {
        calls.clear();
        sLogCallback = null;
        dropState();
    }

    private static void dropState() {
        sDispatcher = null;
        sRoomId = sUid = sVideoStream = sAudioStream = null;
        sVideoConfig = null;
        sModeByPlayType.clear();
        sModesByPlayType.clear();
    }

    private static void record(String name, Object... args) {
        Call call = new Call(name, args);
        calls.add(call);
        if (sLogCallback != null) {
            sLogCallback.onThunderLogWithLevel(sLogLevel, "engine", call.toString());
        }
    }

    private static int ok(String name, Object... args) {
        record(name, args);
        return 0;
    }

    private static boolean yes(String name, Object... args) {
        record(name, args);
        return true;
    }

    /* sdk */
    @Implementation
    protected static int init(long appId, long sceneId, Context context, ThunderDeviceInfo info,
                              ThunderNative.NotificationDispatcher dispatcher) {
        sDispatcher = dispatcher;
        return ok("init", appId, sceneId, context, info, dispatcher);
    }

    @Implementation
    protected static void fini() {
        record("fini");
        dropState();
    }

    @Implementation
    protected static String getVersion() {
        record("getVersion");
        return BuildConfig.VERSION_NAME;
    }

    @Implementation
    protected static int getVersionInt() {
        record("getVersionInt");
        String[] parts = BuildConfig.VERSION_NAME.split("-")[0].split("\\.");
        int version = 0;
        for (String part : parts) {
            version = version * 100 + Integer.parseInt(part);
        }
        return version;
    }

    @Implementation
    protected static void enableLog(boolean enable, IThunderLogCallback callback, int level, String path) {
        sLogCallback = enable ? callback : null;
        sLogLevel = level;
        record("enableLog", enable, callback, level, path);
    }

    @Implementation
    protected static void fetchedLogConfig() {
        record("fetchedLogConfig");
    }

    @Implementation
    protected static void setArgoConfig(HashMap<Integer, Integer> key2SampleMap) {
        record("setArgoConfig", key2SampleMap);
    }

    @Implementation
    protected static void setHttpsBinaryResponse(String reqUrl, byte[] response, int statusCode, int errCode,
                                                 int target) {
        record("setHttpsBinaryResponse", reqUrl, response, statusCode, errCode, target);
    }

    @Implementation
    protected static void setHttpsTextResponse(String reqUrl, String response, int statusCode, int errCode,
                                               int target) {
        record("setHttpsTextResponse", reqUrl, response, statusCode, errCode, target);
    }

    /* system */
    @Implementation
    protected static void setNetState(int state) {
        record("setNetState", state);
    }

    @Implementation
    protected static void setAppForeground(boolean foreground) {
        record("setAppForeground", foreground);
    }

    /* room and media */
    @Implementation
    protected static void setAreaType(int areaType) {
        record("setAreaType", areaType);
    }

    @Implementation
    protected static void setSceneId(long sceneId) {
        record("setSceneId", sceneId);
    }

    @Implementation
    protected static void updateToken(byte[] token, String extra) {
        record("updateToken", token, extra);
    }

    @Implementation
    protected static void joinMedia(long uid, long sid, long subSid) {
        record("joinMedia", uid, sid, subSid);
    }

    @Implementation
    protected static void joinMedia(String uid, long sid, long subSid) {
        record("joinMedia", uid, sid, subSid);
    }

    @Implementation
    protected static void leaveMedia() {
        record("leaveMedia");
    }

    @Implementation
    protected static void joinChannel(String roomId, String uid, boolean is32BitUid, int userRole) {
        sRoomId = roomId;
        sUid = uid;
        record("joinChannel", roomId, uid, is32BitUid, userRole);
    }

    @Implementation
    protected static void leaveChannel() {
        sRoomId = sUid = null;
        record("leaveChannel");
    }

    @Implementation
    protected static void setUserRole(int role) {
        record("setUserRole", role);
    }

    @Implementation
    protected static void enableLowLatency(boolean enable) {
        record("enableLowLatency", enable);
    }

    @Implementation
    protected static void setRoomConfig(int profile) {
        record("setRoomConfig", profile);
    }

    @Implementation
    protected static void sendUserAppMsgData(byte[] msgData) {
        record("sendUserAppMsgData", msgData);
    }

    /* audio */
    @Implementation
    protected static void enableVad(boolean enable) {
        record("enableVad", enable);
    }

    @Implementation
    protected static void setPlayVolumeInterval(int interval, int moreThanThd, int lessThanThd) {
        record("setPlayVolumeInterval", interval, moreThanThd, lessThanThd);
    }

    @Implementation
    protected static void setCaptureVolumeInterval(int interval, int moreThanThd, int lessThanThd) {
        record("setCaptureVolumeInterval", interval, moreThanThd, lessThanThd);
    }

    @Implementation
    protected static boolean startAudioSaver(String fileName, int saverMode, int fileMode) {
        return yes("startAudioSaver", fileName, saverMode, fileMode);
    }

    @Implementation
    protected static boolean stopAudioSaver() {
        return yes("stopAudioSaver");
    }

    @Implementation
    protected static void setExternalAudioProcessor(long processor) {
        record("setExternalAudioProcessor", processor);
    }

    @Implementation
    protected static void enableAudioPlaySepctrum(boolean enable) {
        record("enableAudioPlaySepctrum", enable);
    }

    @Implementation
    protected static void setAudioPlaySepctrumInfo(int spectrumLen, int notifyIntervalMS) {
        record("setAudioPlaySepctrumInfo", spectrumLen, notifyIntervalMS);
    }

    @Implementation
    protected static void enableAudioDataIndication(boolean enable) {
        record("enableAudioDataIndication", enable);
    }

    @Implementation
    protected static void enableCapturePcmDataCallBack(boolean enable, int sampleRate, int channel) {
        record("enableCapturePcmDataCallBack", enable, sampleRate, channel);
    }

    @Implementation
    protected static void enableRenderPcmDataCallBack(boolean enable, int sampleRate, int channel) {
        record("enableRenderPcmDataCallBack", enable, sampleRate, channel);
    }

    @Implementation
    protected static void registerAudioFrameObserver(IAudioFrameObserver observer) {
        record("registerAudioFrameObserver", observer);
    }

    @Implementation
    protected static void setRecordingAudioFrameParameters(int sampleRate, int room, int mode, int samplesPerCall) {
        record("setRecordingAudioFrameParameters", sampleRate, room, mode, samplesPerCall);
    }

    @Implementation
    protected static void setPlaybackAudioFrameParameters(int sampleRate, int room, int mode, int samplesPerCall) {
        record("setPlaybackAudioFrameParameters", sampleRate, room, mode, samplesPerCall);
    }

    @Implementation
    protected static void attachAudioCapture(ThunderAudioCapture capture) {
        record("attachAudioCapture", capture);
    }

    @Implementation
    protected static int startPublishAudio(String streamName, ArrayList<String> groups,
                                           ThunderPublishAudioConfig config) {
        sAudioStream = streamName;
        return ok("startPublishAudio", streamName, groups, config);
    }

    @Implementation
    protected static int stopPublishAudio() {
        sAudioStream = null;
        return ok("stopPublishAudio");
    }

    @Implementation
    protected static void setAudioSourceType(int audioSourceType) {
        record("setAudioSourceType", audioSourceType);
    }

    @Implementation
    protected static boolean setMicVolume(int volumeGain) {
        return yes("setMicVolume", volumeGain);
    }

    @Implementation
    protected static void EnableEqualizer(boolean enable) {
        record("EnableEqualizer", enable);
    }

    @Implementation
    protected static void SetGqGains(int[] gains) {
        record("SetGqGains", gains);
    }

    @Implementation
    protected static void EnableCompressor(boolean enable) {
        record("EnableCompressor", enable);
    }

    @Implementation
    protected static void SetCompressorParam(int threshold, int makeupGain, int ratio, int knee, int release,
                                             int attack) {
        record("SetCompressorParam", threshold, makeupGain, ratio, knee, release, attack);
    }

    @Implementation
    protected static void EnableLimiter(boolean enable) {
        record("EnableLimiter", enable);
    }

    @Implementation
    protected static void setLimiterParameter(float ceiling, float threshold, float preGain, float release,
                                              float attack, float lookahead, float lookaheadRatio, float rms,
                                              float stLink) {
        record("setLimiterParameter", ceiling, threshold, preGain, release, attack, lookahead, lookaheadRatio,
                rms, stLink);
    }

    @Implementation
    protected static void EnableReverb(boolean enable) {
        record("EnableReverb", enable);
    }

    @Implementation
    protected static void setReverbExParameter(float roomSize, float preDelay, float reverberance,
                                               float hfDamping, float toneLow, float toneHigh, float wetGain,
                                               float dryGain, float stereoWidth) {
        record("setReverbExParameter", roomSize, preDelay, reverberance, hfDamping, toneLow, toneHigh, wetGain,
                dryGain, stereoWidth);
    }

    @Implementation
    protected static void setSoundEffect(int effect) {
        record("setSoundEffect", effect);
    }

    @Implementation
    protected static void setVoiceChanger(int effect) {
        record("setVoiceChanger", effect);
    }

    @Implementation
    protected static boolean enableInEarMonitor(boolean enable) {
        return yes("enableInEarMonitor", enable);
    }

    /* video */
    @Implementation
    protected static int setPreviewRenderMode(int mode) {
        return ok("setPreviewRenderMode", mode);
    }

    @Implementation
    protected static int startVideoPreview(Object view, int playType, int publishMode) {
        return ok("startVideoPreview", view, playType, publishMode);
    }

    @Implementation
    protected static int stopVideoPreview() {
        return ok("stopVideoPreview");
    }

    @Implementation
    protected static void setOrientation(int degree) {
        record("setOrientation", degree);
    }

    @Implementation
    protected static boolean setCameraPosition(int cameraId) {
        return yes("setCameraPosition", cameraId);
    }

    @Implementation
    protected static void attachVideoCapture(ThunderVideoCapture capture) {
        record("attachVideoCapture", capture);
    }

    @Implementation
    protected static int startPublishVideo(String streamName, ArrayList<String> groups,
                                           ThunderPublishVideoConfig config) {
        sVideoStream = streamName;
        keepVideoConfig(config);
        return ok("startPublishVideo", streamName, groups, config);
    }

    @Implementation
    protected static int stopPublishVideo() {
        sVideoStream = null;
        return ok("stopPublishVideo");
    }

    @Implementation
    protected static boolean updateVideoConfig(ThunderPublishVideoConfig config) {
        keepVideoConfig(config);
        return yes("updateVideoConfig", config);
    }

    private static void keepVideoConfig(ThunderPublishVideoConfig config) {
        sVideoConfig = config;
        if (config != null) {
            sModeByPlayType.put(config.playType, config.publishMode);
            if (!sModesByPlayType.containsKey(config.playType)) {
                sModesByPlayType.put(config.playType, new HashMap<Integer, String>());
            }
            sModesByPlayType.get(config.playType).put(config.publishMode, config.toString());
        }
    }

    @Implementation
    protected static ThunderPublishVideoConfig getVideoConfig() {
        record("getVideoConfig");
        return sVideoConfig;
    }

    @Implementation
    protected static ThunderPublishVideoConfig getRemoteVideoConfig(int playType, int publishMode) {
        record("getRemoteVideoConfig", playType, publishMode);
        ThunderPublishVideoConfig config = new ThunderPublishVideoConfig();
        config.playType = playType;
        config.publishMode = publishMode;
        return config;
    }

    @Implementation
    protected static int getDefaultPublishVideoMode(int playType) {
        record("getDefaultPublishVideoMode", playType);
        Integer mode = sModeByPlayType.get(playType);
        return mode == null ? -1 : mode;
    }

    @Implementation
    protected static HashMap<Integer, String> getSupportModeInfoWithPlayType(int playType) {
        record("getSupportModeInfoWithPlayType", playType);
        HashMap<Integer, String> modes = sModesByPlayType.get(playType);
        return modes == null ? new HashMap<Integer, String>() : new HashMap<Integer, String>(modes);
    }

    @Implementation
    protected static void disableHardEncoder(Boolean disable) {
        record("disableHardEncoder", disable);
    }

    @Implementation
    protected static int setWatermark(int x, int y, Bitmap image) {
        return ok("setWatermark", x, y, image);
    }

    @Implementation
    protected static int setFaceBeautyLevel(float level) {
        return ok("setFaceBeautyLevel", level);
    }

    @Implementation
    protected static void setLivePublishRtmpParam(boolean open, String url, String playPath) {
        record("setLivePublishRtmpParam", open, url, playPath);
    }

    /* transcoding */
    @Implementation
    protected static void updatePublishStreamUrl(HashSet<String> urls) {
        record("updatePublishStreamUrl", new HashSet<String>(urls));
    }

    @Implementation
    protected static void updateTranscodingParams(HashMap<String, LiveTranscodingParams> params) {
        record("updateTranscodingParams", new HashMap<String, LiveTranscodingParams>(params));
    }

    @Implementation
    protected static void updateTranscodingUserStreams(HashSet<String> streamNames) {
        record("updateTranscodingUserStreams", new HashSet<String>(streamNames));
    }

    @Implementation
    protected static void queryTransCodingChannelStream(HashSet<String> roomIds) {
        record("queryTransCodingChannelStream", new HashSet<String>(roomIds));
        Object[] handlers = sDispatcher == null ? null : sDispatcher.collectNotificationHandlers();
        if (handlers == null) {
            return;
        }
        for (String roomId : roomIds) {
            ArrayList<ThunderStream> streams = new ArrayList<ThunderStream>();
            if (roomId.equals(sRoomId)) {
                for (String name : new String[]{sVideoStream, sAudioStream}) {
                    if (name != null) {
                        ThunderStream stream = new ThunderStream();
                        stream.speakerUid = Long.parseLong(sUid);
                        stream.streamName = name;
                        streams.add(stream);
                    }
                }
            }
            ThunderNotification.StreamsNotify notify =
                    new ThunderNotification.StreamsNotify(roomId, streams.toArray(new ThunderStream[0]));
            for (Object handler : handlers) {
                Message.obtain((Handler) handler, ThunderNotification.kThunderAPINotification_StreamsNotify,
                        notify).sendToTarget();
            }
        }
    }
}
