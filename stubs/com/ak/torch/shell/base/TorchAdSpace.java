// Stand-in for the ad SDK's ad space, which no registry serves.
package com.ak.torch.shell.base;

import java.util.Collections;

import org.json.JSONObject;

/**
 * A place in the app where ads are shown, known to the ad service by its id.
 */
public class TorchAdSpace {
    private final String adSpaceId;

    public TorchAdSpace(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    /**
     * The space as the kernel reads it: {"adSpaceId": id}.
     */
    public JSONObject toJson() {
        return new JSONObject(Collections.singletonMap("adSpaceId", adSpaceId));
    }
}
