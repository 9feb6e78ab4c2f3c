// Stand-in for the web runtime's plug-in base class, which no registry serves.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

/**
 * Base of a plug-in feature. The runtime creates it by the class name that
 * assets/data/dcloud_properties.xml gives, calls init and onStart, then calls its actions by
 * name with (IWebview, JSONArray).
 */
public class StandardFeature {
    private Context pluginContext;

    /**
     * The runtime hands the feature its manager and name; the plug-ins keep neither.
     */
    public void init(AbsMgr pAppMgr, String pFeatureName) {
    }

    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
        pluginContext = pContext;
    }

    /**
     * The context the runtime started the feature with.
     */
    public Context getDPluginContext() {
        return pluginContext;
    }
}
