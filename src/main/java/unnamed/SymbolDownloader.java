/*
 * Starts a package download by wrapping a DownloadTask in a BackgroundService request. Symbol
 * files go to PathConstants.SYMBOL_PATH under request type 116 and are not unzipped. Expression
 * files go to PathConstants.EXPRESSION_PATH under type 37, and the caller chooses whether to unzip
 * them. Both paths run through start, which returns the task once it is queued.
 */
package unnamed;

import android.content.Context;

import com.sohu.inputmethod.internet.BackgroundService;

/**
 * Starts package downloads as requests of BackgroundService: symbols as (116, 7, url) into
 * PathConstants.SYMBOL_PATH, expressions as (37, 7, url) into PathConstants.EXPRESSION_PATH.
 */
public final class SymbolDownloader {
    private SymbolDownloader() {
    }

    public static DownloadTask download(Context context, String url, String saveName,
            DownloadListener listener, int flags) {
        return start(context, 116, url,
                new DownloadTask(context, url, PathConstants.SYMBOL_PATH, saveName, false), listener);
    }

    public static DownloadTask download(Context context, String url, String fileName,
            boolean unzip, DownloadListener listener, int flags) {
        return start(context, 37, url,
                new DownloadTask(context, url, PathConstants.EXPRESSION_PATH, fileName, unzip),
                listener);
    }

    private static DownloadTask start(Context context, int type, String url, DownloadTask task,
            DownloadListener listener) {
        // The task gets its listener and its request before the service receives the request.
        task.setDownloadListener(listener);
        BackgroundRequest request = RequestFactory.createRequest(type, null, null, null, task,
                false);
        request.setDownload(7, url);
        task.bindRequest(request);
        BackgroundService.getInstance(context).addRequest(request);
        return task;
    }
}
