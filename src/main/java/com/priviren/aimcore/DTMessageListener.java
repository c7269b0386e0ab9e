/*
 * Callback contract for message events: four methods receive a DTMessage, while onMessageChanged
 * receives a flag and a text; the interface constants are numbered 2 through 6.
 */
package com.priviren.aimcore;

import com.priviren.aimcore.listener.BaseListener;

public interface DTMessageListener extends BaseListener {
    int msgReceived = 2;
    int msgRead = 3;
    int msgDelivered = 4;
    int msgReCalled = 5;
    int msgChanged = 6;

    void onMessageReceived(DTMessage message);
    void onMessageRead(DTMessage message);
    void onMessageDelivered(DTMessage message);
    void onMessageReCalled(DTMessage message);
    void onMessageChanged(boolean isDestroy,String des);
}
