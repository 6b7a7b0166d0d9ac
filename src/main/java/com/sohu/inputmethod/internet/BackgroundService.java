package com.sohu.inputmethod.internet;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BackgroundRequest;
import unnamed.BaseRequestController;

/**
 * Runs the app's network requests off the main thread, one queue per request type. It holds
 * each request from addRequest until its worker has finished, so a screen that comes back can
 * find a request of its type still running and re-attach to it.
 */
public class BackgroundService {
    private static BackgroundService sInstance;

    private final Context mContext;
    private final List<BackgroundRequest> mRequests = new ArrayList<BackgroundRequest>();
    private final Map<Integer, ExecutorService> mQueues = new HashMap<Integer, ExecutorService>();

    private BackgroundService(Context context) {
        mContext = context;
    }

    /**
     * One instance per application context.
     */
    public static synchronized BackgroundService getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new BackgroundService(appContext);
        }
        return sInstance;
    }

    /**
     * Queues the request behind the others of its type; its worker's onWork and then onFinish run
     * on that type's thread, unless the request is cancelled before its turn. They get no
     * HttpClient: the workers fetch through their own connections (ProductHttpClient).
     */
    public synchronized void addRequest(final BackgroundRequest request) {
        mRequests.add(request);
        ExecutorService queue = mQueues.get(request.getType());
        if (queue == null) {
            queue = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "BackgroundService-" + request.getType());
                thread.setDaemon(true);
                return thread;
            });
            mQueues.put(request.getType(), queue);
        }
        queue.execute(() -> run(request));
    }

    private void run(BackgroundRequest request) {
        try {
            if (!request.isCancelled()) {
                BaseRequestController worker = request.getWorker();
                worker.onWork(null, request);
                worker.onFinish(null, request);
            }
        } finally {
            synchronized (this) {
                mRequests.remove(request);
            }
        }
    }

    /**
     * The position of the first queued or running request of the type, or -1 when there is none.
     */
    public synchronized int findRequest(int type) {
        for (int i = 0; i < mRequests.size(); i++) {
            if (mRequests.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first queued or running request of the type, or null.
     */
    public synchronized BackgroundRequest getRequest(int type) {
        int index = findRequest(type);
        return index == -1 ? null : mRequests.get(index);
    }

    // Downloads, found by (type, subtype, url): a screen that comes back re-attaches to them.
    public synchronized int findRequest(int type, int subType, String url) {
        for (int i = 0; i < mRequests.size(); i++) {
            BackgroundRequest request = mRequests.get(i);
            if (request.getType() == type && request.getSubType() == subType
                    && url != null && url.equals(request.getUrl())) {
                return i;
            }
        }
        return -1;
    }

    public synchronized BackgroundRequest getRequest(int type, int subType, String url) {
        int index = findRequest(type, subType, url);
        return index == -1 ? null : mRequests.get(index);
    }

    /**
     * The user has left the app's screens. The requests run on as they are: none of them is tied to
     * a notification in the foreground here.
     */
    public void cancelForeground() {
    }
}
