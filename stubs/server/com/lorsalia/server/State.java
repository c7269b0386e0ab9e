package com.lorsalia.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 服务器的全部状态（内存里），加上只读的 seed 目录数据
 * 各接口线程同时访问，方法都同步
 */
public class State {

    /** IM 账号前缀（App 的 IM_APP_ID）：XMPP 用户名 = 前缀 + 用户 id；SDK 的 appKey 是它去掉 "_" */
    public static final String IM_PREFIX = "sp_";

    /** 每个用户记住的已投递消息数（去重用） */
    private static final int MAX_RECEIVED = 2000;

    public final Seed seed;

    /** 单聊存档（漫游消息）：两人 id 按序以 "|" 相连 -> 消息，旧的在前 */
    private final Map<String, List<Archived>> archive = new HashMap<>();
    /** 知识库（小D 和各机器人的问答），见 Knowledge */
    public final Knowledge knowledge;

    /** 机器人（私人助理），见 Robots */
    public final Robots robots = new Robots();

    /** parallelId -> 用户 */
    private final Map<String, User> users = new LinkedHashMap<>();

    /** access token -> parallelId */
    private final Map<String, String> tokens = new HashMap<>();

    /** access token -> 过期时间；过期或注销的 token 回答 401 */
    private final Map<String, Long> expiries = new HashMap<>();

    /** access token 的有效期 */
    public static final long TOKEN_MILLIS = 2 * 3600 * 1000L;

    /** 时钟偏移，测试用 passTime 让时间过去 */
    private long clockOffset;
    /** 运行中的 XMPP 服务（HTTP 接口改了名册时推给在线会话），启动后才有 */
    volatile Xmpp xmpp;

    public static class User {

        public final String id;

        /** 首页应用模块 id，null 时用 seed.defaultHome */
        List<Integer> homeModules;

        // ---- IM：XMPP 账号和 SDK 的 REST ----

        /** IM 密码，null 时还没有 IM 账号 */
        String imPassword;

        String phone = "";

        /** vCard 的 NICKNAME */
        String nickname = "";

        /** 名册：对方 id -> 条目；互为好友时双方都是 both */
        final Map<String, Contact> roster = new LinkedHashMap<>();

        /** XEP-0016 隐私列表：名称 -> 条目（按 order 排序） */
        final Map<String, List<Block>> privacyLists = new LinkedHashMap<>();

        String activeList;

        String defaultList;

        /** 不在线时收到的节（XML），发出初始出席后投递 */
        final List<String> offline = new ArrayList<>();

        /** 已投递的 "发送人id/uuid"，同一条不再投递 */
        final Set<String> received = new LinkedHashSet<>();

        String pushToken = "";

        String pushBrand = "";

        boolean openPush = true;

        boolean nightPush = false;

        boolean detailPush = true;

        /** 不推送其消息的单聊对方 id */
        final Set<String> silentChats = new HashSet<>();

        User(String id) {
            this.id = id;
        }

        /** XMPP 用户名（不带域名） */
        public String imName() {
            return IM_PREFIX + id;
        }

        /** 昵称，没有时用 id */
        public String displayName() {
            return nickname.isEmpty() ? id : nickname;
        }
    }

    /** 名册条目 */
    public static class Contact {
        String name;
        /** none / both */
        String subscription = "none";
        /** 自己发出了订阅请求，对方还没回 */
        boolean ask;

        Contact(String name) {
            this.name = name == null ? "" : name;
        }
    }

    /** 隐私列表条目；kinds 为空时挡所有节，否则只挡其中的 message / iq / presence-in / presence-out */
    public static class Block {
        final String type;
        final String value;
        final boolean deny;
        final long order;
        final Set<String> kinds;

        Block(String type, String value, boolean deny, long order, Set<String> kinds) {
            this.type = type;
            this.value = value;
            this.deny = deny;
            this.order = order;
            this.kinds = kinds;
        }
    }

    /** 存档的一条单聊消息 */
    public static class Archived {
        public final String uuid;
        public final String fromId;
        public final String xml;

        Archived(String uuid, String fromId, String xml) {
            this.uuid = uuid;
            this.fromId = fromId;
            this.xml = xml;
        }
    }

    State(Seed seed) {
        this.seed = seed;
        this.knowledge = new Knowledge(seed.assistant.knowledge);
    }

    public synchronized User addUser(String id) {
        User user = new User(id);
        users.put(id, user);
        return user;
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    /** 发一个新的 access token */
    public synchronized String login(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        expiries.put(token, now() + TOKEN_MILLIS);
        return token;
    }

    /** 注销一个 access token */
    public synchronized void logout(String token) {
        tokens.remove(token);
        expiries.remove(token);
    }

    /** 注销用户的所有 access token（改密码、注销账号） */
    public synchronized void logoutAll(User user) {
        tokens.values().removeAll(java.util.Collections.singleton(user.id));
        expiries.keySet().retainAll(tokens.keySet());
    }

    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void passTime(long millis) {
        clockOffset += millis;
    }

    /**
     * Authorization 头（"bearer xxx"）对应的用户；没带头时 null，带了但无效时 401
     */
    public synchronized User optionalUser(String authorization) {
        if (authorization == null || authorization.trim().isEmpty()) {
            return null;
        }
        String value = authorization.trim();
        String token = value.substring(value.lastIndexOf(' ') + 1);
        Long until = expiries.get(token);
        String id = until == null || until < now() ? null : tokens.get(token);
        User user = id == null ? null : users.get(id);
        if (user == null) {
            throw new Router.Failure(401, "登录已过期，请重新登录");
        }
        return user;
    }

    /** 必须登录的接口用 */
    public synchronized User requireUser(String authorization) {
        User user = optionalUser(authorization);
        if (user == null) {
            throw new Router.Failure(401, "请先登录");
        }
        return user;
    }

    /** 用户（null 为游客）首页的模块 id */
    public synchronized List<Integer> homeModules(User user) {
        List<Integer> ids = user == null || user.homeModules == null ? seed.defaultHome : user.homeModules;
        return new ArrayList<>(ids);
    }

    public synchronized void saveHomeModules(User user, List<Integer> ids) {
        user.homeModules = new ArrayList<>(ids);
    }

    // ---------------------------------------------------------------- IM

    /** XMPP 用户名对应的、有 IM 账号的用户，没有时 null */
    public synchronized User imUser(String imName) {
        if (imName == null || !imName.startsWith(IM_PREFIX)) {
            return null;
        }
        User user = users.get(imName.substring(IM_PREFIX.length()));
        return user == null || user.imPassword == null ? null : user;
    }

    /**
     * 开 IM 账号（XEP-0077 注册，或 app 注册时）；用户不存在时新建
     *
     * @return 新账号的用户；用户名已有 IM 账号时 null
     */
    public synchronized User registerIm(String imName, String password, String phone) {
        if (imName == null || !imName.startsWith(IM_PREFIX) || imName.length() == IM_PREFIX.length()) {
            throw new IllegalArgumentException("IM 用户名应以 " + IM_PREFIX + " 开头: " + imName);
        }
        String id = imName.substring(IM_PREFIX.length());
        User user = users.get(id);
        if (user == null) {
            user = addUser(id);
        } else if (user.imPassword != null) {
            return null;
        }
        user.imPassword = password;
        user.phone = phone == null ? "" : phone;
        return user;
    }

    public synchronized boolean checkImPassword(User user, String password) {
        return user.imPassword != null && user.imPassword.equals(password);
    }

    public synchronized void changeImPassword(User user, String password) {
        user.imPassword = password;
    }

    /** 按 id、昵称或手机号（包含关键字）找有 IM 账号的用户，不含自己 */
    public synchronized List<User> searchImUsers(String keyword, User me) {
        String key = keyword.toLowerCase(Locale.ROOT);
        List<User> found = new ArrayList<>();
        for (User user : users.values()) {
            if (user == me || user.imPassword == null || key.isEmpty()) continue;
            if (user.id.toLowerCase(Locale.ROOT).contains(key) || user.nickname.toLowerCase(Locale.ROOT).contains(key)
                    || user.phone.contains(key)) {
                found.add(user);
            }
        }
        return found;
    }

    /** 互为好友的用户 */
    public synchronized List<User> friends(User user) {
        List<User> list = new ArrayList<>();
        for (Map.Entry<String, Contact> entry : user.roster.entrySet()) {
            User other = users.get(entry.getKey());
            if (other != null && "both".equals(entry.getValue().subscription)) {
                list.add(other);
            }
        }
        return list;
    }

    public synchronized boolean areFriends(User a, User b) {
        Contact contact = a.roster.get(b.id);
        return contact != null && "both".equals(contact.subscription);
    }

    /** 名册里的条目，没有时新建（subscription none） */
    public synchronized Contact contact(User owner, User other) {
        Contact contact = owner.roster.get(other.id);
        if (contact == null) {
            contact = new Contact("");
            owner.roster.put(other.id, contact);
        }
        return contact;
    }

    /** from 向 to 发出了订阅请求 */
    public synchronized void ask(User from, User to) {
        contact(from, to).ask = true;
    }

    /** 名册条目改名（没有时新建） */
    public synchronized void rename(User owner, User other, String name) {
        contact(owner, other).name = name == null ? "" : name;
    }

    /** 从 owner 的名册删掉 other；原是好友时对方名册里也删掉 owner */
    public synchronized void removeContact(User owner, User other) {
        unfriend(owner, other);
        owner.roster.remove(other.id);
    }

    /** 同意订阅：双方互为好友 */
    public synchronized void befriend(User a, User b) {
        for (User[] pair : new User[][]{{a, b}, {b, a}}) {
            Contact contact = contact(pair[0], pair[1]);
            contact.subscription = "both";
            contact.ask = false;
        }
    }

    /** 删除好友或拒绝：双方名册里都去掉对方（拒绝时只清掉请求） */
    public synchronized void unfriend(User a, User b) {
        boolean wereFriends = areFriends(a, b);
        for (User[] pair : new User[][]{{a, b}, {b, a}}) {
            Contact contact = pair[0].roster.get(pair[1].id);
            if (contact == null) continue;
            if (wereFriends) {
                pair[0].roster.remove(pair[1].id);
            } else {
                contact.ask = false;
            }
        }
    }

    /**
     * 隐私列表是否挡住 sender 发给 owner 的这类节（kind: message / iq / presence-in）
     * 用正在用的列表（active，没有时 default），按 order 第一个匹配的条目决定
     */
    public synchronized boolean blocks(User owner, User sender, String kind) {
        // The list is chosen from the user-wide activeList field, so an active list set once
        // covers every session of the owner. In XEP-0016, an active list applies only to the
        // session that set it, and only the default list applies account-wide.
        String name = owner.activeList != null ? owner.activeList : owner.defaultList;
        List<Block> items = name == null ? null : owner.privacyLists.get(name);
        if (items == null) {
            return false;
        }
        for (Block item : items) {
            if (!item.kinds.isEmpty() && !item.kinds.contains(kind)) continue;
            if (matches(item, owner, sender)) {
                return item.deny;
            }
        }
        return false;
    }

    /** owner 的黑名单（隐私列表 black_list）里有没有 other */
    public synchronized boolean blacklisted(User owner, User other) {
        List<Block> items = owner.privacyLists.get("black_list");
        if (items == null) {
            return false;
        }
        for (Block item : items) {
            if (item.deny && "jid".equals(item.type) && matches(item, owner, other)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Block item, User owner, User sender) {
        if (item.type == null) {
            return true;
        }
        // The sender's resource is never compared. An item holding a full JID (bare JID plus
        // "/resource") therefore blocks every resource of that user, where XEP-0016 matches only
        // that one resource. A domain/resource value matches no one here, even though XEP-0016
        // lets it match that resource.
        if ("jid".equals(item.type)) {
            String bare = sender.imName() + "@" + Xmpp.DOMAIN;
            return item.value.equals(bare) || item.value.equals(Xmpp.DOMAIN) || item.value.startsWith(bare + "/");
        }
        if ("subscription".equals(item.type)) {
            Contact contact = owner.roster.get(sender.id);
            String subscription = contact == null ? "none" : contact.subscription;
            return item.value.equals(subscription);
        }
        // 名册没有分组，group 条目不匹配任何人
        return false;
    }

    /** 第一次投递 sender 的这条消息时 true；重复的 false */
    public synchronized boolean firstDelivery(User receiver, String senderId, String uuid) {
        if (!receiver.received.add(senderId + "/" + uuid)) {
            return false;
        }
        if (receiver.received.size() > MAX_RECEIVED) {
            Iterator<String> eldest = receiver.received.iterator();
            eldest.next();
            eldest.remove();
        }
        return true;
    }

    public synchronized void addOffline(User user, String xml) {
        user.offline.add(xml);
    }

    /** 取出并清空离线节 */
    public synchronized List<String> takeOffline(User user) {
        List<String> list = new ArrayList<>(user.offline);
        user.offline.clear();
        return list;
    }

    public synchronized void archive(User from, User to, String uuid, String xml) {
        String key = pairKey(from, to);
        List<Archived> list = archive.get(key);
        if (list == null) {
            list = new ArrayList<>();
            archive.put(key, list);
        }
        list.add(new Archived(uuid, from.id, xml));
    }

    /** 两人的存档里 beforeUuid（空时为最新）之前的最多 count 条，旧的在前 */
    public synchronized List<Archived> history(User a, User b, String beforeUuid, int count) {
        List<Archived> list = archive.get(pairKey(a, b));
        if (list == null) {
            return new ArrayList<>();
        }
        int end = list.size();
        if (beforeUuid != null && !beforeUuid.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).uuid.equals(beforeUuid)) {
                    end = i;
                    break;
                }
            }
        }
        return new ArrayList<>(list.subList(Math.max(0, end - Math.max(count, 0)), end));
    }

    private static String pairKey(User a, User b) {
        return a.id.compareTo(b.id) < 0 ? a.id + "|" + b.id : b.id + "|" + a.id;
    }
}
