/*
 * Checks what the app's Application does when it is created: it counts launches and installs a
 * crash handler, keeps a recorded patch name only while that patch file exists, and has a started
 * service write its process to a file. start() builds a second SogouAppApplication on the base
 * context of the one Robolectric already created and runs onCreate. Each call therefore acts as a
 * fresh launch that reads and writes the same preferences and files as the first one.
 */
package com.sohu.inputmethod.sogou.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import unnamed.CrashHandler;
import unnamed.StartupSettings;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's Application once more in this process, the way Android creates it. */
    private Application start() throws Exception {
        // newApplication attaches the given base context before onCreate runs, so the new instance
        // shares app's preferences and directories.
        Application next = Instrumentation.newApplication(SogouAppApplication.class, app.getBaseContext());
        next.onCreate();
        return next;
    }

    @Test
    public void startInMainProcessCountsLaunchesAndSetsCrashHandler() throws Exception {
        StartupSettings settings = StartupSettings.getInstance(app);
        assertTrue(app instanceof SogouAppApplication);
        assertEquals(1, settings.getLaunchCount());
        assertEquals(1, settings.getIndependentLaunchCount());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        long now = settings.getCurrentTime();
        // With the last launch 500 ms ago, only the plain launch count rises. With 1000 ms, as set
        // below, the independent count rises too.
        settings.setLastLaunchTime(now - 500, true);
        start();
        assertEquals(2, settings.getLaunchCount());
        assertEquals(1, settings.getIndependentLaunchCount());
        assertTrue(settings.getLastLaunchTime() >= now);

        settings.setLastLaunchTime(now - 1000, true);
        start();
        assertEquals(3, settings.getLaunchCount());
        assertEquals(2, settings.getIndependentLaunchCount());
    }

    @Test
    public void patchIsUsedOnlyWhileItsFileExists() throws Exception {
        SharedPreferences hotfix = app.getSharedPreferences("hotfix_version", 0);
        // These values come from the launch Robolectric made before the test, and the patched
        // start below must leave dexLoadState as it is.
        assertEquals(-4, SogouAppApplication.dexLoadState);
        assertEquals("r1", hotfix.getString("build_version", null));

        hotfix.edit().putString("patch_name", "patch1.jar").apply();
        File patch = new File(app.getDir("dex", 0), "patch1.jar");
        assertTrue(patch.createNewFile());
        // Reset before each start, so the asserted patchState comes from that start alone.
        SogouAppApplication.patchState = 0;
        start();
        assertEquals(-4, SogouAppApplication.dexLoadState);
        assertEquals(1, SogouAppApplication.patchState);
        assertEquals("patch1.jar", hotfix.getString("patch_name", null));

        assertTrue(patch.delete());
        SogouAppApplication.patchState = 0;
        start();
        // With the file deleted, start reports -1 and overwrites the stored name with "_".
        assertEquals(-1, SogouAppApplication.patchState);
        assertEquals("_", hotfix.getString("patch_name", null));
    }

    @Test
    public void startServiceRecordsServiceProcessWithLeakAnalysis() throws Exception {
        Intent service = new Intent().setClassName(app, "com.sohu.inputmethod.sogou.SyncService");
        // The first start goes through the original app. The second goes through a fresh
        // Application started after leak analysis is enabled in the default preferences.
        app.startService(service);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("leak_analysis_enabled", true).apply();
        start().startService(service);
        File record = new File(app.getFilesDir(), "service/process_" + app.getPackageName());
        // The record may be written after startService returns, so this waits up to 50 × 100 ms =
        // 5 s for it to be non-empty.
        for (int i = 0; i < 50 && record.length() == 0; i++) {
            Thread.sleep(100);
        }
        // The expected record is the service class, '#', the process name (here the package name)
        // and a newline.
        assertEquals("com.sohu.inputmethod.sogou.SyncService#" + app.getPackageName() + "\n",
                new String(Files.readAllBytes(record.toPath())));
    }
}
