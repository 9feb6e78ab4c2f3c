// Stand-in for the IP camera and its vendor's native library behind com.daltavia.sdk.FosSdkJNI.
package standin.camera;

import com.daltavia.sdk.AudioAlarmSetting;
import com.daltavia.sdk.DevInfo;
import com.daltavia.sdk.DevState;
import com.daltavia.sdk.FosDiscovery_Node;
import com.daltavia.sdk.FosEvet_Data;
import com.daltavia.sdk.FosSdkJNI;
import com.daltavia.sdk.FrameData;
import com.daltavia.sdk.MotionDetectConfig;
import com.daltavia.sdk.OSDSetting;
import com.daltavia.sdk.ProductAllInfo;
import com.daltavia.sdk.RecordList;
import com.daltavia.sdk.SearchRecordPara;
import com.daltavia.sdk.StrData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The native methods of FosSdkJNI under Robolectric, answered by one camera (see Camera) that
 * is read from stubs/camera.properties, or from the file the system property camera.settings
 * names. Each Create gives a handle bound to the UID, user and password given; every call but
 * Init, DeInit, SetLogLevel, Create, Login, Logout, Release and Discovery2 needs a logged-in
 * handle. All calls hold one lock, so any thread may call.
 */
@Implements(FosSdkJNI.class)
public class ShadowFosSdkJNI {
    public static final int OK = 0;
    /**
     * Not logged in, nothing open for the call, or a value the camera does not take.
     */
    public static final int FAILED = 1;
    /**
     * No new frame or event yet, or a buffer too small for the frame.
     */
    public static final int NO_DATA = 2;
    public static final int WRONG_USER_OR_PASSWORD = 3;
    public static final int NO_SUCH_DEVICE = 4;
    /**
     * The event OpenPBVideo queues: XML with the record's length in ms in totalTime.
     */
    public static final int EVENT_PLAYBACK_INFO = 782;
    private static final long EVENT_WAIT_MS = 100;
    /**
     * Audio goes out in whole frames of 20 ms.
     */
    private static final int AUDIO_FRAME = Media.SAMPLE_RATE / 50;

    private static Camera camera;
    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static int nextHandle = 1;

    /**
     * What the camera keeps for one handle.
     */
    private static class Session {
        final String uid;
        final String user;
        final String password;
        boolean loggedIn;
        boolean video;
        long lastFrame;
        boolean audio;
        long audioSince;
        long audioSent;
        boolean talk;
        Recorder recorder;
        Camera.Record playback;
        long playbackBase;
        long playbackSince;
        boolean paused;
        long lastPlaybackFrame;
        long playbackAudioSent;
        final ArrayDeque<FosEvet_Data> events = new ArrayDeque<>();

        Session(String uid, String user, String password) {
            this.uid = uid;
            this.user = user;
            this.password = password;
        }

        /**
         * Where playback is in the record, in ms.
         */
        long position() {
            long played = paused ? 0 : (System.nanoTime() - playbackSince) / 1_000_000;
            return Math.min(playbackBase + played, camera.recordSeconds * 1000L);
        }

        void stopRecorder() {
            if (recorder != null) {
                recorder.stop = true;
                recorder = null;
                camera.recordingFile = null;
            }
        }

        void close() {
            stopRecorder();
            loggedIn = false;
            video = false;
            audio = false;
            talk = false;
            playback = null;
            events.clear();
        }
    }

    /**
     * Writes the live stream to a file, one JPEG a frame, until stopped.
     */
    private static class Recorder extends Thread {
        private final Camera source;
        private final OutputStream out;
        boolean stop;
        boolean done;
        boolean failed;

        Recorder(Camera source, OutputStream out) {
            this.source = source;
            this.out = out;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                long last = -1;
                while (true) {
                    int[] pixels = null;
                    synchronized (ShadowFosSdkJNI.class) {
                        if (stop) {
                            break;
                        }
                        long number = source.liveFrameNumber();
                        if (number != last) {
                            pixels = source.liveFrame(number);
                            last = number;
                        }
                    }
                    if (pixels != null) {
                        Media.jpeg(pixels, out);
                    }
                    Thread.sleep(1000 / Media.FPS / 2);
                }
            } catch (IOException | InterruptedException e) {
                failed = true;
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    failed = true;
                }
                synchronized (ShadowFosSdkJNI.class) {
                    done = true;
                    ShadowFosSdkJNI.class.notifyAll();
                }
            }
        }
    }

    /**
     * The camera the calls are answered by, read from its settings file at first use.
     */
    public static synchronized Camera camera() {
        if (camera == null) {
            camera = Camera.load(System.getProperty("camera.settings", "stubs/camera.properties"));
        }
        return camera;
    }

    /**
     * Replaces the camera by the one in this settings file, until the next reset.
     */
    public static synchronized Camera load(String path) {
        camera = Camera.load(path);
        return camera;
    }

    /**
     * Ends every session and forgets the camera, so the next test reads its settings file again;
     * Robolectric runs it after each test through CameraShadowProvider.
     */
    @Resetter
    public static synchronized void reset() {
        for (Session session : sessions.values()) {
            session.close();
        }
        sessions.clear();
        camera = null;
    }

    private static Session loggedIn(int handle) {
        camera();
        Session session = sessions.get(handle);
        return session != null && session.loggedIn ? session : null;
    }

    /**
     * Writes an out-parameter as the native library does: into the Integer passed.
     */
    private static void write(Integer out, int value) {
        try {
            Field field = Integer.class.getDeclaredField("value");
            field.setAccessible(true);
            field.setInt(out, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static synchronized int Init() {
        return OK;
    }

    @Implementation
    protected static synchronized void DeInit() {
    }

    @Implementation
    protected static synchronized void SetLogLevel(int level) {
    }

    @Implementation
    protected static synchronized int Create(String ip, String uid, String user, String password, int webPort, int mediaPort, int type, int mode) {
        int handle = nextHandle++;
        sessions.put(handle, new Session(uid, user, password));
        return handle;
    }

    @Implementation
    protected static synchronized int Login(int handle, Integer loginResult, int timeout) {
        Camera camera = camera();
        Session session = sessions.get(handle);
        int status;
        if (session == null) {
            status = FAILED;
        } else if (!camera.uid.equals(session.uid)) {
            status = NO_SUCH_DEVICE;
        } else if (!camera.user.equals(session.user) || !camera.password.equals(session.password)) {
            status = WRONG_USER_OR_PASSWORD;
        } else {
            session.loggedIn = true;
            status = OK;
        }
        write(loginResult, status);
        return status;
    }

    @Implementation
    protected static synchronized void Logout(int handle, int timeout) {
        Session session = sessions.get(handle);
        if (session != null) {
            session.close();
        }
    }

    @Implementation
    protected static synchronized void Release(int handle) {
        Session session = sessions.remove(handle);
        if (session != null) {
            session.close();
        }
    }

    @Implementation
    protected static synchronized int Discovery2(FosDiscovery_Node[] nodes, int maxNodes, Integer nodesNum, int timeout) {
        Camera camera = camera();
        int found = 0;
        if (camera.onLan && maxNodes > 0) {
            FosDiscovery_Node node = new FosDiscovery_Node();
            node.uid = camera.uid;
            node.mac = camera.mac;
            nodes[found++] = node;
        }
        write(nodesNum, found);
        return OK;
    }

    @Implementation
    protected static synchronized int GetDevInfo(int handle, int timeout, DevInfo devInfo) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        devInfo.devName = camera.devName;
        devInfo.productName = camera.productName;
        devInfo.mac = camera.mac;
        return OK;
    }

    /**
     * Stores the parameters of "cmd=NAME&key=value&..." under NAME and answers with the result
     * code in XML.
     */
    @Implementation
    protected static synchronized int CallCGIRawAndEncode(int handle, String cgi, StrData result, Integer resultLen, int timeout) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : cgi.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        String cmd = params.remove("cmd");
        int status = cmd == null || cmd.isEmpty() ? FAILED : OK;
        if (status == OK) {
            camera.cgi.put(cmd, params);
        }
        result.str = "<CGI_Result><result>" + (status == OK ? 0 : -1) + "</result></CGI_Result>";
        write(resultLen, result.str.getBytes(StandardCharsets.UTF_8).length);
        return status;
    }

    @Implementation
    protected static synchronized int SetOSDSetting(int handle, OSDSetting setting, int timeout) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        Camera.copy(setting, camera.osd);
        return OK;
    }

    @Implementation
    protected static synchronized int OpenVideo(int handle, int stream, int timeout) {
        Session session = loggedIn(handle);
        if (session == null) {
            return FAILED;
        }
        session.video = true;
        session.lastFrame = -1;
        return OK;
    }

    @Implementation
    protected static synchronized int CloseVideo(int handle, int timeout) {
        Session session = loggedIn(handle);
        if (session == null) {
            return FAILED;
        }
        session.stopRecorder();
        session.video = false;
        return OK;
    }

    private static int frame(int[] pixels, FrameData frameData) {
        if (frameData.data == null || frameData.data.length < pixels.length * 4) {
            return NO_DATA;
        }
        Media.rgba(pixels, frameData.data);
        frameData.picWidth = Media.WIDTH;
        frameData.picHeight = Media.HEIGHT;
        frameData.len = pixels.length * 4;
        return OK;
    }

    @Implementation
    protected static synchronized int GetVideoData(int handle, FrameData frameData) {
        Session session = loggedIn(handle);
        if (session == null || !session.video) {
            return FAILED;
        }
        long number = camera.liveFrameNumber();
        if (number == session.lastFrame) {
            return NO_DATA;
        }
        int status = frame(camera.liveFrame(number), frameData);
        if (status == OK) {
            session.lastFrame = number;
        }
        return status;
    }

    @Implementation
    protected static synchronized int OpenAudio(int handle, int type, int timeout) {
        Session session = loggedIn(handle);
        if (session == null) {
            return FAILED;
        }
        session.audio = true;
        session.audioSince = System.nanoTime();
        session.audioSent = 0;
        return OK;
    }

    @Implementation
    protected static synchronized int CloseAudio(int handle, int timeout) {
        Session session = loggedIn(handle);
        if (session == null) {
            return FAILED;
        }
        session.audio = false;
        return OK;
    }

    /**
     * Gives the audio due since the last call (at most 1 s) in whole 20 ms frames: the record
     * being played (a 660 Hz tone, following its position) or else the live audio (440 Hz).
     */
    @Implementation
    protected static synchronized int GetAudioData(int handle, FrameData frameData) {
        frameData.len = 0;
        Session session = loggedIn(handle);
        if (session == null || (session.playback == null && !session.audio)) {
            return FAILED;
        }
        boolean playback = session.playback != null;
        long sent = playback ? session.playbackAudioSent : session.audioSent;
        long due = playback ? (session.paused ? 0 : session.position() * Media.SAMPLE_RATE / 1000 - sent)
                : (System.nanoTime() - session.audioSince) / 1_000_000 * Media.SAMPLE_RATE / 1000 - sent;
        long fits = Math.min(Media.SAMPLE_RATE, frameData.data.length / 2);
        int samples = (int) Math.min(due, fits) / AUDIO_FRAME * AUDIO_FRAME;
        if (samples <= 0) {
            return NO_DATA;
        }
        Media.tone(frameData.data, sent, samples, playback ? 660 : 440);
        frameData.len = samples * 2;
        if (playback) {
            session.playbackAudioSent += samples;
        } else {
            session.audioSent += samples;
        }
        return OK;
    }

    @Implementation
    protected static synchronized int OpenTalk(int handle, int timeout) {
        Session session = loggedIn(handle);
        if (session == null) {
            return FAILED;
        }
        session.talk = true;
        return OK;
    }

    @Implementation
    protected static synchronized int CloseTalk(int handle, int timeout) {
        Session session = loggedIn(handle);
        if (session == null) {
            return FAILED;
        }
        session.talk = false;
        return OK;
    }

    @Implementation
    protected static synchronized int SendTalkData(int handle, byte[] data, int len) {
        Session session = loggedIn(handle);
        if (session == null || !session.talk) {
            return FAILED;
        }
        camera.talkBytes += len;
        return OK;
    }

    @Implementation
    protected static synchronized int GetMainVideoStreamType(int handle, int timeout, Integer streamType) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        write(streamType, camera.streamType);
        return OK;
    }

    /**
     * Takes 0 (HD), 1 (standard) and 2 (smooth).
     */
    @Implementation
    protected static synchronized int SetMainVideoStreamType(int handle, int streamType, int timeout) {
        if (loggedIn(handle) == null || streamType < 0 || streamType > 2) {
            return FAILED;
        }
        camera.streamType = streamType;
        return OK;
    }

    @Implementation
    protected static synchronized int GetInfraLedConfig(int handle, int timeout, Integer mode) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        write(mode, camera.infraLedMode);
        return OK;
    }

    @Implementation
    protected static synchronized int SetInfraLedConfig(int handle, int timeout, int mode) {
        if (loggedIn(handle) == null || (mode != 0 && mode != 1)) {
            return FAILED;
        }
        camera.infraLedMode = mode;
        return OK;
    }

    /**
     * Switches the LED in manual mode (ctrlResult 0); in auto mode the camera keeps control
     * (ctrlResult 1).
     */
    private static int switchInfraLed(int handle, Integer ctrlResult, boolean on) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        if (camera.infraLedMode == 1) {
            camera.infraLedOn = on;
            write(ctrlResult, 0);
        } else {
            write(ctrlResult, 1);
        }
        return OK;
    }

    @Implementation
    protected static synchronized int OpenInfraLed(int handle, int timeout, Integer ctrlResult) {
        return switchInfraLed(handle, ctrlResult, true);
    }

    @Implementation
    protected static synchronized int CloseInfraLed(int handle, int timeout, Integer ctrlResult) {
        return switchInfraLed(handle, ctrlResult, false);
    }

    @Implementation
    protected static synchronized int MirrorVideo(int handle, int isMirror, int timeout) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        camera.mirror = isMirror != 0;
        return OK;
    }

    @Implementation
    protected static synchronized int FlipVideo(int handle, int isFlip, int timeout) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        camera.flip = isFlip != 0;
        return OK;
    }

    @Implementation
    protected static synchronized int GetAudioVolume(int handle, int timeout, Integer volume) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        write(volume, camera.volume);
        return OK;
    }

    @Implementation
    protected static synchronized int SetAudioVolume(int handle, int timeout, int volume) {
        if (loggedIn(handle) == null || volume < 0 || volume > 100) {
            return FAILED;
        }
        camera.volume = volume;
        return OK;
    }

    @Implementation
    protected static synchronized int GetAudioAlarmConfig(int handle, int timeout, AudioAlarmSetting setting) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        Camera.copy(camera.audioAlarm, setting);
        return OK;
    }

    @Implementation
    protected static synchronized int SetAudioAlarmConfig(int handle, int timeout, AudioAlarmSetting setting) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        Camera.copy(setting, camera.audioAlarm);
        return OK;
    }

    @Implementation
    protected static synchronized int GetMotionDetectConfig(int handle, int timeout, MotionDetectConfig config) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        Camera.copy(camera.motionDetect, config);
        return OK;
    }

    @Implementation
    protected static synchronized int SetMotionDetectConfig(int handle, int timeout, MotionDetectConfig config) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        Camera.copy(config, camera.motionDetect);
        return OK;
    }

    @Implementation
    protected static synchronized int GetProductAllInfo(int handle, int timeout, ProductAllInfo info) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        info.sdFlag = camera.sdSupported ? 1 : 0;
        info.isEnablePIRDetect = camera.pirSupported ? 1 : 0;
        return OK;
    }

    @Implementation
    protected static synchronized int GetDevState(int handle, int timeout, DevState state) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        state.sdState = camera.sdInserted ? 1 : 0;
        return OK;
    }

    @Implementation
    protected static synchronized int PtzCmd(int handle, int cmd, int timeout) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        return camera.ptz(cmd) ? OK : FAILED;
    }

    /**
     * Writes the current live picture to path as a JPEG file.
     */
    @Implementation
    protected static synchronized int NetSnapPicture(int handle, int timeout, String path) {
        if (loggedIn(handle) == null) {
            return FAILED;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            Media.jpeg(camera.liveFrame(camera.liveFrameNumber()), out);
            return OK;
        } catch (IOException e) {
            return FAILED;
        }
    }

    /**
     * Writes the live stream to path, one JPEG picture a frame, until StopRecord; needs the video
     * open.
     */
    @Implementation
    protected static synchronized int StartRecord(int handle, int type, String path) {
        Session session = loggedIn(handle);
        if (session == null || !session.video || session.recorder != null) {
            return FAILED;
        }
        try {
            session.recorder = new Recorder(camera, new FileOutputStream(path));
        } catch (IOException e) {
            return FAILED;
        }
        camera.recordingFile = path;
        session.recorder.start();
        return OK;
    }

    /**
     * Ends the recording and returns once its file is complete.
     */
    @Implementation
    protected static synchronized int StopRecord(int handle) {
        Session session = loggedIn(handle);
        if (session == null || session.recorder == null) {
            return FAILED;
        }
        Recorder recorder = session.recorder;
        session.stopRecorder();
        try {
            while (!recorder.done) {
                ShadowFosSdkJNI.class.wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return FAILED;
        }
        return recorder.failed ? FAILED : OK;
    }

    /**
     * Gives one page (at most 10) of the records that start within [startTime, endTime], from
     * record startNo on, with the number of them all.
     */
    @Implementation
    protected static synchronized int GetRecordList2(int handle, SearchRecordPara para, int timeout, RecordList recordList) {
        if (loggedIn(handle) == null || !camera.sdInserted) {
            return FAILED;
        }
        List<Camera.Record> found = new ArrayList<>();
        for (Camera.Record record : camera.records()) {
            if (record.start >= para.startTime && record.start <= para.endTime) {
                found.add(record);
            }
        }
        // the page's names, at most 10, in an array of their own
        int count = Math.max(0, Math.min(found.size() - para.startNo, 10));
        recordList.recordInfo = new String[count];
        for (int i = 0; i < count; i++) {
            recordList.recordInfo[i] = found.get(para.startNo + i).name;
        }
        recordList.totalCnt = found.size();
        recordList.curCnt = count;
        return OK;
    }

    /**
     * Waits up to 100 ms for an event of this handle, like the blocking native call; it waits
     * also for a handle that is not logged in, so a caller polling in a loop does not spin.
     */
    @Implementation
    protected static synchronized int GetEvent(int handle, FosEvet_Data eventData) {
        long end = System.currentTimeMillis() + EVENT_WAIT_MS;
        try {
            while (true) {
                Session session = loggedIn(handle);
                if (session != null && !session.events.isEmpty()) {
                    FosEvet_Data event = session.events.poll();
                    eventData.id = event.id;
                    eventData.data = event.data;
                    return OK;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return session == null ? FAILED : NO_DATA;
                }
                ShadowFosSdkJNI.class.wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return FAILED;
        }
    }

    /**
     * Opens one of the records GetRecordList2 names for playback from its start, and queues the
     * event that gives its length.
     */
    @Implementation
    protected static synchronized int OpenPBVideo(int handle, int type, String fileName, int timeout) {
        Session session = loggedIn(handle);
        Camera.Record record = session == null ? null : camera.record(fileName);
        if (record == null) {
            return FAILED;
        }
        session.playback = record;
        session.playbackBase = 0;
        session.playbackSince = System.nanoTime();
        session.paused = false;
        session.lastPlaybackFrame = -1;
        session.playbackAudioSent = 0;
        FosEvet_Data event = new FosEvet_Data();
        event.id = EVENT_PLAYBACK_INFO;
        event.data = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><playbackInfo><fileName>"
                + fileName + "</fileName><totalTime>" + camera.recordSeconds * 1000L
                + "</totalTime></playbackInfo>").getBytes(StandardCharsets.UTF_8);
        session.events.add(event);
        ShadowFosSdkJNI.class.notifyAll();
        return OK;
    }

    @Implementation
    protected static synchronized int PausePBVideo(int handle, int timeout) {
        Session session = loggedIn(handle);
        if (session == null || session.playback == null) {
            return FAILED;
        }
        if (!session.paused) {
            session.playbackBase = session.position();
            session.paused = true;
        }
        return OK;
    }

    @Implementation
    protected static synchronized int ResumePBVideo(int handle, int timeout) {
        Session session = loggedIn(handle);
        if (session == null || session.playback == null) {
            return FAILED;
        }
        if (session.paused) {
            session.playbackSince = System.nanoTime();
            session.paused = false;
        }
        return OK;
    }

    /**
     * Moves playback to seekTime seconds into the record.
     */
    @Implementation
    protected static synchronized int SeekPBVideo(int handle, int seekTime, int timeout) {
        Session session = loggedIn(handle);
        if (session == null || session.playback == null || seekTime < 0
                || seekTime > camera.recordSeconds) {
            return FAILED;
        }
        session.playbackBase = seekTime * 1000L;
        session.playbackSince = System.nanoTime();
        session.lastPlaybackFrame = -1;
        session.playbackAudioSent = session.playbackBase * Media.SAMPLE_RATE / 1000;
        return OK;
    }

    /**
     * Closes the record being played; also answers 0 when none is open.
     */
    @Implementation
    protected static synchronized int ClosePBVideo(int handle, int timeout) {
        Session session = loggedIn(handle);
        if (session == null) {
            return FAILED;
        }
        session.playback = null;
        return OK;
    }

    @Implementation
    protected static synchronized int GetPBVideoData(int handle, FrameData frameData) {
        Session session = loggedIn(handle);
        if (session == null || session.playback == null) {
            return FAILED;
        }
        long position = session.position();
        long number = position * Media.FPS / 1000;
        if (session.paused || number == session.lastPlaybackFrame) {
            return NO_DATA;
        }
        long length = camera.recordSeconds * 1000L;
        int status = frame(Media.playback(session.playback.number, position, length), frameData);
        if (status == OK) {
            session.lastPlaybackFrame = number;
        }
        return status;
    }
}
