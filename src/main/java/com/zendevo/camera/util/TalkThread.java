package com.zendevo.camera.util;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.daltavia.sdk.FosSdkJNI;

/**
 * Records 8 kHz mono 16-bit PCM from the microphone and sends it to one camera id through the SDK,
 * the talk counterpart of AudioThread. Call init before start, because run reads from the recorder
 * that init creates.
 */
@SuppressLint("MissingPermission")
public class TalkThread extends Thread {
    private volatile boolean isStop = false;
    private int mID;
    private static final int defaultBufSize = 1486;
    private static final int sampleRateInHz = 8000;
    private byte[] mBuffer;
    private AudioRecord mAudioRecord;

    public TalkThread(int id) {
        this.mID = id;
    }

    public void init() {
        // An unknown minimum falls back to 1486 bytes. Each read takes one minimum's worth of
        // audio, and the recorder buffers four of them.
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE || minBufferSize == 0) {
            minBufferSize = defaultBufSize;
        }
        mBuffer = new byte[minBufferSize];
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 4);
        mAudioRecord.startRecording();
    }

    @Override
    public void run() {
        super.run();
        while (!isStop) {
            // A read after kill returns an error code, which is not sent.
            int len = mAudioRecord.read(mBuffer, 0, mBuffer.length);
            if (len > 0) {
                FosSdkJNI.SendTalkData(mID, mBuffer, len);
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void kill() {
        isStop = true;
        if (mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.stop();
            mAudioRecord.release();
        }
    }
}
