package com.sohu.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtil {
    private StreamUtil() {}

    /**
     * Closes the stream, if any, ignoring a failure to close.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }
}
