package com.sohu.inputmethod.sogou.leakanalysis;

import android.app.Application;

import com.sohu.inputmethod.sogou.meitu.SogouRealApplication;

/**
 * The app's front of a leak-analysis tool, whose analyzer runs in the process
 * "&lt;package&gt;:leakanalysis". No analysis tool is built in (see SogouRefwather).
 */
public final class MemoryLeakAnalysis {
    private MemoryLeakAnalysis() {}

    public static boolean isInAnalyzerProcess(Application application) {
        return (application.getPackageName() + ":leakanalysis").equals(SogouRealApplication.processName);
    }

    public static SogouRefwather startLeakAnalysis(Application application) {
        return new SogouRefwather();
    }
}
