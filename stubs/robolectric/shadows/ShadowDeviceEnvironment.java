// Host stand-in: gives Environment.getDataDirectory() a device's layout inside Robolectric's temp
// folder, where data/<package> leads to the app's own data folder (a symbolic link).
package shadows;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@Implements(Environment.class)
public class ShadowDeviceEnvironment extends ShadowEnvironment {

    private static Path dataDirectory;

    @Implementation
    protected static File getDataDirectory() {
        // Made once and kept until forgetDataDirectory, not the real fixed system data folder.
        if (dataDirectory == null) {
            Context app = RuntimeEnvironment.getApplication();
            dataDirectory = RuntimeEnvironment.getTempDirectory().create("device-data");
            Path link = dataDirectory.resolve("data").resolve(app.getPackageName());
            try {
                Files.createDirectories(link.getParent());
                Files.createSymbolicLink(link, new File(app.getApplicationInfo().dataDir).toPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return dataDirectory.toFile();
    }

    /** Called between tests by HostResets: each test has a temp folder of its own. */
    static void forgetDataDirectory() {
        dataDirectory = null;
    }
}
