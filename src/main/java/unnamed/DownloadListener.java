package unnamed;

import java.io.File;

/**
 * What a DownloadTask tells its screen, from the download's thread. A cancelled download tells
 * nothing more.
 */
public interface DownloadListener {
    /** The share of the file received so far, 0 to 100, each time it grows. */
    void onProgress(String url, int progress);

    /** The file (or the folder it was unzipped into) is saved. */
    void onSuccess(String url, File saved);

    /** The download failed: DownloadTask.ERROR_NETWORK or ERROR_INSTALL. */
    void onFail(String url, int error);
}
