package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (billing is not rebuilt). It takes no money and always
 * answers unpaid (resultStatus 4000), unless a test has set another status for its own run.
 */
public class PayTask {

    public static String testResultStatus;

    public final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * payV2 returns at once and never opens a payment screen, unlike the real PayTask, which runs
     * Alipay's checkout.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testResultStatus == null ? "4000" : testResultStatus;
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "未支付");
        result.put("result", "9000".equals(status) ? orderInfo : "");
        return result;
    }
}
