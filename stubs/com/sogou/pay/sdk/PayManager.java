package com.sogou.pay.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the pay SDK (a billing service, not rebuilt): it takes the order and answers on the
 * main thread that it was not paid. Only a test's own call to answerWith makes it answer paid
 * (or anything else); the orders it was given are kept for the tests to read.
 */
public class PayManager {
    public static final int PAID = 0;
    public static final int CANCELLED = 1002;
    public static final int NOT_PAID = 1;

    private static PayManager sInstance;
    private static volatile int sAnswer = NOT_PAID;
    private static final List<Map<String, String>> sOrders = new ArrayList<Map<String, String>>();

    private final Context mContext;

    private PayManager(Context context) {
        mContext = context;
    }

    public static synchronized PayManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new PayManager(appContext);
        }
        return sInstance;
    }

    /** For tests: the status the following payments are answered with. */
    public static void answerWith(int status) {
        sAnswer = status;
    }

    /** For tests: the orders given so far, oldest first. */
    public static List<Map<String, String>> getOrders() {
        return sOrders;
    }

    public void payWithSogouPayOrder(Activity activity, Map<String, String> order,
            final PayResultListener listener) {
        final Map<String, String> data = new HashMap<String, String>(order);
        sOrders.add(data);
        final int status = sAnswer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(status, status == PAID ? "paid" : "not paid", data);
            }
        });
    }
}
