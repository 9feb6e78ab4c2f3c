// Stand-in for the IP camera behind com.daltavia.sdk.FosSdkJNI: what it is and what it holds.
package standin.camera;

import com.daltavia.sdk.AudioAlarmSetting;
import com.daltavia.sdk.MotionDetectConfig;
import com.daltavia.sdk.OSDSetting;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * One camera: its identity and first settings come from a settings file, the rest is what it
 * has been sent since. ShadowFosSdkJNI reads and changes it under its lock; tests and the start
 * read its public fields.
 */
public class Camera {
    /**
     * Pan/tilt speed in steps a second, and how far the head turns either way from the centre.
     */
    static final double PTZ_SPEED = 40;
    static final double PAN_LIMIT = 160;
    static final double TILT_LIMIT = 90;

    public String uid;
    public String user;
    public String password;
    public boolean onLan;
    public String mac;
    public String devName;
    public String productName;
    public boolean sdSupported;
    public boolean sdInserted;
    public boolean pirSupported;

    public int streamType;
    /**
     * 0 auto, 1 manual; in manual mode Open/CloseInfraLed switch infraLedOn.
     */
    public int infraLedMode;
    public boolean infraLedOn;
    public boolean mirror;
    public boolean flip;
    public int volume;
    public final OSDSetting osd = new OSDSetting();
    public final AudioAlarmSetting audioAlarm = new AudioAlarmSetting();
    public final MotionDetectConfig motionDetect = new MotionDetectConfig();
    /**
     * The parameters of each CGI command received, by command name (e.g. setFosPushConfig).
     */
    public final Map<String, Map<String, String>> cgi = new HashMap<>();
    /**
     * The pan/tilt position in steps (0, 0 is the centre); brought up to date by each PtzCmd and
     * each live frame. ptzMove is the direction code of the move under way, -1 for none.
     */
    public double pan;
    public double tilt;
    public int ptzMove = -1;
    private long ptzSince;
    /**
     * Talk audio bytes received through SendTalkData.
     */
    public long talkBytes;
    /**
     * The file StartRecord is writing, null when none.
     */
    public String recordingFile;

    private String recordDir;
    private int recordDays;
    private int recordsPerDay;
    int recordSeconds;
    final long startNanos = System.nanoTime();

    /**
     * One record on the SD card. start is in the camera's seconds: local wall-clock time counted
     * as if it were UTC.
     */
    public static class Record {
        public final String name;
        public final long start;
        final int number;

        Record(String name, long start, int number) {
            this.name = name;
            this.start = start;
            this.number = number;
        }
    }

    public static Camera load(String path) {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("camera settings " + path + ": " + e, e);
        }
        Camera camera = new Camera();
        camera.uid = settings.getProperty("uid");
        camera.user = settings.getProperty("user");
        camera.password = settings.getProperty("password", "");
        camera.onLan = Boolean.parseBoolean(settings.getProperty("onLan"));
        camera.mac = settings.getProperty("mac");
        camera.devName = settings.getProperty("devName");
        camera.productName = settings.getProperty("productName");
        camera.streamType = Integer.parseInt(settings.getProperty("streamType"));
        camera.infraLedMode = Integer.parseInt(settings.getProperty("infraLedMode"));
        camera.volume = Integer.parseInt(settings.getProperty("volume"));
        camera.sdSupported = Boolean.parseBoolean(settings.getProperty("sdSupported"));
        camera.sdInserted = Boolean.parseBoolean(settings.getProperty("sdInserted"));
        camera.pirSupported = Boolean.parseBoolean(settings.getProperty("pirSupported"));
        camera.recordDir = settings.getProperty("records.dir");
        camera.recordDays = Integer.parseInt(settings.getProperty("records.days"));
        camera.recordsPerDay = Integer.parseInt(settings.getProperty("records.perDay"));
        camera.recordSeconds = Integer.parseInt(settings.getProperty("records.seconds"));
        // Factory detection settings: off, middle sensitivity, armed all day every day, whole
        // picture (10 rows of 10 cells) watched.
        long[] allWeek = new long[7];
        Arrays.fill(allWeek, (1L << 48) - 1);
        camera.audioAlarm.audioAlarmSensitivity = 1;
        camera.audioAlarm.triggerInterval = 10;
        camera.audioAlarm.snapInterval = 10;
        camera.audioAlarm.schedule = allWeek.clone();
        camera.motionDetect.isMovAlarmEnable = 1;
        camera.motionDetect.sensitivity = 1;
        camera.motionDetect.triggerInterval = 10;
        camera.motionDetect.snapInterval = 10;
        camera.motionDetect.schedules = allWeek.clone();
        camera.motionDetect.areas = new int[10];
        Arrays.fill(camera.motionDetect.areas, (1 << 10) - 1);
        return camera;
    }

    /**
     * The records on the SD card, oldest first: recordsPerDay evenly spaced over each of the last
     * recordDays days, today included.
     */
    public List<Record> records() {
        List<Record> records = new ArrayList<>();
        if (!sdInserted) {
            return records;
        }
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
        LocalDate today = LocalDate.now();
        for (int d = recordDays - 1; d >= 0; d--) {
            LocalDate date = today.minusDays(d);
            long midnight = date.atStartOfDay().toEpochSecond(ZoneOffset.UTC);
            for (int i = 0; i < recordsPerDay; i++) {
                int second = i * (86400 / recordsPerDay);
                String name = String.format("%s/%s/%02d%02d%02d.mp4", recordDir, date.format(day),
                        second / 3600, second / 60 % 60, second % 60);
                records.add(new Record(name, midnight + second, i));
            }
        }
        return records;
    }

    Record record(String name) {
        for (Record record : records()) {
            if (record.name.equals(name)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Starts a move (Up 0, Down 1, Left 2, Right 3), stops it (9) or returns to the centre (8);
     * false for any other code.
     */
    boolean ptz(int cmd) {
        updatePosition();
        if (cmd >= 0 && cmd <= 3) {
            ptzMove = cmd;
        } else if (cmd == 9) {
            ptzMove = -1;
        } else if (cmd == 8) {
            ptzMove = -1;
            pan = 0;
            tilt = 0;
        } else {
            return false;
        }
        return true;
    }

    void updatePosition() {
        long now = System.nanoTime();
        double steps = (now - ptzSince) / 1e9 * PTZ_SPEED;
        ptzSince = now;
        switch (ptzMove) {
            case 0:
                tilt = Math.min(TILT_LIMIT, tilt + steps);
                break;
            case 1:
                tilt = Math.max(-TILT_LIMIT, tilt - steps);
                break;
            case 2:
                pan = Math.max(-PAN_LIMIT, pan - steps);
                break;
            case 3:
                pan = Math.min(PAN_LIMIT, pan + steps);
                break;
        }
    }

    /**
     * The number of the live frame due now, counted at Media.FPS from the camera's start.
     */
    long liveFrameNumber() {
        return (System.nanoTime() - startNanos) * Media.FPS / 1_000_000_000L;
    }

    /**
     * The pixels (ARGB) of live frame number, as the camera now points and turns its picture.
     */
    int[] liveFrame(long number) {
        updatePosition();
        return Media.live(number, mirror, flip, (int) Math.round(pan), (int) Math.round(tilt));
    }

    /**
     * Copies every public instance field of from into to; arrays are copied, not shared. Final
     * fields (such as the one Robolectric adds to instrumented classes) are left alone.
     */
    static void copy(Object from, Object to) {
        try {
            for (Field field : from.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                Object value = field.get(from);
                if (value != null && value.getClass().isArray()) {
                    int length = Array.getLength(value);
                    Object copy = Array.newInstance(value.getClass().getComponentType(), length);
                    System.arraycopy(value, 0, copy, 0, length);
                    value = copy;
                }
                field.set(to, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
