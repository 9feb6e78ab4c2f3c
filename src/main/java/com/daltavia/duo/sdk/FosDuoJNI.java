/*
 * Declares static native entry points for initialisation, log paths and levels, and a version
 * string, and loads native libraries when the class is initialised. The static block loads them
 * one after another, ending with FosSdkJni; each try catches only UnsatisfiedLinkError, prints it
 * and moves on, so one missing library does not stop the rest from loading.
 */
package com.daltavia.duo.sdk;

public class FosDuoJNI {
    /**
     * Native methods are resolved at their first call; if no loaded library provides one, that
     * call throws UnsatisfiedLinkError.
     */
    public static native int Init();

    public static native void SetLogPath(String path, int level);

    public static native void SetZendevoP2PLogPath(String path, int level);

    public static native void SetLogLevel(int level);

    public static native void SetTutkLogPath(String tutkLogDir, String crash, int crashLevel);

    public static native void SetZendevoP2PLogLevel(int level);

    public static native String GetVersion();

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
            // When two loads share a try, a failure of the first skips the second, e.g. a missing
            // openal means openal_aec is never tried.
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
            System.out.println("System.loadLibrary('FosSdkJni ipc') in");
            System.loadLibrary("FosSdkJni");
            System.out.println("System.loadLibrary('FosSdkJni ipc') out");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
