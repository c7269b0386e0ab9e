/*
 * Handles Mi push callbacks. A clicked notification opens a fixed push_intent URI in a new task
 * and then clears the app's Mi push notifications. A successful register result stores the
 * registration id in mRegId, sets the brand to "XIAOMI" and uploads the id through DTClient's push
 * manager. Notification arrival only logs, and command results and pass-through messages are
 * ignored.
 */
package com.lorsalia.sp.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Constants;
import com.lorsalia.sp.utils.UI;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // 通知栏回调
        UI.logE("通知栏回掉"+ message.toString());
        // 创建Uri对象
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("push_intent://com.lorsalia.sp/notification?message=what"));
        // NEW_TASK is required because the start comes from a receiver context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        MiPushClient.clearNotification(context);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        UI.logE("arrived"+message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The registration id is the first command argument. With null or empty arguments, cmdArg1
        // is null, and that value is what gets stored and uploaded.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 marks success. Other codes and other commands skip the upload
            // entirely.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                UI.logE("小米token"+mRegId);
                Constants.setBrand("XIAOMI");
                DTClient.getInstance().pushManage().addPushToken(mRegId, new DTCallBack() {
                    @Override
                    public void onProgress(int i) {

                    }

                    @Override
                    public void onSuccess() {
                        UI.logE("小米token上传成功");
                    }

                    @Override
                    public void onError(DefinedException e) {
                        // Upload failures are only logged, and no retry happens here.
                        UI.logE("小米token上传失败"+e.toString());
                    }
                });
            }
        }

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {

    }
}
