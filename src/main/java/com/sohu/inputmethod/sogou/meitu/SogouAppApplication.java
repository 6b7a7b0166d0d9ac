/*
 * Installs extra dex files into the app class loader during attachBaseContext, then builds
 * SogouRealApplication by reflection and forwards onCreate, startService and attachBaseContext to
 * it as an ApplicationShell. On VMs whose major java.vm.version is below 2, hackdex.jar is
 * extracted into the private "dex" directory when VersionManager asks for it or the file is
 * missing, and is then installed. A named patch dex from the same directory is installed only when
 * that step succeeded or was skipped, and only when the manager reports patches enabled. The
 * static dexLoadState and patchState fields record the outcome for other code to read.
 */
package com.sohu.inputmethod.sogou.meitu;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.sogou.hotfix.patcher.ApplicationShell;
import com.sogou.hotfix.patcher.DexTools;
import com.sogou.hotfix.patcher.InstallDex;
import com.sogou.hotfix.versionmanager.VersionManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class SogouAppApplication extends Application {

    /**
     * 表示Dex加载的状态
     * -4 VM版本不低于2，不需要处理;
     * -3 初始状态，未加载;
     * -2 补丁dex已就绪待加载，或加载失败;
     * 0 dex加载成功
     */
    public static int dexLoadState = -3;

    /**
     * 补丁的加载情况：1 enable patch; 0 ignore patch; -1 no patch;
     */
    public static int patchState = 0;

    /**
     * 真正的代理类
     */
    private ApplicationShell shell;

    @Override
    public void onCreate() {
        super.onCreate();
        // shell is assigned only in attachBaseContext through loadRealApplication, which the
        // framework runs before onCreate.
        shell.onCreate();
    }

    @Override
    public ComponentName startService(Intent service) {
        // The shell sees the intent first; its return value is discarded and the framework's own
        // result is returned.
        shell.startService(service);
        return super.startService(service);
    }

    /**
     * 在attachBaseContext()中进行其他外部补丁加载
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs first so that classes kept in secondary dex files can be loaded by the patch steps
        // below.
        MultiDex.install(this);
        try {
            VersionManager manager = VersionManager.getInstance(base);
            // 构建版本号
            String svnVersion = base.getString(2131428559);
            // This private "dex" directory holds both hackdex.jar and the named patch, and is
            // handed to VersionManager as the patch directory.
            File dexPathFile = this.getDir("dex", Context.MODE_PRIVATE);
            // Example: "1.6.0" gives major 1 and takes the else branch, while "2.1.0" gives 2 and
            // marks -4 with no jar work.
            if (isVmVersionAtLeastTwo()) {
                dexLoadState = -4;
            } else {
                File hackDexFile = new File(dexPathFile, "hackdex.jar");// 补丁
                List<File> jarFiles = new ArrayList<>();
                jarFiles.add(hackDexFile);
                // Re-extracts when the manager requests it or the file is absent; if
                // prepareDexFile returns false, dexLoadState stays -3 and no install is attempted.
                if (manager.shouldReextractDex() || !hackDexFile.exists()) {
                    if (DexTools.prepareDexFile(this, hackDexFile, "hackdex.jar")) {
                        dexLoadState = -2;
                    }
                } else {
                    dexLoadState = -2;
                }
                // 尝试加载补丁dex
                if (dexLoadState >= -2) {
                    // A failed install puts the state back to -2, so the patch block below is
                    // skipped.
                    try {
                        InstallDex.installDexes(this, getClassLoader(), dexPathFile, jarFiles, true);
                        dexLoadState = 0;
                    } catch (Exception e) {
                        dexLoadState = -2;
                    }
                }
            }
            // 要么VM无需处理，要么dex加载成功了
            if ((dexLoadState == -4 || dexLoadState >= 0) && manager.isPatchEnabled()) {
                // patchState becomes 1 here and stays 1 when the name is "_", in which case no
                // file is looked up.
                patchState = 1;
                String patchName = manager.getPatchName();
                if (!"_".equals(patchName)) {
                    try {
                        File patchDex = new File(dexPathFile, patchName);
                        if (patchDex.exists()) {
                            List<File> jars = new ArrayList<>();
                            jars.add(patchDex);
                            InstallDex.installDexes(this, this.getClassLoader(), dexPathFile, jars, true);
                        } else {
                            // A value of -1 triggers resetPatchVersion below.
                            patchState = -1;
                        }
                    } catch (Exception e) {
                        patchState = -1;
                    }
                }
            }
            // Also reached with patchState 0 when the patch block is skipped, which leaves the
            // patch version untouched.
            if (patchState < 0) {
                // 补丁不存在或加载出错
                manager.resetPatchVersion();
            }
            // 存储构建版本信息
            manager.saveBuildVersion(svnVersion);
            // 补丁目录
            manager.initPatchDir(dexPathFile.getAbsolutePath(), svnVersion);
            // 记录宿主apk的版本名称
            manager.putVersionName("app", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            // Any failure above, getPackageInfo included, is only logged; the real application is
            // still loaded below.
            e.printStackTrace();
        }
        // Runs after the dex installs, so the class lookup goes through the class loader they
        // extended; shell must exist before the attachBaseContext call that follows.
        loadRealApplication(this);
        shell.attachBaseContext(base);
    }

    private void loadRealApplication(Application realApplication) {
        try {
            // The class is loaded without running static initialisers; they run at the newInstance
            // call.
            Class<?> shellClass = Class.forName("com.sohu.inputmethod.sogou.meitu.SogouRealApplication", false,
                    this.getClassLoader());
            Constructor<?> shellConstructor = shellClass.getConstructor(Application.class);
            // On any reflection failure shell stays null, because the exception is only logged.
            shell = (ApplicationShell) shellConstructor.newInstance(new Object[]{realApplication});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * vm 版本是否不低于2
     *
     * @return 不低于2返回true,否则返回false
     */
    private boolean isVmVersionAtLeastTwo() {
        String version = System.getProperty("java.vm.version");
        boolean vmVersionTwo = false;
        try {
            // A version with no dot gives -1 and substring throws, and a null property throws as
            // well; both are swallowed and the method returns false.
            int dotPos = version.indexOf(".");
            int majorVersion = Integer.valueOf(version.substring(0, dotPos));
            vmVersionTwo = majorVersion >= 2;
        } catch (Exception e) {
        }
        return vmVersionTwo;
    }
}
