/*
 * Loads the native libraries when the class is first initialized and exposes static native calls
 * keyed by a device id string, which fill FrameData objects or send talk data. Native code reports
 * state through onState, which hands it to the callback stored by SetImpl. SetImpl must run before
 * the first report, because onState calls the stored callback directly.
 */
package com.daltavia.relay.sdk;

public class FosRelayJNI {

    static {
        try {
            // A failed load is only printed, so the class still loads and the failure shows up
            // when a native method is called.
            System.loadLibrary("faac");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        try {
            System.out.println("System.loadLibrary('FosRelayJNI') in");
            System.loadLibrary("FosSdkJni");
            System.out.println("System.loadLibrary('FosRelayJNI') out");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native int Init();

    public static native int Open(String strDid, int streamtype);
    public static native int Close(String strDid, boolean  boTCP);

    public static native int GetAudioData(String strDid, FrameData fd);
    public static native int GetVideoData(String strDid, FrameData fd, int ms);
    public static native int GetVideoRawData(String strDid, FrameData fd);

    public static native int OpenTalk(String strDid);
    public static native int CloseTalk(String strDid);
    public static native int SendTalk(String strDid, byte[] data, int len);

    // Called from native code to report a state change
    public static void onState(int state) {
        m_callback.callback(state);
    }
    public static void SetImpl(StateCallback callback) {
        m_callback = callback;
    }
    private static StateCallback m_callback;

}
