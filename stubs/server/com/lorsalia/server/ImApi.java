package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * im.chat.example/api/v1/ : IM SDK 的 REST（单聊部分，群和聊天室在 GroupApi），信封 {code, msg, datas}，
 * 除 auth/token 外都要 Authorization: bearer token；用户都是 State 里有 IM 账号的用户
 */
public class ImApi {

    /** SDK 加密 token 请求里密码的密钥（AES/ECB/PKCS5Padding，Base64） */
    private static final String AES_KEY = "PrivirenAimCore1";

    /** token 的有效期（SDK 在此之前不再重新获取） */
    private static final long TOKEN_MILLIS = 2 * 60 * 60 * 1000L;

    private final State state;

    ImApi(State state) {
        this.state = state;
    }

    /**
     * 取 token: POST auth/token {username, password(AES), appKey}，IM 用户名为 appKey + "_" + username
     * datas: {token, expiration: "yyyy-MM-dd HH:mm:ss"}
     */
    final Router.Route token = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            JsonObject body = object(q);
            State.User user = state.imUser(string(body, "appKey") + "_" + string(body, "username"));
            if (user == null || !state.checkImPassword(user, decrypt(string(body, "password")))) {
                throw new Router.Failure(401, "用户名或密码错误");
            }
            JsonObject datas = new JsonObject();
            datas.addProperty("token", state.login(user));
            datas.addProperty("expiration", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                    .format(new Date(System.currentTimeMillis() + TOKEN_MILLIS)));
            return Answer.im(datas);
        }
    };

    /** 好友列表: GET rosters，不带信封的数组 [{username, name}] */
    final Router.Route friends = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            return Answer.json(users(state.friends(state.requireUser(q.authorization))));
        }
    };

    /**
     * 黑名单关系: GET blacklists/check?owner=&blackName=（IM 用户名）
     * datas: "AB" 互相拉黑、"ATB" owner 拉黑了对方、"BTA" 对方拉黑了 owner、"NONE"
     */
    final Router.Route blacklistCheck = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            State.User owner = q.query("owner").isEmpty() ? me : imUser(q.query("owner"));
            State.User other = imUser(q.query("blackName"));
            boolean ownerBlocks = state.blacklisted(owner, other);
            boolean otherBlocks = state.blacklisted(other, owner);
            String relation = ownerBlocks && otherBlocks ? "AB" : ownerBlocks ? "ATB" : otherBlocks ? "BTA" : "NONE";
            return Answer.im(relation);
        }
    };

    /** 搜索用户: GET users/search?keyword=（id、昵称、手机号），datas: [{username, name}] */
    final Router.Route searchUsers = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            return Answer.im(users(state.searchImUsers(q.query("keyword").trim(), me)));
        }
    };

    /**
     * 漫游消息: GET messages/roam?username=对方&chatType=1&count=&seqId=
     * seqId 为客户端已有的最早一条的 uuid（空为从最新开始），datas: [{stanza, prefix_from, chatType}]，旧的在前
     */
    final Router.Route roam = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            int count;
            try {
                count = Integer.parseInt(q.query("count"));
            } catch (NumberFormatException e) {
                count = 20;
            }
            if (!"1".equals(q.query("chatType"))) {
                // 群消息漫游，username 为群id
                return Answer.im(Groups.of(state).roam(me, q.query("username"), q.query("seqId"), count));
            }
            State.User other = imUser(q.query("username"));
            JsonArray list = new JsonArray();
            for (State.Archived message : state.history(me, other, q.query("seqId"), count)) {
                JsonObject item = new JsonObject();
                item.addProperty("stanza", message.xml);
                item.addProperty("prefix_from", State.IM_PREFIX + message.fromId);
                item.addProperty("chatType", 1);
                list.add(item);
            }
            return Answer.im(list);
        }
    };

    /** 推送设备: POST push/token {token, brand} */
    final Router.Route savePushToken = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject body = object(q);
            synchronized (state) {
                user.pushToken = string(body, "token");
                user.pushBrand = string(body, "brand");
            }
            return Answer.im(null);
        }
    };

    /** 清除推送设备: DELETE push/token */
    final Router.Route clearPushToken = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            synchronized (state) {
                user.pushToken = "";
                user.pushBrand = "";
            }
            return Answer.im(null);
        }
    };

    /** 推送开关: GET push/setting，datas: {openPush, nightPush, detailPush} */
    final Router.Route pushSetting = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject datas = new JsonObject();
            synchronized (state) {
                datas.addProperty("openPush", user.openPush);
                datas.addProperty("nightPush", user.nightPush);
                datas.addProperty("detailPush", user.detailPush);
            }
            return Answer.im(datas);
        }
    };

    /** 改推送开关: PUT push/setting，带哪个改哪个 */
    final Router.Route savePushSetting = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject body = object(q);
            synchronized (state) {
                user.openPush = bool(body, "openPush", user.openPush);
                user.nightPush = bool(body, "nightPush", user.nightPush);
                user.detailPush = bool(body, "detailPush", user.detailPush);
            }
            return Answer.im(null);
        }
    };

    /** 单聊推送: PUT push/chats/{IM 用户名} {receivePush} */
    final Router.Route chatPush = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            State.User other = imUser(q.param("user"));
            boolean receive = bool(object(q), "receivePush", true);
            synchronized (state) {
                if (receive) {
                    user.silentChats.remove(other.id);
                } else {
                    user.silentChats.add(other.id);
                }
            }
            return Answer.im(null);
        }
    };

    private State.User imUser(String imName) {
        State.User user = state.imUser(imName);
        if (user == null) {
            throw new Router.Failure(404, "用户不存在: " + imName);
        }
        return user;
    }

    private static JsonArray users(List<State.User> users) {
        JsonArray array = new JsonArray();
        for (State.User user : users) {
            JsonObject item = new JsonObject();
            item.addProperty("username", user.imName());
            item.addProperty("name", user.displayName());
            array.add(item);
        }
        return array;
    }

    private static JsonObject object(Request q) {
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

    private static boolean bool(JsonObject body, String name, boolean fallback) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsBoolean();
    }

    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Router.Failure(400, "密码无法解密");
        }
    }
}
