package com.sogou.pay.sdk;

import java.util.Map;

/**
 * Stand-in for the pay SDK's callback type: told the outcome of a payment on the main thread.
 */
public interface PayResultListener {
    /**
     * @param status 0 paid, 1002 cancelled by the user, anything else not paid
     */
    void onPayResult(int status, String message, Map<String, String> data);
}
