/*
 * Receives the integer state codes that FosRelayJNI.onState forwards from native code.
 */
package com.daltavia.relay.sdk;

public interface StateCallback {
    void callback(int state);
}
