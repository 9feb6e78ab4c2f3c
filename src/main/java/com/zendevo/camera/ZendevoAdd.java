/*
 * A web-view plugin feature whose calls run camera SDK work on new threads and report back through
 * JavaScript callbacks. Each call reads its callback id and UID from the argument array.
 * Device-info and push calls create a camera handle, log in with a 30 s timeout, run one request,
 * then log out and release the handle. The result is serialized to JSON as a DeviceInfo and sent
 * once, with the callback not kept.
 */
package com.zendevo.camera;

import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.daltavia.sdk.DevInfo;
import com.daltavia.sdk.FosDiscovery_Node;
import com.daltavia.sdk.FosSdkJNI;
import com.daltavia.sdk.StrData;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin feature for LAN discovery, device-info lookup and push setup. Each call stores its
 * callback id and UID in shared fields, and its worker thread keeps its own copies of them.
 */
public class ZendevoAdd extends StandardFeature {
    JSONArray jsonArray = new JSONArray();
    public String callBackId;
    public String uid;
    Integer integer = new Integer(-1);

    /**
     * Runs one LAN discovery into a 50-slot array and returns the first node whose UID matches, or
     * null.
     */
    public FosDiscovery_Node discoveryDeviceInLAN(String uid)
    {
        FosDiscovery_Node[] list = new FosDiscovery_Node[50];
        Integer deviceCount = new Integer(-1);

        FosSdkJNI.Discovery2(list, list.length, deviceCount, 20);
        Log.d("FosSdkJNI", "FosSdkJNI.Discovery2:搜索到的ipc数为：" + deviceCount);
        // The nodes are read only when the reported count fits in the array.
        if (deviceCount <= list.length)
        {
            String exactUID = uid;
            // A 24-character UID is compared by its first 20 characters. For example, a
            // 20-character UID from the caller matches a device reporting the same 20 characters
            // followed by 4 more.
            if (exactUID.length() == 24) {
                exactUID = uid.substring(0, 20);
            }
            for (int i = 0; i < deviceCount; i++) {
                FosDiscovery_Node devinfo = list[i];
                String currentUID = devinfo.uid;
                String exactDevUID = currentUID;
                if (currentUID.length() == 24) {
                    exactDevUID = currentUID.substring(0, 20);
                }
                // Returns the first match, which open() polls for.
                if ((currentUID.equals(uid)) || (exactDevUID.equals(exactUID))) {
                    return devinfo;
                }
            }
        }
        return null;
    }

    /**
     * Expects the callback id at index 0 and the UID at index 1. get(1) throws JSONException when
     * the UID is missing.
     */
    public void open(final IWebview webView, JSONArray array) throws JSONException {
        jsonArray.put(0, 2);
        callBackId = array.optString(0);

        uid = array.get(1).toString();
        final String callBackId = this.callBackId;
        final String uid = this.uid;

        System.out.println("==================getUid:" + uid);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bSuccess = false;
                // Searches up to 40 times with a 2000 ms pause after each miss, which is about 80
                // s of pauses on top of the search time.
                for (int i = 0; i < 40; i++) {
                    // search the device
                    try {
                        if (discoveryDeviceInLAN(uid) != null) {
                            bSuccess = true;
                            jsonArray.put(0, 0);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // get device mac
                int camPtr = FosSdkJNI.Create("", uid, "admin", "", 88, 88, 0, 0);
                Integer connectStatus = new Integer(-1);
                // Login is tried whether or not discovery found the device. A failed search shows
                // up only in the success flag below.
                int ret = FosSdkJNI.Login(camPtr, connectStatus, 30000);
                DeviceInfo deviceInfo;
                if (ret == 0) {
                    DevInfo devInfo = new DevInfo();
                    int getDevInfoRet = FosSdkJNI.GetDevInfo(camPtr, 30000, devInfo);
                    // Success needs both a LAN match and a successful info request. If the device
                    // was not found on the LAN, the name, product and MAC can still be filled in
                    // while success is false.
                    deviceInfo = new DeviceInfo(bSuccess && getDevInfoRet == 0,
                            devInfo.devName, devInfo.productName, devInfo.mac);
                } else {
                    deviceInfo = new DeviceInfo(false, null, null, null);
                }

                // Logout and release run after both a failed and a successful login, so each
                // created handle is freed on every path.
                FosSdkJNI.Logout(camPtr, 500);
                FosSdkJNI.Release(camPtr);

                // send
                JSUtil.execCallback(webView, callBackId, JSON.toJSONString(deviceInfo), JSUtil.OK, false);
            }
        }).start();
    }

    /**
     * Same login and info flow as open, but with no LAN search, so success depends only on the
     * info request.
     */
    public void getDeviceMac(final IWebview webView, JSONArray array) throws JSONException {
        FosSdkJNI.Init();
        callBackId = array.optString(0);
        uid = array.get(1).toString();
        final String callBackId = this.callBackId;
        final String uid = this.uid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int camPtr = FosSdkJNI.Create("", uid, "admin", "", 88, 88, 0, 0);
                Integer connectStatus = new Integer(-1);
                int ret = FosSdkJNI.Login(camPtr, connectStatus, 30000);
                DeviceInfo deviceInfo;
                if (ret == 0) {
                    DevInfo devInfo = new DevInfo();
                    int getDevInfoRet = FosSdkJNI.GetDevInfo(camPtr, 30000, devInfo);
                    System.out.println("====================mac:"+devInfo.mac);
                    deviceInfo = new DeviceInfo(getDevInfoRet == 0,
                            devInfo.devName, devInfo.productName, devInfo.mac);
                } else {
                    deviceInfo = new DeviceInfo(false, null, null, null);
                }

                FosSdkJNI.Logout(camPtr, 500);
                FosSdkJNI.Release(camPtr);

                // send
                JSUtil.execCallback(webView, callBackId, JSON.toJSONString(deviceInfo), JSUtil.OK, false);
            }
        }).start();
    }

    /**
     * Arguments are the callback id, the UID and a tag, by index. optString gives an empty string
     * for a missing entry instead of throwing.
     */
    public void setPushConfig(final IWebview webView, JSONArray array) throws JSONException {
        callBackId = array.optString(0);
        uid = array.optString(1);
        final String callBackId = this.callBackId;
        final String uid = this.uid;
        final String fosTag = array.optString(2);

        new Thread(new Runnable() {
            @Override
            public void run() {
                int camPtr = FosSdkJNI.Create("", uid, "admin", "", 88, 88, 0, 0);
                Integer connectStatus = new Integer(-1);
                int ret = FosSdkJNI.Login(camPtr, connectStatus, 30000);
                // The no-argument DeviceInfo carries only the success flag in the JSON sent back.
                DeviceInfo deviceInfo = new DeviceInfo();
                if (ret == 0) {
                    StrData outData = new StrData();
                    Integer outLen = new Integer(-1);
                    String params = "cmd=setFosPushConfig&isEnable=1&pushServer=255&FosTag=" + fosTag + "&server=https://api.myfoscam.cn&port=443&richMediaEnable=1&richMediaType=1";
                    int s = FosSdkJNI.CallCGIRawAndEncode(camPtr, params, outData, outLen, 30000);
                    deviceInfo.setSuccess(s == 0);
                } else {
                    deviceInfo.setSuccess(false);
                }

                FosSdkJNI.Logout(camPtr, 500);
                FosSdkJNI.Release(camPtr);

                // send
                JSUtil.execCallback(webView, callBackId, JSON.toJSONString(deviceInfo), JSUtil.OK, false);
            }
        }).start();
    }

    /**
     * Initializes the SDK before the discovery and login flow in open.
     */
    public void start (final IWebview webView, JSONArray array) throws JSONException{
        FosSdkJNI.Init();
        open(webView, array);
    }

    /**
     * Searches for the device in the uid field, reading the field at each search rather than a
     * copy. It stops on a match or once 120000 ms have passed, and logs the outcome.
     */
    private Runnable mtkSearchRunnable = new Runnable() {
        @Override
        public void run() {
            FosDiscovery_Node node = null;

            long startTime = System.currentTimeMillis();
            long currentTime = System.currentTimeMillis();

            // The time check runs before each search and every search is followed by a 2 s sleep,
            // so the loop can run a little past 120 s and still sleeps once after a match.
            while (node == null) {
                // 搜索超时
                if (currentTime-startTime >= 120000) {
                    break;
                }

                // 继续搜索
                node = discoveryDeviceInLAN(uid);

                SystemClock.sleep(2*1000);

                currentTime = System.currentTimeMillis();
            }

            Log.e("discovery", node == null?"null":"got the device.");
        }
    };
}
