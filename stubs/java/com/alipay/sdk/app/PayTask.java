package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask, written for this app from its calls; not the library's
 * code. No payment service is reached.
 * <p>
 * payV2 answers "6001" (the user cancelled), so nothing is ever paid, unless a test has set the
 * next answer with setNextResult.
 */
public class PayTask {
    /** resultStatus of a payment the user cancelled. */
    private static final String STATUS_CANCELLED = "6001";

    private static Map<String, String> sNextResult;

    public PayTask(Activity activity) {
    }

    /**
     * For tests: the result map the next payV2 call returns (once); null restores the default.
     */
    public static synchronized void setNextResult(Map<String, String> result) {
        sNextResult = result;
    }

    /**
     * Runs the payment of orderInfo; called off the main thread. Returns a map with at least
     * "resultStatus", "result" and "memo", never null.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "用户取消");
        synchronized (PayTask.class) {
            if (sNextResult != null) {
                result = new HashMap<>(sNextResult);
                sNextResult = null;
            }
        }
        return result;
    }
}
