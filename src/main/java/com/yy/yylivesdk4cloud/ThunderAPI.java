/*
 * Acts as a process-wide singleton front end over a native media library. The constructor loads
 * two native libraries and builds the player, publisher, publish-room and service-channel objects.
 * initWithAppId wires a notification dispatcher, device info, network and foreground listeners,
 * the video library and a config service. deInit tears these down and clears the singleton, so the
 * next sharedInstance call builds a fresh object. Most other methods log and forward to
 * ThunderNative, while the transcoding methods keep Java-side maps and resend the whole params map
 * to native on each change.
 */
package com.yy.yylivesdk4cloud;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.yy.mediaframework.VideoLibAPI;
import com.yy.videoplayer.decoder.YYVideoLibMgr;
import com.yy.yylivesdk4cloud.audio.IAudioFrameObserver;
import com.yy.yylivesdk4cloud.helper.ThunderLog;
import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.system.ThunderForeBackgroundListener;
import com.yy.yylivesdk4cloud.system.ThunderNetStateService;
import com.yy.yylivesdk4cloud.video.serviceConfig.ArgoServiceImp;
import com.yy.yylivesdk4cloud.video.serviceConfig.TranscodingConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ThunderAPI {
    private static final String TAG = "ycall-Java";

    /**
     * Both stay null if the yylivesdk4cloud library fails to load, because the constructor returns
     * before creating them; getPlayer and getPublisher then return null.
     */
    private ThunderPlayer mPlayer = null;
    private ThunderPublisher mPublisher = null;
    /*publish room*/
    private ThunderPublishRoom mPubRoom = null;
    /*net state service*/
    private ThunderNetStateService mNetStateService = null;
    /**
     * Created only by a successful initWithAppId and finished in deInit, together with
     * mNetStateService.
     */
    private ThunderForeBackgroundListener mForeBackgroundListener = null;

    /**
     * Read from native only after a successful init; it is null, and mVersionInt is 0, before init
     * and again after deInit.
     */
    private String mVersion = null;
    private int mVersionInt = 0;

    /* notification dispatcher */
    private ThunderNative.NotificationDispatcher mNotificationDispatcher = null;
    /**
     * Argo Service to retrieve argo configs
     */
    private ArgoServiceImp mArgoService = null;
    /**
     * Stops a second initWithAppId, lets deInit run only once per init, and drops setArgoConfig
     * and the https response calls made before init.
     */
    private boolean mIsInited = false;
    private boolean m32BitUid = true;
    /**
     * Built in the constructor, so it stays null only when the main native library failed to load;
     * every use null-checks it.
     */
    private ThunderServiceChannel mServiceChannel = null;

    /* transcoding stream params */
    private HashSet<String> mSrcStreamUrlSet = new HashSet<String>(); /* published stream urls */
    /**
     * Each set is the same object that updateTranscodingStreamUrlMap and updateTranscodingMap
     * store in LiveTranscodingParams.transcodingStreamUrls, so an add or remove here also shows in
     * that task's params.
     */
    private HashMap<String, HashSet<String>> mTranscodingStreamUrlMap = new HashMap<String, HashSet<String>>(); /*taskid streamurl list*/
    /**
     * The whole map, not one task, goes to ThunderNative.updateTranscodingParams on every change;
     * an entry exists only between an add and a remove in updateTranscodingMap.
     */
    private HashMap<String, LiveTranscodingParams> mTranscodingParamsMap = new HashMap<String, LiveTranscodingParams>(); /*taskid livetranscoding user*/
    /**
     * A key is added when a user first appears in any task layout and removed when that user is
     * unsubscribed; its set records stream names already forwarded to native, so each name is sent
     * once.
     */
    private HashMap<String, HashSet<String>> mTranscodingStreamNotify = new HashMap<String, HashSet<String>>(); /* uid@roomid stream name*/

    /**
     * The holder class loads, and so builds the instance, only on the first sharedInstance call;
     * INSTANCE is not final so deInit can reset it.
     */
    private static class SingletonHolder {
        private static ThunderAPI INSTANCE = new ThunderAPI();
    }

    /**
     * After deInit has set INSTANCE to null, this builds a new object, which runs the library
     * loading and member setup again; otherwise it returns the existing instance.
     */
    public static ThunderAPI sharedInstance() {
        if (SingletonHolder.INSTANCE == null) {
            SingletonHolder.INSTANCE = new ThunderAPI();
        }
        return SingletonHolder.INSTANCE;
    }

    /**
     * A failed yyvideoplayer load is only logged and setup goes on, but a failed yylivesdk4cloud
     * load returns at once, leaving every member object null.
     */
    private ThunderAPI() {
        try {
            System.loadLibrary("yyvideoplayer");
        } catch (Throwable e) {
            e.printStackTrace();
            ThunderLog.error(TAG, "load yyvideoplayer failed!");
        }

        try {
            System.loadLibrary("yylivesdk4cloud");
        } catch (Throwable e) {
            e.printStackTrace();
            ThunderLog.error(TAG, "load yylivesdk4cloud failed!");
            return;
        }

        mPlayer = new ThunderPlayer();
        mPublisher = new ThunderPublisher();
        mPubRoom = new ThunderPublishRoomImp();
        mServiceChannel = new ThunderServiceChannel();
    }

    /**
     * sharedInstance is called first so the constructor has loaded the native libraries before
     * ThunderNative.enableLog runs.
     */
    public static void enableLog(boolean bEnable, int level, String path, IThunderLogCallback cb) {
        ThunderAPI.sharedInstance();
        ThunderNative.enableLog(bEnable, cb, level, path);
        ThunderLog.release(TAG, "enableLog enable:%b level:%d", bEnable, level);
    }

    public void fetchedLogConfig() {
        ThunderNative.fetchedLogConfig();
    }

    public String getVersion() {
        return mVersion;
    }

    public int getVersionInt() {
        return mVersionInt;
    }

    /**
     * Returns false when already initialised or when native init returns a negative code; in that
     * case mIsInited stays false, so a later call can retry. appContext must be non-null, because
     * it is logged through toString.
     */
    public boolean initWithAppId(long appId, long sceneId, Context appContext) {
        if (mIsInited) {
            return false;
        }

        ThunderLog.release(TAG, "init appId:%d sceneId:%d appContext:%s", appId, sceneId, appContext.toString());
        // Finishes any listeners still held before new ones replace them further down.
        if (mNetStateService != null) {
            mNetStateService.fini();
        }
        if (mForeBackgroundListener != null) {
            mForeBackgroundListener.fini();
        }

        /* notify Dispatcher */
        mNotificationDispatcher = new ThunderNative.NotificationDispatcher() {
            private final HashSet<Handler> mNotificationHandlers = new HashSet<Handler>();

            @Override
            public void registerNotificationHandler(Handler handler) {
                synchronized (mNotificationHandlers) {
                    mNotificationHandlers.add(handler);
                }
            }

            @Override
            public void unregisterNotificationHandler(Handler handler) {
                synchronized (mNotificationHandlers) {
                    mNotificationHandlers.remove(handler);
                }
            }

            @Override
            public Object[] collectNotificationHandlers() {
                // Returns null when no handler is registered, otherwise a snapshot array, so the
                // caller can walk the handlers without holding the lock while others register or
                // unregister.
                Object[] handlers = null;
                synchronized (mNotificationHandlers) {
                    if (mNotificationHandlers.size() > 0) {
                        handlers = mNotificationHandlers.toArray();
                    }
                }
                return handlers;
            }
        };

        ThunderDeviceInfo info = new ThunderDeviceInfo(appContext);
        YYVideoLibMgr.instance().init(appContext, "1.0", "YYLiveDemo", Build.VERSION.RELEASE, Build.MODEL, null);
        // The dispatcher must exist before this call, since native init receives it; a negative
        // result aborts init before any service channel or listener setup.
        int ret = ThunderNative.init(appId, sceneId, appContext, info, mNotificationDispatcher);

        if (ret < 0) {
            ThunderLog.error(TAG, "init failed!");
            return false;
        }

        // service channel
        if (mServiceChannel != null) {
            // Reached only after native init succeeds, so broadcast listening never starts for a
            // failed init.
            mServiceChannel.init(appContext, appId);
            mServiceChannel.registBroadcastListener();
        }

        /* net state service*/
        mNetStateService = new ThunderNetStateService(appContext);
        mForeBackgroundListener = new ThunderForeBackgroundListener(appContext);
        mNetStateService.init();
        mForeBackgroundListener.init();

        /*video lib init*/
        VideoLibAPI.instance().initVideoLib(appId, sceneId, appContext);
        YYVideoLibMgr.instance().init(appContext, "1.0", "YYLiveDemo", Build.VERSION.RELEASE, Build.MODEL, null);

        /* get version */
        mVersion = ThunderNative.getVersion();
        mVersionInt = ThunderNative.getVersionInt();
        // Created last; until it exists, setSceneId, fetchConfigsWith and joinRoom skip all config
        // queries.
        mArgoService = new ArgoServiceImp(appContext, info, appId, sceneId);
        mIsInited = true;
        ThunderLog.release(TAG,"init succeeded, version %s versionInt %d", mVersion, mVersionInt);
        return true;
    }

    /**
     * Clears mIsInited first, then finishes the listeners, the service channel, the Argo service
     * and native in that order, and drops the singleton. The transcoding maps and the notification
     * dispatcher are not cleared here.
     */
    public void deInit() {
        if (!mIsInited) {
            return;
        }
        else{
            mIsInited = false;
        }
        if (mNetStateService != null) {
            mNetStateService.fini();
        }
        if (mForeBackgroundListener != null) {
            mForeBackgroundListener.fini();
        }

        if (mServiceChannel != null) {
            mServiceChannel.unregistBroadcastListener();
            mServiceChannel.fini();
        }
        if (mArgoService != null) {
            mArgoService.fini();
        }
        ThunderNative.fini();
        mNetStateService = null;
        mForeBackgroundListener = null;
        mArgoService = null;

        mVersion = null;
        mVersionInt = 0;
        SingletonHolder.INSTANCE = null; // support setup yylivesdk again!
        ThunderLog.release(TAG, "[call] ThunderAPI.deInit success");
    }

    /*notification */
    public void registerNotificationHandler(Handler handler) {
        // The handler must be non-null because it is logged through toString, and initWithAppId
        // must already have created mNotificationDispatcher.
        ThunderLog.release(TAG, "registerNotificationHandler %s", handler.toString());
    	mNotificationDispatcher.registerNotificationHandler(handler);
    }

    public void unregisterNotificationHandler(Handler handler) {
        ThunderLog.release(TAG, "unregisterNotificationHandler %s", handler.toString());
    	mNotificationDispatcher.unregisterNotificationHandler(handler);
    }

    public void setAreaType(int areaType) {
        ThunderLog.release(TAG, "setAreaType %d", areaType);
        ThunderNative.setAreaType(areaType);
    }

    public void enableVad(boolean bEnable) {
        ThunderLog.release(TAG, "enableVad %b", bEnable);
        ThunderNative.enableVad(bEnable);
    }

    /**
     * Adds scene_id to the Argo profile and re-queries configs before native is told, but only
     * once init has created the Argo service.
     */
    public void setSceneId(long sceneId) {
        if (mArgoService != null) {
            mArgoService.setProfileParam("scene_id", String.valueOf(sceneId));
            mArgoService.queryConfigs();
        }
        ThunderLog.release(TAG, "setSceneId %d", sceneId);
        ThunderNative.setSceneId(sceneId);
    }

    /**
     * A null token is ignored; only the token's length is logged, never its bytes.
     */
    public void updateToken(byte[] token) {
        if (token == null) {
            return;
        }

        ThunderLog.release(TAG, "updateToken sToken %d", token.length);
        ThunderNative.updateToken(token, null);
    }

    public void joinMedia(long uid)
    {
        // Configs are queried with this uid before the native join; sid and subSid are passed as
        // 0.
        ThunderLog.release(TAG, "joinMedia %d", uid);
        fetchConfigsWith(Long.toString(uid));
        ThunderNative.joinMedia(uid, 0L, 0L);
    }

    public void joinMedia(long uid, long sid, long subSid) {
        ThunderLog.release(TAG, "joinMedia %d %d %d", uid, sid , subSid);
        fetchConfigsWith(Long.toString(uid));
        ThunderNative.joinMedia(uid, sid, subSid);
    }

    public void joinMedia(String uid, long sid, long subSid) {
        // A null uid becomes an empty string, so the log, the Argo profile and native all get a
        // non-null value.
        if (uid == null) {
            uid = new String();
        }
        ThunderLog.release(TAG, "joinMedia %s %d %d", uid, sid , subSid);
        fetchConfigsWith(uid);
        ThunderNative.joinMedia(uid, sid, subSid);
    }

    /**
     * Does nothing before init, because mArgoService is still null.
     */
    private void fetchConfigsWith(String uid) {
        if (mArgoService != null) {
            ThunderLog.release(TAG, "fetchConfigsWith %s", uid);
            mArgoService.setProfileParam("uid", uid);
            mArgoService.queryConfigs();
        }
    }

    public void leaveMedia() {
        ThunderLog.release(TAG, "leaveMedia");
        ThunderNative.leaveMedia();
    }

    /**
     * Returns false without side effects when roomId or uid is null. Otherwise it subscribes
     * broadcasts, sets uid and channel_id in the Argo profile and queries configs, then joins
     * natively, and always returns true; it does not wait for the result of the join.
     */
    public boolean joinRoom(String roomId, String uid, int userRole, boolean is32BitUid) {
        if (roomId == null || uid == null) {
            ThunderLog.info(TAG, "joinRoom param error");
            return false;
        }

        if (mServiceChannel != null) {
            mServiceChannel.subscribeBroadcast(roomId, uid);
        }

        if (mArgoService != null) {
            mArgoService.setProfileParam("uid", uid);
            mArgoService.setProfileParam("channel_id", roomId);
            mArgoService.queryConfigs();
        }

        ThunderLog.info(TAG, "joinRoom %s %s %d", roomId, uid, userRole);
        ThunderNative.joinChannel(roomId, uid, is32BitUid, userRole);
        return true;
    }

    /**
     * Drops all broadcast subscriptions and clears the Java transcoding state before the native
     * leave; the emptied params are not sent to native here.
     */
    public void leaveRoom() {
        if(mServiceChannel != null){
            mServiceChannel.unSubscribeBroadcast();
        }

        resetParamsStatus();
        ThunderLog.info(TAG, "leaveRoom");
        ThunderNative.leaveChannel();
    }

    private void set32BitUid(boolean bIs32BitUid) {
        ThunderLog.release(TAG, "set32BitUid %b", bIs32BitUid);
        m32BitUid = bIs32BitUid;
    }

    public void setUserRole(int role) {
        ThunderLog.release(TAG, "setUserRole %d", role);
        ThunderNative.setUserRole(role);
    }

    public void enableLowLatency(boolean bEnable) {
        ThunderLog.release(TAG, "enableLowLatency %b", bEnable);
        ThunderNative.enableLowLatency(bEnable);
    }

    public void setRoomConfig(int profile) {
        ThunderLog.release(TAG, "setRoomConfig %d", profile);
        ThunderNative.setRoomConfig(profile);
    }

    /**
     * Arguments go to native unchanged, with no range check on this side.
     */
    public void setPlayVolumeInterval(int interval, int moreThanThd, int lessThanThd) {
        ThunderNative.setPlayVolumeInterval(interval, moreThanThd, lessThanThd);
    }

    public void setCaptureVolumeInterval(int interval, int moreThanThd, int lessThanThd) {
        ThunderNative.setCaptureVolumeInterval(interval, moreThanThd, lessThanThd);
    }

    public boolean startAudioSaver(String fileName, int saverMode, int fileMode) {
        return ThunderNative.startAudioSaver(fileName, saverMode, fileMode);
    }

    public boolean stopAudioSaver() {
        return ThunderNative.stopAudioSaver();
    }

    public ThunderPublisher getPublisher() {
        return this.mPublisher;
    }

    public ThunderPublishRoom getPublishRoom() {
        return this.mPubRoom;
    }

    public ThunderPlayer getPlayer() {
        return this.mPlayer;
    }

    public void setExternalAudioProcessor(long processor) {
        ThunderLog.release(TAG, "setExternalAudioProcessor %d", processor);
        ThunderNative.setExternalAudioProcessor(processor);
    }

    public void enableAudioPlaySpectrum(boolean enable) {
        ThunderNative.enableAudioPlaySepctrum(enable);
    }

    public void setAudioPlaySpectrumInfo(int spectrumLen, int notifyIntervalMS) {
        ThunderNative.setAudioPlaySepctrumInfo(spectrumLen, notifyIntervalMS);
    }

    public void enableAudioDataIndication(boolean enable) {
        ThunderNative.enableAudioDataIndication(enable);
    }

    public void enableCapturePcmDataCallBack(boolean bEnable, int sampleRate, int channel) {
        ThunderNative.enableCapturePcmDataCallBack(bEnable, sampleRate, channel);
    }

    public boolean enableRenderPcmDataCallBack(boolean bEnable, int sampleRate, int channel) {
        // Accepts -1 or one of the listed sample rates, and -1, 1 or 2 for channel; for example,
        // 22050 Hz returns false without any native call.
        if ((sampleRate != -1 && sampleRate != 8000 && sampleRate != 16000 && sampleRate != 44100 && sampleRate != 48000)
                || (channel != -1 && channel != 1 && channel != 2)){
            return false;
        }

        ThunderNative.enableRenderPcmDataCallBack(bEnable, sampleRate, channel);
        return true;
    }

    /**
     * A null payload is ignored, and the call gives the caller no result.
     */
    public void sendUserAppMsgData(byte[] msgData) {
        if (msgData == null) {
            return;
        }

        ThunderNative.sendUserAppMsgData(msgData);
    }

    /**
     * Dropped before init, because the native side is not set up yet.
     */
    public void setArgoConfig(HashMap<Integer, Integer> key2SampleMap){
        if (!mIsInited) {
            return;
        }
        ThunderNative.setArgoConfig(key2SampleMap);
    }

    public void setHttpsBinaryResponse(String reqUrl, byte[] response, int statusCode, int errCode, int target){
        if (!mIsInited) {
            return;
        }
        ThunderNative.setHttpsBinaryResponse(reqUrl, response, statusCode, errCode, target);
    }

    public void setHttpsTextResponse(String reqUrl, String response, int statusCode, int errCode, int target){
        if (!mIsInited) {
            return;
        }
        ThunderNative.setHttpsTextResponse(reqUrl, response, statusCode, errCode, target);
    }


    /**
     * 设置本地预览渲染模式
     *
     * @param mode 渲染模式
     * @return 0 代表成功，其他代表失败
     */
    public int setPreviewRenderMode(int mode) {
        return ThunderNative.setPreviewRenderMode(mode);
    }

    /**
     * 注册音频数据回调
     *
     * @param observer 获取采集和播放音频数据的回调对象
     * @return 0
     */
    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        // Always reports 0, whatever native does with the observer.
        ThunderNative.registerAudioFrameObserver(observer);
        return 0;
    }

    /**
     * 设置采集音频数据回调参数
     *
     * @param sampleRate     采样率
     * @param room           room
     * @param mode           mode
     * @param samplesPerCall 回调中音频数据的长度，单位采样个数
     * @return 0
     */
    public int setRecordingAudioFrameParameters(int sampleRate, int room, int mode, int samplesPerCall) {
        ThunderNative.setRecordingAudioFrameParameters(sampleRate, room, mode, samplesPerCall);
        return 0;
    }

    /**
     * 设置播放音频数据回调参数
     *
     * @param sampleRate     采样率
     * @param room           room
     * @param mode           mode
     * @param samplesPerCall 回调中音频数据的长度，单位采样个数
     * @return 0
     */
    public int setPlaybackAudioFrameParameters(int sampleRate, int room, int mode, int samplesPerCall) {
        ThunderNative.setPlaybackAudioFrameParameters(sampleRate, room, mode, samplesPerCall);
        return 0;
    }

    /**
     * Native always receives the full current set, even when nothing changed. The result is 0 when
     * the set changed, and -1 for a duplicate add or a remove of an absent url. For example,
     * adding "u1" twice returns 0, then -1, and both calls still push the set.
     */
    public int updateSrcStreamUrlSet(boolean bAdd, String url){
        boolean ret = false;
        if (bAdd){
            ret = mSrcStreamUrlSet.add(url);
        }else {
            ret = mSrcStreamUrlSet.remove(url);
        }
        ThunderNative.updatePublishStreamUrl(mSrcStreamUrlSet);

        return ret ? 0: -1;
    }

    /**
     * Subscribes broadcasts for the room, then asks native for the transcoding streams of just
     * that one room; it always returns 0.
     */
    public int addSubscribe(String roomId, String uid){
        if (mServiceChannel != null) {
            mServiceChannel.subscribeBroadcast(roomId, uid);
        }

        HashSet<String> vecChannel = new HashSet<String>();
        vecChannel.add(roomId);
        ThunderNative.queryTransCodingChannelStream(vecChannel);
        return 0;
    }

    /**
     * Only drops the broadcast subscription; the transcoding maps are left unchanged, and it
     * always returns 0.
     */
    public int removeSubscribe(String roomId){
        if (mServiceChannel != null) {
            mServiceChannel.unSubscribeBroadcast(roomId);
        }

        return 0;
    }

    /**
     * Returns -2 for an invalid task id and -3 when removing from a task that has no url set.
     * Otherwise the result comes from the set operation, but it becomes 0 whenever the task has
     * params, since the params are then always resent. For example, removing an absent url from a
     * task with params gives 0; without params it gives -1.
     */
    public int updateTranscodingStreamUrlMap(String taskId, boolean bAdd, String url){
        if (!isValidTranscodingTaskId(taskId)){
            return -2;
        }
        boolean ret = false;

        HashSet<String> streamSet = mTranscodingStreamUrlMap.get(taskId);
        if (bAdd){
            if (streamSet == null){
                streamSet = new HashSet<String>();
            }
            ret = streamSet.add(url);
            // The put is needed for a newly created set; for an existing set it stores the same
            // object again.
            mTranscodingStreamUrlMap.put(taskId, streamSet);
        }else {
            if (streamSet == null){
                return -3;
            }
            ret = mTranscodingStreamUrlMap.get(taskId).remove(url);
        }

        /*update params for taskid*/
        if (mTranscodingParamsMap.get(taskId) != null){
            ret = true;
            // Assigns the same set object, not a copy, so later url changes reach these params
            // too.
            mTranscodingParamsMap.get(taskId).transcodingStreamUrls = mTranscodingStreamUrlMap.get(taskId);
            ThunderLog.info("yrtc", "updateTranscodingStreamUrlMap user %s", mTranscodingParamsMap.get(taskId).userToString());
            ThunderNative.updateTranscodingParams(mTranscodingParamsMap);
        }

        return ret ? 0: -1;
    }

    /**
     * Returns -2 for an invalid id and -3 when removing an unknown task, otherwise 0. An add or
     * update builds params from the Argo config for the mode, the task's url set and the new
     * layout, unsubscribes users dropped from the old layout, subscribes new ones and resends the
     * map.
     */
    public int updateTranscodingMap(String taskId, boolean bRemove, LiveTranscoding transcoding){
        if (!isValidTranscodingTaskId(taskId)){
            return -2;
        }

        boolean ret = true;
        if (bRemove) {
            ret = mTranscodingParamsMap.containsKey(taskId);
            if (!ret){
                ThunderLog.info(TAG, "can not find taskId %s", taskId);
                return -3; // invalid taskid
            }
            // Users of the removed task are unsubscribed before the empty params are pushed.
            updateTranscodingQuerySubscribe(true, mTranscodingParamsMap.get(taskId).usersLayout);

            // push an empty params for this task before dropping it
            mTranscodingParamsMap.put(taskId, new LiveTranscodingParams());
            ThunderNative.updateTranscodingParams(mTranscodingParamsMap);

            mTranscodingParamsMap.remove(taskId);
        }else {
            LiveTranscodingParams params = new LiveTranscodingParams();
            // The config may be null or empty when TranscodingConfigManager has nothing for this
            // mode; it is stored as returned.
            params.transcodingCofig = getTranscodingConfigJsonFromArgo(transcoding.getTransCodingMode());
            params.transcodingStreamUrls = mTranscodingStreamUrlMap.get(taskId);
            params.usersLayout = transcoding.getUsers();

            /*find user offline*/
            if (mTranscodingParamsMap.containsKey(taskId)){
                LiveTranscodingParams oriParams = mTranscodingParamsMap.get(taskId);
                ArrayList<LiveTranscoding.TranscodingUser> vecTranscodingUser = new ArrayList<LiveTranscoding.TranscodingUser>();

                // An empty or null new layout treats every old user as offline.
                if (params.usersLayout == null || params.usersLayout.size() == 0){
                    // only notify offline user
                    vecTranscodingUser.addAll(oriParams.usersLayout);
                }else {
                    // Old users are matched to new ones by both roomId and uid; j reaches the list
                    // size only when no match is found. For example, old {A@r1, B@r1} and new
                    // {B@r1, C@r2} mark only A offline, and C is then subscribed below.
                    for (int i = 0; i < oriParams.usersLayout.size(); i++){
                        LiveTranscoding.TranscodingUser user = oriParams.usersLayout.get(i);

                        int j = 0;
                        for (j = 0; j < params.usersLayout.size(); j++){
                            LiveTranscoding.TranscodingUser newUser = params.usersLayout.get(j);
                            if (newUser.roomId.equals(user.roomId) && newUser.uid.equals(user.uid)){
                                break;
                            }
                        }

                        if (j == params.usersLayout.size()){
                            vecTranscodingUser.add(user);
                            continue;
                        }
                    }
                }

                updateTranscodingQuerySubscribe(true, vecTranscodingUser);
            }

            /*add new user subscribe*/
            updateTranscodingQuerySubscribe(false, params.usersLayout);

            ThunderLog.info("yrtc", "user layout %s", params.userToString());

            // Replaces any earlier params for this task, and then the whole map is resent.
            mTranscodingParamsMap.put(taskId, params); // add or update
            ThunderNative.updateTranscodingParams(mTranscodingParamsMap);
        }

        return ret ? 0: -1;
    }

    /**
     * For each tracked uid@room whose room matches the notification, a stream is picked when its
     * speakerUid, turned to text, equals the uid and its name has not been seen yet. For example,
     * key "42@r1" and a notification for r1 with speaker 42 and stream "s1" send "s1" once; a
     * repeated notification sends nothing.
     */
    public void handleTrancodingQuerySubscribeStream(ThunderNotification.StreamsNotify streamInfo){
        HashSet<String> querySubscribeStream = new HashSet<String>();
        Iterator<Map.Entry<String, HashSet<String>>> it = mTranscodingStreamNotify.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<String, HashSet<String>> entry = it.next();
            String uidAndChannelId = entry.getKey(); // uid@roomid
            // Keys are built as uid + "@" + roomId in updateTranscodingQuerySubscribe; splitting
            // assumes the uid has no '@'.
            String uid = uidAndChannelId.split("@")[0];
            String channelId = uidAndChannelId.split("@")[1];
            if (streamInfo.getRoomId().equals(channelId)){
                for (ThunderStream stream: streamInfo.getStreams()) {
                    if (uid.equals(String.valueOf(stream.speakerUid))){
                        if (!entry.getValue().contains(stream.streamName)){
                            querySubscribeStream.add(stream.streamName);
                            // Recording the name here keeps it out of later notifications.
                            entry.getValue().add(stream.streamName);
                        }
                    }
                }
            }
        }

        // Native is called only when at least one new stream name was found.
        if (!querySubscribeStream.isEmpty()){
            ThunderNative.updateTranscodingUserStreams(querySubscribeStream);
        }

    }

    /**
     * On add, each user without a uid@room key gets an empty set and a broadcast subscription, and
     * its room is collected; a user repeated in the list is skipped the second time. On remove,
     * each key present is dropped and its room unsubscribed. Only the add path ends with one
     * native query over the distinct rooms.
     */
    private void updateTranscodingQuerySubscribe(boolean bRemove, ArrayList<LiveTranscoding.TranscodingUser> users){
        String uidAndChannelId = null;
        Iterator<LiveTranscoding.TranscodingUser> it = users.iterator();
        HashSet<String> channels = new HashSet<String>();
        while (it.hasNext()){
            LiveTranscoding.TranscodingUser user = it.next();
            String uid = user.uid;
            String channelId = user.roomId;
            uidAndChannelId = uid + "@" + channelId;
            if (!bRemove){
                if (mTranscodingStreamNotify.containsKey(uidAndChannelId)){
                    continue;
                }else {
                    mTranscodingStreamNotify.put(uidAndChannelId, new HashSet<String>());
                    if (mServiceChannel != null) {
                        mServiceChannel.subscribeBroadcast(channelId, uid);
                    }

                    channels.add(channelId);
                }

            }else {
                if (mTranscodingStreamNotify.containsKey(uidAndChannelId)){
                    mTranscodingStreamNotify.remove(uidAndChannelId);
                    if (mServiceChannel != null){
                        mServiceChannel.unSubscribeBroadcast(channelId);
                    }
                }
            }
        }

        if (!channels.isEmpty()){
            ThunderNative.queryTransCodingChannelStream(channels);
        }
    }

    /**
     * Returns whatever the manager holds for the mode, including null or empty; it is logged only
     * when non-empty.
     */
    private String getTranscodingConfigJsonFromArgo(int mode){
        String transcodingConfig = TranscodingConfigManager.instance().getTranscodingCfgByMode(mode);
        if (transcodingConfig != null && transcodingConfig.length() > 0){
            ThunderLog.info("yrtc", "getTranscodingConfigJsonFromArgo %s", transcodingConfig);
        }

        return transcodingConfig;
    }

    /**
     * Called only by leaveRoom; it clears the published urls, the per-task urls and params, and
     * the per-user stream records.
     */
    private void resetParamsStatus(){
        mSrcStreamUrlSet.clear();
        mTranscodingStreamUrlMap.clear();
        mTranscodingParamsMap.clear();
        mTranscodingStreamNotify.clear();
    }

    // a task id holds 1 to 20 ASCII letters or digits
    private boolean isValidTranscodingTaskId(String taskId){
        // Accepts 1 to 20 chars, each in '0'-'9', 'A'-'Z' or 'a'-'z';
        // e.g. "task01" passes, "task-1" and a 21-char id fail. A non-ASCII letter never counts,
        // so length stays below totalLength and the id is rejected.
        if (taskId == null || taskId.isEmpty()){
            return false;
        }
        // The limit of 20 counts UTF-16 chars, not code points.
        int totalLength = taskId.length();
        if (totalLength > 20){
            return false;
        }

        int length = 0;
        for (int i = 0; i < totalLength; i++){
            // For a character outside the BMP, the high-surrogate index yields the full code point
            // and the next index yields the low surrogate; neither falls in the accepted ranges,
            // so such an id is still rejected.
            int c = Character.codePointAt(taskId, i);
            if (('0' <= c && c <= '9') || ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')){
                ++length;
            }
        }

        if (length == totalLength){
            return true;
        }
        return false;
    }

}
