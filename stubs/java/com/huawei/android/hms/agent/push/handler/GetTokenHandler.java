// Stand-in for the Huawei HMS agent: result of a push token request (the token itself goes to the PushReceiver).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {

    void onResult(int rst);
}
