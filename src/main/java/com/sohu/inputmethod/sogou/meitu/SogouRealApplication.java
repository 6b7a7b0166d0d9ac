/*
 * Holds the real application logic that the bootstrap application builds by reflection and drives
 * through the ApplicationShell callbacks. onCreate publishes the host Application, its context,
 * package name and process name in static fields, and installs CrashHandler as the default
 * uncaught exception handler. It also counts launches of the main process and, outside the leak
 * analyzer process, starts leak watching. When leak analysis is enabled, each startService call
 * records the service class name against the process name by queueing a ProcessRecordTask on a
 * single-thread executor.
 */
package com.sohu.inputmethod.sogou.meitu;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sogou.hotfix.patcher.ApplicationShell;
import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.leakanalysis.MemoryLeakAnalysis;
import com.sohu.inputmethod.sogou.leakanalysis.SogouRefwather;
import com.sohu.util.StreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CrashHandler;
import unnamed.ProcessRecordTask;
import unnamed.StartupSettings;

public class SogouRealApplication extends ApplicationShell {
    /**
     * Set by the constructor; getApplication returns it to other classes.
     */
    private static Application application;
    public static String packageName;
    public static String processName;
    public static Context mAppContext;
    public static SogouRefwather leakWatcher = null;
    public static boolean leakAnalysisEnabled = false;
    /**
     * Created lazily on the first recorded service start.
     */
    private ExecutorService executorService;


    public SogouRealApplication(Application application) {
        SogouRealApplication.application = application;
    }

    @Override
    public void onCreate() {
        mAppContext = application.getApplicationContext();
        packageName = application.getPackageName();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(mAppContext));
        // Must follow the mAppContext assignment, since the fallback lookup in currentProcessName
        // uses it, and must precede updateLaunchCount, which compares it with packageName.
        processName = currentProcessName();
        updateLaunchCount();
        if (!MemoryLeakAnalysis.isInAnalyzerProcess(application)) {
            leakWatcher = MemoryLeakAnalysis.startLeakAnalysis(application);
            // Stays false in the analyzer process, which disables service-start recording there.
            leakAnalysisEnabled = StartupSettings.getInstance(mAppContext).isLeakAnalysisEnabled();
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        if (leakAnalysisEnabled) {
            try {
                // getComponent returns null for an implicit intent; the resulting exception is
                // swallowed along with any other.
                recordProcessLaunch(service.getComponent().getClassName(), processName);
            } catch (Exception ex) {
            }
        }
        // The host discards this result and returns the framework's own, so null is returned.
        return null;
    }

    public static Application getApplication() {
        return application;
    }


    /**
     * 主进程启动时启动计数+1
     */
    private void updateLaunchCount() {
        // Only the process whose name equals the package name is counted; any other process skips
        // all of this bookkeeping.
        if (processName != null && processName.equals(packageName)) {
            int startCount = StartupSettings.getInstance(mAppContext).getLaunchCount();
            StartupSettings.getInstance(mAppContext).setLaunchCount(startCount + 1, false);
            long lastStartTime = StartupSettings.getInstance(mAppContext).getLastLaunchTime();
            // Example: a last launch at 5000 and now at 5400 differ by 400, so only the plain
            // launch count rises and the last time moves to 5400. A chain of launches each under
            // 1000 apart therefore counts as one independent launch.
            long nowTime = StartupSettings.getInstance(mAppContext).getCurrentTime();
            //1s内多次调用，算一次独立启动次数
            if(nowTime - lastStartTime >= 1000) {
                int startTimes = StartupSettings.getInstance(mAppContext).getIndependentLaunchCount();
                StartupSettings.getInstance(mAppContext).setIndependentLaunchCount(startTimes + 1, false);
            }
            if (nowTime != lastStartTime) {
                // Skips the write when the time is unchanged.
                StartupSettings.getInstance(mAppContext).setLastLaunchTime(nowTime, false);
            }
            // Each setter above passes false, and this single save() persists them all.
            StartupSettings.getInstance(mAppContext).save();
        }
    }

    private String currentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = null;

        // 1) 读取/proc/{pid}/cmdline的内容，并返回
        StringBuilder builder = new StringBuilder();
        InputStreamReader streamReader = null;
        FileInputStream stream = null;
        BufferedReader reader = null;
        try{
            stream = new FileInputStream("/proc/" + pid + "/cmdline");
            // ISO-8859-1 maps each byte to one char, so bytes are copied unchanged.
            streamReader = new InputStreamReader(stream, "iso-8859-1");
            reader = new BufferedReader(streamReader);
            int _byte;
            // cmdline separates arguments with NUL bytes, so reading stops at the end of the
            // process name; read returns -1 at end of file, which also stops the loop.
            while ((_byte = reader.read()) > 0) {
                builder.append((char) _byte);
            }
            processName = builder.toString();
            // An empty file yields an empty string, which is returned without trying the fallback.
            return processName;
        }  catch (Throwable ignore) { // no any operation
        } finally{
            StreamUtil.closeStream(reader);
            StreamUtil.closeStream(streamReader);
            StreamUtil.closeStream(stream);
            streamReader = null;
            stream = null;
            reader = null;
        }

        // 2) 如果读取失败，则使用另一种方式来获取当前pid对应的processName
        try{
            // Used only when reading cmdline threw; it scans the running processes for this pid
            // and returns null if none matches.
            ActivityManager mgr = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
            if(mgr != null) {
                List<ActivityManager.RunningAppProcessInfo> apps = mgr.getRunningAppProcesses();
                if (apps != null && (!apps.isEmpty())) {
                    for (ActivityManager.RunningAppProcessInfo info : apps) {
                        if (info.pid == pid) {
                            processName = info.processName;
                            return processName;
                        }
                    }
                }
            }
        } finally{
            StreamUtil.closeStream(reader);
            StreamUtil.closeStream(streamReader);
            StreamUtil.closeStream(stream);
        }
        return processName;
    }


    /**
     * 记录进程启动情况
     */
    private void recordProcessLaunch(final String className, final String processName) {
        // Re-checks the flag, so the method does nothing when leak analysis is off.
        if (leakAnalysisEnabled) {
            if (executorService == null) {
                executorService = Executors.newSingleThreadExecutor();
            }
            // Empty or null names are dropped after the executor exists, so no file is written for
            // them.
            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(processName)){
                return;
            }
            /**
             * 进程启动记录
             */
            Environment.initialize(mAppContext);
            final String FILES_DIR = Environment.FILES_DIR + "/service";
            File serviceFileDir = new File(FILES_DIR);
            if (!serviceFileDir.exists()) {
                serviceFileDir.mkdirs();
            }
            // Example: a process named "app:remote" gives FILES_DIR/service/process_app:remote,
            // one file per process.
            final String filepath = FILES_DIR + File.separator + "process_" + processName;
            writeProcessFile(filepath, className, processName);
        }
    }

    private void writeProcessFile(final String filepath, final String className, final String processName) {
        // The single-thread executor runs the writes off the calling thread, one at a time and in
        // submission order.
        executorService.execute(new ProcessRecordTask(this, className, processName, filepath));
    }
}
