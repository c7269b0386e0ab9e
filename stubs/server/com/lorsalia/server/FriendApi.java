package com.lorsalia.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * api.app.example/user_center/v1/ 的好友接口：好友列表、申请、同意、删除、备注，关系（AES 请求体），
 * 用户名片（{id}/info 按 SP号或手机号、{id}/details、list、{qr}/qr、发布的信息），手机通讯录匹配（AES 请求体），黑名单；
 * 以及 cms/v1/site_module/visiting_card（名片页的模块，seed 里的）
 * 错误码：10000 参数不对，10001 用户不存在，20004 黑名单（任一方拉黑），20005 对方不允许通过这个来源添加，
 * 20006 已经是好友，20007 对方已申请加你（直接成为好友），20021 申请过于频繁
 * 名片的关系字段（对当前用户）：friendRelation/friended 互为好友，blacklistRelation 我拉黑了对方，blacked 对方拉黑了我；
 * 自己算自己的好友（app 把自己放在通讯录里）
 */
public class FriendApi {

    /** app 加密请求体的密钥和 IV（AES/CBC/PKCS5Padding，Base64） */
    private static final String AES_KEY = "SpLorsaliaAesKey";
    private static final String AES_IV = "SpLorsaliaAes_Iv";

    private final State state;

    private final Friends friends;

    FriendApi(State state) {
        this.state = state;
        this.friends = Friends.of(state);
    }

    static void register(Router r, State state) {
        FriendApi api = new FriendApi(state);
        String base = "/user_center/v1/";
        r.add(Routes.API, "GET", base + "rosters", api.friendList);
        r.add(Routes.API, "POST", base + "rosters", api.addFriend);
        r.add(Routes.API, "PUT", base + "rosters", api.acceptFriend);
        r.add(Routes.API, "PUT", base + "rosters/remark", api.remark);
        r.add(Routes.API, "POST", base + "rosters/relation", api.relation);
        r.add(Routes.API, "DELETE", base + "rosters/{id}", api.deleteFriend);
        r.add(Routes.API, "GET", base + "accounts/list", api.users);
        r.add(Routes.API, "GET", base + "accounts/information", api.publishedInfo);
        r.add(Routes.API, "POST", base + "accounts/match", api.match);
        r.add(Routes.API, "GET", base + "accounts/{key}/info", api.info);
        r.add(Routes.API, "GET", base + "accounts/{id}/details", api.details);
        r.add(Routes.API, "GET", base + "accounts/{qr}/qr", api.qr);
        r.add(Routes.API, "GET", base + "blacklists", api.blacklist);
        r.add(Routes.API, "POST", base + "blacklists/{id}", api.block);
        r.add(Routes.API, "DELETE", base + "blacklists/{id}", api.unblock);
        r.add(Routes.API, "GET", "/cms/v1/site_module/visiting_card", api.visitingCard);
    }

    /** 好友列表: GET rosters，不含我拉黑的 */
    final Router.Route friendList = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonArray list = new JsonArray();
            for (State.User friend : state.friends(me)) {
                if (!state.blacklisted(me, friend)) {
                    list.add(card(me, friend));
                }
            }
            return Answer.app(list);
        }
    };

    /** 申请加好友: POST rosters {parallelId, source}；对方已申请过我时直接成为好友（20007） */
    final Router.Route addFriend = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonObject body = object(q);
            State.User other = user(string(body, "parallelId"));
            int source = body.has("source") ? body.get("source").getAsInt() : -1;
            if (other == me || state.areFriends(me, other)) {
                throw new Router.Failure(20006, "你们已经是好友了");
            }
            if (state.blacklisted(me, other) || state.blacklisted(other, me)) {
                throw new Router.Failure(20004, "用户已被移入黑名单");
            }
            if (friends.applied(other, me)) {
                friends.accept(me, other);
                throw new Router.Failure(20007, "对方已申请添加你，你们已成为好友");
            }
            if (!friends.allows(other, source)) {
                throw new Router.Failure(20005, "对方设置了不允许通过这种方式添加");
            }
            if (friends.appliedJustNow(me, other)) {
                throw new Router.Failure(20021, "添加过于频繁，请稍后再试");
            }
            friends.apply(me, other, source);
            return Answer.app(Answer.OK, "已发送好友申请", null);
        }
    };

    /** 同意申请: PUT rosters {parallelId(申请人), sub: true}；sub 为 false 时拒绝 */
    final Router.Route acceptFriend = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonObject body = object(q);
            State.User applicant = user(string(body, "parallelId"));
            boolean sub = !body.has("sub") || body.get("sub").getAsBoolean();
            if (applicant == me || state.areFriends(me, applicant)) {
                throw new Router.Failure(20006, "你们已经是好友了");
            }
            if (state.blacklisted(me, applicant) || state.blacklisted(applicant, me)) {
                throw new Router.Failure(20004, "用户已被移入黑名单");
            }
            if (!friends.applied(applicant, me)) {
                throw new Router.Failure(10000, "没有这个好友申请");
            }
            if (sub) {
                friends.accept(me, applicant);
            } else {
                friends.remove(me, applicant);
            }
            return Answer.app(Answer.OK, sub ? "已添加" : "已拒绝", null);
        }
    };

    /** 删除好友: DELETE rosters/{id}，双方的好友列表里都没有了 */
    final Router.Route deleteFriend = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            State.User other = user(q.param("id"));
            if (other == me) {
                throw new Router.Failure(10000, "不能删除自己");
            }
            friends.remove(me, other);
            return Answer.app(Answer.OK, "已删除", null);
        }
    };

    /** 备注: PUT rosters/remark {parallelId(数字), remarks}，只能给好友备注，空为去掉 */
    final Router.Route remark = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonObject body = object(q);
            State.User friend = user(string(body, "parallelId"));
            String remarks = string(body, "remarks").trim();
            if (!state.areFriends(me, friend)) {
                throw new Router.Failure(10000, "对方不是你的好友");
            }
            if (remarks.length() > 16) {
                throw new Router.Failure(10000, "备注最多16个字");
            }
            friends.remark(me, friend, remarks);
            return Answer.app(Answer.OK, "已修改", null);
        }
    };

    /**
     * 与某人的关系: POST rosters/relation {context: AES(对方id)}
     * data: {对方id: {blacklistRelation 对方拉黑了我, friendRelation 对方的好友里有我, ownBlacklistRelation 我拉黑了对方, ownFriendRelation 我的好友里有对方}}
     */
    final Router.Route relation = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            State.User other = user(decrypt(string(object(q), "context")).trim());
            boolean both = other == me || state.areFriends(me, other);
            JsonObject ship = new JsonObject();
            ship.addProperty("blacklistRelation", state.blacklisted(other, me));
            ship.addProperty("friendRelation", both);
            ship.addProperty("ownBlacklistRelation", state.blacklisted(me, other));
            ship.addProperty("ownFriendRelation", both);
            JsonObject data = new JsonObject();
            data.add(other.id, ship);
            return Answer.app(data);
        }
    };

    /** 找人: GET accounts/{SP号或手机号}/info；对方关了这种查找方式时和不存在一样 */
    final Router.Route info = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.optionalUser(q.authorization);
            String key = q.param("key").trim();
            State.User other = state.user(key);
            int source = Friends.PARALLEL_ID;
            if (other == null) {
                other = friends.byPhone(key);
                source = Friends.PHONE;
            }
            if (other == null || (other != me && !friends.allows(other, source))) {
                throw new Router.Failure(10001, "用户不存在");
            }
            return Answer.app(card(me, other));
        }
    };

    /** 名片: GET accounts/{id}/details */
    final Router.Route details = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.optionalUser(q.authorization);
            return Answer.app(card(me, user(q.param("id"))));
        }
    };

    /** 批量资料: GET accounts/list?parallels=a,b；不存在的略过，都不存在时 10001 */
    final Router.Route users = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.optionalUser(q.authorization);
            JsonArray list = new JsonArray();
            for (String id : q.query("parallels").split(",")) {
                State.User user = state.user(id.trim());
                if (user != null) {
                    list.add(card(me, user));
                }
            }
            if (list.size() == 0) {
                throw new Router.Failure(10001, "用户不存在");
            }
            return Answer.app(list);
        }
    };

    /** 个人二维码: GET accounts/{qr}/qr，data: {parallelId} */
    final Router.Route qr = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = friends.byQrCode(q.param("qr"));
            if (user == null) {
                throw new Router.Failure(10001, "二维码无效");
            }
            JsonObject data = new JsonObject();
            data.addProperty("parallelId", user.id);
            return Answer.app(data);
        }
    };

    /** 发布的信息: GET accounts/information?pageNum=&pageSize=&parallelId=&type= */
    final Router.Route publishedInfo = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = user(q.query("parallelId"));
            int page = Math.max(1, number(q.query("pageNum"), 1));
            int size = Math.max(1, number(q.query("pageSize"), 5));
            JsonArray list = new JsonArray();
            for (JsonObject item : friends.published(user, number(q.query("type"), 0), page, size)) {
                list.add(item);
            }
            return Answer.app(list);
        }
    };

    /**
     * 手机通讯录匹配: POST accounts/match {context: AES("手机号,手机号")}
     * data: {手机号: null（没注册或不让通过手机号找到）或 {parallelId, nickname, headImg, friendRelation: 1/0}}
     */
    final Router.Route match = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonObject data = new JsonObject();
            for (String phone : decrypt(string(object(q), "context")).split(",")) {
                phone = phone.trim();
                if (phone.isEmpty()) continue;
                State.User user = friends.byPhone(phone);
                if (user == null || user == me || !friends.allows(user, Friends.CONTACT)) {
                    data.add(phone, JsonNull.INSTANCE);
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("parallelId", user.id);
                o.addProperty("nickname", nickname(user));
                o.addProperty("headImg", friends.profile(user).headImg);
                o.addProperty("friendRelation", state.areFriends(me, user) ? 1 : 0);
                data.add(phone, o);
            }
            // 没注册的号码要带 null，用不省略 null 的 Gson
            JsonObject envelope = new JsonObject();
            envelope.addProperty("resp_code", Answer.OK);
            envelope.addProperty("resp_msg", "成功");
            envelope.add("data", data);
            return Answer.bytes("application/json; charset=utf-8",
                    new GsonBuilder().serializeNulls().create().toJson(envelope).getBytes(StandardCharsets.UTF_8));
        }
    };

    /** 我的黑名单: GET blacklists，data: [{blackName, nickname, headImg}] */
    final Router.Route blacklist = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonArray list = new JsonArray();
            for (State.User user : friends.blacklist(me)) {
                JsonObject o = new JsonObject();
                o.addProperty("blackName", user.id);
                o.addProperty("nickname", nickname(user));
                o.addProperty("headImg", friends.profile(user).headImg);
                list.add(o);
            }
            return Answer.app(list);
        }
    };

    /** 拉黑: POST blacklists/{id}（IM 隐私列表 black_list 里加上对方） */
    final Router.Route block = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            State.User other = user(q.param("id"));
            if (other == me) {
                throw new Router.Failure(10000, "不能拉黑自己");
            }
            friends.block(me, other);
            return Answer.app(Answer.OK, "已加入黑名单", null);
        }
    };

    /** 移出黑名单: DELETE blacklists/{id} */
    final Router.Route unblock = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            friends.unblock(me, user(q.param("id")));
            return Answer.app(Answer.OK, "已移出黑名单", null);
        }
    };

    /** 名片页的模块: GET cms/v1/site_module/visiting_card，data: [{name, type, childModule: [{name, type}]}] */
    final Router.Route visitingCard = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            return Answer.app(state.seed.visitingCard);
        }
    };

    /** 对 me（null 为游客）显示的名片，字段同 app 的 ContactListEntity / UserEntity */
    private JsonObject card(State.User me, State.User other) {
        Accounts.Account p = friends.profile(other);
        boolean friend = me != null && (me == other || state.areFriends(me, other));
        JsonObject o = new JsonObject();
        o.addProperty("parallelId", other.id);
        o.addProperty("nickname", nickname(other));
        o.addProperty("headImg", p.headImg);
        o.addProperty("sex", p.sex);
        o.addProperty("area", p.area);
        o.addProperty("remarks", me == null || me == other ? "" : friends.remarks(me, other));
        o.addProperty("friendRelation", friend);
        o.addProperty("friended", friend);
        o.addProperty("blacklistRelation", me != null && state.blacklisted(me, other));
        o.addProperty("blacked", me != null && state.blacklisted(other, me));
        o.addProperty("source", me == null ? -1 : friends.source(me, other));
        o.addProperty("membershipIcon", "");
        o.addProperty("businessUrl", "");
        return o;
    }

    private String nickname(State.User user) {
        synchronized (state) {
            return user.displayName();
        }
    }

    private State.User user(String id) {
        State.User user = id == null || id.isEmpty() ? null : state.user(id);
        if (user == null) {
            throw new Router.Failure(10001, "用户不存在");
        }
        return user;
    }

    private static JsonObject object(Request q) {
        JsonElement body = q.json();
        if (!body.isJsonObject()) {
            throw new Router.Failure(10000, "请求体应为对象");
        }
        return body.getAsJsonObject();
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Router.Failure(10000, "请求体无法解密");
        }
    }
}
