package com.lorsalia.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * 扫码和网页要查的对照：用户的名片二维码、网站（CMS）的用户 id、群邀请码
 * 邀请码查群时要群主和成员：群在这里登记（group），群组的部分有自己的群时由它登记
 */
public class Links {

    /** 查不到用户（app 提示数据不存在） */
    public static final int NO_USER = 10001;

    /** 邀请码不存在、已过期（app 对这两个码都提示二维码已失效） */
    public static final int NO_INVITE = 20013;
    public static final int INVITE_EXPIRED = 20014;

    /** 不是群成员 */
    public static final int NOT_MEMBER = 15002;

    /** 邀请码有效 7 天 */
    static final long INVITE_MILLIS = 7L * 24 * 3600 * 1000;

    private static final Map<State, Links> ALL = new WeakHashMap<>();

    /** 二维码 -> 用户 id，和反过来的 */
    private final Map<String, String> qrUsers = new HashMap<>();
    private final Map<String, String> userQr = new HashMap<>();

    /** CMS 用户 id -> 用户 id，和反过来的 */
    private final Map<String, String> cmsUsers = new HashMap<>();
    private final Map<String, String> userCms = new HashMap<>();
    private int nextCms = 5000;

    /** 群 id -> 群主和成员 */
    private final Map<String, Group> groups = new HashMap<>();

    /** 邀请码 -> 邀请 */
    private final Map<String, Invite> invites = new LinkedHashMap<>();

    static class Group {
        final String id;
        final String owner;
        final Set<String> members = new LinkedHashSet<>();

        Group(String id, String owner) {
            this.id = id;
            this.owner = owner;
            members.add(owner);
        }
    }

    static class Invite {
        final String code;
        final String groupId;
        /** 生成二维码的成员 */
        final String by;
        final long created;

        Invite(String code, String groupId, String by, long created) {
            this.code = code;
            this.groupId = groupId;
            this.by = by;
            this.created = created;
        }

        boolean expired(long now) {
            return now - created > INVITE_MILLIS;
        }
    }

    private Links() {
    }

    public static synchronized Links of(State state) {
        Links links = ALL.get(state);
        if (links == null) {
            links = new Links();
            ALL.put(state, links);
        }
        return links;
    }

    /** 用户名片二维码里的 id，第一次要时生成 */
    public synchronized String qrCode(State.User user) {
        String code = userQr.get(user.id);
        if (code == null) {
            code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            userQr.put(user.id, code);
            qrUsers.put(code, user.id);
        }
        return code;
    }

    /** 二维码对应的用户 id，没有时 null */
    synchronized String userOfQr(String code) {
        return qrUsers.get(code);
    }

    /** 用户在网站（CMS）上的 id，第一次要时分配 */
    public synchronized String cmsId(State.User user) {
        String id = userCms.get(user.id);
        if (id == null) {
            id = String.valueOf(++nextCms);
            userCms.put(user.id, id);
            cmsUsers.put(id, user.id);
        }
        return id;
    }

    synchronized String userOfCms(String cmsId) {
        return cmsUsers.get(cmsId);
    }

    /** 登记一个群：群主和成员 */
    public synchronized void group(String groupId, String owner, String... members) {
        Group group = new Group(groupId, owner);
        for (String member : members) {
            group.members.add(member);
        }
        groups.put(groupId, group);
    }

    /** 成员生成群二维码的邀请码，同一个群没过期的码接着用 */
    public synchronized String invite(String groupId, String by, long now) {
        Group group = groups.get(groupId);
        if (group == null || !group.members.contains(by)) {
            throw new Router.Failure(NOT_MEMBER, "你不是该群成员");
        }
        for (Invite invite : invites.values()) {
            if (invite.groupId.equals(groupId) && !invite.expired(now)) {
                return invite.code;
            }
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        invites.put(code, new Invite(code, groupId, by, now));
        return code;
    }

    /** 邀请码对应的群，不存在 20013，过期 20014 */
    synchronized Group groupOfInvite(String code, long now) {
        Invite invite = invites.get(code);
        Group group = invite == null ? null : groups.get(invite.groupId);
        if (group == null) {
            throw new Router.Failure(NO_INVITE, "二维码不存在");
        }
        if (invite.expired(now)) {
            throw new Router.Failure(INVITE_EXPIRED, "二维码已过期");
        }
        return group;
    }

    synchronized boolean isMember(Group group, String userId) {
        return group.members.contains(userId);
    }
}
