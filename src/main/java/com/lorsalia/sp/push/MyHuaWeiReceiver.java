/*
 * Receives callbacks from the Huawei push library. onToken sets the brand to "HUAWEI" and uploads
 * the new token through DTClient's push manager, logging success or failure. The other callbacks
 * only log, or decode the payload without further action.
 */
package com.lorsalia.sp.push;

import android.content.Context;
import android.os.Bundle;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Constants;
import com.lorsalia.sp.utils.UI;
import com.huawei.hms.support.api.push.PushReceiver;

public class MyHuaWeiReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        UI.logE("获取华为token:"+token);
        // The brand is set before the upload call is made.
        Constants.setBrand("HUAWEI");
        DTClient.getInstance().pushManage().addPushToken(token, new DTCallBack() {
            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onSuccess() {
                UI.logE("华为token上传成功");
            }

            @Override
            public void onError(DefinedException e) {
                UI.logE("华为token失败");
            }
        });
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        try {
            new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
        UI.logE("华为 连接状态"+pushState);
    }
}
