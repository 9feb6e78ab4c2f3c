package com.daltavia.sdk;

/**
 * Static native bindings into FosSdkJni for one IP camera at a time. Create gives a handle that
 * every later call takes; calls return 0 on success. Integer arguments are out-parameters: the
 * native side writes the value of the Integer passed, so callers pass a fresh one.
 */
public class FosSdkJNI {
    static {
        // Uses the same load order and per-block error handling as FosDuoJNI. Errors are only
        // printed, so a missing library shows up as UnsatisfiedLinkError at the first native call
        // rather than here.
        try {
            System.loadLibrary("faac");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        try {
            System.loadLibrary("mp4v2");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        try {
            System.loadLibrary("openal");
            System.loadLibrary("openal_aec");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        try {
            System.loadLibrary("crypto");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        try {
            System.loadLibrary("ssl");
            System.loadLibrary("p2pJni");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        try {
            System.loadLibrary("IOTCAPIs");
            System.loadLibrary("RDTAPIs");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        try {
            System.loadLibrary("cooee");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        try {
            System.out.println("System.loadLibrary('FosSdkJni sdk') in");
            System.loadLibrary("FosSdkJni");
            System.out.println("System.loadLibrary('FosSdkJni sdk') out");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native int Init();

    public static native void DeInit();

    public static native void SetLogLevel(int level);

    public static native int Create(String ip, String uid, String user, String password, int webPort, int mediaPort, int type, int mode);

    public static native int Login(int handle, Integer loginResult, int timeout);

    public static native void Logout(int handle, int timeout);

    public static native void Release(int handle);

    /**
     * Lists the devices found on the LAN in nodes, at most maxNodes; nodesNum gets their count.
     */
    public static native int Discovery2(FosDiscovery_Node[] nodes, int maxNodes, Integer nodesNum, int timeout);

    public static native int GetDevInfo(int handle, int timeout, DevInfo devInfo);

    /**
     * Sends a CGI command given as "cmd=...&key=value&..."; the reply goes into result and its
     * length into resultLen.
     */
    public static native int CallCGIRawAndEncode(int handle, String cgi, StrData result, Integer resultLen, int timeout);

    public static native int SetOSDSetting(int handle, OSDSetting setting, int timeout);

    public static native int OpenVideo(int handle, int stream, int timeout);

    public static native int CloseVideo(int handle, int timeout);

    /**
     * Live video: writes the newest decoded frame into frameData.data as RGBA bytes (4 a pixel,
     * rows top to bottom) and sets picWidth, picHeight and len. Returns 0 when a new frame was
     * written, non-zero when there is none (video not open, no new frame yet, buffer too small).
     */
    public static native int GetVideoData(int handle, FrameData frameData);

    public static native int OpenAudio(int handle, int type, int timeout);

    public static native int CloseAudio(int handle, int timeout);

    /**
     * Fills frameData with 8 kHz 16-bit mono PCM of the live audio or of the record being played;
     * len is 0 when nothing is due.
     */
    public static native int GetAudioData(int handle, FrameData frameData);

    public static native int OpenTalk(int handle, int timeout);

    public static native int CloseTalk(int handle, int timeout);

    /**
     * Sends len bytes of talk audio (8 kHz 16-bit mono PCM) to the camera; 0 when talk is open.
     */
    public static native int SendTalkData(int handle, byte[] data, int len);

    public static native int GetMainVideoStreamType(int handle, int timeout, Integer streamType);

    public static native int SetMainVideoStreamType(int handle, int streamType, int timeout);

    public static native int GetInfraLedConfig(int handle, int timeout, Integer mode);

    /**
     * Mode 0 lets the camera switch its infrared LED itself; mode 1 leaves it to Open/CloseInfraLed.
     */
    public static native int SetInfraLedConfig(int handle, int timeout, int mode);

    public static native int OpenInfraLed(int handle, int timeout, Integer ctrlResult);

    public static native int CloseInfraLed(int handle, int timeout, Integer ctrlResult);

    public static native int MirrorVideo(int handle, int isMirror, int timeout);

    public static native int FlipVideo(int handle, int isFlip, int timeout);

    public static native int GetAudioVolume(int handle, int timeout, Integer volume);

    public static native int SetAudioVolume(int handle, int timeout, int volume);

    public static native int GetAudioAlarmConfig(int handle, int timeout, AudioAlarmSetting setting);

    public static native int SetAudioAlarmConfig(int handle, int timeout, AudioAlarmSetting setting);

    public static native int GetMotionDetectConfig(int handle, int timeout, MotionDetectConfig config);

    public static native int SetMotionDetectConfig(int handle, int timeout, MotionDetectConfig config);

    public static native int GetProductAllInfo(int handle, int timeout, ProductAllInfo info);

    public static native int GetDevState(int handle, int timeout, DevState state);

    /**
     * The command is one of FosSdkHelper.Direction's codes: Up 0, Down 1, Left 2, Right 3, Reset 8,
     * Stop 9.
     */
    public static native int PtzCmd(int handle, int cmd, int timeout);

    public static native int NetSnapPicture(int handle, int timeout, String path);

    public static native int StartRecord(int handle, int type, String path);

    public static native int StopRecord(int handle);

    /**
     * Searches the SD card for records and fills one page of them into recordList.
     */
    public static native int GetRecordList2(int handle, SearchRecordPara para, int timeout, RecordList recordList);

    /**
     * Waits briefly for the next event of this handle; 0 when one was written into eventData.
     */
    public static native int GetEvent(int handle, FosEvet_Data eventData);

    public static native int OpenPBVideo(int handle, int type, String fileName, int timeout);

    public static native int PausePBVideo(int handle, int timeout);

    public static native int ResumePBVideo(int handle, int timeout);

    /**
     * Moves playback of the opened record to seekTime seconds from its start.
     */
    public static native int SeekPBVideo(int handle, int seekTime, int timeout);

    public static native int ClosePBVideo(int handle, int timeout);

    /**
     * SD playback: the same as GetVideoData for the record opened by OpenPBVideo; nothing while
     * paused.
     */
    public static native int GetPBVideoData(int handle, FrameData frameData);
}
