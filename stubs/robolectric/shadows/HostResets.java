// Host stand-in: resets between tests the static state that would otherwise point at the temp
// folders of an earlier test (the device data folder, and the FileProvider's cached roots).
package shadows;

import android.support.v4.content.FileProvider;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HostResets implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowDeviceEnvironment.forgetDataDirectory();
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Override
    public String[] getProvidedPackageNames() {
        // Provides no shadows; it exists only for the reset hook.
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
