/*
 * Callback contract that delivers a chat-room notification as a type code plus two untyped payload
 * values.
 */
package com.priviren.aimcore.listener;

public interface ChatRoomNotifyListener {
    void notify(int notifyType, Object object, int obj);
}
