package co.quadano.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void networkConfigsCollectEachSsidOnce() {
        // Nothing saved yet gives null, not an empty set.
        assertNull(Prefs.INSTANCE.getStoredNetworkConfigs(context));
        Prefs.INSTANCE.saveNetworkConfigItem(context, "Cafe");
        Prefs.INSTANCE.saveNetworkConfigItem(context, "Airport");
        // Saving an SSID again adds nothing. The set comparison also ignores order.
        Prefs.INSTANCE.saveNetworkConfigItem(context, "Cafe");
        Set<String> expected = new HashSet<>();
        expected.add("Cafe");
        expected.add("Airport");
        assertEquals(expected, Prefs.INSTANCE.getStoredNetworkConfigs(context));
    }
}
