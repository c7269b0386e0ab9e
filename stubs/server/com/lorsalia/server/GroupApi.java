/*
 * Registers the in-memory group, group-robot and chatroom REST handlers under /api/v1/ on the
 * Router with Routes.IM, one route per {method, path, action} row. Each handler resolves the
 * caller from the authorization header through state.requireUser, then, holding the lock on the
 * shared Groups instance, sends actions starting with "room" to room() and all others to group().
 * Within group(), any action not matched by its switches falls through to robots(). Handlers check
 * roles through the Groups.require* helpers or local checks and throw Router.Failure with a code
 * and message when a check fails. They then change the Group or Room records held in Groups, send
 * notices through groups.notice or roomNotice, and wrap the result in Answer.im. The JSON helpers
 * build the replies, and the parameter helpers read request bodies loosely: an empty body becomes
 * an empty object, member lists may be an array or a comma-separated string, and user names are
 * accepted with or without State.IM_PREFIX.
 */
package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * im.chat.example/api/v1/groups/... 和 chatrooms/... : IM SDK 的群组、群机器人、聊天室 REST（信封 {code, msg, datas}），
 * 状态在 Groups。用户名收发都带前缀（sp_xxx），收到不带前缀的也认。
 * 错误码：15002 权限不够、15003 群或聊天室不存在、15010 已在群里、400 参数不对、404 用户或机器人不存在
 */
public class GroupApi {

    private static final String P = "/api/v1/";

    private final State state;

    private final Groups groups;

    private GroupApi(State state) {
        this.state = state;
        this.groups = Groups.of(state);
    }

    static void register(Router r, State state) {
        GroupApi api = new GroupApi(state);
        String[][] routes = {
                {"GET", "groups", "groups.list"}, {"POST", "groups", "groups.create"},
                {"PUT", "groups/setting", "groups.setting"},
                {"GET", "groups/{id}", "group.get"}, {"PUT", "groups/{id}", "group.update"},
                {"DELETE", "groups/{id}", "group.delete"}, {"PUT", "groups/{id}/notice", "group.notice"},
                {"POST", "groups/{id}/transfer", "group.transfer"},
                {"GET", "groups/{id}/members", "members.list"}, {"POST", "groups/{id}/members", "members.add"},
                {"DELETE", "groups/{id}/members", "members.kick"}, {"DELETE", "groups/{id}/members/{name}", "members.leave"},
                {"PUT", "groups/{id}/members/{name}/nickname", "members.nickname"},
                {"POST", "groups/{id}/members/{name}/apply", "apply.answer"}, {"POST", "groups/{id}/apply", "apply"},
                {"POST", "groups/{id}/invite", "invite"}, {"PUT", "groups/{id}/invite", "invite.answer"},
                {"POST", "groups/{id}/admins/{name}", "admin.add"}, {"DELETE", "groups/{id}/admins/{name}", "admin.remove"},
                {"GET", "groups/{id}/mutes", "mutes.list"}, {"POST", "groups/{id}/mutes/{name}", "mute.add"},
                {"DELETE", "groups/{id}/mutes/{name}", "mute.remove"},
                {"GET", "groups/{id}/blacklist", "black.list"}, {"POST", "groups/{id}/blacklist/{name}", "black.add"},
                {"DELETE", "groups/{id}/blacklist/{name}", "black.remove"},
                {"PUT", "groups/{id}/shield", "shield"}, {"PUT", "groups/{id}/push", "push"},
                {"GET", "groups/{id}/robots", "robots.list"}, {"POST", "groups/{id}/robots", "robots.create"},
                {"PUT", "groups/{id}/robots", "robots.edit"}, {"POST", "groups/{id}/robots/bind", "robots.bind"},
                {"GET", "groups/{id}/robots/{name}", "robot.get"}, {"DELETE", "groups/{id}/robots/{name}", "robot.unbind"},
                {"PUT", "groups/{id}/robots/{name}/push", "robot.push"},
                {"GET", "chatrooms", "rooms.list"}, {"POST", "chatrooms", "rooms.create"},
                {"GET", "chatrooms/{id}", "room.get"}, {"PUT", "chatrooms/{id}", "room.update"},
                {"DELETE", "chatrooms/{id}", "room.delete"},
                {"GET", "chatrooms/{id}/members", "room.members"}, {"POST", "chatrooms/{id}/members", "room.join"},
                {"DELETE", "chatrooms/{id}/members", "room.kick"},
                {"GET", "chatrooms/{id}/members/{name}", "room.member"}, {"DELETE", "chatrooms/{id}/members/{name}", "room.exit"},
                {"GET", "chatrooms/{id}/admins", "room.admins"}, {"GET", "chatrooms/{id}/mutes", "room.mutes"},
                {"GET", "chatrooms/{id}/blacklist", "room.blacklist"}, {"GET", "chatrooms/{id}/messages", "room.messages"},
                {"POST", "chatrooms/{id}/admins/{name}", "room.admin.add"}, {"DELETE", "chatrooms/{id}/admins/{name}", "room.admin.remove"},
                {"POST", "chatrooms/{id}/mutes/{name}", "room.mute.add"}, {"DELETE", "chatrooms/{id}/mutes/{name}", "room.mute.remove"},
                {"POST", "chatrooms/{id}/blacklist/{name}", "room.black.add"},
                {"DELETE", "chatrooms/{id}/blacklist/{name}", "room.black.remove"},
        };
        for (String[] route : routes) {
            r.add(Routes.IM, route[0], P + route[1], api.route(route[2]));
        }
    }

    private Router.Route route(final String action) {
        return new Router.Route() {
            @Override
            public Answer handle(Request q) {
                State.User me = state.requireUser(q.authorization);
                synchronized (groups) {
                    return action.startsWith("room") ? room(action, q, me) : group(action, q, me);
                }
            }
        };
    }

    // ---------------------------------------------------------------- 群

    private Answer group(String action, Request q, State.User me) {
        switch (action) {
            case "groups.list":
                return Answer.im(groupList(page(groups.groupsOf(me), q), me));
            case "groups.create":
                return Answer.im(create(q, me));
            case "groups.setting":
                if (bool(body(q), "activeGrouping", true)) {
                    groups.inviteOnly.remove(me.id);
                } else {
                    groups.inviteOnly.add(me.id);
                }
                return Answer.im(null);
            default:
        }
        Groups.Group g = groups.group(q.param("id"));
        State.User target = q.param("name").isEmpty() || action.startsWith("robot") ? null : user(q.param("name"));
        switch (action) {
            case "group.get":
            case "members.list":
                if (!g.members.containsKey(me.id) && !g.publicRoom && !g.invites.containsKey(me.id)) {
                    throw new Router.Failure(Groups.NO_AUTHORITY, "你不是该群成员");
                }
                return Answer.im("members.list".equals(action) ? members(g)
                        : groupJson(g, me, "true".equals(q.query("members"))));
            case "group.update":
                Groups.requireManager(g, me);
                JsonObject changes = body(q);
                if (changes.has("name")) {
                    g.name = nonEmpty(string(changes, "name"), "群名称不能为空");
                }
                if (changes.has("description")) {
                    g.description = string(changes, "description");
                }
                return Answer.im(null);
            case "group.delete":
                Groups.requireOwner(g, me);
                groups.dissolve(g, me);
                return Answer.im(null);
            case "group.notice":
                Groups.requireManager(g, me);
                g.notice = string(body(q), "notice");
                groups.notice(g.members.keySet(), g, "update_group_notice", me, null, g.notice);
                return Answer.im(null);
            case "group.transfer":
                Groups.requireOwner(g, me);
                State.User owner = user(q.query("username"));
                if (owner == me || !g.members.containsKey(owner.id)) {
                    throw new Router.Failure(400, "新群主须是群里的其他成员");
                }
                g.members.get(me.id).authority = Groups.MEMBER;
                g.members.get(owner.id).authority = Groups.OWNER;
                g.owner = owner.id;
                groups.notice(g.members.keySet(), g, "transfer_group_room", me, owner, "");
                return Answer.im(null);
            case "members.add":
            case "invite":
                Groups.requireMember(g, me);
                if (!g.manager(me.id) && !g.publicInvite && !(g.publicRoom && !g.membersOnly)) {
                    throw new Router.Failure(Groups.NO_AUTHORITY, "只有群主和管理员可以拉人");
                }
                for (State.User user : users(body(q), "members")) {
                    if (g.members.containsKey(user.id)) continue;
                    if (groups.inviteOnly.contains(user.id) || ("invite".equals(action) && g.inviteAgree)) {
                        groups.invite(g, me, user);
                    } else {
                        groups.join(g, user);
                    }
                }
                return Answer.im(null);
            case "members.kick":
                for (State.User user : users(body(q), "members")) {
                    Groups.requireOver(g, me, user);
                    Groups.requireMember(g, user);
                    groups.notice(g.members.keySet(), g, "remove_group_member", me, user, "");
                    groups.drop(g, user.id);
                }
                return Answer.im(null);
            case "members.leave":
                if (target != me) {
                    throw new Router.Failure(Groups.NO_AUTHORITY, "只能自己退群");
                }
                Groups.requireMember(g, me);
                if (g.owner.equals(me.id)) {
                    throw new Router.Failure(Groups.NO_AUTHORITY, "群主请先转让群或解散群");
                }
                groups.notice(g.members.keySet(), g, "quit_group_member", me, null, "");
                groups.drop(g, me.id);
                return Answer.im(null);
            case "members.nickname":
                if (target != me) {
                    Groups.requireOver(g, me, target);
                }
                Groups.requireMember(g, target);
                g.members.get(target.id).nickname = string(body(q), "nickname");
                return Answer.im(null);
            case "apply":
                if (g.members.containsKey(me.id)) {
                    throw new Router.Failure(Groups.JOINED, "你已加入本群");
                }
                if (!g.publicRoom || g.black.contains(me.id)) {
                    throw new Router.Failure(Groups.NO_AUTHORITY, "该群不允许申请加入");
                }
                if (g.membersOnly) {
                    String reason = string(body(q), "reason");
                    g.applies.put(me.id, reason);
                    groups.notice(managers(g), g, "apply_group_member", me, null, reason);
                } else {
                    groups.join(g, me);
                }
                return Answer.im(null);
            case "apply.answer":
                Groups.requireManager(g, me);
                if (g.applies.remove(target.id) == null) {
                    throw new Router.Failure(404, "没有该用户的入群申请");
                }
                boolean agree = "true".equals(q.query("isAgree"));
                List<String> told = managers(g);
                told.add(target.id);
                groups.notice(told, g, agree ? "agree_apply_group_member" : "deny_apply_group_member", me, target, "");
                if (agree) {
                    groups.join(g, target);
                }
                return Answer.im(null);
            case "invite.answer":
                JsonObject answer = body(q);
                if (g.members.containsKey(me.id)) {
                    throw new Router.Failure(Groups.JOINED, "你已加入本群");
                }
                String inviterId = g.invites.remove(me.id);
                if (inviterId == null) {
                    throw new Router.Failure(Groups.NO_AUTHORITY, "没有收到该群的邀请");
                }
                State.User inviter = state.user(inviterId);
                boolean accept = bool(answer, "status", false);
                List<String> both = Groups.one(inviter);
                if (accept) both.add(me.id);
                groups.notice(both, g, accept ? "agree_invite_group_member" : "deny_invite_group_member", me, inviter, "");
                if (accept) {
                    groups.join(g, me);
                }
                return Answer.im(null);
            case "admin.add":
            case "admin.remove":
                Groups.requireOwner(g, me);
                Groups.requireMember(g, target);
                if (target == me) {
                    throw new Router.Failure(400, "群主不能设为管理员");
                }
                boolean add = "admin.add".equals(action);
                g.members.get(target.id).authority = add ? Groups.ADMIN : Groups.MEMBER;
                groups.notice(g.members.keySet(), g, add ? "add_group_member_admin" : "remove_group_member_admin", me, target, "");
                return Answer.im(null);
            case "mutes.list":
                Groups.requireMember(g, me);
                return Answer.im(contacts(page(new ArrayList<>(g.mutes), q)));
            case "mute.add":
            case "mute.remove":
                Groups.requireOver(g, me, target);
                Groups.requireMember(g, target);
                boolean mute = "mute.add".equals(action);
                if (mute) {
                    g.mutes.add(target.id);
                } else {
                    g.mutes.remove(target.id);
                }
                groups.notice(g.members.keySet(), g, mute ? "add_group_member_mute" : "remove_group_member_mute", me, target, "");
                return Answer.im(null);
            case "black.list":
                Groups.requireManager(g, me);
                return Answer.im(contacts(page(new ArrayList<>(g.black), q)));
            case "black.add":
                if (g.members.containsKey(target.id)) {
                    Groups.requireOver(g, me, target);
                    groups.notice(g.members.keySet(), g, "add_group_member_black", me, target, "");
                    groups.drop(g, target.id);
                } else {
                    Groups.requireManager(g, me);
                }
                g.black.add(target.id);
                return Answer.im(null);
            case "black.remove":
                Groups.requireManager(g, me);
                g.black.remove(target.id);
                return Answer.im(null);
            case "shield":
            case "push":
                Groups.requireMember(g, me);
                Groups.Member member = g.members.get(me.id);
                if ("shield".equals(action)) {
                    member.shield = bool(body(q), "shield", false);
                } else {
                    member.receivePush = bool(body(q), "receivePush", true);
                }
                return Answer.im(null);
            default:
                return robots(action, q, me, g);
        }
    }

    /** 建群：成员为 "sp_a,sp_b"；被邀请人须同意（inviteAgree）或不许被直接拉入群的收到邀请，其余直接入群 */
    private JsonObject create(Request q, State.User me) {
        JsonObject body = body(q);
        Groups.Group g = groups.create(me, nonEmpty(string(body, "name"), "群名称不能为空"));
        g.description = string(body, "description");
        g.publicRoom = bool(body, "publicRoom", false);
        g.publicInvite = bool(body, "publicInvite", false);
        g.membersOnly = bool(body, "membersOnly", false);
        g.inviteAgree = "true".equals(string(body, "inviteAgree"));
        for (State.User user : users(body, "members")) {
            if (user == me) continue;
            if (g.inviteAgree || groups.inviteOnly.contains(user.id)) {
                groups.invite(g, me, user);
            } else {
                groups.join(g, user);
            }
        }
        Xmpp.log("group " + g.id + " created by " + me.imName() + " with " + g.members.size() + " members");
        return groupJson(g, me, false);
    }

    private Answer robots(String action, Request q, State.User me, Groups.Group g) {
        Groups.requireMember(g, me);
        if (!action.equals("robots.list") && !action.equals("robot.get")) {
            Groups.requireManager(g, me);
        }
        Groups.Robot robot = null;
        if (action.startsWith("robot.")) {
            robot = g.robots.get(q.param("name"));
            if (robot == null) {
                throw new Router.Failure(404, "没有该机器人");
            }
        }
        switch (action) {
            case "robots.list":
                String keyword = q.query("keyword").toLowerCase(Locale.ROOT);
                boolean bound = "true".equals(q.query("bind"));
                JsonArray list = new JsonArray();
                for (Groups.Robot each : g.robots.values()) {
                    if (bound && !each.bind) continue;
                    if (!keyword.isEmpty() && !each.name.toLowerCase(Locale.ROOT).contains(keyword)
                            && !each.robotName.toLowerCase(Locale.ROOT).contains(keyword)) continue;
                    list.add(robotJson(each));
                }
                return Answer.im(list);
            case "robots.create":
            case "robots.edit":
                JsonArray made = new JsonArray();
                for (JsonObject item : robotItems(q)) {
                    String name = string(item, "robotName");
                    Groups.Robot each = g.robots.get(name);
                    if ("robots.create".equals(action)) {
                        if (each != null) {
                            throw new Router.Failure(400, "机器人已存在: " + name);
                        }
                        each = groups.newRobot(g, name);
                    } else if (each == null) {
                        throw new Router.Failure(404, "没有该机器人: " + name);
                    }
                    if (item.has("name")) each.name = string(item, "name");
                    if (item.has("logo")) each.logo = string(item, "logo");
                    made.add(robotJson(each));
                }
                return Answer.im(made);
            case "robots.bind":
                List<Groups.Robot> found = new ArrayList<>();
                for (JsonObject item : robotItems(q)) {
                    Groups.Robot each = g.robots.get(string(item, "robotName"));
                    if (each == null) {
                        throw new Router.Failure(404, "没有该机器人: " + string(item, "robotName"));
                    }
                    found.add(each);
                }
                for (Groups.Robot each : found) {
                    each.bind = true;
                }
                return Answer.im(null);
            case "robot.push":
                robot.push = !robot.push;
                return Answer.im(robotJson(robot));
            case "robot.unbind":
                robot.bind = false;
                return Answer.im(robotJson(robot));
            default:
                return Answer.im(robotJson(robot));
        }
    }

    // ---------------------------------------------------------------- 聊天室

    private Answer room(String action, Request q, State.User me) {
        if ("rooms.list".equals(action)) {
            String keyword = q.query("keyword").toLowerCase(Locale.ROOT);
            List<Groups.Room> found = new ArrayList<>();
            for (Groups.Room room : groups.rooms.values()) {
                if (keyword.isEmpty() || room.id.equals(keyword) || room.name.toLowerCase(Locale.ROOT).contains(keyword)
                        || room.description.toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(room);
                }
            }
            JsonArray list = new JsonArray();
            for (Groups.Room room : page(found, q)) {
                list.add(roomJson(room));
            }
            return Answer.im(list);
        }
        if ("rooms.create".equals(action)) {
            JsonObject body = body(q);
            String name = nonEmpty(string(body, "name"), "聊天室名称不能为空");
            Groups.Room room = groups.createRoom(me, name, string(body, "description"));
            Xmpp.log("room " + room.id + " created by " + me.imName());
            return Answer.im(roomJson(room));
        }
        Groups.Room room = groups.room(q.param("id"));
        State.User target = q.param("name").isEmpty() ? null : user(q.param("name"));
        boolean manager = room.members.containsKey(me.id) && !Groups.MEMBER.equals(room.members.get(me.id).authority);
        List<String> others = new ArrayList<>(room.members.keySet());
        others.remove(me.id);
        switch (action) {
            case "room.get":
                return Answer.im(roomJson(room));
            case "room.join":
                if (room.black.contains(me.id)) {
                    throw new Router.Failure(Groups.NO_AUTHORITY, "已被拉入聊天室黑名单");
                }
                if (!room.members.containsKey(me.id)) {
                    room.members.put(me.id, new Groups.Member(me.id));
                    groups.roomNotice(others, room, "add_chat_member", null, me);
                }
                return Answer.im(roomJson(room));
            case "room.exit":
                if (target != me || me.id.equals(room.owner)) {
                    throw new Router.Failure(Groups.NO_AUTHORITY, "只能退出自己加入的聊天室（房主请解散）");
                }
                room.members.remove(me.id);
                room.mutes.remove(me.id);
                groups.roomNotice(others, room, "delete_chat_member", null, me);
                return Answer.im(null);
            case "room.members":
            case "room.admins":
                List<String> ids = new ArrayList<>();
                for (Groups.Member member : room.members.values()) {
                    if ("room.members".equals(action) || Groups.ADMIN.equals(member.authority)) ids.add(member.id);
                }
                return Answer.im(roomUsers(room, ids));
            case "room.member":
                return Answer.im(roomMember(room, target));
            case "room.messages":
                if (!room.members.containsKey(me.id)) {
                    throw new Router.Failure(Groups.NO_AUTHORITY, "你不在该聊天室");
                }
                int page = Math.max(1, number(q.query("page"), 1));
                int end = Math.max(0, room.messages.size() - (page - 1) * 20);
                JsonArray list = new JsonArray();
                for (String body : room.messages.subList(Math.max(0, end - 20), end)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("body", body);
                    list.add(item);
                }
                return Answer.im(list);
            default:
        }
        if (!manager) {
            throw new Router.Failure(Groups.NO_AUTHORITY, "只有房主和管理员可以操作");
        }
        boolean owner = me.id.equals(room.owner);
        switch (action) {
            case "room.update":
                JsonObject body = body(q);
                if (body.has("name")) room.name = nonEmpty(string(body, "name"), "聊天室名称不能为空");
                if (body.has("description")) room.description = string(body, "description");
                return Answer.im(null);
            case "room.delete":
                if (!owner) {
                    throw new Router.Failure(Groups.NO_AUTHORITY, "只有房主可以解散");
                }
                groups.roomNotice(others, room, "delete_chat_room", me, null);
                groups.rooms.remove(room.id);
                return Answer.im(null);
            case "room.mutes":
                return Answer.im(roomUsers(room, new ArrayList<>(room.mutes)));
            case "room.blacklist":
                return Answer.im(roomUsers(room, new ArrayList<>(room.black)));
            case "room.black.remove":
                room.black.remove(target.id);
                return Answer.im(null);
            case "room.kick":
                for (State.User user : users(body(q), "members")) {
                    requireRoomOver(room, me, user);
                    room.members.remove(user.id);
                    room.mutes.remove(user.id);
                    groups.roomNotice(Groups.one(user), room, "remove_chat_member", me, user);
                }
                return Answer.im(null);
            default:
        }
        requireRoomOver(room, me, target);
        switch (action) {
            case "room.admin.add":
            case "room.admin.remove":
                if (!owner) break;
                boolean add = "room.admin.add".equals(action);
                room.members.get(target.id).authority = add ? Groups.ADMIN : Groups.MEMBER;
                groups.roomNotice(Groups.one(target), room, add ? "add_chat_member_admin" : "remove_chat_member_admin", me, target);
                return Answer.im(null);
            case "room.mute.add":
            case "room.mute.remove":
                boolean mute = "room.mute.add".equals(action);
                if (mute) room.mutes.add(target.id);
                else room.mutes.remove(target.id);
                groups.roomNotice(Groups.one(target), room, mute ? "add_chat_member_mute" : "delete_chat_member_mute", me, target);
                return Answer.im(null);
            case "room.black.add":
                room.members.remove(target.id);
                room.mutes.remove(target.id);
                room.black.add(target.id);
                groups.roomNotice(Groups.one(target), room, "add_chat_blacklist", me, target);
                return Answer.im(null);
            default:
        }
        throw new Router.Failure(Groups.NO_AUTHORITY, "只有房主可以操作");
    }

    /** 房主管所有人，管理员只管普通成员；对象须在聊天室里 */
    private static void requireRoomOver(Groups.Room room, State.User operator, State.User target) {
        Groups.Member member = room.members.get(target.id);
        if (member == null) {
            throw new Router.Failure(404, "该用户不在聊天室");
        }
        if (operator == target || Groups.OWNER.equals(member.authority)
                || (Groups.ADMIN.equals(member.authority) && !operator.id.equals(room.owner))) {
            throw new Router.Failure(Groups.NO_AUTHORITY, "不能对该成员操作");
        }
    }

    // ---------------------------------------------------------------- JSON

    private JsonArray groupList(List<Groups.Group> list, State.User viewer) {
        JsonArray array = new JsonArray();
        for (Groups.Group g : list) {
            array.add(groupJson(g, viewer, false));
        }
        return array;
    }

    /** 群：authority、shield、mute、myGroupNick 是看的人自己的（不在群里时 authority 为 ""） */
    private JsonObject groupJson(Groups.Group g, State.User viewer, boolean withMembers) {
        JsonObject json = new JsonObject();
        json.addProperty("id", Integer.parseInt(g.id));
        json.addProperty("name", g.name);
        json.addProperty("description", g.description);
        json.addProperty("notice", g.notice);
        json.addProperty("owner", State.IM_PREFIX + g.owner);
        json.addProperty("publicRoom", g.publicRoom);
        json.addProperty("publicInvite", g.publicInvite);
        json.addProperty("membersOnly", g.membersOnly);
        json.addProperty("maxUsers", g.maxUsers);
        json.addProperty("memberCount", g.members.size());
        Groups.Member me = g.members.get(viewer.id);
        json.addProperty("authority", g.authorityOf(viewer.id));
        json.addProperty("shield", me != null && me.shield);
        json.addProperty("receivePush", me == null || me.receivePush);
        json.addProperty("mute", g.mutes.contains(viewer.id));
        json.addProperty("myGroupNick", me == null ? "" : me.nickname);
        if (withMembers) {
            json.add("members", members(g));
        }
        return json;
    }

    private JsonArray members(Groups.Group g) {
        JsonArray array = new JsonArray();
        for (Groups.Member member : g.members.values()) {
            State.User user = state.user(member.id);
            JsonObject json = new JsonObject();
            json.addProperty("username", user.imName());
            json.addProperty("nickname", member.nickname.isEmpty() ? user.displayName() : member.nickname);
            json.addProperty("authority", member.authority);
            json.addProperty("joinTime", String.valueOf(member.joinTime));
            json.addProperty("mute", g.mutes.contains(member.id));
            array.add(json);
        }
        return array;
    }

    private JsonArray contacts(List<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            State.User user = state.user(id);
            JsonObject json = new JsonObject();
            json.addProperty("username", user.imName());
            json.addProperty("nickname", user.displayName());
            array.add(json);
        }
        return array;
    }

    private static JsonObject robotJson(Groups.Robot robot) {
        JsonObject json = new JsonObject();
        json.addProperty("robotName", robot.robotName);
        json.addProperty("name", robot.name);
        json.addProperty("logo", robot.logo);
        json.addProperty("bind", robot.bind);
        json.addProperty("push", robot.push);
        return json;
    }

    private static JsonObject roomJson(Groups.Room room) {
        JsonObject json = new JsonObject();
        json.addProperty("id", Integer.parseInt(room.id));
        json.addProperty("name", room.name);
        json.addProperty("description", room.description);
        json.addProperty("createTime", room.createTime);
        json.addProperty("owner", State.IM_PREFIX + room.owner);
        json.addProperty("memberCount", room.members.size());
        return json;
    }

    private JsonArray roomUsers(Groups.Room room, List<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            State.User user = state.user(id);
            Groups.Member member = room.members.get(id);
            JsonObject json = new JsonObject();
            json.addProperty("username", user.imName());
            json.addProperty("nickname", user.displayName());
            json.addProperty("admin", member != null && !Groups.MEMBER.equals(member.authority));
            json.addProperty("mute", room.mutes.contains(id));
            array.add(json);
        }
        return array;
    }

    /** 聊天室里某人的信息：affiliation 为 owner / admin / member，不在聊天室时 none */
    private JsonObject roomMember(Groups.Room room, State.User user) {
        Groups.Member member = room.members.get(user.id);
        JsonObject json = new JsonObject();
        json.addProperty("userId", new ArrayList<>(room.members.keySet()).indexOf(user.id) + 1);
        json.addProperty("username", user.imName());
        json.addProperty("nickname", user.displayName());
        json.addProperty("affiliation", member == null ? "none" : member.authority);
        json.addProperty("mute", room.mutes.contains(user.id));
        return json;
    }

    // ---------------------------------------------------------------- 参数

    /** 带不带前缀都行的 IM 用户名对应的用户，没有时 404 */
    private State.User user(String name) {
        String imName = name.startsWith(State.IM_PREFIX) ? name : State.IM_PREFIX + name;
        State.User user = state.imUser(imName);
        if (user == null) {
            throw new Router.Failure(404, "用户不存在: " + name);
        }
        return user;
    }

    /** 成员名单：数组，或以逗号分隔的字符串 */
    private List<State.User> users(JsonObject body, String key) {
        List<State.User> list = new ArrayList<>();
        JsonElement value = body.get(key);
        List<String> names = new ArrayList<>();
        if (value != null && value.isJsonArray()) {
            for (JsonElement name : value.getAsJsonArray()) {
                names.add(name.getAsString());
            }
        } else if (value != null && !value.isJsonNull()) {
            for (String name : value.getAsString().split(",")) {
                names.add(name);
            }
        }
        for (String name : names) {
            if (!name.trim().isEmpty() && !list.contains(user(name.trim()))) {
                list.add(user(name.trim()));
            }
        }
        return list;
    }

    /** 机器人信息：对象、对象数组或 {robots: [...]}；只给名字的（字符串）当作 {robotName} */
    private static List<JsonObject> robotItems(Request q) {
        JsonElement body = q.json();
        if (body.isJsonObject() && body.getAsJsonObject().has("robots")) {
            body = body.getAsJsonObject().get("robots");
        }
        JsonArray array = new JsonArray();
        if (body.isJsonArray()) {
            array = body.getAsJsonArray();
        } else {
            array.add(body);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : array) {
            if (item.isJsonObject()) {
                items.add(item.getAsJsonObject());
            } else {
                JsonObject named = new JsonObject();
                named.addProperty("robotName", item.getAsString());
                items.add(named);
            }
        }
        return items;
    }

    private static List<String> managers(Groups.Group g) {
        List<String> list = new ArrayList<>();
        for (Groups.Member member : g.members.values()) {
            if (!Groups.MEMBER.equals(member.authority)) list.add(member.id);
        }
        return list;
    }

    /** 第 page 页（从1起）、每页 size 条；没带 page 时全部 */
    private static <T> List<T> page(Collection<T> all, Request q) {
        List<T> list = new ArrayList<>(all);
        if (!q.hasQuery("page")) {
            return list;
        }
        int page = Math.max(1, number(q.query("page"), 1));
        int size = Math.max(1, number(q.query("size"), 20));
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject body(Request q) {
        if (q.body == null || q.body.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement body = q.json();
        if (!body.isJsonObject()) {
            throw new Router.Failure(400, "请求体应为对象");
        }
        return body.getAsJsonObject();
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** 布尔值，也认 "true" / "false" 字符串 */
    private static boolean bool(JsonObject body, String name, boolean fallback) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? fallback : "true".equals(value.getAsString());
    }

    private static String nonEmpty(String value, String msg) {
        if (value.trim().isEmpty()) {
            throw new Router.Failure(400, msg);
        }
        return value.trim();
    }
}
