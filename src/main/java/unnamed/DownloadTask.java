/*
 * Downloads one URL over HttpURLConnection into a hidden part file, then renames it to NAME_SIZE,
 * or unpacks it as a zip into a folder of that name, and reports through the DownloadListener.
 * onWork drives the steps: fetch, then unzip or rename, then the report. The calling thread shares
 * the progress, the cancel flag and the open connection through volatile fields. cancel may come
 * at any time: it marks the request so the service does not start it, and it disconnects any
 * connection in flight so that a blocked read ends.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.client.HttpClient;

/**
 * Downloads one package into a folder as NAME_SIZE (SIZE being the download's bytes); a zip is
 * unpacked into a folder of that name instead. It runs as a request of BackgroundService, so it
 * goes on when its screen is left, and a screen that comes back finds it there.
 */
public class DownloadTask extends BaseRequestController {
    /** onFail: the server could not be reached or the transfer broke off. */
    public static final int ERROR_NETWORK = 1;
    /** onFail: the download could not be saved or unpacked. */
    public static final int ERROR_INSTALL = 6;

    /**
     * Used for both the connect timeout and the read timeout, so a server that stops sending fails
     * the download after 15 seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final String mUrl;
    private final File mFolder;
    private final String mName;
    private final boolean mUnzip;
    private volatile DownloadListener mListener;
    /**
     * The highest percentage reported so far. fetch reports only values above it, so listeners see
     * a rising sequence.
     */
    private volatile int mProgress;
    private volatile boolean mCancelled;
    /**
     * Set only while fetch has a connection open, so that cancel, running on another thread, can
     * disconnect it.
     */
    private volatile HttpURLConnection mConnection;

    public DownloadTask(Context context, String url, String folder, String name, boolean unzip) {
        super(context);
        mUrl = url;
        mFolder = new File(folder);
        mName = name;
        mUnzip = unzip;
    }

    public void setDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    public void onWork(HttpClient client, BackgroundRequest request) {
        // The leading dot and the .part suffix keep a half-written file apart from saved packages;
        // every path below deletes it.
        File part = new File(mFolder, "." + mName + ".part");
        long size;
        try {
            size = fetch(part);
        } catch (IOException e) {
            // A cancel disconnects the connection, which shows up here as an IOException;
            // mCancelled keeps that from being reported as a network failure.
            part.delete();
            if (!mCancelled) {
                tellFail(ERROR_NETWORK);
            }
            return;
        }
        if (mCancelled) {
            part.delete();
            return;
        }
        // The size in the name is the number of bytes actually received: 52431 bytes for NAME
        // gives NAME_52431.
        File saved = new File(mFolder, mName + "_" + size);
        boolean done = mUnzip ? unzip(part, saved) : part.renameTo(saved);
        // After a successful rename the part file is already gone, so this removes only what a zip
        // or a failed rename left behind.
        part.delete();
        DownloadListener listener = mListener;
        if (!done) {
            tellFail(ERROR_INSTALL);
        } else if (listener != null) {
            listener.onSuccess(mUrl, saved);
        }
    }

    /** Saves the download into part, telling the progress; returns its size. */
    private long fetch(File part) throws IOException {
        mFolder.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        mConnection = connection;
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A cancel before the response, or any status other than 200, goes down the
            // IOException path.
            if (mCancelled || connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("no download");
            }
            // This is -1 when the server sends no length. Progress then stays 0 and never exceeds
            // mProgress, so no progress is reported.
            long length = connection.getContentLength();
            long size = 0;
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // Checking the cancel flag before each read stops a cancelled download at the next
                // buffer, even if data keeps arriving.
                for (int n; !mCancelled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    size += n;
                    // Example: 4096 of 16384 bytes gives 25.
                    int progress = length > 0 ? (int) (size * 100 / length) : 0;
                    DownloadListener listener = mListener;
                    if (progress > mProgress && listener != null) {
                        mProgress = progress;
                        listener.onProgress(mUrl, progress);
                    }
                }
            }
            return size;
        } finally {
            // Cleared before disconnecting, so cancel no longer reaches a connection that is
            // already being closed.
            mConnection = null;
            connection.disconnect();
        }
    }

    private static boolean unzip(File zip, File folder) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // An archive may list files without listing their directories first, so each file
                // creates its own parent folders.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // An archive with no entries never creates the folder, so this returns false and the
            // download is reported as an install failure.
            return folder.isDirectory();
        } catch (IOException e) {
            return false;
        }
    }

    private void tellFail(int error) {
        DownloadListener listener = mListener;
        if (listener != null) {
            listener.onFail(mUrl, error);
        }
    }

    /**
     * Stops the download: one not begun is not started, one under way breaks off and leaves
     * nothing behind.
     */
    @Override
    public void cancel() {
        // Set first, so that a fetch checking the flag after this point neither starts nor keeps
        // reading.
        mCancelled = true;
        if (mRequest != null) {
            mRequest.setAction(BackgroundRequest.ACTION_CANCEL);
        }
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
