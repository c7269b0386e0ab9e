// Stand-in for the Alipay SDK: no payment is made; payV2 answers "6001" (cancelled by the user)
// unless a test sets another answer (setTestResult).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String resultStatus = "6001";
    private static volatile String result = "";
    private static volatile String memo = "用户中途取消";

    private Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 测试设置支付结果, 如 ("9000", "...", "")
     */
    public static void setTestResult(String status, String resultText, String memoText) {
        resultStatus = status;
        result = resultText;
        memo = memoText;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        map.put("memo", memo);
        return map;
    }
}
