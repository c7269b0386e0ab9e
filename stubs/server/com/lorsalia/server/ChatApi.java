package com.lorsalia.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 聊天页面的请求：对方资料和关系、免打扰
 * 好友和黑名单都取 IM 的状态（名册 both、隐私列表 black_list）
 */
public class ChatApi {

    /** app 请求体加密（com.lorsalia.sp.utils.AES）：AES/CBC/PKCS5Padding，Base64 */
    private static final String AES_KEY = "SpLorsaliaAesKey";

    private static final String AES_IV = "SpLorsaliaAes_Iv";

    /** 用户不存在 */
    static final int NO_USER = 10001;

    private final State state;

    private final Chats chats;

    ChatApi(State state, Chats chats) {
        this.state = state;
        this.chats = chats;
    }

    /** 登记聊天页面的接口 */
    static void register(Router r, State state) {
        ChatApi chat = new ChatApi(state, new Chats());
        r.add(Routes.API, "GET", "/user_center/v1/accounts/{pid}/details", chat.details);
        r.add(Routes.API, "POST", "/user_center/v1/rosters/relation", chat.relation);
        r.add(Routes.API, "POST", "/user_center/v1/prompt", chat.prompt);
    }

    /**
     * 用户名片: GET user_center/v1/accounts/{pid}/details（ContactListEntity 的字段）
     * friendRelation 我把他加为好友，blacklistRelation 我拉黑了他，friended / blacked 对方那边的
     */
    final Router.Route details = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            State.User other = user(q.param("pid"));
            JsonObject profile = Accounts.of(state).userData(other);
            JsonObject data = new JsonObject();
            data.addProperty("parallelId", other.id);
            for (String field : new String[]{"nickname", "headImg", "area", "sex", "membershipIcon"}) {
                data.add(field, profile.get(field));
            }
            synchronized (state) {
                State.Contact contact = me.roster.get(other.id);
                boolean friends = state.areFriends(me, other);
                data.addProperty("remarks", contact == null ? "" : contact.name);
                data.addProperty("friendRelation", friends);
                data.addProperty("blacklistRelation", state.blacklisted(me, other));
                data.addProperty("friended", friends);
                data.addProperty("blacked", state.blacklisted(other, me));
            }
            return Answer.app(data);
        }
    };

    /**
     * 与某人的关系: POST user_center/v1/rosters/relation {"context": AES(对方id)}
     * data: {对方id: {blacklistRelation 对方拉黑了我, friendRelation 对方有我, ownBlacklistRelation 我拉黑了对方, ownFriendRelation 我有对方}}
     */
    final Router.Route relation = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonObject body = q.json().getAsJsonObject();
            String id = decrypt(body.has("context") ? body.get("context").getAsString() : "");
            State.User other = user(id);
            JsonObject ship = new JsonObject();
            synchronized (state) {
                boolean friends = state.areFriends(me, other);
                ship.addProperty("blacklistRelation", state.blacklisted(other, me));
                ship.addProperty("friendRelation", friends);
                ship.addProperty("ownBlacklistRelation", state.blacklisted(me, other));
                ship.addProperty("ownFriendRelation", friends);
            }
            JsonObject data = new JsonObject();
            data.add(other.id, ship);
            return Answer.app(data);
        }
    };

    /**
     * 消息免打扰: POST user_center/v1/prompt {parallelId, status "1" 开 / "0" 关, type "0" 单聊 / "1" 群}
     */
    final Router.Route prompt = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonObject body = q.json().getAsJsonObject();
            String chat = body.has("parallelId") ? body.get("parallelId").getAsString() : "";
            if (chat.isEmpty()) {
                throw new Router.Failure(400, "缺少 parallelId");
            }
            if (!"1".equals(string(body, "type"))) {
                user(chat);
            }
            chats.setQuiet(me.id, chat, "1".equals(string(body, "status")));
            return Answer.app(null);
        }
    };

    private State.User user(String id) {
        State.User user = state.user(id);
        if (user == null) {
            throw new Router.Failure(NO_USER, "用户不存在");
        }
        return user;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Router.Failure(400, "context 解密失败");
        }
    }
}
