/*
 * Checks the permission and membership rules of groups and chat rooms as the SDK user sees them.
 * The SDK is logged in as the user whose view matters, while the owner changes state through REST
 * calls or a Peer connection. Each step awaits the group or common notices the base class records.
 * It then asserts on error codes, failed sends, the local group database or REST group lists. The
 * order within a test matters, since each check depends on the mutes, removals and roles set
 * before it.
 */
package com.priviren.aimcore;

import com.lorsalia.server.State;
import com.priviren.aimcore.base.GroupManage;
import com.priviren.aimcore.constant.ErrorCode;
import com.priviren.aimcore.model.Friends;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the group and chat-room jobs rest on, seen from the SDK; the owner acts through the REST.
 */
public class GroupRulesTest extends GroupTest {

    /**
     * Code expected on every refused management call, in both SDK callbacks and REST envelopes.
     */
    private static final int NO_AUTHORITY = 15002;

    private final GroupManage groups = DTClient.getInstance().groupManager();

    @Test
    public void mutedThenRemovedMemberIsToldAndRefused() throws Exception {
        String a = newUser("alice");
        String c = newUser("carol");
        // The SDK is carol, while alice, the owner, acts only by REST.
        login(c);
        String id = restGroup(a, "team", c, false);
        await("group:joined:" + c);

        // REST paths name users with State.IM_PREFIX before the id, as the XMPP login does.
        rest(a, "POST", "groups/" + id + "/mutes/" + State.IM_PREFIX + c, null);
        await("group:muted:" + c);
        // The mute shows on the locally stored group, read as the only entry of the database list.
        assertTrue(groups.getJoinedGroupsFromDb().get(0).isBeMuted());
        // groupText doesn't wait, so the refusal shows only as the sent-failed event for that
        // message id.
        DTMessage muted = groupText("may I?", id);
        await("sent-failed:" + muted.getMsgId());

        rest(a, "DELETE", "groups/" + id + "/members", "{\"members\":[\"" + State.IM_PREFIX + c + "\"]}");
        await("group:kicked:" + c);
        // After the kick, the local group list is empty.
        assertTrue(groups.getJoinedGroupsFromDb().isEmpty());
        DTMessage removed = groupText("still there?", id);
        // Unlike the muted case, where any failure suffices, the removed member's failure must
        // carry MSG_SEND_FAILED_CAUSE_BLACKLIST appended to the event.
        assertEquals("sent-failed:" + removed.getMsgId() + ":" + ErrorCode.MSG_SEND_FAILED_CAUSE_BLACKLIST,
                await("sent-failed:" + removed.getMsgId()));
    }

    @Test
    public void offlineMemberGetsGroupMessagesAtLogin() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        Peer alice = peer(a);
        // Bob is a member from creation but isn't logged in anywhere yet.
        String id = restGroup(a, "team", b, false);
        String uuid = uuid();
        alice.sendGroup(id, "chatgroup", "while you were out", uuid);
        // Alice's inbox must get something carrying the uuid before bob logs in, so the message is
        // sent before he is online.
        expect(alice, uuid);
        login(b);
        // The message reaches the SDK only after bob logs in, and its receiver name is the group
        // id.
        await("received:" + uuid);
        assertEquals(id, received.get(0).getToChatUserName());
    }

    @Test
    public void plainMemberCannotManageAndOwnerCannotLeave() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        String c = newUser("carol");
        // The SDK is bob, a plain member of alice's group together with carol.
        login(b);
        String id = restGroup(a, "team", b + "," + c, false);
        // The six calls go out back to back; each records under its own tag, so the loop can await
        // them one by one in any completion order.
        groups.changeGroupName(id, "mine", callBack("rename"));
        groups.removeUserFromGroup(id, new String[]{c}, callBack("kick"));
        groups.addGroupAdmin(id, c, callBack("admin"));
        groups.changeOwner(id, b, callBack("owner"));
        groups.destroyGroup(id, callBack("dissolve"));
        groups.getGroupRobotManage().createRobot(id, "{\"name\":\"r\"}", callBack("robot"));
        for (String tag : new String[]{"rename", "kick", "admin", "owner", "dissolve", "robot"}) {
            assertEquals(tag + ":error:" + NO_AUTHORITY, await(tag + ":"));
        }
        // Carol still reads the old name, so the refused rename changed nothing.
        assertEquals("team", datas(rest(c, "GET", "groups/" + id, null)).getAsJsonObject().get("name").getAsString());

        // an admin manages members, but not the owner
        rest(a, "POST", "groups/" + id + "/admins/" + State.IM_PREFIX + b, null);
        // An admin may not mute the owner but may mute a plain member.
        groups.muteGroupMember(id, a, callBack("mute-owner"));
        assertEquals("mute-owner:error:" + NO_AUTHORITY, await("mute-owner:"));
        groups.muteGroupMember(id, c, callBack("mute"));
        assertEquals("mute:ok", await("mute:"));
        groups.fetchMuteUsers(id, 1, 20, value("mutes"));
        assertEquals(c, ((List<DTContact>) awaitValue("mutes")).get(0).getUsername());

        // The owner removing herself by REST is refused with NO_AUTHORITY as well.
        assertEquals(NO_AUTHORITY, code(rest(a, "DELETE", "groups/" + id + "/members/" + State.IM_PREFIX + a, null)));
        groups.applyJoinToGroup(id, "", callBack("apply"));
        // Applying to a group bob already belongs to fails with 15010.
        assertEquals("apply:error:15010", await("apply:"));
        // An id no group has gives 15003 through the value callback.
        groups.getGroupFromServer("999999", false, value("none"));
        assertEquals("none:error:15003", await("none:"));
    }

    @Test
    public void invitationAndApplicationWaitForAnAnswer() throws Exception {
        String a = newUser("alice");
        String x = newUser("xavier");
        Peer alice = peer(a);
        login(x);
        // The group has no members and inviteAgree true, so an invite waits for xavier's answer
        // instead of adding him.
        String invited = datas(rest(a, "POST", "groups", "{\"name\":\"closed\",\"members\":\"\",\"inviteAgree\":\"true\"}"))
                .getAsJsonObject().get("id").getAsString();
        rest(a, "POST", "groups/" + invited + "/invite", "{\"members\":[\"" + State.IM_PREFIX + x + "\"]}");
        // The invitation notice names alice as the inviter.
        await("group:invited:" + a);
        assertInGroupList(x, invited, false);
        groups.joinGroupAgreeOrRefuse(invited, a, true, callBack("accept"));
        assertEquals("accept:ok", await("accept:"));
        await("group:joined:" + x);
        assertInGroupList(x, invited, true);
        // A second accept of the same invitation fails with 15010, the same code seen for applying
        // when already a member.
        groups.joinGroupAgreeOrRefuse(invited, a, true, callBack("again"));
        assertEquals("again:error:15010", await("again:"));

        // club is members-only with no initial members, so xavier's application goes to alice for
        // approval.
        String club = restGroup(a, "club", "", true);
        groups.applyJoinToGroup(club, "let me in", callBack("apply"));
        assertEquals("apply:ok", await("apply:"));
        // Alice's inbox gets the apply notice with the reason text.
        expect(alice, "apply_group_member", "let me in");
        assertInGroupList(x, club, false);
        // Alice approves by REST, and the SDK is told through the apply-accepted notice naming
        // xavier.
        rest(a, "POST", "groups/" + club + "/members/" + State.IM_PREFIX + x + "/apply?isAgree=true", null);
        await("group:apply-accepted:" + x);
        assertInGroupList(x, club, true);
    }

    @Test
    public void membersOwnSettings() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        String c = newUser("carol");
        Peer bob = peer(b);
        login(c);
        String id = restGroup(a, "team", b + "," + c, false);
        await("group:joined:" + c);
        // Both calls go out before either is awaited; their distinct tags keep the results apart.
        groups.alterNameOfGroupMember(id, c, "cc", callBack("nick"));
        groups.isBlockGroupMessage(id, true, value("shield"));
        assertEquals("nick:ok", await("nick:"));
        assertEquals(Boolean.TRUE, awaitValue("shield"));
        groups.getGroupFromServer(id, false, value("info"));
        // The member's own nickname set above comes back from the server.
        assertEquals("cc", ((DTGroup) awaitValue("info")).getMyGroupNickName());

        // a shielded member gets no group messages; one who refused to be pulled in is invited instead
        String uuid = uuid();
        bob.sendGroup(id, "chatgroup", "quiet please", uuid);
        expect(bob, uuid);
        // No event can show that a message stayed away, so the test waits a fixed 1000 ms and then
        // checks that no received event exists.
        idle(1000);
        assertNull(event("received:" + uuid));
        // The result is awaited as common:9 before carol is removed and added again.
        groups.isActiveGrouping(false, 9);
        await("common:9");
        // After the removal and re-add, carol gets an invitation from alice and stays out of the
        // group list.
        rest(a, "DELETE", "groups/" + id + "/members", "{\"members\":[\"" + State.IM_PREFIX + c + "\"]}");
        rest(a, "POST", "groups/" + id + "/members", "{\"members\":[\"" + State.IM_PREFIX + c + "\"]}");
        await("group:invited:" + a);
        assertInGroupList(c, id, false);
    }

    @Test
    public void chatRoomMuteAndBlackList() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        login(b);
        // Alice creates the room by REST; bob, logged into the SDK, joins through the chat-room
        // manager.
        String id = datas(rest(a, "POST", "chatrooms", "{\"name\":\"hall\"}")).getAsJsonObject().get("id").getAsString();
        DTClient.getInstance().chatRoomManage().joinChatRoom(id, value("join"));
        assertEquals("join:ok", await("join:"));

        rest(a, "POST", "chatrooms/" + id + "/mutes/" + State.IM_PREFIX + b, null);
        // The SDK learns of the mute only through the common listener, under callback code 5598.
        await("common:5598");
        DTMessage muted = DTMessage.createTxtMessage("hi", id);
        muted.setChatType(DTConstant.ChatType.CHAT_ROOM);
        send(muted);
        await("sent-failed:" + muted.getMsgId());
        // A Friends built from alice's id, with the room id set, aims the mute at the owner; bob's
        // attempt is refused.
        Friends owner = new Friends(a);
        owner.setRoomId(Integer.parseInt(id));
        groups.muteChatRoom(owner, 7);
        assertEquals("common:7:error:" + NO_AUTHORITY, await("common:7"));

        rest(a, "POST", "chatrooms/" + id + "/blacklist/" + State.IM_PREFIX + b, null);
        // Blacklisting shows up as common code 5603, after which joining again is refused with
        // NO_AUTHORITY.
        await("common:5603");
        DTClient.getInstance().chatRoomManage().joinChatRoom(id, value("rejoin"));
        assertEquals("rejoin:error:" + NO_AUTHORITY, await("rejoin:"));
    }

    /**
     * Sends without waiting; the caller awaits the sent or failed event by the returned message's
     * id.
     */
    private DTMessage groupText(String text, String groupId) {
        DTMessage message = DTMessage.createTxtMessage(text, groupId);
        message.setChatType(DTConstant.ChatType.GROUP);
        send(message);
        return message;
    }
}
