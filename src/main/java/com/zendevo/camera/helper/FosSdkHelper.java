/*
 * Drives one camera session through the native FosSdkJNI layer: it creates an instance from the
 * stored uid and credentials, logs in, opens live or playback video, audio and talk, sends
 * pan/tilt commands, snaps, records, and reads or writes device settings. Each request runs its
 * blocking native call on a new worker thread and posts the result to MyHandler, which calls a
 * private on* method and then the bound HelperCallback on the handler's thread. Status fields hold
 * NONE when idle, RUNNING while a call is pending, then the native status; they stop duplicate
 * requests and gate dependent ones.
 */
package com.zendevo.camera.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.daltavia.sdk.AudioAlarmSetting;
import com.daltavia.sdk.DevState;
import com.daltavia.sdk.FosEvet_Data;
import com.daltavia.sdk.FosSdkJNI;
import com.daltavia.sdk.MotionDetectConfig;
import com.daltavia.sdk.OSDSetting;
import com.daltavia.sdk.ProductAllInfo;
import com.daltavia.sdk.RecordList;
import com.daltavia.sdk.SearchRecordPara;
import com.zendevo.camera.util.AudioThread;
import com.zendevo.camera.util.TalkThread;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Status fields and the isMirror and isFlip toggles are written by worker threads and by the
 * handler thread alike, and read by the public methods on the caller's thread. Login must complete
 * before video, audio, talk or playback; video must be open before snap, record, mirror or flip.
 */
public class FosSdkHelper {
    private static final String TAG = "FosSdkHelper";
    /**
     * Folder appended to the external storage root for both snapshots and recordings; with the
     * platform separator it reads "/ExampleCam/snap/", so a full path ends in
     * ".../ExampleCam/snap/<name>".
     */
    private static final String SNAP_PATH = File.separator + "ExampleCam" + File.separator + "snap" + File.separator;

    private static final int SNAP_SIZE = 512 * 1024;
    /**
     * Native success code; every isSuccess flag and every is*Open check compares against it.
     */
    private static final int OK = 0;
    /**
     * Marks "no SDK instance" in mInstanceID and "idle, never started or closed" in the status
     * fields. It differs from OK and RUNNING, so the three states stay distinct.
     */
    private static final int NONE = -999;
    /**
     * Marks an operation whose worker thread has not finished yet; each guarded method returns
     * early while its field holds this value, so a repeated call does not start a parallel native
     * call.
     */
    private static final int RUNNING = -1;
    /**
     * Fixed timeout passed to every PtzCmd call; pan/tilt commands take no timeout from the
     * caller.
     */
    private static final int CMD_TIMEOUT = 1000;
    /**
     * Timeout handed to the synchronous close and logout calls, which run on the caller's thread
     * or on kill's worker thread.
     */
    private static final int DISABLE_STUFF_TIMEOUT = 500;

    private Context mContext;
    /**
     * Posts worker-thread results back to the Looper of the thread that built this helper.
     */
    private MyHandler mHandler;
    /**
     * May be null; every on* method checks it, so results that arrive before bind still update
     * status but reach no listener.
     */
    private HelperCallback mCallback;

    private String mUid;
    private String mUser;
    private String mPassword;
    private String mOptType;


    /**
     * Native handle returned by Create and passed to every native call; NONE when no instance
     * exists.
     */
    private int mInstanceID = NONE;
    /**
     * Only onLogin, on the handler thread, stores the login result here, so isLogin turns true
     * when the MSG_LOGIN message is handled, not when the native Login returns.
     */
    private int mLoginStatus = NONE;
    /**
     * Set to RUNNING by openVideo, to the result by onOpenVideo, and back to NONE by closeVideo;
     * snap, record, mirror and flip require it to equal OK.
     */
    private int mVideoStatus = NONE;
    /**
     * Audio and talk follow the video pattern: RUNNING while opening, the result after the handler
     * runs, NONE after a close.
     */
    private int mAudioStatus = NONE;
    private int mTalkStatus = NONE;
    /**
     * The stream-type and the remaining setting fields below are written directly on the worker
     * thread after the native call, so their guards clear before the callback runs.
     */
    private int mGetStreamTypeStatus = NONE;
    private int mSetStreamTypeStatus = NONE;
    /**
     * Guards snap only.
     */
    private int mMediaStatus = NONE;
    /**
     * Stays RUNNING after a successful StartRecord until stopRecord stores the StopRecord status,
     * which keeps startRecord from starting a second recording.
     */
    private int mRecordStatus = NONE;
    private int mMirrorVideoStatus = NONE;
    private int mFlipVideoStatus = NONE;
    private int mAutoInfraLedStatus = NONE;
    private int mOpenInfraLedStatus = NONE;
    private int mCloseInfraLedStatus = NONE;
    private int mSetAudioVolumeStatus = NONE;
    private int mSetAudioAlarmConfigStatus = NONE;
    private int mSetMotionDetectConfigStatus = NONE;

    /**
     * Mirror and flip state as this helper last set it; both start false and change only when the
     * native call returns OK.
     */
    private boolean isMirror;
    private boolean isFlip;

    /**
     * Playback thread for the audio channel, started on a successful live audio open or by
     * openPBAudio and killed by closeAudio or closePBAudio.
     */
    private AudioThread mAudioThread;
    /**
     * Talk thread, started on a successful talk open and killed by closeTalk.
     */
    private TalkThread mTalkThread;

    /**
     * Pan/tilt commands; each carries the integer that cmd passes to PtzCmd (Up 0, Down 1, Left 2,
     * Right 3, Reset 8, Stop 9).
     */
    public enum Direction {
        Reset(8), Stop(9), Left(2), Right(3), Up(0), Down(1);
        private int code;

        Direction(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Only stores values and creates the handler; no native instance exists until init is called.
     */
    public FosSdkHelper(Context context, String uid, String username, String password, String optType) {
        setUid(uid);
        setUser(username);
        setPassword(password);
        setOptType(optType);
        mContext = context;
        // The no-argument Handler constructor binds to the current thread's Looper and throws if
        // there is none, so this constructor must run on a Looper thread such as the main thread.
        mHandler = new MyHandler(this);
    }

    /**
     * Static, process-wide setup of the native layer, shared by all helpers and separate from the
     * per-helper init.
     */
    public static void initSDK() {
        FosSdkJNI.Init();
    }
    /**
     * Static, process-wide teardown of the native layer, the counterpart of initSDK.
     */
    public static void killSDK() {
        FosSdkJNI.DeInit();
    }
    /**
     * Formats with String.format and logs under TAG; arguments beyond the format's placeholders
     * are ignored.
     */
    private static void logInfo(String format, Object... arg) {
        Log.i(TAG, String.format(format, arg));
    }

    /**
     * Replaces any earlier callback; passing null silences all notifications while status fields
     * keep updating.
     */
    public void bind(HelperCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Creates a native instance and returns its handle. A second call first stops talk, audio and
     * video, logs out and releases the old instance, so one helper owns at most one instance at a
     * time.
     */
    public int init() {
        if (mInstanceID != NONE) {
            stopVideo();
            logout();
            release();
        }
        // The uid, user and password are read only here, so changing them with the setters takes
        // effect on the next init.
        mInstanceID = FosSdkJNI.Create("", mUid, mUser, mPassword, 88, 88, 0, 0);
        FosSdkJNI.SetLogLevel(0);
        // The password is logged as a masked placeholder; the trailing optType argument has no
        // placeholder and is not printed.
        logInfo("creat %s \uff1a%s | %s | %s", mInstanceID, mUid, mUser, "***", mOptType);
        return mInstanceID;
    }

    /**
     * Once released the handle is NONE, so a second call does nothing.
     */
    private void release() {
        if (mInstanceID != NONE) {
            FosSdkJNI.Release(mInstanceID);
            mInstanceID = NONE;
        }
    }

    /**
     * Returns NONE before init and after release.
     */
    public int getInstanceID(){
        return mInstanceID;
    }

    /**
     * Starts the native Login on a worker thread; it does nothing without an instance or while a
     * login is pending. The result reaches onLogin through MSG_LOGIN, and only then does isLogin
     * reflect it.
     */
    public void login(int timeout) {
        if (mInstanceID == NONE || mLoginStatus == RUNNING) return;
        mLoginStatus = RUNNING;
        logInfo(TAG, mInstanceID);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Holder passed to the native Login alongside the timeout; its value is not read
                // afterwards.
                Integer loginResult = new Integer(-1);
                int status = FosSdkJNI.Login(mInstanceID, loginResult, timeout);
                // Posted before the OSD call below, so onLogin and the callback can run while that
                // call is still pending.
                mHandler.report(MyHandler.MSG_LOGIN, status);
                logInfo(TAG, status);
                // After a successful login, turns off the device-name and timestamp overlays; this
                // call uses its own fixed timeout and its status is not checked.
                if (status == OK) {
                    OSDSetting osdSetting = new OSDSetting();
                    osdSetting.isEnableDevName = 0;
                    osdSetting.isEnableTimeStamp = 0;
                    FosSdkJNI.SetOSDSetting(mInstanceID, osdSetting, 30000);
                }

            }
        }.start();
    }

    /**
     * Runs on the handler thread; storing the status here is what makes isLogin true, and a
     * failure code is neither OK nor RUNNING, so login can be retried.
     */
    private void onLogin(int status) {
        mLoginStatus = status;
        logInfo("%s finish login: %s", mInstanceID, status == OK ? "success" : status);
        if (mCallback != null) {
            mCallback.onLogin(mInstanceID, status == OK, status);
        }
    }

    /**
     * Synchronous and done only when logged in; it leaves the video, audio and talk fields alone,
     * so init and kill close those first.
     */
    private void logout() {
        if (isLogin()) {
            FosSdkJNI.Logout(mInstanceID, DISABLE_STUFF_TIMEOUT);
            mLoginStatus = NONE;
        }
    }

    public boolean isLogin() {
        return mLoginStatus == OK;
    }

    /**
     * Requires a completed login; the RUNNING guard drops repeated calls until onOpenVideo stores
     * the result.
     */
    public void openVideo(int timeout) {
        if (!isLogin() || mVideoStatus == RUNNING) return;
        mVideoStatus = RUNNING;
        logInfo("%s opening video", mInstanceID);
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.OpenVideo(mInstanceID, 0, timeout);
                mHandler.report(MyHandler.MSG_OPEN_VIDEO, status);

            }
        }.start();
    }

    /**
     * Opens a recorded file for playback; unlike openVideo it keeps no status field, so every call
     * starts a native call and the result is only forwarded to the callback.
     */
    public void openPBVideo(final int timeout, final String fileName) {
        if (!isLogin()) return;
        new Thread() {
            @Override
            public void run() {
                super.run();
                System.out.println("====================fileName:"+fileName);
                int status = FosSdkJNI.OpenPBVideo(mInstanceID, 0, fileName, timeout);
                System.out.println("=====================status:"+status);
                mHandler.report(MyHandler.MSG_OPEN_PB_VIDEO, status);

            }
        }.start();
    }

    /**
     * Closing playback takes the same path as opening: worker thread, MSG_CLOSE_PB_VIDEO, then
     * onClosePBVideo.
     */
    public void closePBVideo(final int timeout) {
        if (!isLogin()) return;
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.ClosePBVideo(mInstanceID, timeout);
                System.out.println("=====================status:"+status);
                mHandler.report(MyHandler.MSG_CLOSE_PB_VIDEO, status);

            }
        }.start();
    }

    /**
     * Pause, resume and seek share one shape: login check, worker thread, status in arg1. None
     * tracks playback state, so the caller must know whether a file is open.
     */
    public void pausePBVideo(final int timeout) {
        if (!isLogin()) return;
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.PausePBVideo(mInstanceID, timeout);
                mHandler.report(MyHandler.MSG_PAUSE_PB_VIDEO, status);

            }
        }.start();
    }

    public void resumePBVideo(final int timeout) {
        if (!isLogin()) return;
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.ResumePBVideo(mInstanceID, timeout);
                mHandler.report(MyHandler.MSG_RESUME_PB_VIDEO, status);

            }
        }.start();
    }
    /**
     * seekTime is passed to SeekPBVideo before the timeout, the reverse of this method's parameter
     * order.
     */
    public void seekPBVideo(final int timeout, final int seekTime) {
        if (!isLogin()) return;
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.SeekPBVideo(mInstanceID, seekTime, timeout);
                mHandler.report(MyHandler.MSG_SEEK_PB_VIDEO, status);

            }
        }.start();
    }

    /**
     * Storing the status here is what makes isVideoOpen true; a failure leaves a non-OK code so
     * openVideo can be retried.
     */
    private void onOpenVideo(int status) {
        mVideoStatus = status;
        logInfo("%s open video: %s", mInstanceID, status == OK ? "success" : status);
        if (mCallback != null) {
            mCallback.onOpenVideo(mInstanceID, status == OK, status);
        }
    }

    private void onOpenPBVideo(int status) {
        if (mCallback != null) {
            mCallback.onOpenPBVideo(mInstanceID, status == OK, status);
        }
    }

    private void onPausePBVideo(int status) {
        if (mCallback != null) {
            mCallback.onPausePBVideo(mInstanceID, status == OK, status);
        }
    }

    private void onResumePBVideo(int status) {
        if (mCallback != null) {
            mCallback.onResumePBVideo(mInstanceID, status == OK, status);
        }
    }

    private void onSeekPBVideo(int status) {
        if (mCallback != null) {
            mCallback.onSeekPBVideo(mInstanceID, status == OK, status);
        }
    }

    private void onClosePBVideo(int status) {
        if (mCallback != null) {
            mCallback.onClosePBVideo(mInstanceID, status == OK, status);
        }
    }

    /**
     * isSuccess comes from getEvent's parse; time is the totalTime value after integer division by
     * 1000.
     */
    private void onGetPBVideoTime(int time,boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onGetPBVideoTime(mInstanceID, isSuccess, time);
        }
    }

    /**
     * Synchronous; acts only after a successful open and resets the field to NONE so openVideo
     * works again. A pending open (RUNNING) is not closed here.
     */
    public void closeVideo() {
        if (isVideoOpen()) {
            FosSdkJNI.CloseVideo(mInstanceID, DISABLE_STUFF_TIMEOUT);
            mVideoStatus = NONE;
        }
    }

    private boolean isVideoOpen() {
        return mVideoStatus == OK;
    }

    /**
     * Needs a completed login but not open video; the AudioThread starts in onOpenAudio once the
     * native open succeeds.
     */
    public void openAudio(int timeout) {
        if (!isLogin() || mAudioStatus == RUNNING) return;
        mAudioStatus = RUNNING;
        logInfo("%s opening audio", mInstanceID);
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.OpenAudio(mInstanceID, 1, timeout);
                System.out.println("====================status:"+status);
                mHandler.report(MyHandler.MSG_OPEN_AUDIO, status);
            }
        }.start();
    }
    /**
     * Starts a fresh AudioThread for playback without any native audio open; a thread left from
     * live or playback audio is killed first.
     */
    public void openPBAudio() {
        if (mAudioThread != null) {
            mAudioThread.kill();
        }
        mAudioThread = new AudioThread(mInstanceID);
        mAudioThread.init();
        mAudioThread.start();
    }

    /**
     * Only kills the thread; no native channel is closed and mAudioStatus is untouched.
     */
    public void closePBAudio() {
        if (mAudioThread != null) {
            mAudioThread.kill();
        }
    }
    /**
     * On success the audio thread is started before the callback, so it is already running when
     * the listener hears of the open.
     */
    private void onOpenAudio(int status) {
        mAudioStatus = status;
        boolean success = status == OK;
        logInfo("%s open audio: %s", mInstanceID, success ? "success" : status);
        if (success) {
            mAudioThread = new AudioThread(mInstanceID);
            mAudioThread.init();
            mAudioThread.start();
        }

        if (mCallback != null) {
            mCallback.onOpenAudio(mInstanceID, success, status);
        }
    }

    /**
     * Kills the thread before closing the native channel; the kill happens whenever a thread
     * exists, but the native close runs only when the status is OK.
     */
    public void closeAudio() {
        if (mAudioThread != null) {
            mAudioThread.kill();
        }
        if (isAudioOpen()) {
            FosSdkJNI.CloseAudio(mInstanceID, DISABLE_STUFF_TIMEOUT);
            mAudioStatus = NONE;
        }
    }

    public boolean isAudioOpen() {
        return mAudioStatus == OK;
    }
    /**
     * Same pattern as openAudio for the talk channel; the TalkThread starts in onOpenTalk on
     * success.
     */
    public void openTalk(final int timeout) {
        if (!isLogin() || mTalkStatus == RUNNING) return;
        mTalkStatus = RUNNING;
        logInfo("%s opening talk", mInstanceID);
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.OpenTalk(mInstanceID, timeout);
                mHandler.report(MyHandler.MSG_OPEN_TALK, status);
            }
        }.start();
    }
    /**
     * Stores the result, starts the talk thread only on OK, then notifies the callback.
     */
    private void onOpenTalk(int status) {
        mTalkStatus = status;
        boolean success = status == OK;
        logInfo("%s open talk: %s", mInstanceID, success ? "success" : status);
        if (success) {
            mTalkThread = new TalkThread(mInstanceID);
            mTalkThread.init();
            mTalkThread.start();
        }

        if (mCallback != null) {
            mCallback.onOpenTalk(mInstanceID, success, status);
        }
    }

    /**
     * Same order as closeAudio: the thread is killed first, then the native talk channel is closed
     * if it was open.
     */
    public void closeTalk() {
        if (mTalkThread != null) {
            mTalkThread.kill();
        }
        if (isTalkOpen()) {
            FosSdkJNI.CloseTalk(mInstanceID, DISABLE_STUFF_TIMEOUT);
            mTalkStatus = NONE;
        }
    }

    public boolean isTalkOpen() {
        return mTalkStatus == OK;
    }
    /**
     * The result arrives as MSG_GET_STREAM_TYPE_SUCCEED with the type in arg1, or as
     * MSG_GET_STREAM_TYPE_FAILED with the status in arg1; the message code, not the value, tells
     * them apart.
     */
    public void getMainVideoStreamType(final int timeout) {
        if (!isLogin() || mGetStreamTypeStatus == RUNNING) return;
        mGetStreamTypeStatus = RUNNING;
        logInfo("%s get stream type", mInstanceID);
        new Thread() {
            @Override
            public void run() {
                super.run();
                Integer type = new Integer(-1);
                int status = FosSdkJNI.GetMainVideoStreamType(mInstanceID, timeout, type);
                // Stored on the worker thread, unlike login and video, so the RUNNING guard clears
                // before the callback runs.
                mGetStreamTypeStatus = status;
                if (status == OK) {
                    // report takes an int, so the Integer holder is unboxed here.
                    mHandler.report(MyHandler.MSG_GET_STREAM_TYPE_SUCCEED, type);
                } else {
                    mHandler.report(MyHandler.MSG_GET_STREAM_TYPE_FAILED, status);
                }
            }
        }.start();
    }
    /**
     * Has no RUNNING guard; mode is put in the bundle even when isSuccess is false, so listeners
     * check isSuccess first.
     */
    public void getInfraLedConfig(final int timeout) {
        if (!isLogin()) return;
        logInfo("%s getInfraLedConfig", mInstanceID);
        new Thread() {
            @Override
            public void run() {
                super.run();
                Integer mode = new Integer(-1);
                int status = FosSdkJNI.GetInfraLedConfig(mInstanceID, timeout, mode);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                boolean isSuccess = status == OK;
                bundle.putBoolean("isSuccess", isSuccess);
                bundle.putInt("mode", mode);
                msg.what = MyHandler.MSG_GET_INFRA_LED_CONFIG;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Sends config value 0 and reports only success; its status field is stored on the worker
     * thread.
     */
    public void autoInfraLed(final int timeout) {
        if (!isLogin() || mAutoInfraLedStatus == RUNNING) return;
        mAutoInfraLedStatus = RUNNING;
        logInfo("%s autoInfraLed", mInstanceID);
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.SetInfraLedConfig(mInstanceID, timeout, 0);
                mAutoInfraLedStatus = status;
                boolean isSuccess = status == OK;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", isSuccess);
                msg.what = MyHandler.MSG_SET_AUTO_INFRA_LED;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Two steps: SetInfraLedConfig with value 1, then OpenInfraLed only if that returned OK.
     * isSuccess reflects the ctrlResult holder, while mOpenInfraLedStatus stores the first step's
     * status.
     */
    public void openInfraLed(final int timeout) {
        if (!isLogin() || mOpenInfraLedStatus == RUNNING) return;
        mOpenInfraLedStatus = RUNNING;
        logInfo("%s openInfraLed", mInstanceID);
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean isSuccess = false;

                int status = FosSdkJNI.SetInfraLedConfig(mInstanceID, timeout, 1);
                Integer ctrlResult = new Integer(-1);

                if (status == OK) {
                    FosSdkJNI.OpenInfraLed(mInstanceID, timeout, ctrlResult);
                    // ctrlResult is an Integer, so == OK unboxes it and compares values.
                    isSuccess = ctrlResult == OK;
                }
                mOpenInfraLedStatus = status;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", isSuccess);
                msg.what = MyHandler.MSG_OPEN_INFRA_LED;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Same two steps as openInfraLed, with CloseInfraLed as the second call; isSuccess again comes
     * from ctrlResult.
     */
    public void closeInfraLed(final int timeout) {
        if (!isLogin() || mCloseInfraLedStatus == RUNNING) return;
        mCloseInfraLedStatus = RUNNING;
        logInfo("%s closeInfraLed", mInstanceID);
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.SetInfraLedConfig(mInstanceID, timeout, 1);
                boolean isSuccess = false;
                Integer ctrlResult = new Integer(-1);
                if (status == OK) {
                    FosSdkJNI.CloseInfraLed(mInstanceID, timeout, ctrlResult);
                    isSuccess = ctrlResult == OK;
                }
                mCloseInfraLedStatus = status;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", isSuccess);
                msg.what = MyHandler.MSG_CLOSE_INFRA_LED;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Failure and success go to separate callback methods, chosen by the message code in
     * handleMessage.
     */
    private void onGetMainVideoStreamTypeFailed(int status) {
        if (mCallback != null) {
            mCallback.onGetStreamTypeFailed(mInstanceID, status);
        }
    }

    private void onGetMainVideoStreamTypeSucceed(int type) {
        if (mCallback != null) {
            mCallback.onGetStreamTypeSucceed(mInstanceID, type);
        }
    }

    /**
     * On success it reports back the requested type, not a value read from the device.
     */
    public void setMainVideoStreamType(final int timeout, final int type) {
        if (!isLogin() || mSetStreamTypeStatus == RUNNING) return;
        mSetStreamTypeStatus = RUNNING;
        logInfo("%s set stream type", mInstanceID);
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.SetMainVideoStreamType(mInstanceID, type, timeout);
                mSetStreamTypeStatus = status;
                if (status == OK) {
                    mHandler.report(MyHandler.MSG_SET_STREAM_TYPE_SUCCEED, type);
                } else {
                    mHandler.report(MyHandler.MSG_SET_STREAM_TYPE_FAILED, status);
                }
            }
        }.start();
    }

    /**
     * No login check and no guard; it uses whatever mInstanceID holds, and volume is sent
     * alongside isSuccess whatever the status.
     */
    public void getAudioVolume(final int timeout) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Integer volume = new Integer(-1);
                int status = FosSdkJNI.GetAudioVolume(mInstanceID, timeout,volume);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                boolean isSuccess = status == OK;
                bundle.putBoolean("isSuccess", isSuccess);
                bundle.putInt("volume",volume);
                msg.what = MyHandler.MSG_GET_AUDIO_VOLUME;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Copies each field of the AudioAlarmSetting into the bundle, since only plain values cross to
     * the handler; schedule travels as a long array.
     */
    public void getAudioAlarmConfig(final int timeout) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                AudioAlarmSetting audioAlarmSetting=new AudioAlarmSetting();
                int status = FosSdkJNI.GetAudioAlarmConfig(mInstanceID, timeout, audioAlarmSetting);

                Message msg = new Message();
                Bundle bundle = new Bundle();
                boolean isSuccess = status == OK;
                bundle.putBoolean("isSuccess", isSuccess);
                bundle.putInt("audioAlarmSensitivity", audioAlarmSetting.audioAlarmSensitivity);
                bundle.putInt("isEnableAudioAlarm",audioAlarmSetting.isEnableAudioAlarm);
                bundle.putInt("linkage", audioAlarmSetting.linkage);
                bundle.putInt("triggerInterval", audioAlarmSetting.triggerInterval);
                bundle.putLongArray("schedule", audioAlarmSetting.schedule);
                msg.what = MyHandler.MSG_GET_AUDIO_ALARM_CONFIG;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Guarded against overlapping sets but not by login; the setting object is read on the worker
     * thread after this method returns.
     */
    public void setAudioAlarmConfig(final int timeout,final AudioAlarmSetting audioAlarmSetting) {
        if (mSetAudioAlarmConfigStatus == RUNNING) return;
        mSetAudioAlarmConfigStatus = RUNNING;
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.SetAudioAlarmConfig(mInstanceID, timeout, audioAlarmSetting);
                mSetAudioAlarmConfigStatus = status;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", status == OK);
                msg.what = MyHandler.MSG_SET_AUDIO_ALARM_CONFIG;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Flattens MotionDetectConfig into bundle keys that handleMessage reads back one by one; the
     * key strings here and there must match, or Bundle returns 0 for an int and null for an array.
     */
    public void getMotionDetectConfig(final int timeout) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                MotionDetectConfig motionDetectConfig = new MotionDetectConfig();
                int status = FosSdkJNI.GetMotionDetectConfig(mInstanceID, timeout, motionDetectConfig);

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", status == OK);
                bundle.putInt("isEnable", motionDetectConfig.isEnable);
                bundle.putInt("isMovAlarmEnable", motionDetectConfig.isMovAlarmEnable);
                bundle.putInt("isPirAlarmEnable", motionDetectConfig.isPirAlarmEnable);
                bundle.putInt("alarmType", motionDetectConfig.alarmType);
                bundle.putLongArray("schedules", motionDetectConfig.schedules);
                bundle.putIntArray("areas", motionDetectConfig.areas);
                bundle.putInt("linkage", motionDetectConfig.linkage);
                bundle.putInt("sensitivity", motionDetectConfig.sensitivity);
                bundle.putInt("triggerInterval", motionDetectConfig.triggerInterval);

                msg.what = MyHandler.MSG_GET_MOTION_DETECT_CONFIG;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Forwards only sdFlag and isEnablePIRDetect from ProductAllInfo.
     */
    public void getProductAllInfo(final int timeout) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ProductAllInfo productAllInfo=new ProductAllInfo();
                int status = FosSdkJNI.GetProductAllInfo(mInstanceID, timeout,productAllInfo);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", status == OK);
                bundle.putInt("sdFlag", productAllInfo.sdFlag);
                bundle.putInt("isEnablePIRDetect",productAllInfo.isEnablePIRDetect);

                msg.what = MyHandler.MSG_GET_PRODUCT_ALL_INFO;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Forwards only sdState from DevState.
     */
    public void getDevState(final int timeout) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                DevState devState = new DevState();
                int status = FosSdkJNI.GetDevState(mInstanceID, timeout,devState);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", status == OK);
                bundle.putInt("sdState", devState.sdState);

                msg.what = MyHandler.MSG_GET_DEV_STATE;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * recordType 2 and recordPath "0" are fixed; only startNo, startTime and endTime come from the
     * caller, and recordInfo is sized for 10 entries before the native call.
     */
    public void getRecordList2(final int timeout,final int startNo,final int startTime,final int endTime) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                SearchRecordPara searchRecordPara = new SearchRecordPara();
                searchRecordPara.recordType = 2;
                searchRecordPara.startTime = startTime;
                searchRecordPara.endTime = endTime;
                searchRecordPara.recordPath = "0";
                searchRecordPara.startNo = startNo;
                RecordList recordList = new RecordList();
                recordList.recordInfo =new String[10];
                int status = FosSdkJNI.GetRecordList2(mInstanceID,searchRecordPara, timeout,recordList);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", status == OK);
                bundle.putInt("totalCnt", recordList.totalCnt);
                bundle.putInt("curCnt", recordList.curCnt);
                bundle.putStringArray("recordInfo", recordList.recordInfo);

                msg.what = MyHandler.MSG_GET_RECORD_LIST;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Polls the event queue on a worker thread until the matching event, parses its XML payload
     * and sends totalTime to onGetPBVideoTime. The message and bundle are built before the loop
     * and filled in place, so they are posted once, after the loop ends. If the parse throws,
     * isSuccess is false and totalTime is absent, which getInt reads as 0.
     */
    public void getEvent() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FosEvet_Data eventData = new FosEvet_Data();
                boolean found = false;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                msg.what = MyHandler.MSG_GET_PB_VIDEO_TIME;
                msg.setData(bundle);
                // poll events until the playback info event (id 782) arrives
                while(!found){
                    int status = FosSdkJNI.GetEvent(mInstanceID, eventData);
                    if(status==OK){
                        if (eventData.id == 782) {
                            found = true;
                            try {
                                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                ByteArrayInputStream is = new ByteArrayInputStream(eventData.data);
                                Document doc = db.parse(is);
                                bundle.putBoolean("isSuccess", true);
                                // Only the first totalTime element is read. Example: "93500" gives
                                // 93500 / 1000 = 93 by integer division.
                                bundle.putInt("totalTime",
                                        Integer.parseInt(doc
                                                .getElementsByTagName("totalTime")
                                                .item(0)
                                                .getTextContent()) / 1000);
                            } catch (ParserConfigurationException | SAXException | IOException e) {
                                e.printStackTrace();
                                bundle.putBoolean("isSuccess", false);
                            }
                        }
                    }
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Guarded against overlap but not by login; the status is stored on the worker thread before
     * the result is posted.
     */
    public void setMotionDetectConfig(final int timeout,final MotionDetectConfig motionDetectConfig) {
        if (mSetMotionDetectConfigStatus == RUNNING) return;
        mSetMotionDetectConfigStatus = RUNNING;

        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.SetMotionDetectConfig(mInstanceID,timeout,motionDetectConfig);
                mSetMotionDetectConfigStatus = status;
                System.out.println("===================status:"+status);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                boolean isSuccess = status == OK;
                bundle.putBoolean("isSuccess", isSuccess);
                msg.what = MyHandler.MSG_SET_MOTION_DETECT_CONFIG;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Same shape as setMotionDetectConfig: overlap guard without a login check, status stored on
     * the worker thread, only isSuccess reported.
     */
    public void setAudioVolume(final int timeout,final int volume) {
        if (mSetAudioVolumeStatus == RUNNING) return;
        mSetAudioVolumeStatus = RUNNING;

        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.SetAudioVolume(mInstanceID, timeout, volume);
                mSetAudioVolumeStatus = status;
                boolean isSuccess = status == OK;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", isSuccess);
                msg.what = MyHandler.MSG_SET_AUDIO_VOLUME;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Receives the type that setMainVideoStreamType requested, carried in arg1.
     */
    private void onSetMainVideoStreamTypeSucceed(int type) {
        if (mCallback != null) {
            mCallback.onSetStreamTypeSucceed(mInstanceID, type);
        }
    }

    private void onSetMainVideoStreamTypeFailed(int status) {
        if (mCallback != null) {
            mCallback.onSetStreamTypeFailed(mInstanceID, status);
        }
    }

    private void onStartRecord(boolean isSuccess, String path, String name) {
        if (mCallback != null) {
            mCallback.onStartRecord(mInstanceID, isSuccess, path, name);
        }
    }

    private void onStopRecord(boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onStopRecord(mInstanceID, isSuccess);
        }
    }

    private void onMirrorVideo(boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onMirrorVideo(mInstanceID, isSuccess);
        }
    }

    private void onFlipVideo(boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onFlipVideo(mInstanceID, isSuccess);
        }
    }

    private void onGetInfraLedConfig(boolean isSuccess,int mode) {
        if (mCallback != null) {
            mCallback.onGetInfraLedConfig(mInstanceID, isSuccess, mode);
        }
    }
    private void onSetAutoInfraLed(boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onSetAutoInfraLed(mInstanceID, isSuccess);
        }
    }
    private void onOpenInfraLed(boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onOpenInfraLed(mInstanceID, isSuccess);
        }
    }
    private void onCloseInfraLed(boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onCloseInfraLed(mInstanceID, isSuccess);
        }
    }

    private void onGetAudioVolume(boolean isSuccess,int volume) {
        if (mCallback != null) {
            mCallback.onGetAudioVolume(mInstanceID, isSuccess,volume);
        }
    }

    private void onSetAudioVolume(boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onSetAudioVolume(mInstanceID, isSuccess);
        }
    }

    private void onGetAudioAlarmConfig(boolean isSuccess,
                                       int isEnableAudioAlarm,
                                int audioAlarmSensitivity,
                                int linkage,
                                int triggerInterval,
                                long[] schedule) {
       if (mCallback != null) {
            mCallback.onGetAudioAlarmConfig(mInstanceID, isSuccess,
                    isEnableAudioAlarm,
                    audioAlarmSensitivity,
                    linkage,
                    triggerInterval,
                    schedule
            );
        }
    }

    private void onSetAudioAlarmConfig(boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onSetAudioAlarmConfig(mInstanceID, isSuccess);
        }
    }

    private void onGetMotionDetectConfig(boolean isSuccess,int isEnable,int isMovAlarmEnable,int isPirAlarmEnable,
                                         int alarmType,long[] schedules,int[] areas,int linkage,
                                         int sensitivity,int triggerInterval) {
        if (mCallback != null) {
            mCallback.onGetMotionDetectConfig(isSuccess,isEnable,isMovAlarmEnable,isPirAlarmEnable,
                    alarmType,schedules,areas,linkage,
                    sensitivity,triggerInterval);
        }
    }

    private void onSetMotionDetectConfig(boolean isSuccess) {
        if (mCallback != null) {
            mCallback.onSetMotionDetectConfig(mInstanceID, isSuccess);
        }
    }
    
    private void onGetProductAllInfo(boolean isSuccess,int sdFlag,int isEnablePIRDetect) {
        if (mCallback != null) {
            mCallback.onGetProductAllInfo(mInstanceID, isSuccess,sdFlag,isEnablePIRDetect);
        }
    }
    
    private void onGetDevState(boolean isSuccess,int sdState) {
        if (mCallback != null) {
            mCallback.onGetDevState(mInstanceID, isSuccess,sdState);
        }
    }

    private void onGetRecordList(boolean isSuccess,int totalCnt,int curCnt,String[] recordInfo) {
        if (mCallback != null) {
            mCallback.onGetRecordList(mInstanceID, isSuccess,totalCnt,curCnt,recordInfo);
        }
    }

    /**
     * No guard: each call starts its own thread, so rapid calls can reach the native layer in any
     * order.
     */
    public void cmd(Direction direction) {
        if (direction == null) return;
        logInfo("%s sending cmd: %s", mInstanceID, direction.name());
        final int cmd = direction.getCode();
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.PtzCmd(mInstanceID, cmd, CMD_TIMEOUT);
                mHandler.report(MyHandler.MSG_CMD, status);
            }
        }.start();
    }

    /**
     * Unlike login and video, no status field is kept for commands; each result only goes to the
     * callback.
     */
    private void onCmd(int status) {
        logInfo("%s send cmd: %s", mInstanceID, status == OK ? "success" : status);

        if (mCallback != null) {
            mCallback.onCmdSend(mInstanceID, status == OK, status);
        }
    }

    /**
     * Needs open video; the RUNNING guard lasts until the worker stores NetSnapPicture's status.
     * The folder is created on the calling thread before the worker starts.
     */
    public void snap(final int timeout) {
        if (!isVideoOpen() || mMediaStatus == RUNNING) return;
        mMediaStatus = RUNNING;
        // Example: with external storage at /storage/emulated/0, the builder holds
        // "/storage/emulated/0/ExampleCam/snap/".
        StringBuilder path = new StringBuilder();
        path.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        path.append(SNAP_PATH);
        File file = new File(path.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is the createFileName stamp plus ".jpeg"; the worker reads both builders, and
        // nothing appends to them after this point.
        StringBuilder fileName = new StringBuilder();
        fileName.append(createFileName());
        fileName.append(".jpeg");
        logInfo("%s snaping: %s%s", mInstanceID, path.toString(), fileName.toString());
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.NetSnapPicture(mInstanceID, timeout, path.toString() + fileName.toString());
                Message message = new Message();
                message.what = MyHandler.MSG_SNAP;
                Bundle bundle = new Bundle();
                bundle.putString("path", path.toString() + fileName.toString());
                bundle.putString("name", fileName.toString());
                bundle.putBoolean("isSuccess", status == OK);
                message.setData(bundle);
                mHandler.sendMessage(message);
                // Set after sendMessage, so the callback can run while the guard still reads
                // RUNNING.
                mMediaStatus = status;
            }
        }.start();
    }

    /**
     * Same folder and naming as snap, with ".mp4"; the RUNNING state doubles as "recording in
     * progress".
     */
    public void startRecord() {
        if (!isVideoOpen() || mRecordStatus == RUNNING) return;
        mRecordStatus = RUNNING;

        StringBuilder path = new StringBuilder();
        path.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        path.append(SNAP_PATH);

        File file = new File(path.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        StringBuilder fileName = new StringBuilder();
        fileName.append(createFileName());
        fileName.append(".mp4");
        new Thread() {
            @Override
            public void run() {
                super.run();

                // A failure stores its code so startRecord can be retried; success leaves RUNNING
                // until stopRecord.
                int status = FosSdkJNI.StartRecord(mInstanceID,1,path.toString()+fileName.toString());
                if (status != OK) mRecordStatus = status;
                Message message = new Message();
                message.what = MyHandler.MSG_START_RECORD;
                Bundle bundle = new Bundle();
                bundle.putString("path", path.toString() + fileName.toString());
                bundle.putString("name", fileName.toString());
                bundle.putBoolean("isSuccess", status == OK);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Has no RUNNING guard; it always stores StopRecord's status, which frees startRecord.
     */
    public void stopRecord() {
        if (!isVideoOpen()) return;
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.StopRecord(mInstanceID);
                Message message = new Message();
                message.what = MyHandler.MSG_STOP_RECORD;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", status == OK);
                message.setData(bundle);
                mHandler.sendMessage(message);
                mRecordStatus = status;
            }
        }.start();
    }

    /**
     * Toggle: sends 1 when isMirror is false and 0 when true. Example: the first call sends 1 and,
     * on OK, sets isMirror true; the next sends 0. A failure leaves isMirror unchanged.
     */
    public void mirrorVideo(final int timeout) {
        if (!isVideoOpen() || mMirrorVideoStatus == RUNNING) return;
        mMirrorVideoStatus = RUNNING;
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.MirrorVideo(mInstanceID, isMirror ? 0 : 1, timeout);
                if (status == OK) isMirror = !isMirror;
                Message message = new Message();
                message.what = MyHandler.MSG_MIRROR;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", status == OK);
                message.setData(bundle);
                mHandler.sendMessage(message);
                mMirrorVideoStatus = status;
            }
        }.start();
    }

    /**
     * Same toggle as mirrorVideo, driven by isFlip and FlipVideo.
     */
    public void flipVideo(final int timeout) {
        if (!isVideoOpen() || mFlipVideoStatus == RUNNING) return;
        mFlipVideoStatus = RUNNING;
        new Thread() {
            @Override
            public void run() {
                super.run();
                int status = FosSdkJNI.FlipVideo(mInstanceID, isFlip ? 0 : 1, timeout);
                if (status == OK) isFlip = !isFlip;
                Message message = new Message();
                message.what = MyHandler.MSG_FLIP;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", status == OK);
                message.setData(bundle);
                mHandler.sendMessage(message);
                mFlipVideoStatus = status;
            }
        }.start();
    }

    /**
     * Builds "yyyyMMddHHmmss_<millis>": a 14-digit local timestamp, an underscore, then
     * System.currentTimeMillis, so two names in the same second still differ by their millisecond
     * part.
     */
    private static String createFileName() {
        Calendar cal = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale
                .getDefault());
        String date = sdf.format(cal.getTime());
        String time = String.valueOf(System.currentTimeMillis());
        return date + "_" + time;
    }

    /**
     * Static and not tied to a session: writes bmp as JPEG at quality 60 into path/name, inserts
     * it into MediaStore and broadcasts a scan of the file. Returns compress's result, or false on
     * IOException; insertImage's result is ignored.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp, String path, String name) {
        File appDir = new File(path);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        File file = new File(appDir, name);
        boolean success = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // A false from compress does not stop the flush, close, MediaStore insert or scan
            // below.
            success = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), name, null);
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
            // Closes the stream if the failure came after it was opened, so the file descriptor is
            // released.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
        }
        return success;
    }

    private void onSnap(boolean isSuccess, String path, String name) {
        if (mCallback != null) {
            mCallback.onSnap(mInstanceID, isSuccess, path, name);
        }
    }

    /**
     * Returns at once; teardown runs on a new thread in the order talk, audio, video, logout,
     * release, so every channel is closed while the login and instance still exist.
     */
    public void kill() {
        if (mInstanceID == NONE) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                closeTalk();
                closeAudio();
                closeVideo();
                logout();
                release();
                Log.d("123", "end");
            }
        }).start();
    }

    /**
     * Synchronous on the caller's thread; closes the channels but keeps the login and instance, so
     * openVideo can follow.
     */
    public void stopVideo() {
        closeTalk();
        closeAudio();
        closeVideo();
    }

    /**
     * Static, holding the helper through a WeakReference so queued messages do not keep it alive;
     * once it is collected, handleMessage drops them. The message codes only need to be distinct
     * within this handler.
     */
    private static class MyHandler extends Handler {
        private static final int MSG_LOGIN = 0;
        private static final int MSG_OPEN_VIDEO = 1;
        private static final int MSG_OPEN_AUDIO = 2;
        private static final int MSG_OPEN_TALK = 3;
        private static final int MSG_CMD = 5;
        private static final int MSG_SNAP = 6;
        private static final int MSG_GET_STREAM_TYPE_SUCCEED = 7;
        private static final int MSG_GET_STREAM_TYPE_FAILED = 8;
        private static final int MSG_SET_STREAM_TYPE_SUCCEED = 9;
        private static final int MSG_SET_STREAM_TYPE_FAILED = 10;
        private static final int MSG_START_RECORD = 11;
        private static final int MSG_STOP_RECORD = 12;
        private static final int MSG_MIRROR = 13;
        private static final int MSG_FLIP = 14;
        private static final int MSG_GET_INFRA_LED_CONFIG = 15;
        private static final int MSG_SET_AUTO_INFRA_LED = 16;
        private static final int MSG_OPEN_INFRA_LED = 17;
        private static final int MSG_CLOSE_INFRA_LED = 18;
        private static final int MSG_GET_AUDIO_VOLUME = 19;
        private static final int MSG_SET_AUDIO_VOLUME = 20;
        private static final int MSG_GET_AUDIO_ALARM_CONFIG = 21;
        private static final int MSG_SET_AUDIO_ALARM_CONFIG = 22;
        private static final int MSG_GET_MOTION_DETECT_CONFIG = 23;
        private static final int MSG_SET_MOTION_DETECT_CONFIG = 24;
        private static final int MSG_GET_PRODUCT_ALL_INFO = 25;
        private static final int MSG_GET_DEV_STATE = 26;
        private static final int MSG_GET_RECORD_LIST = 27;
        private static final int MSG_OPEN_PB_VIDEO = 28;
        private static final int MSG_PAUSE_PB_VIDEO = 29;
        private static final int MSG_RESUME_PB_VIDEO = 30;
        private static final int MSG_SEEK_PB_VIDEO = 31;
        private static final int MSG_CLOSE_PB_VIDEO = 32;
        private static final int MSG_GET_PB_VIDEO_TIME = 33;
        WeakReference<FosSdkHelper> helperWeakReference;

        MyHandler(FosSdkHelper helper) {
            helperWeakReference = new WeakReference<>(helper);
        }

        /**
         * Packs a single int, a status or a value, into arg1 with no bundle.
         */
        private void report(int what, int status) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = status;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FosSdkHelper helper = helperWeakReference.get();
            // A helper already collected has no listener to notify, so the message is dropped.
            if (helper == null) return;
            switch (msg.what) {
                case MSG_LOGIN:
                    helper.onLogin(msg.arg1);
                    break;
                case MSG_OPEN_VIDEO:
                    helper.onOpenVideo(msg.arg1);
                    break;
                case MSG_OPEN_AUDIO:
                    helper.onOpenAudio(msg.arg1);
                    break;
                case MSG_OPEN_TALK:
                    helper.onOpenTalk(msg.arg1);
                    break;
                case MSG_CMD:
                    helper.onCmd(msg.arg1);
                    break;
                case MSG_SNAP:
                    // Snap, record and settings results travel in the bundle under the keys their
                    // worker threads wrote.
                    helper.onSnap(msg.getData().getBoolean("isSuccess"), msg.getData().getString("path"),
                            msg.getData().getString("name"));
                    break;
                case MSG_GET_STREAM_TYPE_SUCCEED:
                    helper.onGetMainVideoStreamTypeSucceed(msg.arg1);
                    break;
                case MSG_GET_STREAM_TYPE_FAILED:
                    helper.onGetMainVideoStreamTypeFailed(msg.arg1);
                    break;
                case MSG_SET_STREAM_TYPE_SUCCEED:
                    helper.onSetMainVideoStreamTypeSucceed(msg.arg1);
                    break;
                case MSG_SET_STREAM_TYPE_FAILED:
                    helper.onSetMainVideoStreamTypeFailed(msg.arg1);
                    break;
                case MSG_START_RECORD:
                    helper.onStartRecord(msg.getData().getBoolean("isSuccess"), msg.getData().getString("path"),
                            msg.getData().getString("name"));
                    break;
                case MSG_STOP_RECORD:
                    helper.onStopRecord(msg.getData().getBoolean("isSuccess"));
                    break;
                case MSG_MIRROR:
                    helper.onMirrorVideo(msg.getData().getBoolean("isSuccess"));
                    break;
                case MSG_FLIP:
                    helper.onFlipVideo(msg.getData().getBoolean("isSuccess"));
                    break;
                case MSG_GET_INFRA_LED_CONFIG:
                    helper.onGetInfraLedConfig(msg.getData().getBoolean("isSuccess"),msg.getData().getInt("mode"));
                    break;
                case MSG_SET_AUTO_INFRA_LED:
                    helper.onSetAutoInfraLed(msg.getData().getBoolean("isSuccess"));
                    break;
                case MSG_OPEN_INFRA_LED:
                    helper.onOpenInfraLed(msg.getData().getBoolean("isSuccess"));
                    break;
                case MSG_CLOSE_INFRA_LED:
                    helper.onCloseInfraLed(msg.getData().getBoolean("isSuccess"));
                    break;
                case MSG_GET_AUDIO_VOLUME:
                    helper.onGetAudioVolume(msg.getData().getBoolean("isSuccess"),msg.getData().getInt("volume"));
                    break;
                case MSG_SET_AUDIO_VOLUME:
                    helper.onSetAudioVolume(msg.getData().getBoolean("isSuccess"));
                    break;
                case MSG_GET_AUDIO_ALARM_CONFIG:
                    helper.onGetAudioAlarmConfig(msg.getData().getBoolean("isSuccess"),
                            msg.getData().getInt("isEnableAudioAlarm"),
                            msg.getData().getInt("audioAlarmSensitivity"),
                            msg.getData().getInt("linkage"),
                            msg.getData().getInt("triggerInterval"),
                            msg.getData().getLongArray("schedule")
                            );
                    break;
                case MSG_SET_AUDIO_ALARM_CONFIG:
                    helper.onSetAudioAlarmConfig(msg.getData().getBoolean("isSuccess"));
                    break;
                case MSG_GET_MOTION_DETECT_CONFIG:
                    helper.onGetMotionDetectConfig(msg.getData().getBoolean("isSuccess"),
                            msg.getData().getInt("isEnable"),
                            msg.getData().getInt("isMovAlarmEnable"),
                            msg.getData().getInt("isPirAlarmEnable"),
                            msg.getData().getInt("alarmType"),
                            msg.getData().getLongArray("schedules"),
                            msg.getData().getIntArray("areas"),
                            msg.getData().getInt("linkage"),
                            msg.getData().getInt("sensitivity"),
                            msg.getData().getInt("triggerInterval")
                            );
                    break;
                case MSG_SET_MOTION_DETECT_CONFIG:
                    helper.onSetMotionDetectConfig(msg.getData().getBoolean("isSuccess"));
                    break;
                case MSG_GET_PRODUCT_ALL_INFO:
                    helper.onGetProductAllInfo(msg.getData().getBoolean("isSuccess"),
                            msg.getData().getInt("sdFlag"),
                            msg.getData().getInt("isEnablePIRDetect"));
                    break;
                case MSG_GET_DEV_STATE:
                    helper.onGetDevState(msg.getData().getBoolean("isSuccess"),
                            msg.getData().getInt("sdState"));
                    break;
                case MSG_GET_RECORD_LIST:
                    helper.onGetRecordList(msg.getData().getBoolean("isSuccess"),
                            msg.getData().getInt("totalCnt"),
                            msg.getData().getInt("curCnt"),
                            msg.getData().getStringArray("recordInfo"));
                    break;
                // Playback results use arg1 like login and video, but their on* methods store no
                // status.
                case MSG_OPEN_PB_VIDEO:
                    helper.onOpenPBVideo(msg.arg1);
                    break;
                case MSG_PAUSE_PB_VIDEO:
                    helper.onPausePBVideo(msg.arg1);
                    break;
                case MSG_RESUME_PB_VIDEO:
                    helper.onResumePBVideo(msg.arg1);
                    break;
                case MSG_SEEK_PB_VIDEO:
                    helper.onSeekPBVideo(msg.arg1);
                    break;
                case MSG_CLOSE_PB_VIDEO:
                    helper.onClosePBVideo(msg.arg1);
                    break;
                case MSG_GET_PB_VIDEO_TIME:
                    helper.onGetPBVideoTime(msg.getData().getInt("totalTime"),
                            msg.getData().getBoolean("isSuccess"));

                default:
                    break;
            }
        }
    }

    public String getUid() {
        return mUid;
    }

    private void setUid(String uid) {
        mUid = uid;
    }

    public String getUser() {
        return mUser;
    }

    /**
     * The user and password setters only change fields; init reads them when it creates the next
     * instance.
     */
    public void setUser(String user) {
        this.mUser = user;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getOptType() {
        return mOptType;
    }

    /**
     * optType is stored and logged by init but not passed to any native call.
     */
    public void setOptType(String optType) {
        this.mOptType = optType;
    }
}
