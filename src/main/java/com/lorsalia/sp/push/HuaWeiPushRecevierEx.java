/*
 * On every push event, launches a VIEW intent for a fixed push_intent URI, logs that intent's URI
 * form, and then lets the base receiver handle the event.
 */
package com.lorsalia.sp.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorsalia.sp.utils.UI;
import com.huawei.hms.support.api.push.PushReceiver;

public class HuaWeiPushRecevierEx extends PushReceiver {

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        // 创建Uri对象
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("push_intent://com.lorsalia.sp/notification?message=what"));
        // NEW_TASK is needed because the activity is started from a receiver context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String uri = intent.toUri(Intent.URI_INTENT_SCHEME);
        context.startActivity(intent);
        UI.logE("huawei onEvent action:"+uri);
        extras.getString("pushMsg");
        super.onEvent(context, event, extras);
    }
}
