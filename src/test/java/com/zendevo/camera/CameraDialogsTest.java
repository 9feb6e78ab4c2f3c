/*
 * Each test opens AdvancedCameraActivityOne through the ZendevoStuff plug-in and acts on it with
 * the click helpers. It waits with until while the camera object from ShadowFosSdkJNI answers
 * through the main looper. Assertions check both sides: the fields of that camera, which the
 * screen's calls change, and the text, checks and colours the dialogs show. Schedules are seven
 * longs, one per day, with work days at indices 0 to 4 and the weekend at 5 and 6. A second open
 * builds a new screen that must read back what the camera saved.
 */
package com.zendevo.camera;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvefen.SmartHome.xiaosi.R;

import host.PluginHost;

import java.io.FileReader;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.camera.Camera;
import standin.camera.ShadowFosSdkJNI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen's settings, motion detection, sound detection and SD playback
 * dialogs, on a screen opened through ZendevoStuff.start and used as a user would, against the
 * stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraDialogsTest {
    /**
     * A whole day: every half-hour slot set.
     */
    private static final long A = (1L << 48) - 1;
    /**
     * The half hours from 08:30 to 18:00: slots 17 to 35.
     */
    private static final long DAYTIME = (1L << 36) - (1L << 17);
    /**
     * The colour a sheet gives to the option the camera currently has; the model and sensitivity
     * sheets are checked for it.
     */
    private static final int SELECTED = Color.parseColor("#005cb9");

    /**
     * Holds every screen built here, including the second one some tests open, so that tearDown
     * can destroy them all.
     */
    private final List<ActivityController<AdvancedCameraActivityOne>> screens = new ArrayList<>();
    /**
     * The zone in place before the test; the SD test changes the default and tearDown restores
     * this one.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Camera camera;
    private AdvancedCameraActivityOne screen;

    @Before
    public void setUp() {
        // Tests change this camera's fields before open to shape what the screen reads, and read
        // them afterwards to see what the screen sent.
        camera = ShadowFosSdkJNI.camera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Closes the screens, so that they log out and leave EventBus to the next test's screens.
     */
    @After
    public void tearDown() {
        for (ActivityController<AdvancedCameraActivityOne> controller : screens) {
            controller.pause().stop().destroy();
        }
        TimeZone.setDefault(zone);
    }

    /**
     * Opens the camera screen as the web page does and waits until it has logged in and holds the
     * camera's SD support and card state.
     */
    private void open() throws Exception {
        PluginHost host = new PluginHost();
        // camera.uid ties the screen to this test's camera; the plug-in answers by starting the
        // screen, and the host records its intent.
        host.call("ZendevoStuff", "start", new JSONArray().put("admin").put("").put(camera.uid).put("0"));
        // Robolectric does not run a started activity, so it is built from the recorded intent and
        // set up here.
        screens.add(Robolectric.buildActivity(AdvancedCameraActivityOne.class, host.nextStartedActivity()).setup());
        screen = screens.get(screens.size() - 1).get();
        // The settings button turning enabled marks the login; sdFlag and sdState must also match
        // the camera's flags as 1 or 0, so tests that change sdSupported or sdInserted wait for
        // those values.
        until("login", () -> screen.textSettings.isEnabled() && screen.sdFlag == (camera.sdSupported ? 1 : 0)
                && screen.sdState == (camera.sdInserted ? 1 : 0));
    }

    /**
     * Runs the main looper until the condition holds. The helper marks a setting call finished
     * just after the camera has it, so one more round passes before the next action.
     */
    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of real time; each pass idles the main looper and sleeps, so work done
        // outside the looper can also progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Thread.sleep(10);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks the view with this id and gives the dialog shown last.
     */
    private static Dialog click(View root, int id) {
        // performClick runs the listener at once, and idling lets a dialog it posts appear; if the
        // click opens nothing, the previous latest dialog is returned.
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog click(Dialog dialog, int id) {
        // A dialog's views are reached through its window's decor view.
        return click(dialog.getWindow().getDecorView(), id);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean checked(Dialog dialog, int id) {
        return ((CompoundButton) dialog.findViewById(id)).isChecked();
    }

    /**
     * Clicks the camera screen's view with this id and gives the dialog shown last.
     */
    private Dialog tap(int id) {
        return click(screen.getWindow().getDecorView(), id);
    }

    /**
     * Opens the settings dialog and clicks its row with this id.
     */
    private Dialog settings(int row) {
        // The settings dialog acts as a menu whose rows open the motion and sound detection
        // dialogs.
        return click(tap(R.id.textSettings), row);
    }

    @Test
    public void settingsDialogReadsAndSetsTheSpeakerVolume() throws Exception {
        open();
        Dialog settings = tap(R.id.textSettings);
        // The bar shows the camera's volume, 60, only after the camera has answered.
        SeekBar bar = settings.findViewById(R.id.seekBar);
        until("the camera's volume", () -> bar.getProgress() == 60);
        bar.setProgress(25);
        // setProgress alone does not fire the stop-tracking callback, so it is called as the end
        // of a drag would call it; only then does camera.volume change.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        until("the new volume", () -> camera.volume == 25);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void motionDetectionDialogChangesTheCameraConfigWhichReadsBack() throws Exception {
        open();
        Dialog motion = settings(R.id.layHumanoid);
        // The trigger time turning to 10S marks the config's arrival, and the other fields are
        // read after it.
        until("the camera's config", () -> "10S".equals(text(motion, R.id.textTriggerTime)));
        // The defaults are normal sensitivity (code 1), every day all day, and object movement
        // mode.
        assertEquals("中", text(motion, R.id.textSensitivity));
        assertEquals("每天 00:00 - 23:59", text(motion, R.id.textTime));
        assertEquals("物体移动", text(motion, R.id.textModel));
        assertFalse(checked(motion, R.id.switchEnable));
        assertEquals(View.VISIBLE, motion.findViewById(R.id.layModel).getVisibility());

        click(motion, R.id.switchEnable);
        until("enabled", () -> camera.motionDetect.isEnable == 1);
        // The row opens a sheet, and a click on one of its options sends it; high is code 2.
        click(click(motion, R.id.laySensitivity), R.id.textHigh);
        until("sensitivity", () -> camera.motionDetect.sensitivity == 2);
        click(click(motion, R.id.layTriggerTime), R.id.textFifteen);
        until("interval", () -> camera.motionDetect.triggerInterval == 15);
        Dialog time = click(motion, R.id.layTime);
        // The work-day preset sets the whole day on indices 0 to 4 and clears the weekend.
        click(time, R.id.layWorkDay);
        click(time, R.id.textConfirm);
        until("schedule", () -> Arrays.equals(new long[] {A, A, A, A, A, 0, 0}, camera.motionDetect.schedules));
        // Body mode turns the PIR alarm on and the movement alarm off; object mode, further down,
        // does the reverse.
        click(click(motion, R.id.layModel), R.id.textBody);
        until("body mode", () -> camera.motionDetect.isPirAlarmEnable == 1 && camera.motionDetect.isMovAlarmEnable == 0);
        assertEquals("高", text(motion, R.id.textSensitivity));
        assertEquals("15S", text(motion, R.id.textTriggerTime));
        assertEquals("工作日 00:00 - 23:59", text(motion, R.id.textTime));
        assertEquals("人体", text(motion, R.id.textModel));

        // A new screen logs in again and must show what the camera saved, not what the first
        // screen held.
        open();
        Dialog again = settings(R.id.layHumanoid);
        until("the config read back", () -> "人体".equals(text(again, R.id.textModel)));
        assertTrue(checked(again, R.id.switchEnable));
        assertEquals("高", text(again, R.id.textSensitivity));
        assertEquals("15S", text(again, R.id.textTriggerTime));
        assertEquals("工作日 00:00 - 23:59", text(again, R.id.textTime));
        Dialog model = click(again, R.id.layModel);
        // The model sheet highlights the saved mode, body.
        assertEquals(SELECTED, ((TextView) model.findViewById(R.id.textBody)).getCurrentTextColor());
        click(model, R.id.textObject);
        until("object mode", () -> camera.motionDetect.isPirAlarmEnable == 0 && camera.motionDetect.isMovAlarmEnable == 1);
        assertEquals("物体移动", text(again, R.id.textModel));
    }

    /**
     * Until the camera's config has come, the detection dialogs' switch and rows do nothing; then
     * the dialogs show it.
     */
    @Test
    public void detectionDialogsIgnoreTapsUntilTheConfigHasCome() throws Exception {
        open();
        // Each inner array holds the settings-menu row that opens a dialog, followed by that
        // dialog's rows that open sheets.
        int[][] dialogs = {{R.id.layHumanoid, R.id.laySensitivity, R.id.layTriggerTime, R.id.layTime, R.id.layModel},
                {R.id.layVoice, R.id.laySensitivity, R.id.layTriggerTime, R.id.layTime}};
        for (int[] rows : dialogs) {
            // No click() here: the main looper does not run, so the camera's answer waits.
            tap(R.id.textSettings).findViewById(rows[0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // This tap must be ignored; the camera's enable flags are still 0 at the end.
            dialog.findViewById(R.id.switchEnable).performClick();
            for (int i = 1; i < rows.length; i++) {
                dialog.findViewById(rows[i]).performClick();
                // No sheet opened, so the detection dialog is still the latest dialog.
                assertSame(dialog, ShadowDialog.getLatestDialog());
            }
            // Only now does the looper run and the config arrive.
            until("the camera's config", () -> "10S".equals(text(dialog, R.id.textTriggerTime)));
            assertFalse(checked(dialog, R.id.switchEnable));
            dialog.dismiss();
        }
        assertEquals(0, camera.motionDetect.isEnable);
        assertEquals(0, camera.audioAlarm.isEnableAudioAlarm);
    }

    @Test
    public void withoutPirTheDetectionModeRowIsHidden() throws Exception {
        // Set before open, so the screen opened next sees a camera without PIR.
        camera.pirSupported = false;
        open();
        Dialog motion = settings(R.id.layHumanoid);
        assertEquals(View.GONE, motion.findViewById(R.id.layModel).getVisibility());
        assertEquals(View.GONE, motion.findViewById(R.id.viewMode).getVisibility());
    }

    @Test
    public void soundDetectionDialogChangesTheCameraConfigWhichReadsBack() throws Exception {
        open();
        Dialog sound = settings(R.id.layVoice);
        until("the camera's config", () -> "10S".equals(text(sound, R.id.textTriggerTime)));
        assertEquals("中", text(sound, R.id.textSensitivity));
        assertEquals("每天 00:00 - 23:59", text(sound, R.id.textTime));
        assertFalse(checked(sound, R.id.switchEnable));

        click(sound, R.id.switchEnable);
        until("enabled", () -> camera.audioAlarm.isEnableAudioAlarm == 1);
        click(click(sound, R.id.laySensitivity), R.id.textLowest);
        // For sound, lowest is code 4 and shows as 特低.
        until("sensitivity", () -> camera.audioAlarm.audioAlarmSensitivity == 4);
        click(click(sound, R.id.layTriggerTime), R.id.textFive);
        until("interval", () -> camera.audioAlarm.triggerInterval == 5);
        Dialog time = click(sound, R.id.layTime);
        // The weekend preset sets indices 5 and 6 to the whole day and clears the rest.
        click(time, R.id.layWeekend);
        click(time, R.id.textConfirm);
        until("schedule", () -> Arrays.equals(new long[] {0, 0, 0, 0, 0, A, A}, camera.audioAlarm.schedule));
        assertEquals("特低", text(sound, R.id.textSensitivity));
        assertEquals("5S", text(sound, R.id.textTriggerTime));
        assertEquals("周末 00:00 - 23:59", text(sound, R.id.textTime));

        open();
        Dialog again = settings(R.id.layVoice);
        // 5S is waited for because the saved config no longer has the default 10S.
        until("the config read back", () -> "5S".equals(text(again, R.id.textTriggerTime)));
        assertTrue(checked(again, R.id.switchEnable));
        assertEquals("特低", text(again, R.id.textSensitivity));
        assertEquals("周末 00:00 - 23:59", text(again, R.id.textTime));
    }

    /**
     * Sensitivity codes do not follow the menu order (low 0, normal 1, high 2, lower 3, lowest
     * 4); the sheet highlights the camera's current one. Both detection dialogs map them.
     */
    @Test
    public void sensitivitySheetsSendTheirCodesAndHighlightTheCurrentOne() throws Exception {
        open();
        int[] options = {R.id.textLow, R.id.textNormal, R.id.textHigh, R.id.textLower, R.id.textLowest};
        String[] labels = {"低", "中", "高", "较低", "特低"};
        for (int row : new int[] {R.id.layHumanoid, R.id.layVoice}) {
            Dialog dialog = settings(row);
            until("the camera's config", () -> "10S".equals(text(dialog, R.id.textTriggerTime)));
            // The camera starts at code 1, so the first sheet should highlight the normal option.
            int previous = 1;
            // The codes come in an order unlike the menu's, and each step also checks that the
            // next sheet highlights the code just set; the last step returns to 1.
            for (int code : new int[] {3, 0, 4, 2, 1}) {
                Dialog sheet = click(dialog, R.id.laySensitivity);
                // options is ordered by code, so options[code] is the option for that code.
                assertEquals(SELECTED, ((TextView) sheet.findViewById(options[previous])).getCurrentTextColor());
                click(sheet, options[code]);
                // The motion dialog sends sensitivity and the sound dialog sends
                // audioAlarmSensitivity, so row picks the field to wait on.
                until("sensitivity " + code, () -> code == (row == R.id.layHumanoid ? camera.motionDetect.sensitivity
                        : camera.audioAlarm.audioAlarmSensitivity));
                assertEquals(labels[code], text(dialog, R.id.textSensitivity));
                previous = code;
            }
            // Dismissed so that the sound dialog opened next becomes the latest dialog.
            dialog.dismiss();
        }
    }

    /**
     * Each preset checks its own row only and writes the current times into its days; the custom
     * row takes the days the week dialog toggles; the dialog restores its row from the camera's
     * schedule.
     */
    @Test
    public void scheduleDialogPresetsAndCustomDays() throws Exception {
        open();
        Dialog motion = settings(R.id.layHumanoid);
        until("the camera's config", () -> "10S".equals(text(motion, R.id.textTriggerTime)));
        Dialog time = click(motion, R.id.layTime);
        // The camera starts with every day, so that radio is checked.
        assertTrue(checked(time, R.id.radioBtnEveryDay));
        click(time, R.id.layWeekend);
        // Choosing a preset unchecks the other rows.
        assertFalse(checked(time, R.id.radioBtnEveryDay));
        assertTrue(checked(time, R.id.radioBtnWeekend));
        click(time, R.id.textConfirm);
        until("weekend", () -> Arrays.equals(new long[] {0, 0, 0, 0, 0, A, A}, camera.motionDetect.schedules));
        assertEquals("周末 00:00 - 23:59", text(motion, R.id.textTime));

        Dialog custom = click(motion, R.id.layTime);
        assertTrue(checked(custom, R.id.radioBtnWeekend));
        Dialog week = click(custom, R.id.layCustom);
        click(week, R.id.btnMonday);
        click(week, R.id.btnSunday);
        click(week, R.id.btnConfirm);
        // Confirming the week dialog moves the check to the custom row.
        assertTrue(checked(custom, R.id.radioBtnCustom));
        assertFalse(checked(custom, R.id.radioBtnWeekend));
        assertEquals("周一 周六 ", text(custom, R.id.textCustom));
        click(custom, R.id.textConfirm);
        until("custom days", () -> Arrays.equals(new long[] {A, 0, 0, 0, 0, A, 0}, camera.motionDetect.schedules));

        Dialog every = click(motion, R.id.layTime);
        // Reopened, the dialog restores the custom row and its days from the camera's schedule.
        assertTrue(checked(every, R.id.radioBtnCustom));
        assertEquals("周一 周六 ", text(every, R.id.textCustom));
        click(every, R.id.layEveryDay);
        click(every, R.id.textConfirm);
        until("every day", () -> Arrays.equals(new long[] {A, A, A, A, A, A, A}, camera.motionDetect.schedules));
        assertEquals("每天 00:00 - 23:59", text(motion, R.id.textTime));
    }

    /**
     * Unchecking all day shows the start and end rows; each time sheet keeps start before end;
     * the chosen times go to the days that are on, also to a day the week dialog switches on, and
     * checking all day again sets the days on to the whole day while the days off stay off.
     */
    @Test
    public void scheduleDialogAllDaySwitchAndStartEndTimes() throws Exception {
        open();
        Dialog motion = settings(R.id.layHumanoid);
        until("the camera's config", () -> "10S".equals(text(motion, R.id.textTriggerTime)));
        Dialog time = click(motion, R.id.layTime);
        // All day is checked, which hides the start and end rows.
        assertTrue(checked(time, R.id.switchDay));
        assertEquals(View.GONE, time.findViewById(R.id.layStart).getVisibility());
        click(time, R.id.switchDay);
        assertEquals(View.VISIBLE, time.findViewById(R.id.layStart).getVisibility());
        assertEquals(View.VISIBLE, time.findViewById(R.id.layEnd).getVisibility());

        Dialog start = click(time, R.id.layStart);
        NumberPicker hour = start.findViewById(R.id.hourPicker);
        // With the end at 23:59 the start hour stops at 22.
        assertEquals(22, hour.getMaxValue());
        hour.setValue(8);
        ((NumberPicker) start.findViewById(R.id.minutePicker)).setValue(1);
        click(start, R.id.btnConfirm);
        assertEquals("08:30", text(time, R.id.textStart));
        Dialog end = click(time, R.id.layEnd);
        NumberPicker endHour = end.findViewById(R.id.hourPicker);
        // The end hour starts at 9 once the start is 08:30.
        assertEquals(9, endHour.getMinValue());
        endHour.setValue(18);
        ((NumberPicker) end.findViewById(R.id.minutePicker)).setValue(0);
        click(end, R.id.btnConfirm);
        assertEquals("18:00", text(time, R.id.textEnd));
        click(time, R.id.textConfirm);
        long[] daytime = new long[7];
        Arrays.fill(daytime, DAYTIME);
        until("daytime", () -> Arrays.equals(daytime, camera.motionDetect.schedules));
        assertEquals("每天 08:30 - 18:00", text(motion, R.id.textTime));

        Dialog again = click(motion, R.id.layTime);
        assertFalse(checked(again, R.id.switchDay));
        assertEquals("08:30", text(again, R.id.textStart));
        // With the end at 18:00 the start hour now stops at 17.
        assertEquals(17, ((NumberPicker) click(again, R.id.layStart).findViewById(R.id.hourPicker)).getMaxValue());
        // Dismisses the start sheet, which was opened only to read its limit.
        ShadowDialog.getLatestDialog().dismiss();
        // The weekend preset, then Monday added through the week dialog; the daytime range goes to
        // all three days.
        click(again, R.id.layWeekend);
        click(click(again, R.id.layCustom), R.id.btnMonday);
        click(ShadowDialog.getLatestDialog(), R.id.btnConfirm);
        click(again, R.id.textConfirm);
        until("weekend and monday by day", () -> Arrays.equals(new long[] {DAYTIME, 0, 0, 0, 0, DAYTIME, DAYTIME},
                camera.motionDetect.schedules));

        Dialog allDay = click(motion, R.id.layTime);
        // Checking all day again hides the end row, sets the days that are on to A and leaves the
        // days that are off at 0.
        click(allDay, R.id.switchDay);
        assertEquals(View.GONE, allDay.findViewById(R.id.layEnd).getVisibility());
        click(allDay, R.id.textConfirm);
        until("all day", () -> Arrays.equals(new long[] {A, 0, 0, 0, 0, A, A}, camera.motionDetect.schedules));
        // For a set of days that matches no preset, the text lists the days before the times.
        assertEquals("周一 周六 周日  00:00 - 23:59", text(motion, R.id.textTime));
    }

    /**
     * A run to the end of the day shows it as 23:59 and keeps its last half hour when the start
     * changes; with all day checked, a preset gives its days the whole day.
     */
    @Test
    public void scheduleToTheEndOfTheDayAndAllDayPresets() throws Exception {
        open();
        Dialog motion = settings(R.id.layHumanoid);
        until("the camera's config", () -> "10S".equals(text(motion, R.id.textTriggerTime)));
        Dialog time = click(motion, R.id.layTime);
        // Unchecking all day shows the current end, which is the end of the day, as 23:59.
        click(time, R.id.switchDay);
        assertEquals("23:59", text(time, R.id.textEnd));
        Dialog start = click(time, R.id.layStart);
        ((NumberPicker) start.findViewById(R.id.hourPicker)).setValue(8);
        click(start, R.id.btnConfirm);
        click(time, R.id.textConfirm);
        // Slots 16 to 47 run from 08:00 to the end of the day: 32 half hours.
        long evening = (1L << 48) - (1L << 16);
        until("08:00 to midnight", () -> Arrays.equals(new long[] {evening, evening, evening, evening, evening, evening, evening},
                camera.motionDetect.schedules));
        // The end still reads 23:59 after the start has changed.
        assertEquals("每天 08:00 - 23:59", text(motion, R.id.textTime));

        Dialog allDay = click(motion, R.id.layTime);
        click(allDay, R.id.switchDay);
        // With all day checked, the work-day preset gives its days the whole day, not the 08:00
        // range.
        click(allDay, R.id.layWorkDay);
        click(allDay, R.id.textConfirm);
        until("work days all day", () -> Arrays.equals(new long[] {A, A, A, A, A, 0, 0}, camera.motionDetect.schedules));
    }

    /**
     * What the view shows. Robolectric gives the SD sheet's content no width (the sheet is placed
     * at y = screen height, outside its display), so a view without one is first laid out 160x90.
     */
    private static int[] picture(View view) {
        // Only a view without a width is laid out here; one already laid out keeps its size.
        if (view.getWidth() == 0) {
            view.layout(0, 0, 160, 90);
        }
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view as it is now, so two calls give different arrays once a new frame has
        // arrived.
        view.draw(new Canvas(shot));
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        return pixels;
    }

    /**
     * The names of the camera's records of that day, "dir/day/file".
     */
    private List<String> records(LocalDate day) {
        List<String> names = new ArrayList<>();
        for (Camera.Record record : camera.records()) {
            // BASIC_ISO_DATE gives eight digits (year, month, day), so names are matched on their
            // day folder.
            if (record.name.contains("/" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "/")) {
                names.add(record.name);
            }
        }
        return names;
    }

    /**
     * The list holds these records and each row shows the file part of its name.
     */
    @SuppressWarnings("unchecked")
    private static void assertLists(RecyclerView list, List<String> names) throws InterruptedException {
        // Waits until the adapter holds the whole day's records, since they arrive page by page.
        until(names.size() + " records", () -> list.getAdapter().getItemCount() == names.size());
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // One holder is bound to each position in turn, so every row's text is checked without
        // scrolling the list.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        for (int i = 0; i < names.size(); i++) {
            adapter.bindViewHolder(row, i);
            // The row shows the third part of the name, after the folder and the day.
            assertEquals(names.get(i).split("/")[2], ((TextView) row.itemView.findViewById(R.id.textName)).getText().toString());
        }
        // The first child on screen also shows the first record, so the list was laid out as well
        // as filled.
        assertEquals(names.get(0).split("/")[2], ((TextView) list.getChildAt(0).findViewById(R.id.textName)).getText().toString());
    }

    private static String date(LocalDate day) {
        // Builds the dialog's date text: year, month and day with spaces around the dashes and no
        // leading zeros.
        return day.getYear() + " - " + day.getMonthValue() + " - " + day.getDayOfMonth();
    }

    /**
     * The list fills page by page with the chosen day's records; a record plays with its length
     * and progress on the seek bar, pauses, resumes and sounds; closing returns to live video.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sdDialogListsADaysRecordsPagedAndPlaysOne() throws Exception {
        Properties settings = new Properties();
        try (FileReader in = new FileReader("stubs/camera.properties")) {
            settings.load(in);
        }
        // The length of each record in seconds, read from the camera's properties file; the seek
        // bar's max is twice this value.
        int seconds = Integer.parseInt(settings.getProperty("records.seconds"));
        // The dialog finds a day's start from the zone's raw offset, right only in a zone without
        // daylight saving such as its users' one.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        open();
        Dialog sd = tap(R.id.imgBtnSD);
        RecyclerView list = sd.findViewById(R.id.recyclerView);
        LocalDate today = LocalDate.now();
        // The camera must hold more than ten records for today, or the paged list check would
        // prove little.
        assertTrue(records(today).size() > 10);
        assertLists(list, records(today));
        assertEquals(date(today), text(sd, R.id.textDate));

        Dialog date = click(sd, R.id.layDate);
        LocalDate day = today.minusDays(3);
        ((DatePicker) date.findViewById(R.id.dataPicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(date, R.id.btnConfirm);
        assertEquals(date(day), text(sd, R.id.textDate));
        assertLists(list, records(day));

        SeekBar bar = sd.findViewById(R.id.seekBar);
        View video = sd.findViewById(R.id.videoCamera);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The bottom bar showing marks playback, and the max of 2 per second of record shows the
        // record's length.
        until("playback", () -> bar.getMax() == 2 * seconds && sd.findViewById(R.id.layBottom).isShown());
        int progress = bar.getProgress();
        // Five seconds of looper time add 10: two units per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(progress + 10, bar.getProgress());
        int[] frame = picture(video);
        // A frame of all zeros would mean nothing was drawn.
        assertTrue(Arrays.stream(frame).anyMatch(p -> p != 0));
        until("the next frame", () -> !Arrays.equals(frame, picture(video)));

        ImageView play = sd.findViewById(R.id.imgPlay);
        play.performClick();
        until("pause", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play);
        int[] paused = picture(video);
        // Real time, since frames arrive on their own; the picture must not change while paused.
        Thread.sleep(300);
        assertArrayEquals(paused, picture(video));
        progress = bar.getProgress();
        // Looper time passes, but the progress must not move while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(progress, bar.getProgress());
        play.performClick();
        int pausedAt = progress;
        until("resume", () -> !Arrays.equals(paused, picture(video)) && bar.getProgress() > pausedAt);
        progress = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after resuming add 4 again.
        assertEquals(progress + 4, bar.getProgress());

        long[] audio = new long[1];
        // Counts the bytes written to any AudioTrack, so sound is detected without knowing which
        // track plays it.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> audio[0] += data.length;
        ShadowAudioTrack.addAudioDataListener(listener);
        // The first click turns the record's sound on and the second turns it off.
        click(sd, R.id.imgYangSheng);
        until("the record's sound", () -> audio[0] > 0);
        click(sd, R.id.imgYangSheng);
        // addAudioDataListener is static, so the listener is removed to keep it out of later
        // tests.
        ShadowAudioTrack.removeAudioDataListener(listener);

        int[] live = picture(screen.vsv_camera);
        click(sd, R.id.imgBtnBack);
        // Closing the dialog brings back the live picture, which then differs from the one taken
        // before.
        until("live video", () -> !Arrays.equals(live, picture(screen.vsv_camera)));
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Without SD support, or without a card, the button only says so and the live video goes on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sdButtonNeedsTheCamerasSdSupportAndCard() throws Exception {
        // Without a card first; the second part also drops SD support.
        camera.sdInserted = false;
        open();
        tap(R.id.imgBtnSD);
        assertEquals("未插入SD卡", ShadowToast.getTextOfLatestToast());
        int[] live = picture(screen.vsv_camera);
        // The live picture keeps changing, so the tap did not stop the video.
        until("live video", () -> !Arrays.equals(live, picture(screen.vsv_camera)));
        camera.sdSupported = false;
        // A new screen, which reads the camera's changed SD support when it logs in.
        open();
        tap(R.id.imgBtnSD);
        assertEquals("该设备不支持SD卡", ShadowToast.getTextOfLatestToast());
        // Neither tap opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
