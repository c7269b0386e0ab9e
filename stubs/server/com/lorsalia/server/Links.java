package com.lorsalia.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * 扫码和网页要查的对照：网站（CMS）的用户 id、群二维码的邀请码
 * 名片二维码在 Accounts 里，群和成员在 Groups 里
 */
public class Links {

    /** 查不到用户（app 提示数据不存在） */
    public static final int NO_USER = 10001;

    /** 邀请码不存在、已过期（app 对这两个码都提示二维码已失效） */
    public static final int NO_INVITE = 20013;
    public static final int INVITE_EXPIRED = 20014;

    /** 邀请码有效 7 天 */
    static final long INVITE_MILLIS = 7L * 24 * 3600 * 1000;

    private static final Map<State, Links> ALL = new WeakHashMap<>();

    private final State state;

    /** CMS 用户 id -> 用户 id，和反过来的 */
    private final Map<String, String> cmsUsers = new HashMap<>();
    private final Map<String, String> userCms = new HashMap<>();
    private int nextCms = 5000;

    /** 邀请码 -> 邀请 */
    private final Map<String, Invite> invites = new LinkedHashMap<>();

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

    private Links(State state) {
        this.state = state;
    }

    public static synchronized Links of(State state) {
        Links links = ALL.get(state);
        if (links == null) {
            links = new Links(state);
            ALL.put(state, links);
        }
        return links;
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

    /** 成员生成群二维码的邀请码，同一个群没过期的码接着用；不是成员 15002，群不存在 15003 */
    public synchronized String invite(String groupId, State.User by, long now) {
        Groups.requireMember(Groups.of(state).group(groupId), by);
        for (Invite invite : invites.values()) {
            if (invite.groupId.equals(groupId) && !invite.expired(now)) {
                return invite.code;
            }
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        invites.put(code, new Invite(code, groupId, by.id, now));
        return code;
    }

    /** 邀请码对应的群，码不存在或群已解散 20013，过期 20014 */
    synchronized Groups.Group groupOfInvite(String code, long now) {
        Invite invite = invites.get(code);
        Groups.Group group = invite == null ? null : Groups.of(state).groups.get(invite.groupId);
        if (group == null) {
            throw new Router.Failure(NO_INVITE, "二维码不存在");
        }
        if (invite.expired(now)) {
            throw new Router.Failure(INVITE_EXPIRED, "二维码已过期");
        }
        return group;
    }

    /** 用户上报的推送设备 token（IM 的 push/token），没有时 "" */
    public String pushToken(State.User user) {
        synchronized (state) {
            return user.pushToken;
        }
    }

    /** 上报 token 时带的推送渠道（brand），没有时 "" */
    public String pushBrand(State.User user) {
        synchronized (state) {
            return user.pushBrand;
        }
    }

    /** 测试用：owner 建的群，members 已在群里，返回群 id */
    public String group(State.User owner, State.User... members) {
        Groups groups = Groups.of(state);
        synchronized (groups) {
            Groups.Group group = groups.create(owner, owner.displayName() + "的群");
            for (State.User member : members) {
                group.members.put(member.id, new Groups.Member(member.id));
            }
            return group.id;
        }
    }
}
