// Stand-in for lib_zxing's scanner screen: there is no camera, so it answers at once with the text
// a test sets (setScanResult) as a successful scan, or, with none, is cancelled.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;

    private static String scanResult;

    /**
     * 测试设置扫描到的文字, null 表示没有扫描
     */
    public static void setScanResult(String text) {
        scanResult = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (scanResult != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(RESULT_TYPE, RESULT_SUCCESS);
            bundle.putString(RESULT_STRING, scanResult);
            Intent data = new Intent();
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
