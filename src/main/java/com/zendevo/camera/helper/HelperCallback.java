package com.zendevo.camera.helper;

/**
 * Result callbacks for camera operations. Every method but onGetMotionDetectConfig carries the
 * cameraIndex of the camera the result belongs to, so one implementation can serve several cameras.
 */
public interface HelperCallback {
    /**
     * 需暴露出去的操作
     */

    void onClosePBVideo(int cameraIndex, boolean isSuccess, int errorCode);

    void onCloseInfraLed(int cameraIndex, boolean isSuccess);

    void onCmdSend(int cameraIndex, boolean isSuccess, int errorCode);

    void onFlipVideo(int cameraIndex, boolean isSuccess);

    void onGetAudioAlarmConfig(int cameraIndex, boolean isSuccess, int isEnableAudioAlarm, int audioAlarmSensitivity, int linkage, int triggerInterval, long[] schedule);

    void onGetAudioVolume(int cameraIndex, boolean isSuccess, int volume);

    void onGetDevState(int cameraIndex, boolean isSuccess, int sdState);

    void onGetInfraLedConfig(int cameraIndex, boolean isSuccess, int mode);

    /**
     * Unlike the other methods, this one carries no cameraIndex.
     */
    void onGetMotionDetectConfig(boolean isSuccess, int isEnable, int isMovAlarmEnable, int isPirAlarmEnable, int alarmType, long[] schedules, int[] areas, int linkage, int sensitivity, int triggerInterval);

    void onGetPBVideoTime(int cameraIndex, boolean isSuccess, int totalTime);

    void onGetProductAllInfo(int cameraIndex, boolean isSuccess, int sdFlag, int isEnablePIRDetect);

    void onGetRecordList(int cameraIndex, boolean isSuccess, int totalCnt, int curCnt, String[] recordInfo);

    /**
     * Stream type results come through separate succeed and failed methods rather than a success
     * flag, so an implementation must handle both to see every reply.
     */
    void onGetStreamTypeFailed(int cameraIndex, int errorCode);

    void onGetStreamTypeSucceed(int cameraIndex, int streamType);

    void onLogin(int cameraIndex, boolean isSuccess, int errorCode);

    void onMirrorVideo(int cameraIndex, boolean isSuccess);

    void onOpenAudio(int cameraIndex, boolean isSuccess, int errorCode);

    void onOpenInfraLed(int cameraIndex, boolean isSuccess);

    /**
     * open pb video status listener.
     *
     * @param isSuccess indicate that opening the playback video is successful or not
     * @param errorCode error code when operater failed
     */
    void onOpenPBVideo(int cameraIndex, boolean isSuccess, int errorCode);

    void onOpenTalk(int cameraIndex, boolean isSuccess, int errorCode);

    /**
     * open video status listener.
     *
     * @param isSuccess indicate that opening the video is successful or not
     * @param errorCode error code when operater failed
     */
    void onOpenVideo(int cameraIndex, boolean isSuccess, int errorCode);

    void onPausePBVideo(int cameraIndex, boolean isSuccess, int errorCode);

    void onResumePBVideo(int cameraIndex, boolean isSuccess, int errorCode);

    void onSeekPBVideo(int cameraIndex, boolean isSuccess, int errorCode);

    void onSetAudioAlarmConfig(int cameraIndex, boolean isSuccess);

    void onSetAudioVolume(int cameraIndex, boolean isSuccess);

    void onSetAutoInfraLed(int cameraIndex, boolean isSuccess);

    void onSetMotionDetectConfig(int cameraIndex, boolean isSuccess);

    /**
     * The failure carries an error code, while the success counterpart carries the stream type.
     */
    void onSetStreamTypeFailed(int cameraIndex, int errorCode);

    void onSetStreamTypeSucceed(int cameraIndex, int streamType);

    void onSnap(int cameraIndex, boolean isSuccess, String path, String fileName);

    void onStartRecord(int cameraIndex, boolean isSuccess, String path, String fileName);

    void onStopRecord(int cameraIndex, boolean isSuccess);
}
