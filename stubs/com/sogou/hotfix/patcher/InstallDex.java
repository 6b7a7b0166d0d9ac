package com.sogou.hotfix.patcher;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Plain stand-in for the hot-fix SDK's InstallDex. Putting dex files in front of the app's class
 * loader is the Android VM's work and is not rebuilt: this only refuses files that are not there.
 */
public final class InstallDex {
    private InstallDex() {}

    public static void installDexes(Context context, ClassLoader loader, File optimizedDir,
                                    List<File> dexFiles, boolean prepend) throws Exception {
        for (File dexFile : dexFiles) {
            if (!dexFile.isFile()) {
                throw new FileNotFoundException(dexFile.getPath());
            }
        }
    }
}
