// Stand-in for the Huawei HMS agent: result of connecting to HMS.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {

    void onConnect(int rst);
}
