package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * IM 的群组、群机器人和聊天室（issue D）：状态、权限和 XMPP 投递，REST 在 GroupApi
 * 1.群消息（type=groupchat，chattype=chatgroup，发往 "群id@域名"）：只有成员能发，被禁言的回 not-allowed、
 * 非成员回 forbidden；投给每个成员（含发送人，SDK 据此标记已送达），from 为 "群id/发送人"，另带 groupname，
 * 不在线的存为离线，屏蔽了本群的成员不投；存档供漫游
 * 2.群里的撤回（type=normal，带 groupId）原样转给其他成员
 * 3.群通知（type=normal，body 的 msg 为动作名，带 groupId、groupName、admin、username、description），
 * 即 SDK GroupMsgListener 处理的那些，不在线时存为离线
 * 4.聊天室消息（chattype=chatroom）只投给在线成员，存为历史；聊天室通知为 IQ set
 * （query xmlns=urn:xmpp:aimcore:chatroom，子元素 type、admin、username、room_name、room_id），只投在线的
 */
public class Groups {

    static final String NS_ROOM = "urn:xmpp:aimcore:chatroom";

    /** 业务码：权限不够、群不存在、已在群里（SDK 的 Err 里的码） */
    static final int NO_AUTHORITY = 15002;
    static final int NO_GROUP = 15003;
    static final int JOINED = 15010;

    static final String OWNER = "owner";
    static final String ADMIN = "admin";
    static final String MEMBER = "member";

    private static final Map<State, Groups> ALL = new WeakHashMap<>();

    final State state;

    /** Xmpp 启动时设置；没有时通知不投递 */
    volatile Xmpp xmpp;

    final Map<String, Group> groups = new LinkedHashMap<>();

    final Map<String, Room> rooms = new LinkedHashMap<>();

    /** 不允许被直接拉进群的用户 id（isActiveGrouping false），拉他时改为邀请 */
    final Set<String> inviteOnly = new HashSet<>();

    private int nextGroup = 100000;

    private int nextRoom = 500000;

    private int nextRobot = 0;

    static class Member {
        final String id;
        String authority = MEMBER;
        /** 群昵称 */
        String nickname = "";
        final long joinTime = System.currentTimeMillis();
        /** 屏蔽本群消息 */
        boolean shield;
        boolean receivePush = true;

        Member(String id) {
            this.id = id;
        }
    }

    static class Group {
        final String id;
        String name;
        String description = "";
        String notice = "";
        String owner;
        boolean publicRoom;
        boolean publicInvite;
        boolean membersOnly;
        /** 被邀请人须同意才入群 */
        boolean inviteAgree;
        int maxUsers = 200;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Set<String> mutes = new LinkedHashSet<>();
        final Set<String> black = new LinkedHashSet<>();
        /** 被邀请人 -> 邀请人 */
        final Map<String, String> invites = new HashMap<>();
        /** 申请人 -> 理由 */
        final Map<String, String> applies = new LinkedHashMap<>();
        final Map<String, Robot> robots = new LinkedHashMap<>();
        final List<State.Archived> history = new ArrayList<>();
        final Set<String> uuids = new HashSet<>();

        Group(String id) {
            this.id = id;
        }

        String authorityOf(String userId) {
            Member member = members.get(userId);
            return member == null ? "" : member.authority;
        }

        boolean manager(String userId) {
            String authority = authorityOf(userId);
            return OWNER.equals(authority) || ADMIN.equals(authority);
        }
    }

    static class Robot {
        String robotName;
        String name = "";
        String logo = "";
        boolean bind;
        boolean push = true;
    }

    static class Room {
        final String id;
        String name;
        String description = "";
        final long createTime = System.currentTimeMillis();
        String owner;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Set<String> mutes = new LinkedHashSet<>();
        final Set<String> black = new LinkedHashSet<>();
        /** 消息 body（JSON），旧的在前 */
        final List<String> messages = new ArrayList<>();

        Room(String id) {
            this.id = id;
        }
    }

    private Groups(State state) {
        this.state = state;
    }

    /** 一个 State 一份群数据（REST 和 XMPP 共用） */
    static synchronized Groups of(State state) {
        Groups groups = ALL.get(state);
        if (groups == null) {
            groups = new Groups(state);
            ALL.put(state, groups);
        }
        return groups;
    }

    // ---------------------------------------------------------------- 群

    synchronized Group create(State.User owner, String name) {
        Group group = new Group(String.valueOf(++nextGroup));
        group.name = name;
        group.owner = owner.id;
        Member member = new Member(owner.id);
        member.authority = OWNER;
        group.members.put(owner.id, member);
        groups.put(group.id, group);
        return group;
    }

    /** 群，不存在时 15003 */
    synchronized Group group(String id) {
        Group group = groups.get(id);
        if (group == null) {
            throw new Router.Failure(NO_GROUP, "该群不存在");
        }
        return group;
    }

    /** 用户在群里，否则 15002 */
    static void requireMember(Group group, State.User user) {
        if (!group.members.containsKey(user.id)) {
            throw new Router.Failure(NO_AUTHORITY, "你不是该群成员");
        }
    }

    /** 群主或管理员，否则 15002 */
    static void requireManager(Group group, State.User user) {
        if (!group.manager(user.id)) {
            throw new Router.Failure(NO_AUTHORITY, "只有群主和管理员可以操作");
        }
    }

    static void requireOwner(Group group, State.User user) {
        if (!user.id.equals(group.owner)) {
            throw new Router.Failure(NO_AUTHORITY, "只有群主可以操作");
        }
    }

    /** operator 能否管 target：群主管所有人，管理员只管普通成员 */
    static void requireOver(Group group, State.User operator, State.User target) {
        requireManager(group, operator);
        if (operator == target || group.owner.equals(target.id)
                || (ADMIN.equals(group.authorityOf(target.id)) && !group.owner.equals(operator.id))) {
            throw new Router.Failure(NO_AUTHORITY, "不能对该成员操作");
        }
    }

    /**
     * 入群：加为成员并通知全体（add_group_member，admin 为入群人）；已在群里时 15010，在群黑名单里 15002
     */
    synchronized void join(Group group, State.User user) {
        if (group.members.containsKey(user.id)) {
            throw new Router.Failure(JOINED, "你已加入本群");
        }
        if (group.black.contains(user.id)) {
            throw new Router.Failure(NO_AUTHORITY, "已被拉入本群黑名单");
        }
        if (group.members.size() >= group.maxUsers) {
            throw new Router.Failure(NO_AUTHORITY, "群人数已满");
        }
        group.members.put(user.id, new Member(user.id));
        group.invites.remove(user.id);
        group.applies.remove(user.id);
        notice(group.members.keySet(), group, "add_group_member", user, null, "");
    }

    /** 邀请：被邀请人收到 invite_group_member（admin 为邀请人） */
    synchronized void invite(Group group, State.User inviter, State.User invitee) {
        if (group.members.containsKey(invitee.id)) {
            return;
        }
        if (group.black.contains(invitee.id)) {
            throw new Router.Failure(NO_AUTHORITY, "已被拉入本群黑名单");
        }
        group.invites.put(invitee.id, inviter.id);
        notice(one(invitee), group, "invite_group_member", inviter, invitee, "");
    }

    /** 出群（退群、被踢、拉黑、解散）后去掉他的成员身份和相关记录 */
    synchronized void drop(Group group, String userId) {
        group.members.remove(userId);
        group.mutes.remove(userId);
    }

    synchronized List<Group> groupsOf(State.User user) {
        List<Group> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.containsKey(user.id)) {
                list.add(group);
            }
        }
        return list;
    }

    synchronized void dissolve(Group group, State.User owner) {
        notice(new ArrayList<>(group.members.keySet()), group, "delete_group_room", owner, null, "");
        groups.remove(group.id);
    }

    synchronized Robot newRobot(Group group, String robotName) {
        Robot robot = new Robot();
        robot.robotName = robotName == null || robotName.isEmpty() ? "robot_" + group.id + "_" + (++nextRobot) : robotName;
        group.robots.put(robot.robotName, robot);
        return robot;
    }

    // ---------------------------------------------------------------- 聊天室

    synchronized Room createRoom(State.User owner, String name, String description) {
        Room room = new Room(String.valueOf(++nextRoom));
        room.name = name;
        room.description = description;
        room.owner = owner.id;
        Member member = new Member(owner.id);
        member.authority = OWNER;
        room.members.put(owner.id, member);
        rooms.put(room.id, room);
        return room;
    }

    synchronized Room room(String id) {
        Room room = rooms.get(id);
        if (room == null) {
            throw new Router.Failure(NO_GROUP, "聊天室不存在");
        }
        return room;
    }

    /** 给聊天室成员发通知 IQ（只投在线的） */
    void roomNotice(Collection<String> to, Room room, String type, State.User admin, State.User user) {
        Xmpp server = xmpp;
        if (server == null) {
            return;
        }
        for (String id : new ArrayList<>(to)) {
            State.User target = state.user(id);
            if (target == null) continue;
            for (XmppSession session : server.sessions(target, null)) {
                Xml iq = new Xml("iq", Xmpp.NS_CLIENT).attr("type", "set").attr("id", Xmpp.nextId())
                        .attr("from", Xmpp.DOMAIN).attr("to", session.fullJid());
                Xml query = iq.addChild("query", NS_ROOM);
                query.addChild("type", null).text(type);
                query.addChild("admin", null).text(admin == null ? "" : admin.imName());
                query.addChild("username", null).text(user == null ? "" : user.imName());
                query.addChild("room_name", null).text(room.name);
                query.addChild("room_id", null).text(room.id);
                session.send(iq.toXml());
            }
        }
        Xmpp.log("room notice " + type + " room " + room.id);
    }

    // ---------------------------------------------------------------- XMPP

    /** 发往群或聊天室的消息（Xmpp.message 交来的，from 已是发送人的完整 JID） */
    synchronized void message(XmppSession from, Xml message) {
        String target = Xmpp.local(message.attr("to"));
        String chatType = message.childText("chattype", Xmpp.NS_AIM);
        if ("chatroom".equals(chatType)) {
            roomMessage(from, message, target);
            return;
        }
        Group group = target == null ? null : groups.get(target);
        if (group == null) {
            Xmpp.log("group " + target + " not found, " + from.user.imName() + " refused");
            xmpp.bounce(from, message, "item-not-found");
            return;
        }
        if (!group.members.containsKey(from.user.id)) {
            Xmpp.log("group " + group.id + ": " + from.user.imName() + " is no member, refused");
            xmpp.bounce(from, message, "forbidden");
            return;
        }
        message.attr("from", group.id + "/" + from.user.imName());
        if (!"groupchat".equals(message.attr("type"))) {
            // 撤回等群内命令：转给其他成员
            for (String id : group.members.keySet()) {
                if (!id.equals(from.user.id)) {
                    xmpp.deliver(state.user(id), message.copy().attr("to", state.user(id).imName() + "@" + Xmpp.DOMAIN), null, true);
                }
            }
            return;
        }
        if (group.mutes.contains(from.user.id)) {
            Xmpp.log("group " + group.id + ": " + from.user.imName() + " is muted, refused");
            xmpp.bounce(from, message, "not-allowed");
            return;
        }
        String uuid = message.childText("uuid", Xmpp.NS_RECEIPTS);
        if (uuid != null && !group.uuids.add(from.user.id + "/" + uuid)) {
            Xmpp.log("group " + group.id + ": duplicate uuid=" + uuid + " dropped");
            return;
        }
        if (message.child("groupname", Xmpp.NS_AIM) == null) {
            message.addChild("groupname", Xmpp.NS_AIM).text(group.name);
        }
        if (uuid != null && message.child("body", null) != null) {
            Xml archived = message.copy().attr("from", from.fullJid());
            group.history.add(new State.Archived(uuid, from.user.id, archived.toXml()));
        }
        int online = 0;
        for (Member member : group.members.values()) {
            if (member.shield && !member.id.equals(from.user.id)) continue;
            State.User user = state.user(member.id);
            if (xmpp.deliver(user, message.copy().attr("to", user.imName() + "@" + Xmpp.DOMAIN), null, true)) {
                online++;
            }
        }
        Xmpp.log("group " + group.id + ": " + from.user.imName() + " -> " + group.members.size() + " members ("
                + online + " online)" + (uuid == null ? "" : " uuid=" + uuid));
    }

    private void roomMessage(XmppSession from, Xml message, String roomId) {
        Room room = roomId == null ? null : rooms.get(roomId);
        if (room == null) {
            xmpp.bounce(from, message, "item-not-found");
            return;
        }
        if (!room.members.containsKey(from.user.id) || room.mutes.contains(from.user.id)) {
            boolean member = room.members.containsKey(from.user.id);
            Xmpp.log("room " + room.id + ": " + from.user.imName() + (member ? " is muted" : " is no member") + ", refused");
            xmpp.bounce(from, message, member ? "not-allowed" : "forbidden");
            return;
        }
        message.attr("from", room.id + "/" + from.user.imName());
        if (message.child("body", null) != null) {
            room.messages.add(message.childText("body", null));
        }
        for (String id : room.members.keySet()) {
            if (id.equals(from.user.id)) continue;
            State.User user = state.user(id);
            xmpp.deliver(user, message.copy().attr("to", user.imName() + "@" + Xmpp.DOMAIN), null, false);
        }
        Xmpp.log("room " + room.id + ": " + from.user.imName() + " -> " + (room.members.size() - 1) + " members");
    }

    /**
     * 群通知：发给 to 里的每个用户，不在线时存为离线
     *
     * @param admin    操作人（admin 元素，也是 body 的 from）
     * @param username 被操作人（username 元素），可为 null
     */
    void notice(Collection<String> to, Group group, String action, State.User admin, State.User username, String description) {
        Xmpp server = xmpp;
        if (server == null) {
            return;
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("msg", action);
        bean.addProperty("type", "cmd");
        bean.addProperty("uuid", UUID.randomUUID().toString());
        bean.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        bean.addProperty("from_type", "server");
        bean.addProperty("save", false);
        JsonObject body = new JsonObject();
        body.addProperty("from", admin == null ? "" : admin.imName());
        body.add("msg", bean);
        for (String id : new ArrayList<>(to)) {
            State.User user = state.user(id);
            if (user == null) continue;
            Xml message = new Xml("message", Xmpp.NS_CLIENT).attr("id", Xmpp.nextId()).attr("type", "normal")
                    .attr("from", Xmpp.DOMAIN).attr("to", user.imName() + "@" + Xmpp.DOMAIN);
            message.addChild("body", null).text(Answer.GSON.toJson(body));
            message.addChild("groupId", Xmpp.NS_AIM).text(group.id);
            message.addChild("groupName", Xmpp.NS_AIM).text(group.name);
            message.addChild("admin", Xmpp.NS_AIM).text(admin == null ? "" : admin.imName());
            message.addChild("username", Xmpp.NS_AIM).text(username == null ? "" : username.imName());
            message.addChild("description", Xmpp.NS_AIM).text(description == null ? "" : description);
            server.deliver(user, message, null, true);
        }
        Xmpp.log("group " + group.id + " notice " + action + " -> " + to.size());
    }

    /** 群消息漫游：datas [{stanza, prefix_from, chatType:2}]，beforeUuid 之前的最多 count 条，旧的在前 */
    synchronized JsonArray roam(State.User me, String groupId, String beforeUuid, int count) {
        Group group = group(groupId.startsWith(State.IM_PREFIX) ? groupId.substring(State.IM_PREFIX.length()) : groupId);
        requireMember(group, me);
        int end = group.history.size();
        for (int i = 0; i < group.history.size() && beforeUuid != null && !beforeUuid.isEmpty(); i++) {
            if (group.history.get(i).uuid.equals(beforeUuid)) {
                end = i;
                break;
            }
        }
        JsonArray list = new JsonArray();
        for (State.Archived message : group.history.subList(Math.max(0, end - Math.max(count, 0)), end)) {
            JsonObject item = new JsonObject();
            item.addProperty("stanza", message.xml);
            item.addProperty("prefix_from", State.IM_PREFIX + message.fromId);
            item.addProperty("chatType", 2);
            list.add(item);
        }
        return list;
    }

    static List<String> one(State.User user) {
        List<String> list = new ArrayList<>();
        list.add(user.id);
        return list;
    }
}
