/*
 * A web-view plugin feature that opens the advanced camera screen. It passes the credentials, UID
 * and operation type from the argument array as intent extras.
 */
package com.zendevo.camera;

import android.content.Intent;

import com.talvefen.interfaces.TalvefenUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class ZendevoStuff extends StandardFeature {

    /**
     * Posting the web view as a sticky event lets a subscriber that registers after this post
     * still receive it. Missing arguments become empty strings. The result is "success" as soon as
     * startActivity has been called.
     */
    public String open(IWebview webView, JSONArray array) {
        //传递视图数据
        EventBus.getDefault().postSticky(new WebviewEvent(webView));
        String username = array.optString(0);
        String pwd = array.optString(1);
        String uid = array.optString(2);
        String optType = array.optString(3);
        Intent intent = new Intent(webView.getActivity(), AdvancedCameraActivityOne.class);
        intent.putExtra("uid", uid);
        intent.putExtra("username", username);
        intent.putExtra("password", pwd);
        intent.putExtra("optType", optType);
        webView.getActivity().startActivity(intent);

        return JSUtil.wrapJsVar("success");
    }

    public void start (final IWebview webView, final JSONArray array) {
        // Asks for recording permissions and then opens the camera screen straight away in the
        // same call.
        TalvefenUtils.requestRecordPermissions(webView);
        open(webView, array);
    }

}
