package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Storage paths that init sets up.
 */
public final class StorageConfig {
    /** The data directory of the app's web (news) process. */
    public static String webDir;

    private StorageConfig() {
    }

    public static void init(Context context) {
        webDir = new File(context.getFilesDir(), "web").getAbsolutePath();
    }
}
