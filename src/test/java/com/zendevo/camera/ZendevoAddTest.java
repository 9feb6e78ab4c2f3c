package com.zendevo.camera;

import com.daltavia.sdk.DevState;
import com.daltavia.sdk.FosSdkJNI;

import host.HostPage;
import host.PluginHost;
import io.dcloud.common.util.JSUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.camera.Camera;
import standin.camera.ShadowFosSdkJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ZendevoAdd called as the web runtime calls it, against the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ZendevoAddTest {
    private PluginHost host;
    private Camera camera;
    private int calls;

    @Before
    public void setUp() throws Exception {
        host = new PluginHost();
        camera = ShadowFosSdkJNI.camera();
    }

    /**
     * Calls ZendevoAdd.ACTION with a new callback id and these arguments; gives the id.
     */
    private String call(String action, String... args) throws Exception {
        String id = "cb" + ++calls;
        JSONArray array = new JSONArray().put(id);
        for (String arg : args) {
            array.put(arg);
        }
        host.call("ZendevoAdd", action, array);
        return id;
    }

    /**
     * The one answer to the call with this id, as JSON.
     */
    private JSONObject answer(String id) throws Exception {
        List<HostPage.Callback> callbacks = host.await(id, 10000);
        assertEquals(1, callbacks.size());
        assertEquals(JSUtil.OK, callbacks.get(0).status);
        return new JSONObject(callbacks.get(0).message);
    }

    /**
     * Calls ZendevoAdd.ACTION and gives the JSON it answers.
     */
    private JSONObject answer(String action, String... args) throws Exception {
        return answer(call(action, args));
    }

    @Test
    public void startFindsTheCameraOnTheLanAndAnswersItsInfo() throws Exception {
        JSONObject info = answer("start", camera.uid);
        assertTrue(info.getBoolean("success"));
        assertEquals(camera.devName, info.getString("devName"));
        assertEquals(camera.productName, info.getString("productName"));
        assertEquals(camera.mac, info.getString("mac"));
        // The camera hands out handles in order: the one before this was the feature's.
        int next = FosSdkJNI.Create("", camera.uid, camera.user, camera.password, 88, 88, 0, 0);
        assertEquals(ShadowFosSdkJNI.FAILED, FosSdkJNI.GetDevState(next - 1, 0, new DevState()));
    }

    @Test
    public void getDeviceMacAnswersTheMacOfTheCameraWithThatUidOnly() throws Exception {
        JSONObject info = answer("getDeviceMac", camera.uid);
        assertTrue(info.getBoolean("success"));
        assertEquals(camera.mac, info.getString("mac"));

        JSONObject other = answer("getDeviceMac", "NOSUCHCAMERA00000000");
        assertFalse(other.getBoolean("success"));
        assertFalse(other.has("mac"));
    }

    /**
     * A second call comes before the first one's worker reaches the camera (which waits on the
     * camera's lock): each still asks for its own UID and answers its own callback.
     */
    @Test
    public void overlappingCallsEachAnswerTheirOwnCallback() throws Exception {
        String first;
        String second;
        synchronized (ShadowFosSdkJNI.class) {
            first = call("getDeviceMac", camera.uid);
            second = call("getDeviceMac", "NOSUCHCAMERA00000000");
        }
        assertEquals(camera.mac, answer(first).getString("mac"));
        assertFalse(answer(second).getBoolean("success"));
    }

    @Test
    public void setPushConfigSendsTheTagToTheCamera() throws Exception {
        assertTrue(answer("setPushConfig", camera.uid, "tag-42").getBoolean("success"));
        assertEquals("tag-42", camera.cgi.get("setFosPushConfig").get("FosTag"));
        assertEquals("1", camera.cgi.get("setFosPushConfig").get("isEnable"));
    }

    /**
     * ZendevoAdd logs in with the factory login (admin, no password); a camera whose password
     * was changed refuses it, and every action answers success false.
     */
    @Test
    public void aCameraWithAChangedPasswordAnswersFailure() throws Exception {
        camera.password = "changed";
        JSONObject info = answer("start", camera.uid);
        assertFalse(info.getBoolean("success"));
        assertFalse(info.has("mac"));
        assertFalse(answer("setPushConfig", camera.uid, "tag-42").getBoolean("success"));
        assertNull(camera.cgi.get("setFosPushConfig"));
    }
}
