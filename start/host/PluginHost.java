package host;

import android.content.Intent;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the web runtime's part: finds each feature's class in assets/data/dcloud_properties.xml,
 * creates it as the runtime does (init, onStart) and calls its actions with the host page and a
 * JSON array of arguments.
 */
public class PluginHost {
    public final HostPage page;
    private final Map<String, String> classes = new HashMap<>();
    private final Map<String, StandardFeature> features = new HashMap<>();

    public PluginHost() throws Exception {
        page = Robolectric.buildActivity(HostPage.class).setup().get();
        try (InputStream in = page.getAssets().open("data/dcloud_properties.xml")) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("feature");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element feature = (Element) nodes.item(i);
                classes.put(feature.getAttribute("name"), feature.getAttribute("value"));
            }
        }
    }

    public StandardFeature feature(String name) throws Exception {
        StandardFeature feature = features.get(name);
        if (feature == null) {
            String className = classes.get(name);
            if (className == null) {
                throw new IllegalArgumentException("no feature " + name + " in dcloud_properties.xml");
            }
            feature = (StandardFeature) Class.forName(className).getDeclaredConstructor().newInstance();
            feature.init(new AbsMgr(), name);
            feature.onStart(page, null, new String[0]);
            features.put(name, feature);
        }
        return feature;
    }

    /**
     * Calls FEATURE.ACTION as the page's JavaScript does; gives what a synchronous action
     * returns, null for an asynchronous one.
     */
    public String call(String name, String action, JSONArray args) throws Exception {
        StandardFeature feature = feature(name);
        Method method = feature.getClass().getMethod(action, IWebview.class, JSONArray.class);
        try {
            Object result = method.invoke(feature, page, args);
            return result == null ? null : result.toString();
        } finally {
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Runs the main looper until a callback with this id has come, or the time is up; gives the
     * callbacks received for it.
     */
    public List<HostPage.Callback> await(String callbackId, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (page.callbacks(callbackId).isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return page.callbacks(callbackId);
    }

    /**
     * The activity the app was last asked to start and that is not yet taken, or null (Robolectric
     * keeps the newest first).
     */
    public Intent nextStartedActivity() {
        return shadowOf(page).getNextStartedActivity();
    }
}
