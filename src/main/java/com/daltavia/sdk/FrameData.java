/*
 * One media frame that GetVideoData, GetPBVideoData and GetAudioData fill from the SDK.
 */
package com.daltavia.sdk;

public class FrameData {

    public long pts;
    public int isKey;
    public int frameTag;
    public int mediatype;
    public int decfmt;
    public int audiobitRate;
    public int sampale;
    public int channel;
    //video
    public int picWidth;
    public int picHeight;
    public int frameRate;
    public int videobitRate;

    /**
     * The caller allocates data; len counts the bytes written into it.
     */
    public int len;
    public byte[] data;

}
