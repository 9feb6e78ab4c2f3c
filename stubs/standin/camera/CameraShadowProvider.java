// Stand-in for the ShadowProvider Robolectric's annotation processor makes, for the camera shadow.
package standin.camera;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Robolectric calls the @Resetter methods only of the shadows a ShadowProvider names; this one,
 * listed in META-INF/services/org.robolectric.internal.ShadowProvider on the test class path,
 * resets the camera after each test. The shadow itself is registered in robolectric.properties.
 */
public class CameraShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowFosSdkJNI.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
