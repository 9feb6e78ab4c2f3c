/*
 * Wraps one IWebview in a public field set by the constructor.
 */
package com.zendevo.camera;

import io.dcloud.common.DHInterface.IWebview;

public class WebviewEvent {
    public IWebview webview;

    public WebviewEvent(IWebview iWebview) {
        this.webview = iWebview;
    }
}
