package com.lorsalia.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 好友的状态：好友申请（谁向谁、来源、时间）、好友的来源、用户发布的信息；名片资料（头像、性别、地区、二维码、加好友方式）是账号的（Accounts）
 * 好友关系本身、备注名和黑名单都在 IM 里：State 的名册（互为好友时双方 both，备注是名册条目的名字）和隐私列表 "black_list"，
 * 这里改了它们就推给在线会话（Xmpp），app 的接口和 IM 看到的是同一份
 * 昵称、手机号是 State.User 的（IM 也用）；每个服务器状态一份（Friends.of(state)），按用户 id 存
 */
public class Friends {

    /** 同一人再次向同一人申请的最短间隔 */
    public static final long REPEAT_MILLIS = 60 * 1000L;

    /** 加好友的来源（app 的 Status.ADDED_SOURCE） */
    public static final int GROUP = 0, PHONE = 1, CONTACT = 2, SCAN = 3, PARALLEL_ID = 4, AI_ADD = 5, SEE_CARD = 6;

    private static final String BLACK_LIST = "black_list";

    private static final Map<State, Friends> ALL = new WeakHashMap<>();

    public static synchronized Friends of(State state) {
        Friends friends = ALL.get(state);
        if (friends == null) {
            friends = new Friends(state);
            ALL.put(state, friends);
        }
        return friends;
    }

    /** 一个还没处理的好友申请 */
    private static class Apply {
        final int source;
        final long time;

        Apply(int source, long time) {
            this.source = source;
            this.time = time;
        }
    }

    private final State state;
    /** "申请人|对方" -> 申请 */
    private final Map<String, Apply> applies = new HashMap<>();
    /** "用户|好友" -> 加上时的来源 */
    private final Map<String, Integer> sources = new HashMap<>();
    /** 用户 id -> 发布的信息（app 的 PublishInfoEntity），新的在前 */
    private final Map<String, List<JsonObject>> published = new HashMap<>();

    private Friends(State state) {
        this.state = state;
    }

    /** 名片资料：账号的头像、性别、地区、二维码和加我的方式（Accounts 里的同一份） */
    public Accounts.Account profile(State.User user) {
        return Accounts.of(state).account(user);
    }

    /** 设昵称（vCard 和名片共用） */
    public void setNickname(State.User user, String nickname) {
        synchronized (state) {
            user.nickname = nickname == null ? "" : nickname;
        }
    }

    /** 二维码对应的用户，没有时 null */
    State.User byQrCode(String qrCode) {
        return Accounts.of(state).byQrCode(qrCode);
    }

    /** 手机号注册的用户，没有时 null */
    State.User byPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (State.User user : state.searchImUsers(phone, null)) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** 这个来源能不能找到、添加 target */
    boolean allows(State.User target, int source) {
        Accounts.Account p = profile(target);
        synchronized (Accounts.of(state)) {
            if (source == PHONE || source == CONTACT) return p.mobileFindOrAdd;
            if (source == PARALLEL_ID || source == AI_ADD) return p.parallelIdFindOrAdd;
            if (source == SCAN) return p.qrCodeAdd;
            if (source == GROUP) return p.groupAdd;
            return true;
        }
    }

    // ---------------------------------------------------------------- 申请

    synchronized boolean applied(State.User from, State.User to) {
        return applies.containsKey(key(from, to));
    }

    /** from 刚向 to 申请过（REPEAT_MILLIS 内） */
    synchronized boolean appliedJustNow(State.User from, State.User to) {
        Apply apply = applies.get(key(from, to));
        return apply != null && System.currentTimeMillis() - apply.time < REPEAT_MILLIS;
    }

    /** 记下申请，IM 名册里申请人的条目带 ask */
    void apply(State.User from, State.User to, int source) {
        synchronized (this) {
            applies.put(key(from, to), new Apply(source, System.currentTimeMillis()));
        }
        state.ask(from, to);
        Xmpp xmpp = state.xmpp;
        if (xmpp != null) {
            xmpp.rosterPush(from, to);
        }
    }

    /** me 同意 applicant 的申请：双方互为好友（IM 名册 both），申请人收到 subscribed */
    void accept(State.User me, State.User applicant) {
        synchronized (this) {
            Apply apply = applies.remove(key(applicant, me));
            applies.remove(key(me, applicant));
            int source = apply == null ? SEE_CARD : apply.source;
            sources.put(key(me, applicant), source);
            sources.put(key(applicant, me), source);
        }
        state.befriend(me, applicant);
        Xmpp xmpp = state.xmpp;
        if (xmpp != null) {
            xmpp.rosterPush(me, applicant);
            xmpp.rosterPush(applicant, me);
            xmpp.deliver(applicant, Xmpp.subscriptionPresence(me, applicant, "subscribed"), null, true);
        }
    }

    /** 删除好友：双方名册里都去掉，对方收到 unsubscribe 和 unsubscribed（同 IM 里删除名册条目） */
    void remove(State.User me, State.User other) {
        boolean wereFriends = state.areFriends(me, other);
        synchronized (this) {
            applies.remove(key(me, other));
            applies.remove(key(other, me));
            sources.remove(key(me, other));
            sources.remove(key(other, me));
        }
        state.removeContact(me, other);
        Xmpp xmpp = state.xmpp;
        if (xmpp != null) {
            xmpp.rosterPush(me, other);
            if (wereFriends) {
                xmpp.rosterPush(other, me);
                xmpp.deliver(other, Xmpp.subscriptionPresence(me, other, "unsubscribe"), null, true);
                xmpp.deliver(other, Xmpp.subscriptionPresence(me, other, "unsubscribed"), null, true);
            }
        }
    }

    /** 备注名：IM 名册里好友条目的名字 */
    void remark(State.User me, State.User friend, String remarks) {
        state.rename(me, friend, remarks);
        Xmpp xmpp = state.xmpp;
        if (xmpp != null) {
            xmpp.rosterPush(me, friend);
        }
    }

    String remarks(State.User me, State.User other) {
        synchronized (state) {
            State.Contact contact = me.roster.get(other.id);
            return contact == null ? "" : contact.name;
        }
    }

    /** me 加 other 时的来源，不是好友时 -1 */
    synchronized int source(State.User me, State.User other) {
        Integer source = sources.get(key(me, other));
        return source == null ? -1 : source;
    }

    // ---------------------------------------------------------------- 黑名单（IM 隐私列表 black_list）

    /** owner 的黑名单（按加入顺序） */
    List<State.User> blacklist(State.User owner) {
        List<State.User> list = new ArrayList<>();
        synchronized (state) {
            List<State.Block> items = owner.privacyLists.get(BLACK_LIST);
            if (items == null) {
                return list;
            }
            for (State.Block item : items) {
                State.User user = item.deny && "jid".equals(item.type) ? state.imUser(Xmpp.local(item.value)) : null;
                if (user != null && !list.contains(user)) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    /** 拉黑：加进隐私列表 black_list 并设为正在用和默认的列表（SDK 拉黑时也这样做） */
    void block(State.User owner, State.User other) {
        synchronized (state) {
            if (state.blacklisted(owner, other)) {
                return;
            }
            List<State.Block> items = owner.privacyLists.get(BLACK_LIST);
            items = items == null ? new ArrayList<State.Block>() : new ArrayList<>(items);
            long order = 0;
            for (State.Block item : items) {
                order = Math.max(order, item.order);
            }
            items.add(new State.Block("jid", other.imName() + "@" + Xmpp.DOMAIN, true, order + 1,
                    new LinkedHashSet<String>()));
            owner.privacyLists.put(BLACK_LIST, items);
            owner.activeList = BLACK_LIST;
            owner.defaultList = BLACK_LIST;
        }
    }

    /** 移出黑名单；列表空了就删掉它（正在用的先取消） */
    void unblock(State.User owner, State.User other) {
        synchronized (state) {
            List<State.Block> items = owner.privacyLists.get(BLACK_LIST);
            if (items == null) {
                return;
            }
            String jid = other.imName() + "@" + Xmpp.DOMAIN;
            List<State.Block> left = new ArrayList<>();
            for (State.Block item : items) {
                if (!jid.equals(item.value)) left.add(item);
            }
            if (!left.isEmpty()) {
                owner.privacyLists.put(BLACK_LIST, left);
                return;
            }
            owner.privacyLists.remove(BLACK_LIST);
            if (BLACK_LIST.equals(owner.activeList)) owner.activeList = null;
            if (BLACK_LIST.equals(owner.defaultList)) owner.defaultList = null;
        }
    }

    // ---------------------------------------------------------------- 发布的信息

    /** 用户发布一条信息（发布在 h5 页面上，这里是它的结果） */
    public synchronized void publish(State.User user, JsonObject item) {
        List<JsonObject> list = published.get(user.id);
        if (list == null) {
            list = new ArrayList<>();
            published.put(user.id, list);
        }
        list.add(0, item);
    }

    /** 某类信息的第 page 页（从 1 起） */
    synchronized List<JsonObject> published(State.User user, int type, int page, int size) {
        List<JsonObject> all = new ArrayList<>();
        List<JsonObject> list = published.get(user.id);
        if (list != null) {
            for (JsonObject item : list) {
                if (item.has("type") && item.get("type").getAsInt() == type) all.add(item);
            }
        }
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<JsonObject>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String key(State.User a, State.User b) {
        return a.id + "|" + b.id;
    }
}
