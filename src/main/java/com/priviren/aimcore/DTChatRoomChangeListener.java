/*
 * Callback interface notified of chat-room changes: role and ownership changes, members joining,
 * leaving or being removed, mute-list edits and room destruction. Each method receives the room id
 * as a String, whereas DTChatRoom stores it as an int.
 */
package com.priviren.aimcore;

import com.priviren.aimcore.listener.BaseListener;

public interface DTChatRoomChangeListener extends BaseListener {

    void onAdminAdded(String roomId, String admin);

    void onAdminRemoved(String roomId, String admin);

    void onBlockAdded(String roomId, String blocker);

    void onMemberKicked(String roomId, String blocked, String blocker);

    void onMemberJoined(String roomId, String member);

    void onMemberExited(String roomId, String exiter, String reason);

    void onMuteMemberAdded(String roomId, String whiteList);

    void onMuteMemberRemoved(String roomId, String whiteList);

    void onOwnerChanged(String roomId, String newOwner, String oldOwner);

    void onChatRoomDestroyed(String roomId, String trigger);
}
