/*
 * Holds candidate results keyed by a long ID in a lazily created, process-wide instance. save
 * stores a list of candidates with a flag, and read removes the entry while returning it, so each
 * saved result can be read only once and a second read returns null. destroy drops the shared
 * instance; callers still holding the old one keep using it, while the next getInstance creates a
 * new, empty one.
 */
package com.soldelio.shell;

import android.util.Pair;

import com.soldelio.shell.debug.ShellLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultKeeper {
    /**
     * volatile so a thread that sees a non-null reference also sees a fully constructed instance.
     */
    private static volatile ResultKeeper sInstance = null;
    private final Map<Long, Pair<List<ICandidate>, Boolean> > mData;


    public static ResultKeeper getInstance() {
        // getSync repeats the null check under the class lock. The instance is read once, as
        // destroy may clear it meanwhile.
        ResultKeeper instance = sInstance;
        if (null == instance) {
            instance = getSync();
        }

        return instance;
    }

    synchronized private static ResultKeeper getSync() {
        if (null == sInstance) {
            sInstance = new ResultKeeper();
        }

        return sInstance;
    }

    synchronized public static void destroy() {
        if (null != sInstance) {
            sInstance = null;
            ShellLog.e("ResultKeeper", "Destroyed");
        }
    }

    private ResultKeeper() {
        mData = Collections.synchronizedMap(new HashMap<Long, Pair<List<ICandidate>, Boolean> >());
    }


    synchronized public void save(long key, Pair<List<ICandidate>, Boolean> value) {
        ShellLog.e("ResultKeeper", "Save : " + ShellLog.makeHexStr(key));

        mData.put(key, value);
    }

    synchronized public Pair<List<ICandidate>, Boolean> read(long key) {
        ShellLog.e("ResultKeeper", "Read : " + ShellLog.makeHexStr(key));

        return mData.remove(key);
    }


    synchronized public void clear() {
        mData.clear();
        ShellLog.e("ResultKeeper", "Clear");
    }

    synchronized public boolean empty() {
        return mData.isEmpty();
    }
}
