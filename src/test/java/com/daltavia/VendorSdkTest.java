package com.daltavia;

import com.daltavia.relay.sdk.FosRelayJNI;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The relay's state callback, and the vendor SDK classes loading without their native
 * libraries.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorSdkTest {
    @Test
    public void relayStatesReachTheCallbackSetWithSetImpl() {
        List<Integer> states = new ArrayList<>();
        FosRelayJNI.SetImpl(states::add);
        FosRelayJNI.onState(3);
        FosRelayJNI.onState(7);
        assertEquals(Arrays.asList(3, 7), states);
    }

    /**
     * Robolectric skips System.loadLibrary in the classes it instruments, so the classes are
     * loaded again by a plain loader: their static blocks then really fail to load each library
     * (printing why), and the classes still initialise; only a native call fails.
     */
    @Test
    public void sdkClassesInitialiseWithoutTheirNativeLibraries() throws Exception {
        URL relay = getClass().getClassLoader().getResource("com/daltavia/relay/sdk/FosRelayJNI.class");
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try (URLClassLoader loader = new URLClassLoader(new URL[] {new URL(relay, "../../../../")}, null)) {
            for (String name : new String[] {"com.daltavia.duo.sdk.FosDuoJNI",
                    "com.daltavia.nvr.sdk.FosNVRJNI", "com.daltavia.relay.sdk.FosRelayJNI"}) {
                printed.reset();
                Class<?> sdk = Class.forName(name, true, loader);
                assertTrue(name, printed.toString().contains("UnsatisfiedLinkError: no FosSdkJni"));
                try {
                    sdk.getMethod("Init").invoke(null);
                    fail(name + ".Init ran without its library");
                } catch (InvocationTargetException e) {
                    assertTrue(name, e.getCause() instanceof UnsatisfiedLinkError);
                }
            }
        } finally {
            System.setErr(err);
        }
    }
}
