package unnamed;

import android.content.Context;

import com.sohu.util.FileOperator;

import java.io.File;

/**
 * The skin theme's images kept for the keyboard, in the folder theme_cache of the app's files.
 */
public final class ThemeCache {
    private ThemeCache() {
    }

    public static void clear(Context context) {
        FileOperator.deleteFiles(new File(context.getFilesDir(), "theme_cache"), null);
    }
}
