/*
 * Plays the audio stream for the id mID through an AudioTrack on its own thread. init must run
 * before start, because it allocates the reusable frame buffer and creates and starts the track.
 * run then polls FosSdkJNI.GetAudioData into that buffer, writes any bytes it receives to the
 * track and sleeps one millisecond. This repeats until kill sets isStop and stops and releases the
 * track.
 */
package com.zendevo.camera.util;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.daltavia.sdk.FosSdkJNI;
import com.daltavia.sdk.FrameData;

@SuppressLint("NewApi")
public class AudioThread extends Thread {
    private volatile boolean isStop = false;
    private int mID;
    /**
     * Byte count used when the platform reports an error or zero as the minimum buffer size.
     */
    private static final int defaultBufSize = 1486;
    private static final int sampleRateInHz = 8000;
    private FrameData mFramedata;
    private AudioTrack mAudioTrack;

    public AudioThread(int id) {
        this.mID = id;
    }

    public void init() {
        mFramedata = new FrameData();
        mFramedata.data = new byte[1048576 * 3];
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize == AudioTrack.ERROR || minBufferSize == 0) {
            minBufferSize = defaultBufSize;
        }
        // The track gets four times the minimum size; 8000 Hz, 16-bit mono audio is 16000 bytes
        // per second.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 4, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
    }

    @Override
    public void run() {
        super.run();
        while (!isStop) {
            FosSdkJNI.GetAudioData(mID, mFramedata);
            // kill may release and drop the track meanwhile: a released track refuses the write.
            AudioTrack track = mAudioTrack;
            if (track != null && mFramedata != null && mFramedata.len > 0 && track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
                Log.i("jerry", "I  get voice len ============ " + mFramedata.len);
                track.write(mFramedata.data, 0, mFramedata.len);
            }
            try {
                // An interrupt is only printed, and the loop goes on; only isStop ends it.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    public void kill() {
        isStop = true;
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }

    }
}
