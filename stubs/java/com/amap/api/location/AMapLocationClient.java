// Stand-in for the AMap location SDK: the device's position comes from a test (setTestLocation);
// without one every request answers with a failed fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * startLocation answers once, on the main thread, like the SDK does.
 */
public class AMapLocationClient {

    /** 没有位置时返回的错误码 */
    public static final int ERROR_NO_LOCATION = 12;

    private static AMapLocation testLocation;

    private Context mContext;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AMapLocationClient(Context context) {
        this.mContext = context;
    }

    /**
     * 测试设置设备当前位置, null 表示定位不到
     */
    public static void setTestLocation(AMapLocation location) {
        testLocation = location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        final AMapLocation answer;
        if (testLocation != null) {
            answer = testLocation;
        } else {
            answer = new AMapLocation("stand-in");
            answer.setErrorCode(ERROR_NO_LOCATION);
            answer.setErrorInfo("no location available");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(answer);
                }
            }
        });
    }

    public void onDestroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
