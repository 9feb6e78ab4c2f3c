/*
 * Binds Java to a native NVR SDK: a static initialiser loads native libraries in a fixed order,
 * then static native methods cover setup, connection and login, discovery, live video and audio,
 * talk, playback and record search, download, recording, snapshots, firmware upgrade and CGI
 * commands. Most methods take an int operatorId (named operId in some) as their first argument and
 * return an int. Many also take caller-supplied objects such as FrameData, RecordNode, StrData,
 * byte arrays or Integer parameters.
 */
package com.daltavia.nvr.sdk;

public class FosNVRJNI {
    static {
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
            // mi_decoder is loaded here on top of the libraries FosDuoJNI also loads, and before
            // FosSdkJni.
            System.loadLibrary("mi_decoder");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        try {
            System.out.println("System.loadLibrary('FosSdkJni nvr') in");
            // FosSdkJni is loaded last; the println calls only print markers before and after the
            // load.
            System.loadLibrary("FosSdkJni");
            System.out.println("System.loadLibrary('FosNVRJni nvr') out");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call to any of these runs the static block above, since it initialises the class;
     * a method whose symbol no loaded library provides throws UnsatisfiedLinkError when called.
     */
    public static native int Init();
    public static native void SetLogPath(String path, int level);
    public static native void SetLogLevel(int level);
    public static native void DeInit();
    public static native int Create(String hostAddr, int mode, String initKey, int initType, String extInfo, String UserNamelogin, String Passwordlogin, String portlogin);
    /**
     * Create1 takes the parameters of Create plus isOnvif.
     */
    public static native int Create1(String hostAddr, int mode, String initKey, int initType, String extInfo, String UserNamelogin, String Passwordlogin, String portlogin,int isOnvif);
    public static native int MediaTransmitSpeed(int operatorId);

    public static native int SetConnectLevl(int operatorId, int level, int timeout);

    public static native int Login(int operatorId, Integer loginResult, Integer connectResult, int messageTime);

    public static native int ReInitP2P();

    public static native int SetDownLoadPath(int operatorId, String downloadPath);

    public static native int DownLoadRecord(int operatorId, RecordNode node, int channel);
    /**
     * DownLoadRecordByMac is DownLoadRecord with a mac string added; the other ByMac calls below
     * likewise add a mac, and GetRecordNodeInfoByMac takes a RecordNodeEx in place of RecordNode.
     */
    public static native int DownLoadRecordByMac(int operatorId, RecordNode node, int channel,String mac);

    public static native int GetPBCacheInfo(int operatorId, int maxCacheBits, CacheInfo info);
    public static native int DownLoadCancel(int operatorId);

    public static native void Logout(int operatorId, int wait_seconds);

    public static native void Release(int operatorId);

    /**
     * Discovery takes a caller-supplied NVR_Node array together with maxNodesNum and an Integer
     * nodesNum; StopDiscovery and RestartDiscovery take no operatorId.
     */
    public static native int Discovery(NVR_Node[] nvrNodes, int maxNodesNum, Integer nodesNum);

    public static native int StopDiscovery();

    public static native int RestartDiscovery();

    public static native int DiscoveryCurrentNVR(int operatorId, NVR_Node[] nvrNodes, int maxNodesNum, int discoveryTime);

    public static native int GetIPCList(int operatorId, IpcNode nodes,
                                        Integer nodesNum, int getCgiWaitTime);

    /**
     * Video reads come in two forms: byte-buffer calls that pass the buffer size explicitly, and
     * FrameData calls that take a timeoutMs argument instead.
     */
    public static native int GetPBRawVideoData(int operatorId, int selChannel, byte[] videoBuf,
                                             int videoBufSize, Integer holder);
    public static native  int GetPBRawVideoData2(int operatorId,int maxCacheBits,FrameData videoData,int timeout);

    public static native int GetPBVideoData(int operatorId, int selChannel, FrameData frameHolder,
                                            int timeoutMs);

    public static native int CheckHandle(int operatorId);

    public static native int CloseVideo(int operatorId, int selChannel, int streamId);

    public static native int GetAudioData(int operatorId, int selChannel, FrameData frameHolder);

    public static native int GetEvent(int operatorId, FosEvent_Data eventData);

    public static native int GetRawVideoData(int operatorId, int selChannel, byte[] videoBuf,
                                             int videoBufSize, Integer holder);

    public static native int GetVideoData(int operatorId, int selChannel, FrameData frameHolder,
                                          int timeoutMs);
    /**
     * The calls ending in 2 add a ScreenSplitInfo argument to the GetVideoData form;
     * GetRawVideoData2 takes a FrameData where GetRawVideoData takes a byte buffer and size.
     */
    public static native int GetVideoData2(int operatorId, int selChannel, FrameData frameHolder,
            int timeoutMs,ScreenSplitInfo split_info);
    public static native int GetRawVideoData2(int operatorId, int selChannel, FrameData frameHolder,
                                             int timeoutMs,ScreenSplitInfo split_info);

    public static native int GetIPCCGIResult(int operatorId,int channel, String cgiCmd, StrData cgiResult,
                                             Integer resultLength, int cgiWaitTime);
    public static native int GetPBAudioData(int operatorId,int  selChannel, FrameData frameHolder);

    public static native int SendTalkData(int operatorId, byte[] frameData, int frameLen, int startMerge, int endMerge);

    public static native int CloseTalk(int operatorId,int channel,int type);

    /**
     * Record search takes its time range as two long values, together with a maximum file length,
     * a duration, an Integer resultLen and a CGI wait time.
     */
    public static native int SearchRecordFiles(int operatorId, long startTime, long endTime,
                                               int maxFileLen, int durationSeconds, Integer resultLen,
                                               int getCgiWaitTime);

    public static native int OpenVideo(int operatorId, int channel, int cmd, int isSendIPCCgi, int mode, int isAutoDropFrame, int width, int height);

    public static native int GetRecordNodeInfo(int operatorId, int recordIndex,
                                               RecordNode recordNode);

    public static native int OpenPlayBack(int operatorId, int selChannel, long startTime,
                                          long endTime, long playPostion, int duration, int optParam);

    public static native int PlayBackCmd(int operatorId,int selChannel,int ptzCommand,int playSpeed, int ptzSpeed);

    public static native int StartRecord(int operatorId,int channel, String filePath, int recFlag);

    public static native int StopRecord(int operatorId,int channel);

    public static native int SnapPic2Buffer(int operatorId,int channel, byte[] buf,Integer resultLen);

    public static native int SnapPic2File(int operatorId, int  channel, String dir);

    /**
     * Upgrade calls come in NVR and IPC pairs, by URL or by file name; the IPC forms add a
     * channel, and all four take flagfirmwarebinary.
     */
    public static native int UpgradeNvrByRemote(int operatorId, String url, int flagfirmwarebinary);

    public static native int UpgradeNvrByFile(int operatorId, String fileName, int flagfirmwarebinary);

    public static native int UpgradeIpcByRemote(int operatorId, String url, int channel, int flagfirmwarebinary);

    public static native int UpgradeIpcByFile(int operatorId, String fileName, int channel, int flagfirmwarebinary);

    public static native int OpenPlayBackByMac(int operId, int port, long startTime, int endTime, String mac, String loginName, int duration);
    public static native int GetRecordNodeInfoByMac(int operId, int index, RecordNodeEx node);
    public static native int SearchRecordFilesByMac(int operatorId, long startTime, long endTime,
                                               int maxFileLen, int durationSeconds, Integer resultLen,
                                               String mac,int getCgiWaitTime);

    /**
     * The Rawdata snapshot calls have the same parameters as SnapPic2Buffer and SnapPic2File.
     */
    public static native int SnapPicRawdataBuffer(int operatorId,int channel, byte[] buf,Integer resultLen);
    public static native int SnapPicRawdataFile(int operatorId, int  channel, String dir);

    public static native String GetSdkVersion();

    public static native int ClosePlayback(int operId,int nUserId);
    public static native int OpenTalk(int operId,int channel,int type);
    /**
     * GetCGIResult and GetCGIResult2 share one signature and, unlike GetIPCCGIResult, take no
     * channel.
     */
    public  static  native  int GetCGIResult(int operId,String Cmd,StrData szResult,Integer resultLen,int WaitTime);
    public  static  native  int GetCGIResult2(int operId,String Cmd,StrData szResult,Integer resultLen,int WaitTime);
}
