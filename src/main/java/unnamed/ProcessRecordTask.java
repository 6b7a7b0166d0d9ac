/*
 * Appends one "class#process" line to a file opened in append mode, so earlier records stay. A
 * write failure is dropped silently, and the application argument is not kept.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouRealApplication;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends a "class#process" line to the given file: which service was started in which process.
 */
public class ProcessRecordTask implements Runnable {
    private final String mClassName;
    private final String mProcessName;
    private final String mFilePath;

    public ProcessRecordTask(SogouRealApplication application, String className, String processName, String filePath) {
        mClassName = className;
        mProcessName = processName;
        mFilePath = filePath;
    }

    @Override
    public void run() {
        // try-with-resources closes the writer whether the write succeeds or throws.
        try (Writer writer = new FileWriter(mFilePath, true)) {
            writer.write(mClassName + "#" + mProcessName + "\n");
        } catch (IOException ignore) {
        }
    }
}
