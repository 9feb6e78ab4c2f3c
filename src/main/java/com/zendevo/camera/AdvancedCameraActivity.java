/*
 * Shows a live camera feed and drives one networked camera through FosSdkHelper. After the views
 * are bound, the activity creates the helper and logs in. Only when onLogin reports success does
 * it open video, query device settings and enable the controls. Each device request here passes
 * the helper the same timeout value, and results come back asynchronously through the
 * HelperCallback methods, which update views, fields or an open dialog, or show a toast on
 * failure. onConfigurationChanged switches between the portrait and landscape layouts. Door and
 * light buttons call JavaScript functions on a webview delivered by a sticky EventBus event, while
 * a main-thread Handler drives the recording clock and hides the media panel after a delay.
 */
package com.zendevo.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltavia.sdk.AudioAlarmSetting;
import com.daltavia.sdk.MotionDetectConfig;
import com.zendevo.camera.helper.FosSdkHelper;
import com.zendevo.camera.helper.HelperCallback;
import com.zendevo.camera.playview.VideoSurfaceView;
import com.talvefen.SmartHome.xiaosi.R;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

@EActivity(R.layout.activity_advanced_camera)
public class AdvancedCameraActivity extends Activity implements HelperCallback {
    /**
     * Width-to-height ratio of the video frame. In portrait the frame height is the screen width
     * divided by it, so a 1080-pixel-wide screen gives (int)(1080 / 1.777...) = 607 pixels.
     */
    public static final double CAMERA_RATIO = 16d / 9d;
    private static final String TAG = "AdvancedCameraActivity";
    /**
     * Every call site multiplies this by 100, so each helper request receives 300 * 100 = 30000 as
     * its timeout argument.
     */
    private static final int CAMERA_TIMEOUT = 300;
    static {
        // Runs once when the class is loaded, so SDK initialisation always comes before
        // onAfterViews constructs a FosSdkHelper.
        FosSdkHelper.initSDK();
    }

    @ViewById
    RelativeLayout rl_title_bar;
    @ViewById
    protected CheckBox cb_talk;
    @ViewById
    protected ImageButton ibtn_control_small;
    @ViewById
    protected TableLayout tl_panel;
    @ViewById
    protected FrameLayout fl_camera;
    @ViewById
    protected VideoSurfaceView vsv_camera;
    @ViewById
    protected ImageButton ibtn_talk_status;
    @ViewById
    protected ImageButton ibtn_resize;
    @ViewById
    protected FrameLayout fl_control;
    @ViewById
    protected View layBtn;
    /**
     * Of these, only imgBtnTalk and imgBtnYangSheng get their icons changed here, to mirror the
     * helper's talk and audio flags. imgBtnJiePing and imgBtnXiangCe are never disabled by this
     * class.
     */
    @ViewById
    protected ImageButton imgBtnTalk, imgBtnYangSheng, imgBtnVideo,
            imgBtnFlipHorizontally, imgBtnFlipVertical, imgBtnModel,
            imgBtnControl, imgBtnSD,imgBtnJiePing,imgBtnXiangCe;
    @ViewById
    protected View layFuZhu, layMedia;
    @ViewById
    protected TextView textSettings, textMedia, textVideo;
    @ViewById
    protected ImageView imgMedia;
    /**
     * btnFenBian shows the current quality label and is enabled only after login. updateBtn
     * highlights one of the other three at a time.
     */
    @ViewById
    protected Button btnFenBian, btnGaoQing, btnBiaoZhun, btnLiuChang;
    /**
     * Names of the JavaScript functions invoked by the door and light buttons. If a name is null,
     * its button does nothing.
     */
    @Extra
    protected String funcOpenDoor, funcStopDoor, funcCloseDoor, funcLight;
    /**
     * Fallback values used when the starting intent lacks these extras. All of them, together with
     * optType, are passed to the FosSdkHelper constructor.
     */
    @Extra
    protected String username = "admin";
    @Extra
    protected String password = "";
    @Extra
    protected String uid = "YOUR_CAMERA_UID";
    /**
     * The landscape layout and the control buttons check helper.getOptType() against "1", not this
     * field directly.
     */
    @Extra
    protected String optType = "";
    private FosSdkHelper helper;
    /**
     * Last stream type reported by the camera, written only by updateBtn. Of its values, only 0, 1
     * and 2 restyle the quality buttons.
     */
    protected int streamType = 0;
    /**
     * The dialog fields stay null unless assigned elsewhere. Each result callback checks its
     * dialog and shows the failure toast when the dialog is null, even if the request itself
     * succeeded.
     */
    protected SettingsDialog settingsDialog;
    protected VoiceDialog voiceDialog;
    protected HumanoidDialog humanoidDialog;
    protected SDRecordDialog sdRecordDialog;
    /**
     * Filled from device replies: infraLedMode by the infrared callbacks, sdFlag and
     * isEnablePIRDetect by onGetProductAllInfo, and sdState by onGetDevState.
     */
    protected int infraLedMode, sdFlag, isEnablePIRDetect, sdState;
    /**
     * Created in onCreate and set to null in onDestroy. Every post, postDelayed and
     * removeCallbacks in this class goes through it.
     */
    private Handler handler;
    /**
     * Hides the media feedback panel. It is posted with a 5000 delay after a snapshot result or a
     * failed recording.
     */
    private Runnable jiePingRunnable = new Runnable() {
        @Override
        public void run() {
            layFuZhu.setVisibility(View.GONE);
        }
    };
    private int recordTime;
    /**
     * Shows recordTime, then increments it and reschedules itself every 1000 milliseconds, so the
     * label reads 00:00:00 first and 00:00:01 a second later. record() and onDestroy end the loop
     * by removing it.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            textMedia.setText(secToTime(recordTime));
            recordTime++;
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * record() flips this flag at once, and onStartRecord and onStopRecord then overwrite it with
     * the device's result.
     */
    private boolean isRecord;
    /**
     * Set by onWebview and null until the sticky WebviewEvent has been delivered.
     */
    private IWebview webview;
    /**
     * Saved by onStartRecord so that onStopRecord can preview and scan the finished file.
     */
    private String recordPath, recordName;
    /**
     * False only until the first onResume has run.
     */
    private boolean isResume;

    /**
     * Controls stay disabled until onLogin reports success and enables them. The helper must exist
     * before onConfigurationChanged runs, because the landscape branch reads helper.getOptType().
     */
    @AfterViews
    protected void onAfterViews() {
        cb_talk.setEnabled(false);
        imgBtnTalk.setEnabled(false);
        imgBtnYangSheng.setEnabled(false);
        btnFenBian.setEnabled(false);
        imgBtnVideo.setEnabled(false);
        imgBtnFlipHorizontally.setEnabled(false);
        imgBtnFlipVertical.setEnabled(false);
        imgBtnModel.setEnabled(false);
        imgBtnControl.setEnabled(false);
        textSettings.setEnabled(false);
        imgBtnSD.setEnabled(false);
        // Each call makes a fresh helper, which replaces the one that onPause killed when
        // onAfterViews runs again from onResume.
        helper = new FosSdkHelper(this, uid, username, password,optType);
      	System.out.println("==============optType:" + optType);
        helper.init();
        // The login result arrives in onLogin, which opens the video and re-enables the controls
        // disabled above.
        helper.login(CAMERA_TIMEOUT * 100);
        onConfigurationChanged(getResources().getConfiguration());
        helper.bind(this);
        Log.d("是否云台", helper.getOptType());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any snapshot or recording callback posts a runnable to it.
        handler = new Handler();
        // Registering here lets EventBus deliver any pending sticky WebviewEvent to onWebview
        // right away.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only when leaving. onResume logs in again.
        helper.kill();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped because the subclass's setContentView already ran
        // onAfterViews. Later resumes run it again.
        if (isResume) {
            onAfterViews();
        }
        isResume = true;
    }

    @Override
    protected void onDestroy() {
        // The pending runnables are removed before the handler is nulled, so neither can touch the
        // views after destruction.
        EventBus.getDefault().unregister(this);
        if (null != handler) {
            handler.removeCallbacks(jiePingRunnable);
            handler.removeCallbacks(recordRunnable);
            handler = null;
        }
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWebview(WebviewEvent event) {
        // Removing the sticky event keeps a later registration from receiving the same webview
        // again.
        EventBus.getDefault().removeStickyEvent(event);
        webview = event.webview;
    }

    protected void stopVideo() {
        helper.stopVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are handled. Any other orientation leaves the layout as it
        // was.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The height comes from the screen width, so the 16:9 frame spans the full width.
                fl_camera.getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels / CAMERA_RATIO);
                ibtn_control_small.setVisibility(View.GONE);
                fl_control.setVisibility(View.GONE);
                ibtn_talk_status.setVisibility(View.GONE);
                ibtn_resize.setImageResource(R.drawable.full_screen);
                rl_title_bar.setVisibility(View.VISIBLE);
                tl_panel.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
            	Log.d("云台？", helper.getOptType());
                // Both landscape branches go fullscreen and hide the title bar and panel. They
                // differ only in ibtn_control_small, which stays hidden when optType is "1".
                if (helper.getOptType().equals("1")) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    fl_camera.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    ibtn_control_small.setVisibility(View.GONE);
                    fl_control.setVisibility(View.GONE);
                    ibtn_talk_status.setVisibility(View.VISIBLE);
                    ibtn_resize.setImageResource(R.drawable.normal_screen);
                    rl_title_bar.setVisibility(View.GONE);
                    tl_panel.setVisibility(View.GONE);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    fl_camera.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    ibtn_control_small.setVisibility(View.VISIBLE);
                    fl_control.setVisibility(View.GONE);
                    ibtn_talk_status.setVisibility(View.VISIBLE);
                    ibtn_resize.setImageResource(R.drawable.normal_screen);
                    rl_title_bar.setVisibility(View.GONE);
                    tl_panel.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving. Only from portrait does it
        // close the activity.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                super.onBackPressed();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Each direction method sends a single command through helper.cmd. onCmdSend, the matching
     * callback here, does nothing with the result.
     */
    protected void up() {
        helper.cmd(FosSdkHelper.Direction.Up);
    }

    protected void left() {
        helper.cmd(FosSdkHelper.Direction.Left);
    }

    protected void right() {
        helper.cmd(FosSdkHelper.Direction.Right);
    }

    protected void down() {
        helper.cmd(FosSdkHelper.Direction.Down);
    }

    protected void stop() {
        helper.cmd(FosSdkHelper.Direction.Stop);
    }

    @CheckedChange
    protected void cb_talk(boolean checked) {
        // Checking opens audio and talk together, and unchecking closes both. openTalk differs:
        // when talk is open, it closes only talk.
        if (checked) {
            ibtn_talk_status.setImageResource(R.drawable.talk_status_on);
            helper.openAudio(CAMERA_TIMEOUT * 100);
            helper.openTalk(CAMERA_TIMEOUT * 100);
        } else {
            ibtn_talk_status.setImageResource(R.drawable.talk_status_off);
            helper.closeAudio();
            helper.closeTalk();
        }
    }

    protected void openTalk() {
        // Chooses the branch from the helper's current talk state rather than a local flag.
        // Opening also opens audio, but closing leaves audio running.
        if (!helper.isTalkOpen()) {
            ibtn_talk_status.setImageResource(R.drawable.talk_status_on);
            helper.openAudio(CAMERA_TIMEOUT * 100);
            helper.openTalk(CAMERA_TIMEOUT * 100);
            imgBtnTalk.setImageDrawable(getResources().getDrawable(R.drawable.btn_lvyin));
        } else {
            ibtn_talk_status.setImageResource(R.drawable.talk_status_off);
            helper.closeTalk();
            imgBtnTalk.setImageDrawable(getResources().getDrawable(R.drawable.btn_lvyin_d));
        }
    }

    protected void openAudio() {
        // Toggles by the helper's audio flag and swaps the speaker icon to match the new state.
        if (helper.isAudioOpen()) {
            helper.closeAudio();
            imgBtnYangSheng.setImageDrawable(getResources().getDrawable(R.drawable.jingyin));
        } else {
            helper.openAudio(CAMERA_TIMEOUT * 100);
            imgBtnYangSheng.setImageDrawable(getResources().getDrawable(R.drawable.yangsheng));
        }
    }

    protected void openPBAudio(){

        helper.openPBAudio();
    }

    protected void closePBAudio(){
        helper.closePBAudio();
    }

    protected boolean isOpenAudio() {
        return helper.isAudioOpen();
    }

    /**
     * The onOpenPBVideo, onPausePBVideo, onResumePBVideo and onClosePBVideo callbacks below pass
     * success on to sdRecordDialog when it is set. onSeekPBVideo ignores its result.
     */
    protected void openPBVideo(String filename){
        helper.openPBVideo(CAMERA_TIMEOUT * 100,filename);
    }
    protected void closePBVideo(){
        helper.closePBVideo(CAMERA_TIMEOUT * 100);
    }
    protected void pausePBVideo(){
        helper.pausePBVideo(CAMERA_TIMEOUT* 100);
    }
    protected void resumePBVideo(){
        helper.resumePBVideo(CAMERA_TIMEOUT* 100);
    }
    protected void seekPBVideo(int pos){
        helper.seekPBVideo(CAMERA_TIMEOUT* 100,pos);
    }





    /**
     * The parameter shadows the streamType field, which changes only when updateBtn runs from a
     * stream-type callback.
     */
    protected void setStreamType(int streamType) {
        helper.setMainVideoStreamType(CAMERA_TIMEOUT * 100, streamType);
    }

    protected void snap() {
        helper.snap(CAMERA_TIMEOUT * 100);
    }
    /**
     * isRecord flips immediately. Stopping halts the on-screen clock at once, while starting
     * leaves the clock to onStartRecord, which begins it only on success.
     */
    protected void record() {
        if (isRecord) {
            helper.stopRecord();
            isRecord = false;
            handler.removeCallbacks(recordRunnable);
        } else {
            helper.startRecord();
            isRecord = true;
        }
    }

    protected void openVideo() {
        helper.openVideo(CAMERA_TIMEOUT * 100);
    }

    protected void closeVideo() {
        helper.closeVideo();
    }

    protected void mirrorVideo() {
        helper.mirrorVideo(CAMERA_TIMEOUT * 100);
    }

    protected void flipVideo() {
        helper.flipVideo(CAMERA_TIMEOUT * 100);
    }

    protected void autoInfraLed() {
        helper.autoInfraLed(CAMERA_TIMEOUT * 100);
    }

    protected void openInfraLed() {
        helper.openInfraLed(CAMERA_TIMEOUT * 100);
    }

    protected void closeInfraLed() {
        helper.closeInfraLed(CAMERA_TIMEOUT * 100);
    }

    protected void getAudioVolume() {
        helper.getAudioVolume(CAMERA_TIMEOUT * 100);
    }

    protected void setAudioVolume(int volume) {
        helper.setAudioVolume(CAMERA_TIMEOUT * 100, volume);
    }

    protected void getAudioAlarmConfig() {
        helper.getAudioAlarmConfig(CAMERA_TIMEOUT * 100);
    }

    protected void setAudioAlarmConfig(AudioAlarmSetting setting) {
        helper.setAudioAlarmConfig(CAMERA_TIMEOUT * 100, setting);
    }

    protected void getMotionDetectConfig() {
        helper.getMotionDetectConfig(CAMERA_TIMEOUT * 100);
    }

    protected void getRecordList2(int startNo, int startTime, int endTime ){
        helper.getRecordList2(CAMERA_TIMEOUT * 100,startNo,startTime,endTime);
    }
    protected void getEvent(){
        helper.getEvent();
    }

    protected void setMotionDetectConfig(MotionDetectConfig cfg) {
        helper.setMotionDetectConfig(CAMERA_TIMEOUT * 100, cfg);
    }

    @Click
    protected void ibtn_talk_status() {
        // performClick toggles the checkbox, which fires cb_talk, so this icon and the checkbox
        // share one code path.
        cb_talk.performClick();
    }

    @Click
    protected void ibtn_camera_reset() {
        helper.cmd(FosSdkHelper.Direction.Reset);
    }

    @Click
    protected void ibtn_resize() {
        // Flips the requested orientation to the opposite of the current one.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    @Click
    protected void ibtn_back() {
        finish();
    }

    @Click
    protected void ibtn_control_small() {
        // When optType is "1", the control panel is never shown. Otherwise the small button hides
        // itself and shows the full panel.
        if (helper.getOptType().equals("1")) {
            ibtn_control_small.setVisibility(View.GONE);
            fl_control.setVisibility(View.GONE);
        } else {
            ibtn_control_small.setVisibility(View.GONE);
            fl_control.setVisibility(View.VISIBLE);
        }
    }

    @Click
    protected void vsv_camera() {
        // In landscape, a tap on the video closes the open panel and brings back the small button,
        // again except when optType is "1". Taps in portrait do nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (helper.getOptType().equals("1")) {
                ibtn_control_small.setVisibility(View.GONE);
                fl_control.setVisibility(View.GONE);
            } else {
                ibtn_control_small.setVisibility(View.VISIBLE);
                fl_control.setVisibility(View.GONE);
            }
        }
    }

    @Click
    protected void btn_open_door() {
        // Does nothing until the webview event has arrived and the intent has supplied a function
        // name. The callback receives an empty argument array.
        if (null != webview && null != funcOpenDoor) {
            JSUtil.execCallback(webview, funcOpenDoor, new JSONArray(), JSUtil.OK, false);
        }
    }

    @Click
    protected void btn_close_door() {
        // Same guard and call as btn_open_door, with funcCloseDoor.
        if (null != webview && null != funcCloseDoor) {
            JSUtil.execCallback(webview, funcCloseDoor, new JSONArray(), JSUtil.OK, false);
        }
    }

    @Click
    protected void btn_stop_door() {
        // Same guard and call as btn_open_door, with funcStopDoor.
        if (null != webview && null != funcStopDoor) {
            JSUtil.execCallback(webview, funcStopDoor, new JSONArray(), JSUtil.OK, false);
        }
    }

    @Click
    protected void btn_light() {
        // Same guard and call as btn_open_door, with funcLight.
        if (null != webview && null != funcLight) {
            JSUtil.execCallback(webview, funcLight, new JSONArray(), JSUtil.OK, false);
        }
    }

    @Override
    public void onLogin(int cameraIndex, boolean succeed, int errorCode) {
        if (succeed) {
            // These requests go out before the controls are enabled. Their replies, handled by the
            // matching callbacks below, fill the quality buttons, infraLedMode, sdFlag,
            // isEnablePIRDetect and sdState.
            helper.openVideo(CAMERA_TIMEOUT * 100);
            helper.getMainVideoStreamType(CAMERA_TIMEOUT * 100);
            helper.getInfraLedConfig(CAMERA_TIMEOUT * 100);
            helper.getProductAllInfo(CAMERA_TIMEOUT * 100);
            helper.getDevState(CAMERA_TIMEOUT * 100);
            cb_talk.setEnabled(true);
            imgBtnTalk.setEnabled(true);
            btnFenBian.setEnabled(true);
            imgBtnYangSheng.setEnabled(true);
            imgBtnVideo.setEnabled(true);
            imgBtnFlipHorizontally.setEnabled(true);
            imgBtnFlipVertical.setEnabled(true);
            imgBtnModel.setEnabled(true);
            imgBtnControl.setEnabled(true);
            textSettings.setEnabled(true);
            imgBtnSD.setEnabled(true);
            // The icons follow the helper's own talk and audio flags rather than assuming both are
            // off.
            imgBtnTalk.setImageDrawable(getResources().getDrawable(helper.isTalkOpen() ? R.drawable.btn_lvyin : R.drawable.btn_lvyin_d));
            imgBtnYangSheng.setImageDrawable(getResources().getDrawable(helper.isAudioOpen() ? R.drawable.yangsheng : R.drawable.jingyin));
        } else {
            if (!isFinishing()) {
                // The toast is skipped while finishing, as in the callbacks below, so it does not
                // appear over a closing activity.
                Toast.makeText(this, "连接失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onOpenVideo(int cameraIndex, boolean succeed, int errorCode) {
        if (succeed) {
            // bLive is set before startDraw, and drawing uses the helper's instance ID.
            vsv_camera.bLive = true;
            vsv_camera.startDraw(helper.getInstanceID());
        } else {
            if (!isFinishing()) {
                Toast.makeText(this, "打开视频失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onOpenAudio(int cameraIndex, boolean succeed, int errorCode) {
        if (!succeed && !isFinishing()) {
            Toast.makeText(this, "打开音频失败", Toast.LENGTH_LONG).show();
        } else {
            // Reads the helper's audio flag instead of assuming it is now open.
            imgBtnYangSheng.setImageDrawable(getResources().getDrawable(helper.isAudioOpen() ? R.drawable.yangsheng : R.drawable.jingyin));
        }
    }

    @Override
    public void onOpenTalk(int cameraIndex, boolean succeed, int errorCode) {
        if (!succeed && !isFinishing()) {
            Toast.makeText(this, "打开通话失败", Toast.LENGTH_LONG).show();
        } else {
            imgBtnTalk.setImageDrawable(getResources().getDrawable(helper.isTalkOpen() ? R.drawable.btn_lvyin : R.drawable.btn_lvyin_d));
        }
    }

    @Override
    public void onCmdSend(int cameraIndex, boolean succeed, int errorCode) {

    }

    @Override
    public void onSnap(int cameraIndex, boolean succeed, String path, String name) {
        if (!isFinishing()) {
            // The hide runnable is scheduled first, so layFuZhu disappears 5000 milliseconds after
            // any snapshot result, success or failure.
            handler.postDelayed(jiePingRunnable, 5000);
            if (succeed) {
                imgMedia.setVisibility(View.VISIBLE);
                Glide.with(this).load(path).into(imgMedia);
                textMedia.setText("截屏图片已成功保存到相册");
                try {
                    // Registers the image with the gallery through MediaStore, then broadcasts a
                    // scan request for the original file path.
                    MediaStore.Images.Media.insertImage(getContentResolver(),
                            path, name, name);
                    // Broadcast the Media Scanner Intent to trigger it
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + path)));
                } catch (FileNotFoundException e) {
                    // A missing file only logs the stack trace, and the success text set above
                    // stays on screen.
                    e.printStackTrace();
                }
            } else {
                imgMedia.setVisibility(View.GONE);
                textMedia.setText("视频截屏失败");
            }
        }
    }

    @Override
    public void onGetStreamTypeSucceed(int cameraIndex, int type) {
        if (!isFinishing()) {
            updateBtn(type);
        }
    }

    @Override
    public void onGetStreamTypeFailed(int cameraIndex, int errorCode) {
        if (!isFinishing()) {
            Toast.makeText(this, "获取视频类型失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSetStreamTypeSucceed(int cameraIndex, int type) {
        if (!isFinishing()) {
            updateBtn(type);
        }
    }

    @Override
    public void onSetStreamTypeFailed(int cameraIndex, int errorCode) {
        if (!isFinishing()) {
            Toast.makeText(this, "设置视频类型失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStartRecord(int cameraIndex, boolean succeed, String path, String name) {
        if (!isFinishing()) {
            // Shows the media panel in place of the button row before branching, so either outcome
            // can display its message there.
            layFuZhu.setVisibility(View.VISIBLE);
            layMedia.setVisibility(View.VISIBLE);
            layBtn.setVisibility(View.GONE);
            imgMedia.setVisibility(View.GONE);
            isRecord = succeed;
            if (succeed) {
                recordPath = path;
                recordName = name;
                // post, not postDelayed, so the clock label appears at once. recordRunnable then
                // reschedules itself each second.
                handler.post(recordRunnable);
                textVideo.setText("停止录像");
            } else {
                textMedia.setText("录制视频失败");
                handler.postDelayed(jiePingRunnable, 5000);
                textVideo.setText("开始录像");
            }
        }
    }

    @Override
    public void onStopRecord(int cameraIndex, boolean succeed) {
        if (!isFinishing()) {
            layFuZhu.setVisibility(View.VISIBLE);
            layMedia.setVisibility(View.VISIBLE);
            layBtn.setVisibility(View.GONE);
            imgMedia.setVisibility(View.GONE);
            textVideo.setText("开始录像");
            isRecord = false;
            // Resetting here makes the next recording's clock start again from 00:00:00.
            recordTime = 0;
            if (succeed) {
                // imgMedia was hidden above and is shown again only on success, to preview the
                // path saved by onStartRecord.
                imgMedia.setVisibility(View.VISIBLE);
                Glide.with(this).load(recordPath).into(imgMedia);
                textMedia.setText("视频录像已成功保存到相册");
                // The scan uses the file URI of recordPath so the video shows up in media
                // listings.
                Uri uri = Uri.fromFile(new File(recordPath));
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                sendBroadcast(intent);
            } else {
                textMedia.setText("录制视频失败");
                handler.postDelayed(jiePingRunnable, 5000);
            }
        }
    }

    @Override
    public void onMirrorVideo(int cameraIndex, boolean succeed) {
        if (!isFinishing()) {
            if (!succeed) {
                Toast.makeText(this, "设置翻转失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onFlipVideo(int cameraIndex, boolean succeed) {
        if (!isFinishing()) {
            if (!succeed) {
                Toast.makeText(this, "设置翻转失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * infraLedMode is 0 after autoInfraLed, 1 after openInfraLed and 2 after closeInfraLed. Each success
     * is saved under "model" in the "xiaosi" preferences so onGetInfraLedConfig can read it back.
     */
    @Override
    public void onSetAutoInfraLed(int cameraIndex, boolean succeed) {
        if (!isFinishing()) {
            if (succeed) {
                infraLedMode = 0;
                getSharedPreferences("xiaosi", MODE_PRIVATE).edit().putInt("model", infraLedMode).apply();
            } else {
                Toast.makeText(this, "设置自动模式失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onOpenInfraLed(int cameraIndex, boolean succeed) {
        if (!isFinishing()) {
            if (succeed) {
                infraLedMode = 1;
                getSharedPreferences("xiaosi", MODE_PRIVATE).edit().putInt("model", infraLedMode).apply();
            } else {
                Toast.makeText(this, "打开夜间模式失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCloseInfraLed(int cameraIndex, boolean succeed) {
        if (!isFinishing()) {
            if (succeed) {
                infraLedMode = 2;
                getSharedPreferences("xiaosi", MODE_PRIVATE).edit().putInt("model", infraLedMode).apply();
            } else {
                Toast.makeText(this, "关闭夜间模式失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When the device reports mode 1, the value last saved by the infrared callbacks wins, and it
     * defaults to 1 if nothing is stored. For example, a stored 2 with a reported 1 gives infraLedMode 2.
     * Any other reported mode is used directly and is not saved.
     */
    @Override
    public void onGetInfraLedConfig(int cameraIndex, boolean succeed, int mode) {
        if (!isFinishing()) {
            if (succeed) {
                if (mode == 1) {
                    infraLedMode = getSharedPreferences("xiaosi", MODE_PRIVATE).getInt("model", 1);
                } else {
                    infraLedMode = mode;
                }
            } else {
                Toast.makeText(this, "获取夜间模式失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGetAudioVolume(int cameraIndex, boolean succeed, int volume) {
        if (!isFinishing()) {
            // A null settingsDialog also leads to the failure toast, so the toast alone does not
            // prove the request failed.
            if (succeed && null != settingsDialog) {
                settingsDialog.updateAudioVolume(volume);
            } else {
                Toast.makeText(this, "获取音量失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSetAudioVolume(int cameraIndex, boolean succeed) {
        if (!isFinishing()) {
            if (!succeed) {
                Toast.makeText(this, "设置音量失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGetAudioAlarmConfig(int cameraIndex, boolean succeed, int isEnableAudioAlarm, int audioAlarmSensitivity,
                                      int linkage, int triggerInterval, long[] schedule) {
        if (!isFinishing()) {
            if (succeed && null != voiceDialog) {
                voiceDialog.updateLayout(isEnableAudioAlarm, audioAlarmSensitivity, linkage, triggerInterval, schedule);
            } else {
                Toast.makeText(this, "获取声音检测配置失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSetAudioAlarmConfig(int cameraIndex, boolean succeed) {
        if (!isFinishing()) {
            if (!succeed) {
                Toast.makeText(this, "设置声音检测配置失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGetMotionDetectConfig(boolean succeed, int isEnable, int isMovAlarmEnable, int isPirAlarmEnable, int alarmType, long[] schedules, int[] areas, int linkage, int sensitivity, int triggerInterval) {
        if (!isFinishing()) {
            if (succeed && null != humanoidDialog) {
                humanoidDialog.updateLayout(isEnable, isMovAlarmEnable, isPirAlarmEnable, alarmType, schedules, areas, linkage, sensitivity, triggerInterval);
            } else {
                Toast.makeText(this, "获取视频运动检测配置失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSetMotionDetectConfig(int cameraIndex, boolean succeed) {
        if (!isFinishing()) {
            if (!succeed) {
                Toast.makeText(this, "设置视频运动检测配置失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGetProductAllInfo(int cameraIndex, boolean succeed, int sdFlag, int isEnablePIRDetect) {
        if (!isFinishing()) {
            if (succeed) {
                // Saved only on success. A failed query keeps the earlier values, which start at
                // 0.
                this.sdFlag = sdFlag;
                this.isEnablePIRDetect = isEnablePIRDetect;
            } else {
                Toast.makeText(this, "获取设备信息失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGetDevState(int cameraIndex, boolean succeed, int sdState) {
        if (!isFinishing()) {
            if (succeed) {
                this.sdState = sdState;
            } else {
                Toast.makeText(this, "获取SD卡状态失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGetRecordList(int cameraIndex, boolean succeed, int totalCnt, int curCnt, String[] recordInfo) {
        if (!isFinishing()) {
            if (succeed && null != sdRecordDialog) {
                sdRecordDialog.updateLayout(totalCnt, curCnt, recordInfo);
            } else {
                Toast.makeText(this, "获取SD卡录像失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onOpenPBVideo(int cameraIndex, boolean succeed, int errorCode) {
        if (!isFinishing()) {
            if (succeed && null != sdRecordDialog) {
                sdRecordDialog.startDraw(helper.getInstanceID());
            } else {
                Toast.makeText(this, "打开视频失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPausePBVideo(int cameraIndex, boolean succeed, int errorCode) {
        if (!isFinishing()) {
            if (succeed && null != sdRecordDialog) {
                sdRecordDialog.onPausePBVideo();
            } else {
                Toast.makeText(this, "暂停失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResumePBVideo(int cameraIndex, boolean succeed, int errorCode) {
        if (!isFinishing()) {
            if (succeed && null != sdRecordDialog) {
                sdRecordDialog.onResumePBVideo();
            } else {
                Toast.makeText(this, "播放失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSeekPBVideo(int cameraIndex, boolean succeed, int errorCode) {

    }

    @Override
    public void onClosePBVideo(int cameraIndex, boolean succeed, int errorCode) {
        if (!isFinishing()) {
            if (succeed && null != sdRecordDialog) {
                sdRecordDialog.onClosePBVideo();
            } else {
                Toast.makeText(this, "打开视频失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGetPBVideoTime(int cameraIndex, boolean succeed, int totalTime) {
        if (!isFinishing()) {
            if (succeed && null != sdRecordDialog) {
                sdRecordDialog.onGetPBVideoTime(totalTime);
            } else {
                Toast.makeText(this, "获取视频时长失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * streamType is stored for any value, but only 0, 1 and 2 restyle the buttons, and any other
     * value leaves them as they were. For type 1, btnBiaoZhun gets shape_btn_s with blue text, and
     * the other two get shape_btn_n with white text.
     */
    private void updateBtn(int type) {
        streamType = type;
        switch (type) {
            case 0:
                btnFenBian.setText("高清");
                btnGaoQing.setBackground(getResources().getDrawable(R.drawable.shape_btn_s));
                btnBiaoZhun.setBackground(getResources().getDrawable(R.drawable.shape_btn_n));
                btnLiuChang.setBackground(getResources().getDrawable(R.drawable.shape_btn_n));
                btnGaoQing.setTextColor(Color.parseColor("#005cb9"));
                btnBiaoZhun.setTextColor(Color.WHITE);
                btnLiuChang.setTextColor(Color.WHITE);
                break;
            case 1:
                btnFenBian.setText("标准");
                btnGaoQing.setBackground(getResources().getDrawable(R.drawable.shape_btn_n));
                btnBiaoZhun.setBackground(getResources().getDrawable(R.drawable.shape_btn_s));
                btnLiuChang.setBackground(getResources().getDrawable(R.drawable.shape_btn_n));
                btnBiaoZhun.setTextColor(Color.parseColor("#005cb9"));
                btnGaoQing.setTextColor(Color.WHITE);
                btnLiuChang.setTextColor(Color.WHITE);
                break;
            case 2:
                btnFenBian.setText("流畅");
                btnGaoQing.setBackground(getResources().getDrawable(R.drawable.shape_btn_n));
                btnBiaoZhun.setBackground(getResources().getDrawable(R.drawable.shape_btn_n));
                btnLiuChang.setBackground(getResources().getDrawable(R.drawable.shape_btn_s));
                btnLiuChang.setTextColor(Color.parseColor("#005cb9"));
                btnGaoQing.setTextColor(Color.WHITE);
                btnBiaoZhun.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Formats seconds as HH:MM:SS, and zero or negative input gives 00:00:00. For 125, minute is 2
     * and second is 5, giving "00:02:05". For 3725, minute is 62, so hour is 1, minute is 2 and
     * second is 3725 - 3600 - 120 = 5, giving "01:02:05". From 360000 seconds on, hour exceeds 99
     * and the fixed cap is returned.
     */
    private String secToTime(int time) {
        String timeStr;
        int hour;
        int minute;
        int second;
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes "07" and 12 stays "12". Larger values print
     * all their digits.
     */
    private String unitFormat(int i) {
        String retStr;
        if (i >= 0 && i < 10)
            retStr = "0" + i;
        else
            retStr = "" + i;
        return retStr;
    }
}
