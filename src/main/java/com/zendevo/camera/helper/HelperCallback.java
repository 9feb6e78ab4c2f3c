package com.zendevo.camera.helper;

/**
 * Result callbacks for camera operations. Every method carries the cameraIndex of the camera the
 * result belongs to, so one implementation can serve several cameras.
 */
public interface HelperCallback {
    /**
     * 需暴露出去的操作
     */

    void onClosePBVideo(int cameraIndex, boolean isSuccess, int errorCode);

    void onCloseInfraLed(int cameraIndex, boolean isSuccess);

    void onCmdSend(int cameraIndex, boolean isSuccess, int opCode);

    void onFlipVideo(int cameraIndex, boolean isFlip);

    void onGetAudioAlarmConfig(int cameraIndex, boolean isEnable, int isLinkageRecord, int sensitivity, int areas, int alarmPeriod, long[] alarmSchedules);

    void onGetAudioVolume(int cameraIndex, boolean isSuccess, int volume);

    void onGetDevState(int cameraIndex, boolean bStateChanged, int devState);

    void onGetInfraLedConfig(int cameraIndex, boolean isSuccess, int isOpenAuto);

    /**
     * The argument order differs here: isEnable comes before cameraIndex, unlike the other
     * methods.
     */
    void onGetMotionDetectConfig(boolean isEnable, int cameraIndex, int isLinkageRecord, int sensitivity, int areas, long[] alarmSchedules, int[] levels, int width, int height, int detectMode);

    void onGetPBVideoTime(int cameraIndex, boolean isSuccess, int aviDuration);

    void onGetProductAllInfo(int cameraIndex, boolean isSuccess, int productModelType, int bEncryptEnalbe);

    void onGetRecordList(int cameraIndex, boolean bIsSuccess, int fileIndex, int totalNumber, String[] recordFiles);

    /**
     * Stream type results come through separate succeed and failed methods rather than a success
     * flag, so an implementation must handle both to see every reply.
     */
    void onGetStreamTypeFailed(int cameraIndex, int opCode);

    void onGetStreamTypeSucceed(int cameraIndex, int streamType);

    void onLogin(int cameraIndex, boolean isSuccess, int errorCode);

    void onMirrorVideo(int cameraIndex, boolean isMirror);

    void onOpenAudio(int cameraIndex, boolean isSuccess, int opCode);

    void onOpenInfraLed(int cameraIndex, boolean isSuccess);

    /**
     * open pb video status listener.
     *
     * @param isSuccess indicate that opening the playback video is successful or not
     * @param errorCode error code when operater failed
     */
    void onOpenPBVideo(int cameraIndex, boolean isSuccess, int errorCode);

    void onOpenTalk(int cameraIndex, boolean isSuccess, int opCode);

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
     * The failure carries a result code, while the success counterpart carries a stream id.
     */
    void onSetStreamTypeFailed(int cameraIndex, int resultCode);

    void onSetStreamTypeSucceed(int cameraIndex, int streamId);

    void onSnap(int cameraIndex, boolean bSaveSD, String path, String fileName);

    void onStartRecord(int cameraIndex, boolean bIsStart, String path, String fileName);

    void onStopRecord(int cameraIndex, boolean bIsStop);
}
