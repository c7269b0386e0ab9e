/*
 * Drives the SDK's group manager, its robot manager and its chat-room manager end to end. The
 * logged-in SDK user acts, while the other users act through their own Peer connections and
 * through REST calls made as them. Each step starts an asynchronous call with a tag from value or
 * callBack, then blocks in await or awaitValue until the base class records the matching event. It
 * then checks the outcome against the server's REST view, the local database or a peer's inbox.
 * Steps in a test depend on order: each relies on the group state the one before left behind.
 */
package com.priviren.aimcore;

import com.lorsalia.server.State;
import com.priviren.aimcore.base.GroupManage;
import com.priviren.aimcore.base.GroupRobotManage;
import com.priviren.aimcore.chat.DTTextMessageBody;
import com.priviren.aimcore.constant.CallBackCode;
import com.priviren.aimcore.model.Friends;
import com.priviren.aimcore.xmpp.DTGroupRobot;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The group jobs through groupManager() (with getGroupRobotManage()) and the chat-room jobs through the SDK.
 */
public class GroupJobsTest extends GroupTest {

    /**
     * Taken once per test instance from the DTClient singleton, so the same manager serves
     * whichever user the SDK is logged in as.
     */
    private final GroupManage groups = DTClient.getInstance().groupManager();

    @Test
    public void groupFromCreationToDissolution() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        String c = newUser("carol");
        // Bob and carol connect before the group exists, so their inboxes already catch the
        // notices it causes.
        Peer bob = peer(b);
        Peer carol = peer(c);
        login(a);

        // A creates it with B and C: all three have it in their lists
        DTGroupOptions options = new DTGroupOptions();
        options.groupMode = DTConstant.GroupMode.GroupModePublicOpenJoin;
        // Bob and carol are the initial members; the created group arrives later through the value
        // callback tagged create, which awaitValue waits for.
        groups.createGroup("friends", "", false, new String[]{b, c}, "", options, value("create"));
        DTGroup created = awaitValue("create");
        String id = created.getGroupId();
        assertEquals(DTConstant.Authority.OWNER, created.getAuthority());
        // The group listener notes one joined event per member; waiting for carol's lets the
        // member additions land before the lists below are read.
        await("group:joined:" + c);
        groups.getJoinedGroupsFromServer(1, 20, value("list"));
        List<DTGroup> list = awaitValue("list");
        // The first entry of the fetched list must be the new group.
        assertEquals(id, list.get(0).getGroupId());
        assertInGroupList(b, id, true);
        assertInGroupList(c, id, true);
        groups.getGroupFromServer(id, true, value("info"));
        DTGroup info = awaitValue("info");
        assertEquals(a, info.getDTOwner().getContact().getUsername());
        // Two members, not three: the owner is read through getDTOwner and, as asserted here,
        // isn't counted in getMembers.
        assertEquals(2, info.getMembers().size());

        // B's message reaches A's group conversation and C
        String uuid = uuid();
        // Sent as bob over his raw connection with chat type chatgroup; the one uuid ties together
        // the SDK's received event, the stored message and carol's copy.
        bob.sendGroup(id, "chatgroup", "hi all", uuid);
        await("received:" + uuid);
        // The message is looked up in the local GROUP conversation keyed by the group id, so it
        // must have been stored, not only passed to a listener.
        DTMessage got = DTClient.getInstance().msgManage().getConversation(id, DTConstant.ChatType.GROUP).getMessage(uuid);
        assertEquals("hi all", ((DTTextMessageBody) got.getMessageBody()).getTxtContent());
        // Carol sees it coming from the group id, with bob's prefixed user name as the resource
        // part.
        assertEquals(id + "/" + State.IM_PREFIX + b, expect(carol, uuid).getFrom().toString());

        // A renames it, makes B admin, mutes C (C's send is refused), removes C (C is told)
        groups.changeGroupName(id, "best friends", callBack("rename"));
        // await returns the recorded event text, so comparing with rename:ok asserts success
        // rather than an error code.
        assertEquals("rename:ok", await("rename:"));
        // The rename is checked on the server as bob, reading name from the datas part of the REST
        // envelope.
        assertEquals("best friends", datas(rest(b, "GET", "groups/" + id, null)).getAsJsonObject().get("name").getAsString());
        groups.addGroupAdmin(id, b, callBack("admin"));
        assertEquals("admin:ok", await("admin:"));
        expect(bob, "add_group_member_admin", State.IM_PREFIX + b);
        groups.muteGroupMember(id, c, callBack("mute"));
        assertEquals("mute:ok", await("mute:"));
        // The muted notice must reach the SDK before carol tries to send, so the refusal below is
        // known to follow the mute.
        await("group:muted:" + c);
        Message refused = carol.sendGroup(id, "chatgroup", "may I?", uuid());
        // The server answers carol's refused message with an error stanza carrying the same stanza
        // id, which expect finds in her inbox.
        assertEquals(Message.Type.error, expect(carol, refused.getStanzaId()).getType());
        groups.removeUserFromGroup(id, new String[]{c}, callBack("kick"));
        assertEquals("kick:ok", await("kick:"));
        expect(carol, "remove_group_member", State.IM_PREFIX + c);
        assertInGroupList(c, id, false);

        // A hands it to B and leaves
        groups.changeOwner(id, b, callBack("owner"));
        assertEquals("owner:ok", await("owner:"));
        expect(bob, "transfer_group_room");
        groups.leaveGroup(id, callBack("leave"));
        assertEquals("leave:ok", await("leave:"));
        expect(bob, "quit_group_member", State.IM_PREFIX + a);
        assertInGroupList(a, id, false);
        // The left group must be gone from the SDK's local database list as well as from the
        // server's.
        for (DTGroup group : groups.getJoinedGroupsFromDb()) {
            assertTrue(!id.equals(group.getGroupId()));
        }

        // B, now on the SDK, dissolves it
        bob.close();
        DTClient.getInstance().logout(false, callBack("logout"));
        await("logout:");
        events.clear();
        login(b);
        groups.destroyGroup(id, callBack("dissolve"));
        assertEquals("dissolve:ok", await("dissolve:"));
        // After dissolution a REST read of the group gives code 15003, the same code the rules
        // test gets for an id no group has.
        assertEquals(15003, code(rest(b, "GET", "groups/" + id, null)));
    }

    @Test
    public void chatRoomCreatedJoinedMessagedDissolved() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        Peer bob = peer(b);
        login(a);
        DTClient.getInstance().chatRoomManage().createChatRoom("tea", "afternoon", value("room"));
        DTChatRoom room = awaitValue("room");
        // The room id is kept as a number in the SDK model but used as a string in REST paths and
        // in the XMPP address.
        String id = String.valueOf(room.getRoomId());
        assertEquals("tea", room.getRoomName());

        // B joins: A is told by the room's notice
        assertEquals(200, code(rest(b, "POST", "chatrooms/" + id + "/members", null)));
        await("common:" + CallBackCode.JOIN_ROOM_OF_USER);

        // B's message reaches A, A's reaches B
        bob.sendGroup(id, "chatroom", "hello room", uuid());
        // Chat-room messages aren't awaited by tag here; the test waits up to 10000 ms until the
        // received list holds anything.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return received.size() > 0;
            }
        }, 10000);
        assertEquals(DTConstant.ChatType.CHAT_ROOM, received.get(0).getChatType());
        assertEquals("hello room", ((DTTextMessageBody) received.get(0).getMessageBody()).getTxtContent());
        DTMessage mine = DTMessage.createTxtMessage("welcome", id);
        // createTxtMessage takes only text and receiver, so the chat type is set to CHAT_ROOM
        // before sending.
        mine.setChatType(DTConstant.ChatType.CHAT_ROOM);
        send(mine);
        await("sent:" + mine.getMsgId());
        // Bob's copy is found by the message id and must also contain chatroom, the chattype
        // value.
        expect(bob, mine.getMsgId(), "chatroom");

        // The common-listener calls take a Friends carrying the room id plus a caller-chosen
        // callback code; results are kept under common:<code>.
        Friends friends = new Friends();
        friends.setRoomId(room.getRoomId());
        groups.getChatRoomMembers(friends, 1);
        await("common:1");
        // Both users, alice and bob, are expected as members.
        assertEquals(2, ((List<?>) values.get("common:1")).size());
        // The last argument is the callback code, so the result lands under common:2; two messages
        // were exchanged above.
        DTClient.getInstance().msgManage().searchChatRoomMsg(friends, 1, 2);
        await("common:2");
        assertEquals(2, ((List<?>) values.get("common:2")).size());

        groups.dissolveChatRoom(friends, 3);
        // Success is the bare common:3, with no error suffix.
        assertEquals("common:3", await("common:3"));
        assertEquals(15003, code(rest(b, "GET", "chatrooms/" + id, null)));
    }

    @Test
    public void groupRobotCreatedBoundAndListed() throws Exception {
        String a = newUser("alice");
        String b = newUser("bob");
        login(a);
        // Alice makes the group by REST with bob as member, so the robot calls run as its owner.
        String id = restGroup(a, "shop", b, false);
        GroupRobotManage robots = groups.getGroupRobotManage();

        // Robots are described by JSON strings; robotName is the key that the later bind, push,
        // details and unbind calls use.
        robots.createRobot(id, "{\"robotName\":\"robot_help\",\"name\":\"helper\"}", callBack("create"));
        assertEquals("create:ok", await("create:"));
        robots.fetchBindRobots(id, value("unbound"));
        // Creating a robot doesn't bind it, so the bound list is still empty.
        assertEquals(0, ((List<?>) awaitValue("unbound")).size());
        robots.bindRobot(id, "[\"robot_help\"]", callBack("bind"));
        assertEquals("bind:ok", await("bind:"));
        robots.fetchBindRobots(id, value("bound"));
        List<DTMember> bound = awaitValue("bound");
        // fetchBindRobots yields DTMember entries, which are cast to DTGroupRobot to read the
        // robot fields.
        DTGroupRobot robot = (DTGroupRobot) bound.get(0);
        assertEquals("robot_help", robot.getRobotName());
        assertEquals("helper", robot.getName());
        robots.updateRobotInfo(id, "{\"robotName\":\"robot_help\",\"logo\":\"http://picture.app.example/r.png\"}",
                callBack("edit"));
        assertEquals("edit:ok", await("edit:"));
        robots.changeRobotPushState(id, "robot_help", callBack("push"));
        assertEquals("push:ok", await("push:"));
        // Searching for help, a part of robot_help, finds exactly this one robot.
        robots.searchRobots(id, "help", value("search"));
        assertEquals(1, ((List<?>) awaitValue("search")).size());
        robots.fetchRobotDetails(id, "robot_help", value("details"));
        assertEquals("http://picture.app.example/r.png", ((DTGroupRobot) awaitValue("details")).getLogo());
        // Unlike the other write calls, unbindRobot hands back the robot it unbound through a
        // value callback.
        robots.unbindRobot(id, "robot_help", value("unbind"));
        assertEquals("robot_help", ((DTGroupRobot) awaitValue("unbind")).getRobotName());
        robots.fetchBindRobots(id, value("after"));
        assertEquals(0, ((List<?>) awaitValue("after")).size());
    }
}
