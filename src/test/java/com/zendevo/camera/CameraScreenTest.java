/*
 * Drives the camera screen end to end under Robolectric. Each test calls the plugin through
 * PluginHost as the web page would, launches the intent that call started, and then clicks,
 * touches, pauses or rotates the activity. Meanwhile the camera object from ShadowFosSdkJNI both
 * answers the screen's SDK calls and records them. The helpers share the host, that camera and the
 * list of launched controllers, and tearDown closes every controller in the list. SDK work runs
 * off the main thread, so checks poll through await, which idles the main looper until a condition
 * holds. advance moves the looper clock instead, to fire timed work such as the recording timer or
 * hiding an overlay.
 */
package com.zendevo.camera;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavia.sdk.DevState;
import com.daltavia.sdk.FosSdkJNI;
import com.daltavia.sdk.FrameData;
import com.talvefen.SmartHome.xiaosi.R;
import com.talvefen.util.PermissionActivity;
import com.zendevo.camera.helper.FosSdkHelper;

import host.HostPage;
import host.PluginHost;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.Camera;
import standin.camera.ShadowFosSdkJNI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen opened by ZendevoStuff as the web runtime calls it,
 * used as a user would, against the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {
    /**
     * Wall-clock limit for await. Each poll sleeps 10 ms, so a wait that never succeeds fails
     * after roughly a thousand polls.
     */
    private static final long WAIT_MS = 10000;
    /**
     * The text colour of the chosen quality button and night-vision option.
     */
    private static final int CHOSEN = Color.parseColor("#005cb9");
    /**
     * Records the activities the plugin starts and the callbacks it sends to the page. A fresh one
     * per test keeps started intents from carrying over.
     */
    private PluginHost host;
    /**
     * State that the shadowed JNI reads and writes: credentials, uid, stream type, mirror and
     * flip, infrared LED, pan and tilt, talk bytes and the recording file. Tests preset it before
     * opening a screen and wait on it afterwards.
     */
    private Camera camera;
    /**
     * Every controller launch has set up, in launch order. controller() takes the last one, and
     * tearDown closes them all.
     */
    private final List<ActivityController<? extends AdvancedCameraActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Sticky events are cleared so a screen in this test is not handed an event posted during
        // an earlier one.
        EventBus.getDefault().removeAllStickyEvents();
        host = new PluginHost();
        camera = ShadowFosSdkJNI.camera();
    }

    @After
    public void tearDown() {
        // vsv_camera's drawing is stopped before each close, so the view's drawing ends before the
        // activity goes through destroy.
        for (ActivityController<? extends AdvancedCameraActivity> screen : screens) {
            screen.get().vsv_camera.stopDraw();
            screen.close();
        }
    }

    /**
     * The order is user, password, uid, optType, which the start test checks against the extras
     * username, password, uid and optType.
     */
    private JSONArray arguments(String password, String optType) {
        return new JSONArray().put(camera.user).put(password).put(camera.uid).put(optType);
    }

    private <T extends AdvancedCameraActivity> T launch(Class<T> type, Intent intent) {
        // setup() moves the activity through create, start and resume. Adding it to screens is
        // what gets it closed in tearDown.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Opens the camera screen as ZendevoStuff.start does, the microphone permission already
     * granted.
     */
    private AdvancedCameraActivityOne open(String password, String optType) throws Exception {
        // With RECORD_AUDIO already held, start goes straight to the screen. The first test shows
        // that without it, a permission request is started first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.call("ZendevoStuff", "start", arguments(password, optType));
        return launch(AdvancedCameraActivityOne.class, host.nextStartedActivity());
    }

    private AdvancedCameraActivityOne openLive() throws Exception {
        // Uses the camera's own password and an empty optType, which is the case where the
        // pan/tilt control button is offered.
        AdvancedCameraActivityOne screen = open(camera.password, "");
        awaitLiveVideo(screen);
        return screen;
    }

    private ActivityController<? extends AdvancedCameraActivity> controller() {
        return screens.get(screens.size() - 1);
    }

    /**
     * Runs the main looper until the condition holds; fails after WAIT_MS.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so a condition that already holds returns
        // without idling anything. Otherwise the loop fails once the deadline passes, or runs
        // posted main-thread work and sleeps 10 ms before looking again.
        for (long end = System.currentTimeMillis() + WAIT_MS; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Moves the main looper's clock on, running what falls due.
     */
    private static void advance(long millis) {
        // Runs only tasks due within the given span of looper time. advance(1000), for example,
        // moves the recording timer on by exactly one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int[] picture(View view) {
        // The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height. NATIVE graphics mode makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The array holds one ARGB int per pixel in row order, width times height long.
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        shot.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        return pixels;
    }

    /**
     * Waits until vsv_camera shows a picture and then another one.
     */
    private static void awaitLiveVideo(AdvancedCameraActivity screen) throws InterruptedException {
        // A one-element array lets the lambda keep the first non-blank picture from one poll to
        // the next.
        int[][] first = new int[1][];
        await("live frames in vsv_camera", () -> {
            int[] now = picture(screen.vsv_camera);
            // A picture whose pixels are all 0 (transparent) counts as nothing shown yet, so blank
            // pictures taken before the video starts are skipped.
            if (first[0] == null && Arrays.stream(now).anyMatch(p -> p != 0)) {
                first[0] = now;
            }
            // Success needs a later picture that differs from the first. A single frame that is
            // drawn once and then stays frozen does not pass.
            return first[0] != null && !Arrays.equals(first[0], now);
        });
    }

    private static void assertControlsEnabled(AdvancedCameraActivity s, boolean enabled) {
        // These are the eleven controls that follow login state. The assertion message is each
        // control's resource entry name, so a failure says which control was wrong.
        for (View control : new View[] {s.cb_talk, s.imgBtnTalk, s.imgBtnYangSheng, s.btnFenBian, s.imgBtnVideo,
                s.imgBtnFlipHorizontally, s.imgBtnFlipVertical, s.imgBtnModel, s.imgBtnControl, s.textSettings, s.imgBtnSD}) {
            assertEquals(s.getResources().getResourceEntryName(control.getId()), enabled, control.isEnabled());
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int icon(ImageView view) {
        // This is the drawable's source resource id, compared against R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The camera handle of the screen's helper.
     */
    private static int handle(AdvancedCameraActivity screen) {
        // helper is a private field and is read by reflection. Its instance id is the handle the
        // JNI checks below take, and the pause test shows it changes after resume.
        FosSdkHelper helper = ReflectionHelpers.getField(screen, "helper");
        return helper.getInstanceID();
    }

    private static boolean loggedIn(int handle) {
        // The shadowed GetDevState answers OK for a logged-in handle; the failed-password test
        // expects it not to answer OK after a failed login.
        return FosSdkJNI.GetDevState(handle, 0, new DevState()) == ShadowFosSdkJNI.OK;
    }

    private static boolean audioOpen(int handle) {
        FrameData frame = new FrameData();
        // The call writes into the 16000-byte buffer. Any result other than FAILED counts as open,
        // so an empty read while audio is open still passes.
        frame.data = new byte[16000];
        return FosSdkJNI.GetAudioData(handle, frame) != ShadowFosSdkJNI.FAILED;
    }

    /**
     * Answers the permission request in ask as the user would.
     */
    private void answer(Intent ask, String permission, boolean grant) {
        // The request must target PermissionActivity. Setting it up makes it ask for the
        // permission, which starts the system screen consumed on the next line.
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // The system's permission screen that it started.
        host.nextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // The activity must ask for exactly one permission, the expected one.
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
        // The answer defaults to denied. Granting also changes the application's permission state,
        // so later checks see it; the snapshot test's third click relies on that to snap without
        // asking.
        int[] results = {PackageManager.PERMISSION_DENIED};
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            results[0] = PackageManager.PERMISSION_GRANTED;
        }
        // The result is delivered the way the system would hand back the user's answer.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void startAsksForTheMicrophoneOnceAndOpensTheScreenWithTheArguments() throws Exception {
        JSONArray args = new JSONArray().put("admin").put("secret").put(camera.uid).put("1");
        // Without the microphone permission, one start call starts two activities: the permission
        // request and the screen.
        host.call("ZendevoStuff", "start", args);
        // The most recent first: the screen, then the request that came before it.
        Intent screen = host.nextStartedActivity();
        Intent ask = host.nextStartedActivity();
        assertEquals(AdvancedCameraActivityOne.class.getName(), screen.getComponent().getClassName());
        for (String[] extra : new String[][] {{"username", "admin"}, {"password", "secret"}, {"uid", camera.uid}, {"optType", "1"}}) {
            assertEquals(extra[1], screen.getStringExtra(extra[0]));
        }
        // Granting here means the next start call finds the permission held.
        answer(ask, Manifest.permission.RECORD_AUDIO, true);

        host.call("ZendevoStuff", "start", args);
        // With the permission held, start now starts only the screen.
        assertEquals(AdvancedCameraActivityOne.class.getName(), host.nextStartedActivity().getComponent().getClassName());
        // open returns the quoted JSON string and starts the same screen class.
        assertEquals("\"success\"", host.call("ZendevoStuff", "open", args));
        assertEquals(AdvancedCameraActivityOne.class.getName(), host.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginEnablesTheControlsAndLiveFramesReachTheVideoView() throws Exception {
        AdvancedCameraActivityOne screen;
        // The camera answers nothing while the test holds its lock: the screen is up, not logged in.
        synchronized (ShadowFosSdkJNI.class) {
            screen = open(camera.password, "");
            assertControlsEnabled(screen, false);
        }
        awaitLiveVideo(screen);
        assertControlsEnabled(screen, true);
        assertTrue(loggedIn(handle(screen)));
    }

    @Test
    public void aWrongPasswordEndsInTheFailureToastWithTheControlsDisabled() throws Exception {
        AdvancedCameraActivityOne screen = open("wrong", "");
        // The await idles the main looper so the failure toast posted from the login path can be
        // shown.
        await("the failure toast", () -> ShadowToast.showedToast("连接失败"));
        assertControlsEnabled(screen, false);
        // The failed login must leave no session, as well as disabled controls.
        assertFalse(loggedIn(handle(screen)));
    }

    @Test
    public void listenPlaysTheCameraAudioUntilPressedAgain() throws Exception {
        AdvancedCameraActivityOne screen = openLive();
        // jingyin is the idle icon, and a click switches it to yangsheng.
        assertEquals(R.drawable.jingyin, icon(screen.imgBtnYangSheng));
        // A synchronized list, because the audio data listener is called from the thread writing
        // to the AudioTrack while the main thread reads the list.
        List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
        AudioTrack[] track = new AudioTrack[1];
        // Keeps the track that was written to, so its state can be checked after listening stops.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (written, data, format) -> {
            track[0] = written;
            played.add(data);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            screen.imgBtnYangSheng.performClick();
            assertEquals(R.drawable.yangsheng, icon(screen.imgBtnYangSheng));
            await("the camera's sound played", () -> {
                synchronized (played) {
                    // At least one buffer must hold a non-zero byte, so zero-filled writes do not
                    // pass as the camera's sound.
                    return played.stream().anyMatch(data -> !Arrays.equals(data, new byte[data.length]));
                }
            });
            screen.imgBtnYangSheng.performClick();
            assertEquals(R.drawable.jingyin, icon(screen.imgBtnYangSheng));
            // The second click must both close the camera's audio and release the track, which
            // leaves it uninitialized.
            assertFalse(audioOpen(handle(screen)));
            assertEquals(AudioTrack.STATE_UNINITIALIZED, track[0].getState());
        } finally {
            // The listener is registered through a static method and would otherwise outlive this
            // test.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    private void awaitTalk() throws InterruptedException {
        // Takes the current count as the baseline, so only more than 1000 new bytes pass, never
        // bytes left from an earlier talk.
        long before = camera.talkBytes;
        await("microphone data reaching the camera", () -> camera.talkBytes > before + 1000);
    }

    private void assertTalkClosed() throws InterruptedException {
        long sent = camera.talkBytes;
        // The 50 ms real sleep plus one idle gives a sender that is still running time to add
        // bytes. An unchanged count means talk has stopped.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals(sent, camera.talkBytes);
    }

    @Test
    public void talkSendsTheMicrophoneToTheCamera() throws Exception {
        AdvancedCameraActivityOne screen = openLive();
        int handle = handle(screen);
        // cb_talk opens talk with audio and closes both.
        screen.cb_talk.performClick();
        // ibtn_talk_status shows talk_status_on while cb_talk's talk is open.
        assertEquals(R.drawable.talk_status_on, icon(screen.ibtn_talk_status));
        awaitTalk();
        await("the camera's audio open", () -> audioOpen(handle));
        screen.cb_talk.performClick();
        assertEquals(R.drawable.talk_status_off, icon(screen.ibtn_talk_status));
        assertTalkClosed();
        assertFalse(audioOpen(handle));

        // The talk button opens talk with audio too, but closes talk only.
        screen.imgBtnTalk.performClick();
        // imgBtnTalk switches between btn_lvyin (talking) and btn_lvyin_d (idle).
        assertEquals(R.drawable.btn_lvyin, icon(screen.imgBtnTalk));
        awaitTalk();
        await("the camera's audio open", () -> audioOpen(handle));
        screen.imgBtnTalk.performClick();
        assertEquals(R.drawable.btn_lvyin_d, icon(screen.imgBtnTalk));
        assertTalkClosed();
        // Unlike cb_talk, this button leaves the camera's audio open after talk stops.
        assertTrue(audioOpen(handle));
    }

    @Test
    public void qualityButtonsSetTheCameraStreamTypeAndTheLabelFollows() throws Exception {
        AdvancedCameraActivityOne screen = openLive();
        // The label shows the stream type read from the camera, which starts at the button
        // btnBiaoZhun stands for.
        await("the label showing the camera's stream type", () -> text(screen.btnFenBian).equals("标准"));
        assertEquals(CHOSEN, screen.btnBiaoZhun.getCurrentTextColor());
        // Each row is a button, the stream type it must set on the camera, and the label text that
        // must follow. The last row returns to the starting choice.
        Object[][] choices = {{screen.btnGaoQing, 0, "高清"}, {screen.btnLiuChang, 2, "流畅"}, {screen.btnBiaoZhun, 1, "标准"}};
        for (Object[] choice : choices) {
            // btnFenBian opens the layFuZhu overlay with the layBtn row, and choosing a button
            // hides the overlay again.
            screen.btnFenBian.performClick();
            assertEquals(View.VISIBLE, screen.layFuZhu.getVisibility());
            assertEquals(View.VISIBLE, screen.layBtn.getVisibility());
            TextView button = (TextView) choice[0];
            button.performClick();
            assertEquals(View.GONE, screen.layFuZhu.getVisibility());
            await("stream type " + choice[1], () -> camera.streamType == (int) choice[1]
                    && text(screen.btnFenBian).equals(choice[2]));
            // Only the clicked button may carry the CHOSEN colour; the other two must be white.
            for (TextView other : new TextView[] {screen.btnGaoQing, screen.btnBiaoZhun, screen.btnLiuChang}) {
                assertEquals(other == button ? CHOSEN : Color.WHITE, other.getCurrentTextColor());
            }
        }
    }

    private static File[] snaps(String extension) {
        // listFiles returns null when the folder is missing, for example before anything has been
        // saved. That case maps to an empty array.
        File[] files = new File(Environment.getExternalStorageDirectory(), "ExampleCam/snap").listFiles((dir, name) -> name.endsWith(extension));
        return files == null ? new File[0] : files;
    }

    @Test
    public void snapshotAsksForStorageThenWritesAndShowsTheJpeg() throws Exception {
        AdvancedCameraActivityOne screen = openLive();
        screen.imgBtnJiePing.performClick();
        // The progress text shows before the storage permission is asked for.
        assertEquals("截屏中...", text(screen.textMedia));
        // Denying leaves no file, which is why the count below is one and not two.
        answer(host.nextStartedActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        screen.imgBtnJiePing.performClick();
        // The second click asks again, because the first denial was not remembered as a grant.
        answer(host.nextStartedActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        await("the snapshot shown", () -> text(screen.textMedia).equals("截屏图片已成功保存到相册"));
        assertEquals(View.VISIBLE, screen.layFuZhu.getVisibility());
        assertEquals(View.VISIBLE, screen.imgMedia.getVisibility());
        File[] files = snaps(".jpeg");
        // Only the granted request snapped.
        assertEquals(1, files.length);
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        // FF D8 is the JPEG start-of-image marker, and decoding confirms the whole file is a
        // readable image.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() > 0);
        await("the picture in the overlay", () -> screen.imgMedia.getDrawable() != null);
        // In the gallery, and scanned.
        ShadowContentResolver gallery = shadowOf(screen.getContentResolver());
        // The insert into MediaStore must name the saved file, and nothing may be deleted from the
        // gallery.
        assertEquals(files[0].getName(), gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(gallery.getDeleteStatements().isEmpty());
        // A media-scanner broadcast must also be sent for the file's exact path.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(scan ->
                scan.getAction().equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE) && scan.getData().getPath().equals(files[0].getPath())));
        // Five seconds of looper time hides the overlay again.
        advance(5000);
        assertEquals(View.GONE, screen.layFuZhu.getVisibility());

        // With the permission held it snaps at once.
        screen.imgBtnJiePing.performClick();
        // No activity started here means no permission request was made.
        assertNull(host.nextStartedActivity());
        await("a second snapshot", () -> snaps(".jpeg").length == 2);
    }

    @Test
    public void recordWritesAFileWhileTheTimerRuns() throws Exception {
        AdvancedCameraActivityOne screen = openLive();
        // A file where the snap folder goes: the recording cannot start, and a later try can.
        File blocked = new File(Environment.getExternalStorageDirectory(), "ExampleCam");
        // The storage root may not exist yet, and createNewFile needs its parent directory.
        blocked.getParentFile().mkdirs();
        // true proves the path was free. A file at that path keeps the snap folder from being
        // created there.
        assertTrue(blocked.createNewFile());
        screen.imgBtnVideo.performClick();
        await("the failure", () -> text(screen.textMedia).equals("录制视频失败"));
        // Removing the blocking file lets the next click create the folder and start recording.
        assertTrue(blocked.delete());
        screen.imgBtnVideo.performClick();
        await("recording", () -> text(screen.textVideo).equals("停止录像"));
        // recordingFile is the path the screen told the camera to record to, and it must be the
        // only mp4 in the snap folder.
        File file = new File(camera.recordingFile);
        assertArrayEquals(new File[] {file}, snaps(".mp4"));
        // The timer runs on main-looper time in hh:mm:ss, so each advance(1000) adds exactly one
        // second.
        assertEquals("00:00:00", text(screen.textMedia));
        advance(1000);
        assertEquals("00:00:01", text(screen.textMedia));
        advance(1000);
        assertEquals("00:00:02", text(screen.textMedia));
        await("frames in the file", () -> file.length() > 0);

        screen.imgBtnVideo.performClick();
        await("the recording stopped", () -> text(screen.textVideo).equals("开始录像"));
        assertNull(camera.recordingFile);
        // Stopping keeps the file and clears recordingFile.
        assertTrue(file.length() > 0);
        assertEquals("视频录像已成功保存到相册", text(screen.textMedia));
        // Two more seconds leave the saved message unchanged, which shows the stopped timer no
        // longer writes to textMedia.
        advance(2000);
        assertEquals("视频录像已成功保存到相册", text(screen.textMedia));

        // The next recording counts from zero again.
        screen.imgBtnVideo.performClick();
        await("recording again", () -> text(screen.textVideo).equals("停止录像"));
        assertEquals("00:00:00", text(screen.textMedia));
        screen.imgBtnVideo.performClick();
        await("the second recording stopped", () -> camera.recordingFile == null && text(screen.textVideo).equals("开始录像"));
    }

    @Test
    public void mirrorAndFlipButtonsToggleTheCamera() throws Exception {
        AdvancedCameraActivityOne screen = openLive();
        // Each flip button toggles its own flag on the camera, so a second click on each turns
        // that flag back off.
        screen.imgBtnFlipHorizontally.performClick();
        await("mirrored", () -> camera.mirror);
        screen.imgBtnFlipVertical.performClick();
        await("flipped", () -> camera.flip);
        screen.imgBtnFlipHorizontally.performClick();
        await("mirror off", () -> !camera.mirror);
        screen.imgBtnFlipVertical.performClick();
        await("flip off", () -> !camera.flip);
    }

    /**
     * Shows the night-vision dialog; gives the id of the highlighted option.
     */
    private static int chosenMode(AdvancedCameraActivity screen) {
        // Opens the night-vision dialog. At most one of the three options may have the CHOSEN
        // colour: a second match fails assertEquals(0, chosen). The method returns 0 when none
        // does.
        screen.imgBtnModel.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ModelDialog && dialog.isShowing());
        int chosen = 0;
        for (int id : new int[] {R.id.textAuto, R.id.textOpen, R.id.textClose}) {
            if (((TextView) dialog.findViewById(id)).getCurrentTextColor() == CHOSEN) {
                assertEquals(0, chosen);
                chosen = id;
            }
        }
        return chosen;
    }

    private static void choose(int option) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking an option must also close the dialog.
        dialog.findViewById(option).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nightVisionDialogShowsAndSetsTheCameraMode() throws Exception {
        // The camera was left in manual mode with the LED on.
        camera.infraLedMode = 1;
        camera.infraLedOn = true;
        AdvancedCameraActivityOne screen = openLive();
        await("the mode read", () -> screen.infraLedMode == 1);
        assertEquals(R.id.textOpen, chosenMode(screen));
        // Auto sets camera mode 0, and the screen also shows 0.
        choose(R.id.textAuto);
        await("auto mode", () -> camera.infraLedMode == 0 && screen.infraLedMode == 0);
        assertEquals(R.id.textAuto, chosenMode(screen));
        // Close sets camera mode 1 with the LED off, which the screen keeps as mode 2. So the
        // screen has three modes, where the camera has two modes plus an LED flag.
        choose(R.id.textClose);
        await("the LED off", () -> camera.infraLedMode == 1 && !camera.infraLedOn && screen.infraLedMode == 2);
        assertEquals(R.id.textClose, chosenMode(screen));
        ShadowDialog.getLatestDialog().dismiss();

        // A camera in manual mode says only that; the screen shows the choice last made here.
        AdvancedCameraActivityOne next = openLive();
        await("the mode read", () -> next.infraLedMode == 2);
        assertEquals(R.id.textClose, chosenMode(next));
        // Open sets camera mode 1 with the LED on, and the screen's mode returns to 1.
        choose(R.id.textOpen);
        await("the LED on", () -> camera.infraLedMode == 1 && camera.infraLedOn && next.infraLedMode == 1);
    }

    private static void touch(View view, int action, long downTime) {
        // Each event lands at (10, 10) in the view. Sharing downTime between the down and up
        // events makes them read as one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Holds the button down past the long-press time.
     */
    private static long longPress(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down);
        // Advancing the looper past the long-press timeout, plus 50 ms, lets the view's pending
        // long-press callback fire. The down time is returned for the matching up event.
        advance(ViewConfiguration.getLongPressTimeout() + 50);
        return down;
    }

    @Test
    public void ptzLongPressMovesReleaseStopsAndResetRecentres() throws Exception {
        AdvancedCameraActivityOne screen = openLive();
        screen.imgBtnControl.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ControlDialog);
        View right = dialog.findViewById(R.id.ibtn_camera_right);
        View up = dialog.findViewById(R.id.ibtn_camera_up);

        // A tap is no move.
        long down = SystemClock.uptimeMillis();
        touch(right, MotionEvent.ACTION_DOWN, down);
        touch(right, MotionEvent.ACTION_UP, down);
        // One second of looper time plus 100 ms of real time gives a wrongly started move time to
        // show up. ptzMove -1 means no move is running.
        advance(1000);
        Thread.sleep(100);
        assertEquals(-1, camera.ptzMove);
        assertEquals(0, camera.pan, 0);

        down = longPress(right);
        // A pan above 4 shows the camera has kept moving right while the button is held.
        await("the camera panning right", () -> camera.pan > 4);
        touch(right, MotionEvent.ACTION_UP, down);
        await("the pan stopped", () -> camera.ptzMove == -1);
        double pan = camera.pan;
        down = longPress(up);
        await("the camera tilting up", () -> camera.tilt > 4);
        touch(up, MotionEvent.ACTION_UP, down);
        await("the tilt stopped", () -> camera.ptzMove == -1);
        // The tilt must not change pan, which shows the earlier release really stopped the pan.
        assertEquals(pan, camera.pan, 0);

        dialog.findViewById(R.id.ibtn_camera_reset).performClick();
        // Reset must bring both axes back to zero.
        await("the camera re-centred", () -> camera.pan == 0 && camera.tilt == 0);
    }

    @Test
    public void fullScreenPadArrowsMoveWhileHeld() throws Exception {
        AdvancedCameraActivityOne screen = openLive();
        // ibtn_resize only requests landscape. Robolectric does not rotate by itself, so the
        // qualifier is set and the change is applied to the newest controller.
        screen.ibtn_resize.performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller().configurationChange();
        screen.ibtn_control_small.performClick();
        int[] arrows = {R.id.ibtn_camera_up, R.id.ibtn_camera_left, R.id.ibtn_camera_down, R.id.ibtn_camera_right};
        // Each arrow's way as a change of {pan, tilt}.
        int[][] ways = {{0, 1}, {-1, 0}, {0, -1}, {1, 0}};
        for (int i = 0; i < arrows.length; i++) {
            View arrow = screen.fl_control.findViewById(arrows[i]);
            double pan = camera.pan;
            double tilt = camera.tilt;
            int[] way = ways[i];
            long down = longPress(arrow);
            // The change is multiplied by the arrow's sign, so only motion in the expected
            // direction counts as positive. For left, way is {-1, 0}: a pan going from 3 to -2
            // gives -5 times -1 = 5, which is above 4, and the tilt term is always 0.
            await("a move " + Arrays.toString(way), () -> (camera.pan - pan) * way[0] > 4 || (camera.tilt - tilt) * way[1] > 4);
            touch(arrow, MotionEvent.ACTION_UP, down);
            await("the move stopped", () -> camera.ptzMove == -1);
        }
    }

    @Test
    public void albumButtonsOpenTheGallery() throws Exception {
        AdvancedCameraActivityOne screen = open(camera.password, "");
        for (View album : new View[] {screen.imgBtnXiangCe, screen.imgMedia}) {
            album.performClick();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("image/*", intent.getType());
        }
    }

    private static void assertVisible(boolean visible, View... views) {
        for (View view : views) {
            // Not visible means GONE, so an INVISIBLE view fails.
            assertEquals(view.getResources().getResourceEntryName(view.getId()), visible ? View.VISIBLE : View.GONE, view.getVisibility());
        }
    }

    @Test
    public void fullScreenHidesThePanelsAndBackReturnsToPortrait() throws Exception {
        AdvancedCameraActivityOne screen = open(camera.password, "");
        screen.ibtn_resize.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller().configurationChange();
        assertVisible(false, screen.rl_title_bar, screen.tl_panel, screen.fl_control);
        assertVisible(true, screen.ibtn_control_small, screen.ibtn_talk_status);
        assertEquals(R.drawable.normal_screen, icon(screen.ibtn_resize));
        screen.ibtn_control_small.performClick();
        assertVisible(true, screen.fl_control);
        // Tapping the video in landscape shows the small control button and hides the pad.
        screen.vsv_camera.performClick();
        assertVisible(true, screen.ibtn_control_small);
        assertVisible(false, screen.fl_control);
        // Back in landscape only asks for portrait and does not finish the activity.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+port");
        controller().configurationChange();
        assertVisible(true, screen.rl_title_bar, screen.tl_panel);
        assertVisible(false, screen.ibtn_control_small, screen.ibtn_talk_status);
        // Back in portrait finishes the activity.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // optType "1" (no pan/tilt): no control button in landscape, not even after a tap.
        RuntimeEnvironment.setQualifiers("+land");
        AdvancedCameraActivityOne fixed = open(camera.password, "1");
        assertVisible(false, fixed.rl_title_bar, fixed.tl_panel, fixed.ibtn_control_small);
        fixed.vsv_camera.performClick();
        assertVisible(false, fixed.ibtn_control_small, fixed.fl_control);
    }

    @Test
    public void doorAndLightButtonsCallBackThePage() throws Exception {
        // The open call hands the page to the plugin; the builder then names one callback function
        // for each button.
        host.call("ZendevoStuff", "open", arguments(camera.password, ""));
        host.nextStartedActivity();
        Intent intent = AdvancedCameraActivityOne.intent(host.page).funcOpenDoor("open").funcCloseDoor("close")
                .funcStopDoor("stop").funcLight("light").uid(camera.uid).username(camera.user).password(camera.password).get();
        AdvancedCameraActivityOne screen = launch(AdvancedCameraActivityOne.class, intent);
        String[] callbacks = {"open", "close", "stop", "light"};
        int[] buttons = {R.id.btn_open_door, R.id.btn_close_door, R.id.btn_stop_door, R.id.btn_light};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            List<HostPage.Callback> answers = host.page.callbacks(callbacks[i]);
            assertEquals(1, answers.size());
            // Each click must send exactly one callback: OK, an empty message array, and keep set
            // to false.
            assertEquals(JSUtil.OK + " [] false", answers.get(0).status + " " + answers.get(0).message + " " + answers.get(0).keep);
        }

        // The page went to the first screen only: a later one without a new open calls back nothing.
        AdvancedCameraActivityOne later = launch(AdvancedCameraActivityOne.class, intent);
        later.findViewById(R.id.btn_open_door).performClick();
        // The count is still 1, because the later screen sent nothing.
        assertEquals(1, host.page.callbacks("open").size());
    }

    @Test
    public void pauseLogsOutAndResumeLogsInAgain() throws Exception {
        AdvancedCameraActivityOne screen = openLive();
        int before = handle(screen);
        // Pausing must log the session out.
        controller().pause();
        await("the session logged out", () -> !loggedIn(before));
        // Resuming logs in again with a new handle and brings the video back.
        controller().resume();
        awaitLiveVideo(screen);
        assertNotEquals(before, handle(screen));
        assertTrue(loggedIn(handle(screen)));
        assertControlsEnabled(screen, true);
    }

    @Test
    public void theAnnotatedActivityStartedThroughItsIntentBuilderShowsVideo() throws Exception {
        // The annotated activity, built through its own intent builder, must show video and handle
        // pause and resume like the subclass.
        Intent intent = AdvancedCameraActivity_.intent(host.page).uid(camera.uid).username(camera.user)
                .password(camera.password).optType("").get();
        AdvancedCameraActivity_ screen = launch(AdvancedCameraActivity_.class, intent);
        awaitLiveVideo(screen);
        assertControlsEnabled(screen, true);

        int before = handle(screen);
        controller().pause();
        await("the session logged out", () -> !loggedIn(before));
        controller().resume();
        awaitLiveVideo(screen);
        assertTrue(loggedIn(handle(screen)));
    }
}
