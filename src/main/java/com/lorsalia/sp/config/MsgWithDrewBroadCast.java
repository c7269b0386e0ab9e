package com.lorsalia.sp.config;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.pages.chatFile.ViewPageActivity;

/**
 * 消息撤回广播: the recalled message arrives under "info" and is marked withdrawn in an open
 * media pager, so a recalled image or video is no longer shown there.
 */
public class MsgWithDrewBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        DTMessage message = bundle.getParcelable("info");
        if (message == null || message.getMsgId() == null) return;

        Activity act = Cache.getAct(ViewPageActivity.class);
        if (act instanceof ViewPageActivity && !act.isFinishing()) {
            ((ViewPageActivity) act).withDrewMsg(message.getMsgId());
        }
    }
}
