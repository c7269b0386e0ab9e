/*
 * Drives the SDK's GroupManage calls as a logged-in owner against the test server. Replies come
 * back through GroupTest's tagged callbacks: callBack(tag) answers "tag:ok", value(tag) holds a
 * result, and await matches by prefix. Group calls are fired in batches and awaited by tag, so
 * their order of arrival doesn't matter. Chat-room calls report to the common listener under
 * "common:<code>", and any call that depends on the one before is awaited before the next is made.
 */
package com.priviren.aimcore;

import com.lorsalia.server.State;
import com.priviren.aimcore.base.GroupManage;
import com.priviren.aimcore.listener.DTListener;
import com.priviren.aimcore.model.Friends;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The owner's other group and chat-room calls reach their callbacks with what the server holds;
 * the friends that can be invited are those not yet in the group.
 */
public class GroupCallsTest extends GroupTest {

    /**
     * Taken from the DTClient singleton when the test instance is built, so every call goes
     * through the same client that login signs in.
     */
    private final GroupManage groups = DTClient.getInstance().groupManager();

    @Test
    public void invitableFriendsLeaveOutTheMembers() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        String c = newUser("carol");
        State state = server.getState();
        // Users are found in the server state by their IM names, which are the ids with
        // State.IM_PREFIX.
        state.befriend(state.imUser(State.IM_PREFIX + a), state.imUser(State.IM_PREFIX + b));
        state.befriend(state.imUser(State.IM_PREFIX + a), state.imUser(State.IM_PREFIX + c));
        login(a);
        // The group is made through REST with bob as its member, so carol is the only friend left
        // to invite.
        String id = restGroup(a, "team", b, false);
        groups.getCanInviteJoinGroupFriendsList(id, value("invitable"));
        List<DTContact> invitable = awaitValue("invitable");
        assertEquals(1, invitable.size());
        assertEquals(c, invitable.get(0).getUsername());
    }

    @Test
    public void ownersGroupCalls() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        String c = newUser("carol");
        // Bob is online as a peer so the group message and the recall can be checked as he
        // receives them.
        Peer bob = peer(b);
        login(a);
        String id = restGroup(a, "team", b, false);
        groups.changeGroupDescription(id, "our team", callBack("desc"));
        groups.updateGroupAnnouncement(id, "meet at 9", callBack("notice"));
        groups.inviteUsersToGroup(id, new String[]{c}, callBack("invite"));
        groups.addGroupAdmin(id, b, callBack("admin"));
        // The four calls are fired first and then awaited by tag.
        for (String tag : new String[]{"desc", "notice", "invite", "admin"}) {
            assertEquals(tag + ":ok", await(tag + ":"));
        }
        // The announcement also raises a group notice event carrying its text.
        await("group:notice:meet at 9");
        groups.removeGroupAdmin(id, b, callBack("not-admin"));
        // Mute, unmute, block and unblock are each awaited before the next, since each undoes or
        // builds on the one before.
        groups.muteGroupMember(id, c, callBack("mute"));
        assertEquals("mute:ok", await("mute:"));
        groups.unMuteGroupMember(id, c, callBack("unmute"));
        assertEquals("unmute:ok", await("unmute:"));
        groups.blockUser(id, c, callBack("block"));
        assertEquals("block:ok", await("block:"));
        // Page 1 of size 20; carol is the only blocked user.
        groups.fetchBlockedUsersFromServer(id, 1, 20, value("blocked"));
        assertEquals(c, ((List<DTContact>) awaitValue("blocked")).get(0).getUsername());
        groups.unblockUser(id, c, callBack("unblock"));
        assertEquals("unblock:ok", await("unblock:"));
        // Carol is added back after the unblock.
        groups.addUserToGroup(id, new String[]{c}, callBack("add"));
        // This call takes the group id as an int.
        groups.isShieldGroupPush(Integer.parseInt(id), false, callBack("push"));
        for (String tag : new String[]{"not-admin", "add", "push"}) {
            assertEquals(tag + ":ok", await(tag + ":"));
        }
        groups.fetchGroupMembers(id, value("members"));
        // Alice, bob and carol.
        assertEquals(3, ((List<?>) awaitValue("members")).size());
        groups.fetchGroup(id, value("fetched"));
        DTGroup group = awaitValue("fetched");
        // The fetched group carries the description and announcement set above.
        assertEquals("our team", group.getDescription());
        assertEquals("meet at 9", group.getNotify());

        // a message recalled in the group, and the group's messages roamed
        DTMessage text = DTMessage.createTxtMessage("oops", id);
        // Without GROUP the id would be sent to as a single chat.
        text.setChatType(DTConstant.ChatType.GROUP);
        send(text);
        expect(bob, text.getMsgId(), "oops");
        text.setMessageStatusCallBack(status("recall"));
        // The status callback reports the recall under "recall:<msgId>", and bob receives a
        // recall_group_message event for the same id.
        DTClient.getInstance().msgManage().recallMessage(text);
        await("recall:" + text.getMsgId());
        expect(bob, "recall_group_message", text.getMsgId());
        // Fetches up to 20 of the group's messages, with an empty cursor; the value checked is the
        // message sent above.
        DTClient.getInstance().msgManage().fetchRoamMessage(id, DTConstant.ChatType.GROUP, 20, "", value("roam"));
        assertEquals(text.getMsgId(), ((DTMessage) awaitValue("roam")).getMsgId());

        // an application answered by the owner through the SDK
        String club = restGroup(a, "club", "", true);
        rest(c, "POST", "groups/" + club + "/apply", "{\"reason\":\"hi\"}");
        assertEquals("group:apply:" + c + ":hi", await("group:apply:" + c));
        // false refuses carol's application, so she is not in the club's member list afterwards.
        groups.agreeOrRefuseJoinGroupApply(Integer.parseInt(club), c, false, callBack("deny"));
        assertEquals("deny:ok", await("deny:"));
        assertInGroupList(c, club, false);
    }

    @Test
    public void ownersChatRoomCalls() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        login(a);
        // The room is created through REST, and bob joins it the same way.
        String id = datas(rest(a, "POST", "chatrooms", "{\"name\":\"hall\"}")).getAsJsonObject().get("id").getAsString();
        rest(b, "POST", "chatrooms/" + id + "/members", null);
        // Room calls take a Friends carrying only the room id, and calls about bob take one with
        // his name and the same room id.
        Friends room = new Friends();
        room.setRoomId(Integer.parseInt(id));
        Friends bob = new Friends(b);
        bob.setRoomId(room.getRoomId());
        DTListener common = DTClient.getInstance().getCommonListener();

        // one at a time where a call reads what the one before changed (the SDK runs them on a pool)
        groups.addAdminChatRoom(bob, 101);
        await("common:101");
        groups.getChatRoomAdmin(room, 102);
        await("common:102");
        // Code 103 is not awaited here; the final loop checks it.
        groups.deleteAdminChatRoom(bob, 103);
        groups.muteChatRoom(bob, 104);
        await("common:104");
        groups.getSlientListFromChatRoom(room, 105);
        await("common:105");
        groups.removeFromChatRoomSlientList(bob, 106);
        await("common:106");
        groups.deleteMuteChatRoom(bob, 107);
        await("common:107");
        groups.moveBlackListChatRoom(bob, 108);
        await("common:108");
        groups.getChatRoomBlackList(room, 109);
        await("common:109");
        groups.moveFromChatRoomBlackList(bob, 110);
        await("common:110");
        // Bob joins again so removing him as a member (111) has someone to remove.
        rest(b, "POST", "chatrooms/" + id + "/members", null);
        groups.removeChatRoomMember(Collections.singletonList(bob), room, 111);
        groups.changeChatRoomName("lobby", room, 112);
        groups.changeChatRoomDesc(room, "come in", 113);
        await("common:111");
        await("common:112");
        await("common:113");
        groups.getChatRoomInfo(room, 114);
        groups.getAttributeFromChatRoom(room, 115);
        groups.getChatRoomList(common, 1, 116);
        groups.searchChatRoom(common, "lob", 117);
        DTClient.getInstance().chatRoomManage().getChatRoomCurrentUserInfo(room.getRoomId(), 118);
        // Every code from 101 to 118 must have reported, including those fired without waiting.
        for (int code = 101; code <= 118; code++) {
            assertEquals("common:" + code, await("common:" + code));
        }
        // The admin, mute and black lists each hold one entry, bob.
        for (int code : new int[]{102, 105, 109}) {
            assertEquals(1, ((List<?>) values.get("common:" + code)).size());
        }
        // The room read under 115 already has the name and description set by 112 and 113.
        assertEquals("lobby", ((DTChatRoom) values.get("common:115")).getRoomName());
        assertEquals(1, ((List<?>) values.get("common:117")).size());
        // The current user's affiliation in the room is owner.
        assertEquals("owner", ((DTChatRoom) values.get("common:118")).getAffiliation());
        assertEquals("come in", ((DTChatRoom) values.get("common:115")).getRoomDescription());

    }
}
