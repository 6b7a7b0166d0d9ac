/*
 * Builds a lookup table that turns each AsyncTask.Status ordinal into a case number for switch
 * statements, with RUNNING as 1, FINISHED as 2 and any other status left at 0.
 */
package com.sdk.doutu.bitmap.util;

import com.tencent.matrix.trace.core.MethodBeat;

class AsyncTask$4 {
    static final int[] $SwitchMap$com$sdk$doutu$bitmap$util$AsyncTask$Status;

    static {
        MethodBeat.i(4778);
        $SwitchMap$com$sdk$doutu$bitmap$util$AsyncTask$Status = new int[AsyncTask.Status.values().length];
        try {
            $SwitchMap$com$sdk$doutu$bitmap$util$AsyncTask$Status[AsyncTask.Status.RUNNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sdk$doutu$bitmap$util$AsyncTask$Status[AsyncTask.Status.FINISHED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        MethodBeat.o(4778);
    }
}
