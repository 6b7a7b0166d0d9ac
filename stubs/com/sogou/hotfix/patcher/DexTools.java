package com.sogou.hotfix.patcher;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the hot-fix SDK's DexTools: copies a dex jar from the app's assets to its place.
 */
public final class DexTools {
    private DexTools() {}

    /**
     * Copies the asset to dexFile; false when the asset is missing or the copy fails.
     */
    public static boolean prepareDexFile(Context context, File dexFile, String assetName) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dexFile)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            dexFile.delete();
            return false;
        }
    }
}
