package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * api.app.example/user_center/v1/ 的账号接口：验证码（发送、校验换 secretKey）、改密码、换手机号、
 * 账号资料 GET/PUT、第三方绑定和解绑、找回账号的申诉、注销申请、头像上传
 * 验证码类型：1 注册登录，2 找回/修改密码，3 第三方绑定手机号，11 换手机号前验证原手机号，12 注销，21 新手机号
 * 错误码：10000 参数不对，20000 验证码错误，20009 验证码失效，20021 当天次数用完，20022 手机号已注册，
 * 20023 发送太频繁，20024 手机号未注册，20015 第三方账号已绑定别的用户，20025 换绑失败，20029 注销中，20034 申诉审核中
 */
public class AccountApi {

    private static final Pattern PASSWORD = Pattern.compile("^[a-zA-Z0-9_.]{6,16}$");

    private final State state;

    private final Accounts accounts;

    AccountApi(State state) {
        this.state = state;
        this.accounts = Accounts.of(state);
    }

    static void register(Router r, State state) {
        AccountApi api = new AccountApi(state);
        String base = "/user_center/v1/";
        r.add(Routes.API, "GET", base + "verification_code", api.sendCode);
        r.add(Routes.API, "GET", base + "verification_code/authorize", api.sendAuthorizedCode);
        r.add(Routes.API, "POST", base + "verification_code/check", api.checkCode);
        r.add(Routes.API, "POST", base + "verification_code/authorize/check", api.checkAuthorizedCode);
        r.add(Routes.API, "PUT", base + "accounts/change/password", api.changePassword);
        r.add(Routes.API, "PUT", base + "accounts/change/mobile", api.changeMobile);
        r.add(Routes.API, "GET", base + "accounts", api.userData);
        r.add(Routes.API, "PUT", base + "accounts", api.saveUserData);
        r.add(Routes.API, "POST", base + "accounts/client_authorized", api.bindThirdParty);
        r.add(Routes.API, "DELETE", base + "accounts/{type}/client_authorized", api.unbindThirdParty);
        r.add(Routes.API, "POST", base + "accounts/petitions", api.petition);
        r.add(Routes.API, "GET", base + "accounts/check/submit/result", api.checkCancellation);
        r.add(Routes.API, "POST", base + "accounts/submit", api.submitCancellation);
        r.add(Routes.API, "POST", base + "files/upload", api.upload);
        r.add(Routes.PICTURE, "GET", "/files/**", api.file);
    }

    /** 发验证码（不要登录）: GET verification_code?mobile=&type=1/2/3/21 */
    final Router.Route sendCode = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String mobile = mobile(q.query("mobile"));
            int type = AuthApi.number(q.query("type"));
            if (type == Accounts.CODE_PASSWORD) {
                registered(mobile);
            } else if (type == Accounts.CODE_NEW_PHONE) {
                notRegistered(mobile);
            } else if (type != Accounts.CODE_LOGIN && type != Accounts.CODE_THIRD_PARTY) {
                throw new Router.Failure(10000, "验证码类型不对");
            }
            accounts.sendCode(mobile, type);
            return Answer.app(Answer.OK, "验证码已发送", null);
        }
    };

    /** 登录用户发验证码: GET verification_code/authorize?mobile=&type=11/12（自己的手机号）/21（新手机号） */
    final Router.Route sendAuthorizedCode = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            Accounts.Account account = accounts.account(state.requireUser(q.authorization));
            String mobile = mobile(q.query("mobile"));
            int type = AuthApi.number(q.query("type"));
            if (type == Accounts.CODE_OLD_PHONE || type == Accounts.CODE_CANCEL) {
                if (!mobile.equals(accounts.mobile(account))) {
                    throw new Router.Failure(10000, "不是绑定的手机号");
                }
            } else if (type == Accounts.CODE_NEW_PHONE) {
                notRegistered(mobile);
            } else {
                throw new Router.Failure(10000, "验证码类型不对");
            }
            accounts.sendCode(mobile, type);
            return Answer.app(Answer.OK, "验证码已发送", null);
        }
    };

    /** 校验找回密码的验证码（不要登录）: POST verification_code/check {code, mobile, type:2}，data.secretKey */
    final Router.Route checkCode = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            JsonObject body = AuthApi.object(q);
            String mobile = AuthApi.str(body, "mobile");
            int type = AuthApi.number(AuthApi.str(body, "type"));
            if (type != Accounts.CODE_PASSWORD) {
                throw new Router.Failure(10000, "验证码类型不对");
            }
            return secretAnswer(mobile, type, AuthApi.str(body, "code"));
        }
    };

    /** 校验原手机号的验证码: POST verification_code/authorize/check {code, mobile, type:11}，data.secretKey */
    final Router.Route checkAuthorizedCode = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            Accounts.Account account = accounts.account(state.requireUser(q.authorization));
            JsonObject body = AuthApi.object(q);
            int type = AuthApi.number(AuthApi.str(body, "type"));
            if (type != Accounts.CODE_OLD_PHONE || !accounts.mobile(account).equals(AuthApi.str(body, "mobile"))) {
                throw new Router.Failure(10000, "不是绑定的手机号");
            }
            return secretAnswer(accounts.mobile(account), type, AuthApi.str(body, "code"));
        }
    };

    /** 设新密码（不要登录）: PUT accounts/change/password {code: secretKey, mobile, newPassword}，之后要重新登录 */
    final Router.Route changePassword = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            JsonObject body = AuthApi.object(q);
            String mobile = AuthApi.str(body, "mobile");
            String password = AuthApi.str(body, "newPassword");
            State.User user = registered(mobile);
            if (!PASSWORD.matcher(password).matches()) {
                throw new Router.Failure(10000, "密码应为6-16位字母、数字、下划线或点");
            }
            if (!accounts.checkSecret(AuthApi.str(body, "code"), mobile, Accounts.CODE_PASSWORD, true)) {
                throw new Router.Failure(20000, "验证已失效，请重新获取验证码");
            }
            accounts.setPassword(user, password);
            accounts.logoutAll(user);
            return Answer.app(Answer.OK, "密码已修改", null);
        }
    };

    /** 换手机号: PUT accounts/change/mobile {code(新手机号 type 21), mobile(新), secretKey(原手机号 type 11)} */
    final Router.Route changeMobile = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Accounts.Account account = accounts.account(user);
            JsonObject body = AuthApi.object(q);
            String secretKey = AuthApi.str(body, "secretKey");
            if (!accounts.checkSecret(secretKey, accounts.mobile(account), Accounts.CODE_OLD_PHONE, false)) {
                throw new Router.Failure(20025, "原手机号的验证已失效");
            }
            String mobile = mobile(AuthApi.str(body, "mobile"));
            notRegistered(mobile);
            accounts.checkCode(mobile, Accounts.CODE_NEW_PHONE, AuthApi.str(body, "code"), 20000, 20009, true);
            accounts.checkSecret(secretKey, accounts.mobile(account), Accounts.CODE_OLD_PHONE, true);
            accounts.setMobile(account, mobile);
            return Answer.app(Answer.OK, "手机号已更换", null);
        }
    };

    /** 自己的资料: GET accounts */
    final Router.Route userData = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            return Answer.app(accounts.userData(state.requireUser(q.authorization)));
        }
    };

    /** 改资料: PUT accounts {"nickname":"..", "sex":"1", "voice":"true", ...}，值都是文字，不认识的键不管；设了昵称算会员任务 */
    final Router.Route saveUserData = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Accounts.Account account = accounts.account(user);
            for (Map.Entry<String, JsonElement> entry : AuthApi.object(q).entrySet()) {
                JsonElement value = entry.getValue();
                setProfile(state, user, account, entry.getKey(),
                        value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                if ("nickname".equals(entry.getKey())) {
                    Members.of(state).act(user.id, "SETTING_NICK_NAME");
                }
            }
            return Answer.app(accounts.userData(user));
        }
    };

    /** 绑定微信/QQ: POST accounts/client_authorized {type:"0"/"1", uid, ...}；已绑定别的用户时 20015 */
    final Router.Route bindThirdParty = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject body = AuthApi.object(q);
            int type = AuthApi.number(AuthApi.str(body, "type"));
            String uid = AuthApi.str(body, "uid");
            if ((type != Accounts.WECHAT && type != Accounts.QQ) || uid.isEmpty() || "null".equals(uid)) {
                throw new Router.Failure(10000, "第三方账号信息不全");
            }
            State.User bound = accounts.byThirdParty(type, uid);
            if (bound != null && bound != user) {
                throw new Router.Failure(20015, "该账号已绑定其他SP号");
            }
            accounts.bind(user, type, uid);
            return Answer.app(Answer.OK, "绑定成功", null);
        }
    };

    /** 解绑: DELETE accounts/{type}/client_authorized */
    final Router.Route unbindThirdParty = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            Accounts.Account account = accounts.account(state.requireUser(q.authorization));
            int type = AuthApi.number(q.param("type"));
            if (!account.thirdParty.containsKey(type)) {
                throw new Router.Failure(10000, "没有绑定");
            }
            accounts.unbind(account, type);
            return Answer.app(Answer.OK, "已解除绑定", null);
        }
    };

    /**
     * 找回账号的申诉（不要登录）: POST accounts/petitions {oldMobile, newMobile, code(新手机号 type 21), address,
     * equipment, friendOne, friendTwo, fullFacePhoto, reversePhoto}
     */
    final Router.Route petition = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            JsonObject body = AuthApi.object(q);
            Accounts.Petition p = Answer.GSON.fromJson(body, Accounts.Petition.class);
            mobile(p.oldMobile == null ? "" : p.oldMobile);
            mobile(p.newMobile == null ? "" : p.newMobile);
            for (String s : Arrays.asList(p.address, p.equipment, p.fullFacePhoto, p.reversePhoto)) {
                if (s == null || s.trim().isEmpty()) {
                    throw new Router.Failure(10000, "申诉信息不全");
                }
            }
            registered(p.oldMobile);
            notRegistered(p.newMobile);
            if (accounts.petitionPending(p.oldMobile)) {
                throw new Router.Failure(20034, "正在审核，请耐心等待结果");
            }
            accounts.checkCode(p.newMobile, Accounts.CODE_NEW_PHONE, AuthApi.str(body, "code"), 20000, 20009, true);
            p.state = 0;
            accounts.addPetition(p);
            return Answer.app(Answer.OK, "申诉已提交", null);
        }
    };

    /** 能否注销: GET accounts/check/submit/result；已申请的 20029 */
    final Router.Route checkCancellation = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            Accounts.Account account = accounts.account(state.requireUser(q.authorization));
            if (account.cancelSubmitted != 0) {
                throw new Router.Failure(20029, "已提交注销申请");
            }
            return Answer.app(Answer.OK, "可以注销", null);
        }
    };

    /** 注销申请: POST accounts/submit {code(type 12)}；之后所有登录作废，再登录回答 20029 直到撤销 */
    final Router.Route submitCancellation = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Accounts.Account account = accounts.account(user);
            accounts.checkCode(accounts.mobile(account), Accounts.CODE_CANCEL, AuthApi.str(AuthApi.object(q), "code"),
                    20000, 20009, true);
            accounts.submitCancellation(account);
            accounts.logoutAll(user);
            return Answer.app(Answer.OK, "注销申请已提交", null);
        }
    };

    /** 上传头像: POST files/upload（multipart，字段 file），存下并设为头像（算会员任务），data.urls */
    final Router.Route upload = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Part part = Part.first(q.raw);
            if (part == null || part.bytes.length == 0) {
                throw new Router.Failure(10000, "没有文件");
            }
            String url = accounts.storeFile(user.id, part.fileName, part.contentType, part.bytes);
            setProfile(state, user, accounts.account(user), "headImg", url);
            Members.of(state).act(user.id, "SETTING_HEAD_IMG");
            JsonArray urls = new JsonArray();
            urls.add(url);
            JsonObject data = new JsonObject();
            data.add("urls", urls);
            return Answer.app(data);
        }
    };

    /** 上传的文件: GET picture.app.example/files/... */
    final Router.Route file = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            Accounts.StoredFile stored = accounts.file(q.path.substring("/files/".length()));
            if (stored == null) {
                throw new Router.Failure(404, "文件不存在");
            }
            return Answer.bytes(stored.contentType, stored.bytes);
        }
    };

    /** 改一项资料，值是文字；昵称空或超过 16 个字时 10000 */
    static void setProfile(State state, State.User user, Accounts.Account a, String key, String value) {
        synchronized (Accounts.of(state)) {
            switch (key) {
                case "nickname":
                    String name = value.trim();
                    if (name.isEmpty() || name.length() > 16 || !name.equals(name.replaceAll("\\p{Cntrl}", ""))) {
                        throw new Router.Failure(10000, "昵称应为1-16个字");
                    }
                    synchronized (state) {
                        user.nickname = name;
                    }
                    break;
                case "sex":
                    a.sex = Math.max(0, Math.min(2, AuthApi.number(value)));
                    break;
                case "area":
                    a.area = value;
                    break;
                case "headImg":
                    a.headImg = value;
                    break;
                case "videoAutoplay":
                    a.videoAutoplay = AuthApi.number(value);
                    break;
                case "mobileFindOrAdd":
                    a.mobileFindOrAdd = Boolean.parseBoolean(value);
                    break;
                case "groupAdd":
                    a.groupAdd = Boolean.parseBoolean(value);
                    break;
                case "parallelIdFindOrAdd":
                    a.parallelIdFindOrAdd = Boolean.parseBoolean(value);
                    break;
                case "qrCodeAdd":
                    a.qrCodeAdd = Boolean.parseBoolean(value);
                    break;
                case "voice":
                    a.voice = Boolean.parseBoolean(value);
                    break;
                case "shock":
                    a.shock = Boolean.parseBoolean(value);
                    break;
                case "displayDetails":
                    a.displayDetails = Boolean.parseBoolean(value);
                    break;
                case "newMessage":
                    a.newMessage = Boolean.parseBoolean(value);
                    break;
                default:
                    break;
            }
        }
    }

    /** 校验过验证码后给 secretKey */
    private Answer secretAnswer(String mobile, int type, String code) {
        accounts.checkCode(mobile, type, code, 20000, 20009, true);
        JsonObject data = new JsonObject();
        data.addProperty("secretKey", accounts.newSecret(mobile, type));
        return Answer.app(data);
    }

    private static String mobile(String mobile) {
        if (!AuthApi.MOBILE.matcher(mobile).matches()) {
            throw new Router.Failure(10000, "手机号格式不正确");
        }
        return mobile;
    }

    private State.User registered(String mobile) {
        State.User user = accounts.byMobile(mobile);
        if (user == null) {
            throw new Router.Failure(20024, "该手机号未注册");
        }
        return user;
    }

    private void notRegistered(String mobile) {
        if (accounts.byMobile(mobile) != null) {
            throw new Router.Failure(20022, "该手机号已注册");
        }
    }

    /** multipart/form-data 的一段 */
    static class Part {
        String fileName = "file";
        String contentType = "application/octet-stream";
        byte[] bytes;

        /** 第一段；不是 multipart 时 null。分隔行是请求体的第一行 */
        static Part first(byte[] raw) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            int lineEnd = text.indexOf("\r\n");
            if (!text.startsWith("--") || lineEnd < 0) {
                return null;
            }
            String boundary = "\r\n" + text.substring(0, lineEnd);
            int headersEnd = text.indexOf("\r\n\r\n", lineEnd);
            int end = text.indexOf(boundary, headersEnd + 4);
            if (headersEnd < 0 || end < 0) {
                return null;
            }
            Part part = new Part();
            for (String header : text.substring(lineEnd + 2, headersEnd).split("\r\n")) {
                String lower = header.toLowerCase();
                int name = header.indexOf("filename=\"");
                if (lower.startsWith("content-disposition") && name >= 0) {
                    String fileName = new String(header.substring(name + 10, header.indexOf('"', name + 10))
                            .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    part.fileName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring("content-type:".length()).trim();
                }
            }
            part.bytes = Arrays.copyOfRange(raw, headersEnd + 4, end);
            return part;
        }
    }
}
