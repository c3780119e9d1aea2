/*
 * ThunderPublisher is a thin Java front for the publishing side: preview, video and audio
 * publishing, capture sources, beauty and watermark, and audio effects. Almost every method
 * forwards its arguments to a static ThunderNative call and returns that call's result, many of
 * them logging first through ThunderLog. Each instance keeps a little state: the last audio and
 * video configs passed in, the attached audio and video captures, and a default mic and camera it
 * creates itself. startPublishAudio attaches the default mic to native when no audio capture has
 * been attached. Play-type arguments to the query methods are remapped by convertPlayType before
 * they reach native.
 */
package com.yy.yylivesdk4cloud;

import android.graphics.Bitmap;

import com.yy.mediaframework.facedetection.IFaceDetection;
import com.yy.mediaframework.gpuimage.custom.IGPUProcess;
import com.yy.mediaframework.gpuimage.custom.OrangeFilterWrapper;
import com.yy.mediaframework.utils.YMFLog;
import com.yy.yylivesdk4cloud.helper.ThunderLog;
import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.video.IVideoCaptureObserver;
import com.yy.yylivesdk4cloud.video.ThunderVideoLogCallback;
import com.yy.yylivesdk4cloud.video.VideoFrameYuvCapture;

import java.util.ArrayList;
import java.util.HashMap;

public class ThunderPublisher {

    /**
     * Two ways to feed external video: raw YUV frames with their size, stride and format, or
     * frames that are already encoded and tagged with an encode type.
     */
    public interface IVideoPublisher {
        /**
         * 传入yuv数据
         *
         * @param data      帧数据
         * @param width     帧宽
         * @param height    帧高
         * @param stride    步长
         * @param format    YUV格式
         * @param timestamp 打上外部时间戳
         */
        void pushVideoData(byte[] data, int width, int height, int stride, int format, long timestamp);

        /**
         * 传入已经编码好的视频帧数据
         *
         * @param data           帧数据
         * @param encodeType     编码类型
         * @param timestamp      打上外部时间戳
         * @param externTimestamp 帧内带的外部时间戳
         */
        void pushVideoData(byte[] data, ThunderConstant.ThunderVideoEncodeType encodeType,
                           long timestamp, long externTimestamp);
    }

    public interface IAudioPublisher {
        /**
         * 发送音频数据
         *
         * @param data      数据
         * @param timestamp 发送数据时的时间
         */
        void pushAudioData(byte[] data, long timestamp);
    }

    /**
     * Constructing a publisher registers the shared ThunderVideoLogCallback with YMFLog, so
     * media-framework logging is routed through it. This runs on every construction, not once per
     * process.
     */
    ThunderPublisher() {
        YMFLog.registerLogger(ThunderVideoLogCallback.sharedInstance());
    }

    /**
     * 设置预览视图
     *
     * @param view        渲染容器, 在Android上必须为android.view.View实例, 通常是SurfaceView。
     *                    如果为null, SDK内部不做渲染操作，由上层从回调中自行获取流数据。
     *                    如果是null，由上层获取图像数据时，playType请置为0，传null值时playType会被忽略。
     * @param playType    视频流类型，分为大小流
     * @param publishMode 0为竖屏 1为横屏
     * @return 0，预览成功；其他值，预览失败
     */
    public int startPreviewWithView(Object view, int playType, int publishMode) {
        // String.valueOf lets a null view be logged as "null" instead of throwing.
        ThunderLog.release("ycall-Java", "startPreviewWithView view:%s", String.valueOf(view));

        return ThunderNative.startVideoPreview(view, playType, publishMode);
    }

    /**
     * 结束预览，释放预览资源
     */
    public int stopPreview() {
        ThunderLog.release("ycall-Java", "stopVideoPreview");
        return ThunderNative.stopVideoPreview();
    }

    /**
     * 自定义 rtmp 推流
     */
    public void setLivePublishRtmpParam(boolean bOpen, String pUrl, String pPlayPath) {
        ThunderLog.release("ycall-Java", "setLivePublishRtmpParam");
        ThunderNative.setLivePublishRtmpParam(bOpen, pUrl, pPlayPath);
    }

    /**
     * 设置视频数据采集器
     */
    public void setVideoCaptureFrame(IVideoCaptureObserver videoCaptureObserver) {
        // The observer goes to the process-wide VideoFrameYuvCapture singleton, so this setting is
        // shared by all publisher instances.
        VideoFrameYuvCapture.getInstance().enableVideoCapture(videoCaptureObserver);
    }

    /**
     * 设置 GPU 图像处理回调
     * @param gpuProcess 视频处理观察者
     */
    public void setVideoCaptureTexture(IGPUProcess gpuProcess) {
        // Like the capture observer, the GPU filter is stored on the ThunderBridgeLib singleton,
        // not on this instance.
        ThunderBridgeLib.getInstance().setGPUImageProcessFilter(gpuProcess);
    }

    /**
     * 获取 OrangeFilter 美颜 wrapper, 通过wrapper实现美颜参数调节等接口
     */
    public OrangeFilterWrapper getBeautyFilter(){
        return ThunderBridgeLib.getInstance().getBeautyFilter();
    }

    /**
     *  设置mobile + 人脸检测对象：
     *   当使用第三方人脸检测时，需要设置人脸检测回调，当启用默认人脸检测时不需要设置
     * @param faceDetection 第三方人脸检测对象
     */
    public void setMobileFaceDetection(IFaceDetection faceDetection) {
        ThunderBridgeLib.getInstance().setMobileFaceDetection(faceDetection);
    }

    /**
     * 开始推送视频数据
     *
     * @param sStreamName  流名
     * @param users        组名列表
     * @param videoConfig  推流配置参数
     * @return 0，成功；其他值，失败
     */
    public int startPublishVideo(String sStreamName, ArrayList<String> users, ThunderPublishVideoConfig videoConfig) {
        // An empty or null stream name is rejected with -1 before any field changes or any native
        // call.
        if (sStreamName == null || sStreamName.isEmpty()) {
            ThunderLog.error("ycall-Java", "startPublishVideo stream name must be set");
            return -1;
        }

        // Null arguments become an empty group list and a default config, so the log line and the
        // native call never get null.
        if (users == null) users = new ArrayList<>(0);
        if (videoConfig == null) videoConfig = new ThunderPublishVideoConfig();

        mVideoConfig = videoConfig;
        ThunderLog.release("ycall-Java", "startPublishVideo streamName:%s, groupNames size:%d, config:%s",
                sStreamName, users.size(), videoConfig.toString());

        return ThunderNative.startPublishVideo(sStreamName, users, videoConfig);
    }

    /**
     * 结束推送视频数据
     *
     * @return 0，成功；其他值，失败
     */
    public int stopPublishVideo() {
        ThunderLog.release("ycall-Java", "stopPublishVideo");

        return ThunderNative.stopPublishVideo();
    }

    /**
     * 获取当前设备、网络的最佳分辨率
     *
     * @param publishMode 视频流类型
     */
    public HashMap<Integer, String> getSupportModeInfoWithPlayType(int publishMode) {
        // The publishMode argument is treated as a play type and converted, so 2 is sent to native
        // as 5.
        int playType = convertPlayType(publishMode);
        return ThunderNative.getSupportModeInfoWithPlayType(playType);
    }

    /**
     * disable 硬编
     */
    public void disableHardEncoder(Boolean disable) {
        ThunderNative.disableHardEncoder(disable);
    }

    /**
     * 获取当前设备、网络的下发推流分辨率
     *
     * @param playType    视频流类型，分为大小流
     * @param publishMode 推流模式
     */
    public ThunderPublishVideoConfig getRemotePublishVideoConfig(int playType, int publishMode) {
        // Only playType is converted; publishMode goes to native unchanged.
        playType = convertPlayType(playType);
        return ThunderNative.getRemoteVideoConfig(playType, publishMode);
    }

    /**
     * 获取默认视频推流模式
     *
     * @param playType 视频流类型，分为大小流
     */
    public int getDefaultPublishVideoMode(int playType) {
        playType = convertPlayType(playType);
        return ThunderNative.getDefaultPublishVideoMode(playType);
    }

    /**
     * 获取当前视频推流配置参数
     */
    public ThunderPublishVideoConfig getCurPublishVideoConfig() {
        // Each call asks native for the config; nothing cached in this class is read.
        return ThunderNative.getVideoConfig();
    }

    /**
     * 更新推流视频参数
     */
    public boolean updatePublishVideoConfig(ThunderPublishVideoConfig config) {
        mVideoConfig = config;
        return ThunderNative.updateVideoConfig(config);
    }

    /**
     * 开始推送音频数据
     *
     * @param sStreamName 流名
     * @param users       组名列表
     * @return 0，成功；其他值，失败
     * 未附加音频采集器时使用默认的 {@link ThunderDefaultMic}
     */
    public int startPublishAudio(String sStreamName, ArrayList<String> users, ThunderPublishAudioConfig audioConfig) {
        // While no capture has been attached through attachAudioCapture, the default mic is
        // re-attached to native on every call. mAudioCapture stays null, and this happens even if
        // the stream name check below fails.
        if (mAudioCapture == null) {
            ThunderNative.attachAudioCapture(mDefaultMic);
        }

        if (sStreamName == null || sStreamName.isEmpty()) {
            ThunderLog.error("ycall-Java", "startPublishAudio stream name must be set");
            return -1;
        }

        if (users == null) users = new ArrayList<>(0);
        // With no config given, one is built with the argument 4.
        if (audioConfig == null) audioConfig = new ThunderPublishAudioConfig(4);

        // This cached value is what getCurPublishAudioConfig returns. It is set before the native
        // call, so it holds the last requested config even when native reports failure.
        mAudioConfig = audioConfig;
        ThunderLog.release("ycall-Java", "startPublishAudio streamName:%s, groupNames size:%d, config:%s",
                sStreamName, users.size(), audioConfig.toString());

        return ThunderNative.startPublishAudio(sStreamName, users, audioConfig);
    }

    /**
     * 结束推送音频数据
     */
    public int stopPublishAudio() {
        ThunderLog.release("ycall-Java", "stopPublishAudio");
        return ThunderNative.stopPublishAudio();
    }

    //获取当前推流音频配置
    public ThunderPublishAudioConfig getCurPublishAudioConfig() {
        // Returns the Java-side cache, not a native query. It is null until startPublishAudio has
        // got past its stream-name check.
        return mAudioConfig;
    }

    //切换摄像头前后置
    public boolean setCameraPosition(int CameraId) {
        ThunderLog.release("ycall-Java", "setCameraPosition %d", CameraId);
        return ThunderNative.setCameraPosition(CameraId);
    }

    /**
     * 设置水印
     *
     * @param x     横轴坐标位置
     * @param y     纵轴坐标位置
     */
    public int setWatermark(int x, int y, Bitmap image) {
        // A null bitmap returns -1 without logging or calling native.
        if (image == null) {
            return -1;
        }

        ThunderLog.release("ycall-Java", "setWatermark in (%d,%d)", x, y);
        return ThunderNative.setWatermark(x, y, image);
    }

    /**
     * 美颜滤镜
     *
     * @param level 0 取消美颜;0-1 美颜参数
     */
    public int setFaceBeautyLevel(float level) {
        // Clamps the level into [0, 1]: 1.5 becomes 1 and -0.2 becomes 0, while 0.5 passes
        // through. A value between 1 and 1.000001 is left as is.
        if (level >= 1.000001f) {
            level = 1f;
        } else if (level < 1e-06f) {
            level = 0f;
        }
        ThunderLog.release("ycall-Java", "setFaceBeautyLevel %f", level);

        return ThunderNative.setFaceBeautyLevel(level);
    }

    /**
     * 设置麦克风音量
     */
    public boolean setMicVolume(int volumeGain) {
        // Only the lower bound is enforced: -10 becomes 0, and large gains are passed through
        // unchanged.
        if (volumeGain < 0) volumeGain = 0;
        ThunderLog.release("ycall-Java", "setMicVolume %d", volumeGain);

        return ThunderNative.setMicVolume(volumeGain);
    }

    /**
     * 打开静音检测
     */
    public void enableVad(boolean enable) {
        ThunderLog.release("ycall-Java", "enableVad %b", enable);
        ThunderNative.enableVad(enable);
    }

    /**
     * 打开均衡器
     */
    public void EnableEqualizer(boolean enable) {
        ThunderLog.release("ycall-Java", "EnableEqualizer %b", enable);
        ThunderNative.EnableEqualizer(enable);
    }

    /**
     * 设置均衡器增益
     */
    public void SetGqGains(int[] g) {
        ThunderNative.SetGqGains(g);
    }

    /**
     * 打开压缩器
     */
    public void EnableCompressor(boolean enable) {
        ThunderNative.EnableCompressor(enable);
    }

    /**
     * 打开限制器
     */
    public void EnableLimiter(boolean enable) {
        ThunderNative.EnableLimiter(enable);
    }

    /**
     * 设置压缩参数
     */
    public void SetCompressorParam(int threshold, int makeup_gain, int ratio, int knee,
                                   int nRelease, int nAttack) {
        ThunderNative.SetCompressorParam(threshold, makeup_gain, ratio,
                knee, nRelease, nAttack);
    }

    /**
     * 设置限制器参数
     * @param fCeiling 最大限制
     * @param fThreshold  阈值
     * @param fPreGain 在压扩之前应用的预增益
     * @param fRelease 松开压缩后的恢复时间，以秒为单位
     * @param fAttack 启动压缩时的活动时间，以秒为单位
     * @param fLookahead  前瞻时间以秒为单位
     * @param fLookaheadRatio  为压缩目的而增加的前瞻比例
     * @param fRMS  RMS变稳率
     * @param fStLink 启用立体声链接
     */
    public void SetLimiterParam(float fCeiling, float fThreshold, float fPreGain, float fRelease,
                                float fAttack, float fLookahead, float fLookaheadRatio, float fRMS, float fStLink) {
        // The public name SetLimiterParam maps to the native setLimiterParameter; every argument
        // is forwarded in the same order.
        ThunderNative.setLimiterParameter(fCeiling, fThreshold, fPreGain, fRelease,
                fAttack, fLookahead, fLookaheadRatio, fRMS, fStLink);
    }

    /**
     * 打开混响
     */
    public void EnableReverb(boolean enable) {
        ThunderNative.EnableReverb(enable);
    }

    /**
     * 设置距离、阻尼、房间、音调等参数
     *
     * @param WetGain 湿声增益
     * @param DryGain 干声增益
     * @param StereoWidth 立体声宽度
     */
    public void setReverbExParameter(float RoomSize,
                                     float PreDelay, float Reverberance, float HfDamping, float ToneLow,
                                     float ToneHigh, float WetGain, float DryGain, float StereoWidth) {
        ThunderNative.setReverbExParameter(RoomSize, PreDelay, Reverberance, HfDamping, ToneLow,
                ToneHigh, WetGain, DryGain, StereoWidth);
    }

    /**
     * 获取默认的音频采集器
     *
     * @return 默认音频采集器
     */
    public ThunderDefaultMic getDefaluteMic() {
        return mDefaultMic;
    }

    /**
     * 附加音频采集器
     *
     * @param inAudioCapture 音频采集器
     */
    public void attachAudioCapture(ThunderAudioCapture inAudioCapture) {
        // A null argument falls back to the default mic, so after this call mAudioCapture is never
        // null. startPublishAudio then no longer attaches the default mic on its own.
        if (inAudioCapture == null) {
            mAudioCapture = mDefaultMic;
        } else {
            mAudioCapture = inAudioCapture;
        }

        ThunderLog.release("ycall-Java", "attachAudioCapture %s", mAudioCapture.toString());

        ThunderNative.attachAudioCapture(mAudioCapture);
    }

    /**
     * 设置混音采集器
     *
     * @param audioCaptureList 采集器列表
     */
    public void setMixAudioCapture(ArrayList<ThunderAudioCapture> audioCaptureList) {

    }

    /**
     * 获取默认视频采集器
     *
     * @return 默认视频采集器
     */
    public ThunderDefaultCamera getDefaluteCamera() {
        return mDefaultCamera;
    }

    /**
     * 附加自定义视频采集器
     *
     * @param inVideoCapture 视频采集器
     */
    public void attachVideoCapture(ThunderVideoCapture inVideoCapture) {
        // Unlike attachAudioCapture, null is not replaced by the default camera. The toString call
        // in the log line needs a non-null capture.
        mVideoCapture = inVideoCapture;

        ThunderLog.release("ycall-Java", "attachVideoCapture %s", mVideoCapture.toString());

        ThunderNative.attachVideoCapture(mVideoCapture);
    }

    /**
     * 设置混屏视频采集器
     *
     * @param videoCaptureList 采集列表
     */
    public void setMixVideoCapture(ArrayList<ThunderVideoCapture> videoCaptureList) {

    }

    // 将对外的视频流类型转换为 native 层的类型
    private int convertPlayType(int inPlayType) {
        // Maps 0 to 0, 1 to 1 and 2 to 5. Any other value, for example 3, falls through the switch
        // and is returned unchanged.
        int playType = inPlayType;
        switch (inPlayType) {
            case 0:
                playType = 0;
                break;
            case 1:
                playType = 1;
                break;
            case 2:
                playType = 5;
                break;
        }
        return playType;
    }

    /**
     * 屏幕共享
     * @param screenCap
     */
    public void initSreenLiveSession(ThunderScreenCapture screenCap) {
        // A null capture is ignored. Otherwise the screen capture becomes the attached video
        // capture through attachVideoCapture, replacing any earlier one.
        if (screenCap != null) {
            attachVideoCapture(screenCap);
        }
    }

    /**
     * 设置屏幕方向
     */
    public void setOrientation(int degree) {
        ThunderNative.setOrientation(degree);
    }

    /**
     * 设置音源类型
     * @param audioSourceType
     */
    public void setAudioSourceType(int audioSourceType){
        ThunderNative.setAudioSourceType(audioSourceType);
    }

    /**
     * 设置成耳返模式
     * @param enable true:支持耳返； false:不支持耳返
     */
    public boolean enableInEarMonitor(boolean enable){
        return ThunderNative.enableInEarMonitor(enable);
    }

    public void setSoundEffect(int effect){
        // Logs the effect id and forwards it; no range is checked here.
        ThunderLog.release("ycall-Java", "ThunderPublisher::setSoundEffect %d", effect);
        ThunderNative.setSoundEffect(effect);
    }

    public void setVoiceChanger(int effect){
        ThunderLog.release("ycall-Java", "ThunderPublisher::setVoiceChanger %d", effect);
        ThunderNative.setVoiceChanger(effect);
    }

    /**
     * Holds the last config given to startPublishAudio after defaults are applied, or null before
     * then.
     */
    private ThunderPublishAudioConfig mAudioConfig = null;
    /**
     * Set only by attachAudioCapture; while it is null, startPublishAudio attaches mDefaultMic
     * itself.
     */
    private ThunderAudioCapture mAudioCapture = null;
    /**
     * Created eagerly with the publisher; it is the fallback for a null or missing audio capture
     * and is exposed by getDefaluteMic.
     */
    private ThunderDefaultMic mDefaultMic = new ThunderDefaultMic();

    private ThunderPublishVideoConfig mVideoConfig = null;
    /**
     * Set only through attachVideoCapture, which initSreenLiveSession also uses for screen
     * captures.
     */
    private ThunderVideoCapture mVideoCapture = null;
    /**
     * Created with the publisher and returned by getDefaluteCamera; this class never attaches it
     * to native itself.
     */
    private ThunderDefaultCamera mDefaultCamera = new ThunderDefaultCamera();
}
