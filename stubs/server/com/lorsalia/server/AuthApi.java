package com.lorsalia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * api.app.example/api_auth/v1/ : 手机号（验证码、密码）、第三方、一键登录，刷新和注销 token
 * 登录的回答把 token 字段同时放在顶层和 data 里：登录时 app 读顶层，刷新时读 data
 * 验证码登录的手机号没注册时注册新用户（连同 IM 账号），isNewUser 为 true
 */
public class AuthApi {

    static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** app 的登录方式 (Status.LOGIN_TYPE) */
    private static final int CODE_LOGIN = 0, PASSWORD_LOGIN = 1;

    private final State state;

    private final Accounts accounts;

    AuthApi(State state) {
        this.state = state;
        this.accounts = Accounts.of(state);
    }

    static void register(Router r, State state) {
        AuthApi auth = new AuthApi(state);
        String base = "/api_auth/v1/";
        r.add(Routes.API, "POST", base + "oauth/mobile/token", auth.mobileToken);
        r.add(Routes.API, "POST", base + "oauth/tripartite/token", auth.tripartiteToken);
        r.add(Routes.API, "POST", base + "oauth/once/token", auth.onceToken);
        r.add(Routes.API, "POST", base + "refresh/token/{refreshToken}", auth.refreshToken);
        r.add(Routes.API, "POST", base + "cancel/token/{token}", auth.cancelToken);
    }

    /**
     * 手机号登录: POST oauth/mobile/token {mobile, password, type:"0"验证码/"1"密码, details{mobileName, mobileNumber, secretKey}}
     * details.secretKey 为 "true" 时撤销注销申请再登录，否则注销中的账号回答 20029
     * 20009 验证码错误或失效，20031 未注册，20010 密码错误，20001 注册失败
     */
    final Router.Route mobileToken = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            JsonObject body = object(q);
            String mobile = str(body, "mobile");
            String password = str(body, "password");
            JsonObject details = body.get("details") != null && body.get("details").isJsonObject()
                    ? body.getAsJsonObject("details") : new JsonObject();
            boolean revoke = "true".equals(str(details, "secretKey"));
            int type = number(str(body, "type"));
            State.User user = accounts.byMobile(mobile);
            if (type == CODE_LOGIN) {
                accounts.checkCode(mobile, Accounts.CODE_LOGIN, password, 20009, 20009, false);
                checkCancellation(user, revoke);
                accounts.checkCode(mobile, Accounts.CODE_LOGIN, password, 20009, 20009, true);
                if (user == null) {
                    return loginAnswer(accounts.login(accounts.register(mobile), true));
                }
            } else if (type == PASSWORD_LOGIN) {
                if (user == null) {
                    throw new Router.Failure(20031, "手机号未注册");
                }
                if (!accounts.checkPassword(accounts.account(user), password)) {
                    throw new Router.Failure(20010, "手机号或密码错误");
                }
                checkCancellation(user, revoke);
            } else {
                throw new Router.Failure(10000, "登录方式不对");
            }
            return loginAnswer(accounts.login(user, false));
        }
    };

    /**
     * 第三方登录: POST oauth/tripartite/token {type 0微信/1QQ, uid, openId, name, iconUrl, gender, mobile?, password?(验证码)}
     * 不带手机号：已绑定的登录，没绑定的回答 20032（app 去绑定手机号）
     * 带手机号和验证码（type 3）：绑定到该手机号的账号（没有时注册，isNewUser）并登录；
     * 该账号已绑定别的同平台账号，或这个第三方账号已绑定别的用户时 20022
     */
    final Router.Route tripartiteToken = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            JsonObject body = object(q);
            int type = number(str(body, "type"));
            String uid = str(body, "uid");
            String mobile = str(body, "mobile");
            if ((type != Accounts.WECHAT && type != Accounts.QQ) || uid.isEmpty()) {
                throw new Router.Failure(10000, "第三方账号信息不全");
            }
            State.User bound = accounts.byThirdParty(type, uid);
            if (mobile.isEmpty()) {
                if (bound == null) {
                    throw new Router.Failure(20032, "该账号未绑定手机号");
                }
                checkCancellation(bound, false);
                return loginAnswer(accounts.login(bound, false));
            }
            String code = str(body, "password");
            accounts.checkCode(mobile, Accounts.CODE_THIRD_PARTY, code, 20009, 20009, false);
            State.User user = accounts.byMobile(mobile);
            if (user != null) {
                String had = accounts.account(user).thirdParty.get(type);
                if ((had != null && !had.equals(uid)) || (bound != null && bound != user)) {
                    throw new Router.Failure(20022, "该账号已绑定其他SP号");
                }
                checkCancellation(user, false);
            } else if (bound != null) {
                throw new Router.Failure(20022, "该账号已绑定其他SP号");
            }
            accounts.checkCode(mobile, Accounts.CODE_THIRD_PARTY, code, 20009, 20009, true);
            boolean isNew = user == null;
            if (isNew) {
                user = accounts.register(mobile);
                Accounts.Account account = accounts.account(user);
                String name = str(body, "name").trim();
                if (!name.isEmpty()) {
                    AccountApi.setProfile(state, user, account, "nickname", name.length() > 16 ? name.substring(0, 16) : name);
                }
                AccountApi.setProfile(state, user, account, "headImg", str(body, "iconUrl"));
                String gender = str(body, "gender");
                AccountApi.setProfile(state, user, account, "sex",
                        "男".equals(gender) || "1".equals(gender) ? "1" : "女".equals(gender) || "2".equals(gender) ? "2" : "0");
            }
            accounts.bind(user, type, uid);
            return loginAnswer(accounts.login(user, isNew));
        }
    };

    /**
     * 一键登录: POST oauth/once/token {loginToken}，token 由号码认证（Accounts.oneClickToken）给出，
     * 认证的手机号没注册时注册；token 无效或过期 20009
     */
    final Router.Route onceToken = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String mobile = accounts.useOneClickToken(str(object(q), "loginToken"));
            if (mobile == null) {
                throw new Router.Failure(20009, "认证已失效");
            }
            State.User user = accounts.byMobile(mobile);
            if (user == null) {
                return loginAnswer(accounts.login(accounts.register(mobile), true));
            }
            checkCancellation(user, false);
            return loginAnswer(accounts.login(user, false));
        }
    };

    /** 刷新: POST refresh/token/{refreshToken}，换一对新 token；过期或无效 20011 */
    final Router.Route refreshToken = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            JsonObject tokens = accounts.refresh(q.param("refreshToken"));
            if (tokens == null) {
                throw new Router.Failure(20011, "登录已过期，请重新登录");
            }
            return loginAnswer(tokens);
        }
    };

    /** 退出登录: POST cancel/token/{token}，app 把 "bearer xxx" 整个拼在路径里 */
    final Router.Route cancelToken = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String token = q.param("token").trim();
            accounts.logout(token.substring(token.lastIndexOf(' ') + 1));
            return Answer.app(Answer.OK, "已退出登录", null);
        }
    };

    /** 注销中的账号：revoke 时撤销注销申请，否则 20029 */
    private void checkCancellation(State.User user, boolean revoke) {
        if (user == null) {
            return;
        }
        Accounts.Account account = accounts.account(user);
        if (account.cancelSubmitted != 0) {
            if (!revoke) {
                throw new Router.Failure(20029, "该账号正在注销中");
            }
            accounts.revokeCancellation(account);
        }
    }

    /** token 字段在顶层和 data 里各一份 */
    private static Answer loginAnswer(JsonObject tokens) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("resp_code", Answer.OK);
        envelope.addProperty("resp_msg", "登录成功");
        for (Map.Entry<String, JsonElement> entry : tokens.entrySet()) {
            envelope.add(entry.getKey(), entry.getValue());
        }
        envelope.add("data", tokens);
        return Answer.json(envelope);
    }

    /** 请求体的 JSON 对象 */
    static JsonObject object(Request q) {
        JsonElement body = q.json();
        if (!body.isJsonObject()) {
            throw new Router.Failure(400, "请求体应为对象");
        }
        return body.getAsJsonObject();
    }

    /** 字段的文字，没有或 null 时 "" */
    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** 数字文字，不是数字时 -1 */
    static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
