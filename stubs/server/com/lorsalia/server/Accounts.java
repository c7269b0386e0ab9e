package com.lorsalia.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * 账号的状态：手机号、密码、资料和设置、第三方绑定、注销申请；验证码（替身短信网关：发出的验证码写日志并留在这里）、
 * 校验验证码换来的 secretKey、refresh token、一键登录的号码认证 token、申诉、上传的文件
 * 每个服务器状态一份（Accounts.of(state)），账号按用户 id 存，用户本身在 State 里
 */
public class Accounts {

    /** 验证码有效期 */
    public static final long CODE_MILLIS = 5 * 60 * 1000L;

    /** 同一手机号同一用途两次发送的最小间隔 */
    public static final long RESEND_MILLIS = 60 * 1000L;

    /** 每个手机号每天最多发送的条数 */
    public static final int DAY_LIMIT = 10;

    /** secretKey、一键登录 token 的有效期 */
    public static final long SECRET_MILLIS = 10 * 60 * 1000L;

    /** refresh token 有效期 */
    public static final long REFRESH_MILLIS = 30L * 24 * 3600 * 1000;

    /** 验证码用途，即 app 发的 type */
    public static final int CODE_LOGIN = 1, CODE_PASSWORD = 2, CODE_THIRD_PARTY = 3,
            CODE_OLD_PHONE = 11, CODE_CANCEL = 12, CODE_NEW_PHONE = 21;

    /** 第三方平台，即 app 发的 type */
    public static final int WECHAT = 0, QQ = 1;

    /** 用户头像、二维码名片的地址前缀 */
    static final String FILES_URL = "http://" + Routes.PICTURE + "/files/";

    static final String CARD_URL = "http://u.app.example/card";

    private static final Map<State, Accounts> ALL = new WeakHashMap<>();

    public static synchronized Accounts of(State state) {
        Accounts accounts = ALL.get(state);
        if (accounts == null) {
            accounts = new Accounts(state);
            ALL.put(state, accounts);
        }
        return accounts;
    }

    /** 一个账号，字段同 app 的 UserData；手机号和昵称是用户的（State.User 的 phone、nickname，IM 也用） */
    public static class Account {
        public final State.User user;
        /** null 为没设过密码（验证码注册的） */
        String password;
        /** 0 未设，1 男，2 女 */
        public int sex;
        public String area = "";
        public String headImg = "";
        /** 个人二维码里的码 */
        public String qrCode;
        String createdTime;
        /** 允许别人通过手机号（和手机通讯录）、群聊、SP号、扫码找到并添加我（Friends 按来源查） */
        public boolean mobileFindOrAdd = true;
        public boolean groupAdd = true;
        public boolean parallelIdFindOrAdd = true;
        public boolean qrCodeAdd = true;
        int videoAutoplay = 1;
        boolean voice = true;
        boolean shock = true;
        boolean displayDetails = true;
        boolean newMessage = true;
        /** 第三方绑定：平台 -> uid（unionid） */
        final Map<Integer, String> thirdParty = new HashMap<>();
        /** 提交注销申请的时间，0 为没有 */
        long cancelSubmitted;

        Account(State.User user) {
            this.user = user;
        }
    }

    /** 发出的一个验证码 */
    public static class Code {
        public final String mobile;
        public final int type;
        public final String code;
        final long sentAt;

        Code(String mobile, int type, String code, long sentAt) {
            this.mobile = mobile;
            this.type = type;
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** 校验验证码换来的凭证：手机号和用途 */
    private static class Secret {
        final String mobile;
        final int type;
        final long until;

        Secret(String mobile, int type, long until) {
            this.mobile = mobile;
            this.type = type;
            this.until = until;
        }
    }

    /** 一次登录：access token 和换它用的 refresh token */
    private static class Session {
        final String userId;
        final String accessToken;
        final long until;

        Session(String userId, String accessToken, long until) {
            this.userId = userId;
            this.accessToken = accessToken;
            this.until = until;
        }
    }

    /** 找回账号的申诉 */
    public static class Petition {
        public String oldMobile;
        public String newMobile;
        public String address;
        public String equipment;
        public String friendOne;
        public String friendTwo;
        public String fullFacePhoto;
        public String reversePhoto;
        /** 0 审核中 */
        public int state;
    }

    /** 上传的文件 */
    static class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** 虚拟运营商号段 */
    private static final Pattern VIRTUAL = Pattern.compile("^(170|171|162|165|167)\\d{8}$");

    private final State state;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** 手机号 -> 用户 id */
    private final Map<String, String> byMobile = new HashMap<>();
    /** 手机号 + "/" + 用途 -> 最近发出的验证码 */
    private final Map<String, Code> codes = new HashMap<>();
    /** 发出的所有验证码，旧的在前（短信网关的记录） */
    private final List<Code> sent = new ArrayList<>();
    private final Map<String, Secret> secrets = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** 一键登录 token -> 手机号认证（号码认证网关的替身） */
    private final Map<String, Secret> onceTokens = new HashMap<>();
    private final List<Petition> petitions = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private int nextId = 10000001;

    private Accounts(State state) {
        this.state = state;
    }

    // ---------------------------------------------------------------- 账号

    /** 用户的账号，没有时按默认值建（测试直接加的用户） */
    public synchronized Account account(State.User user) {
        Account account = accounts.get(user.id);
        if (account == null) {
            account = new Account(user);
            account.qrCode = newKey(12);
            account.createdTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(state.now()));
            accounts.put(user.id, account);
            String phone = mobile(account);
            if (!phone.isEmpty() && !byMobile.containsKey(phone)) {
                byMobile.put(phone, user.id);
            }
        }
        return account;
    }

    /** 手机号注册的用户，没有时 null */
    public synchronized State.User byMobile(String mobile) {
        String id = byMobile.get(mobile);
        return id == null ? null : state.user(id);
    }

    /** 绑定了这个第三方账号的用户，没有时 null */
    public synchronized State.User byThirdParty(int type, String uid) {
        for (Account account : accounts.values()) {
            if (uid.equals(account.thirdParty.get(type))) {
                return account.user;
            }
        }
        return null;
    }

    /** 二维码名片的 qrCode 对应的用户，没有时 null */
    public synchronized State.User byQrCode(String qrCode) {
        for (Account account : accounts.values()) {
            if (account.qrCode.equals(qrCode)) {
                return account.user;
            }
        }
        return null;
    }

    /** 下一个新用户的 id（SP 号） */
    private String nextId() {
        while (state.user(String.valueOf(nextId)) != null) {
            nextId++;
        }
        return String.valueOf(nextId);
    }

    /**
     * 注册新用户：新的 SP 号，手机号，IM 账号（用户名 sp_<id>，密码是 app 登录 IM 时用的 parallelId）
     * 虚拟运营商号段不能注册，IM 账号开不了时也注册失败：20001
     */
    public synchronized State.User register(String mobile) {
        if (!AuthApi.MOBILE.matcher(mobile).matches() || VIRTUAL.matcher(mobile).matches()) {
            throw new Router.Failure(20001, "注册失败：不支持该号段");
        }
        String id = nextId();
        State.User user = state.registerIm(State.IM_PREFIX + id, id, mobile);
        if (user == null) {
            throw new Router.Failure(20001, "注册失败：IM 账号已存在");
        }
        setMobile(account(user), mobile);
        System.out.println("注册 " + id + " 手机号 " + mobile);
        return user;
    }

    synchronized void setMobile(Account account, String mobile) {
        synchronized (state) {
            byMobile.remove(account.user.phone);
            account.user.phone = mobile;
        }
        byMobile.put(mobile, account.user.id);
    }

    /** 账号的手机号 */
    String mobile(Account account) {
        synchronized (state) {
            return account.user.phone;
        }
    }

    public synchronized void setPassword(State.User user, String password) {
        account(user).password = password;
    }

    synchronized boolean checkPassword(Account account, String password) {
        return account.password != null && account.password.equals(password);
    }

    public synchronized void bind(State.User user, int type, String uid) {
        account(user).thirdParty.put(type, uid);
    }

    synchronized void unbind(Account account, int type) {
        account.thirdParty.remove(type);
    }

    synchronized void submitCancellation(Account account) {
        account.cancelSubmitted = state.now();
    }

    synchronized void revokeCancellation(Account account) {
        account.cancelSubmitted = 0;
    }

    /** app 的 UserData（GET accounts 的 data） */
    public synchronized JsonObject userData(State.User user) {
        Account a = account(user);
        JsonObject o = new JsonObject();
        o.addProperty("parallelId", a.user.id);
        o.addProperty("createdTime", a.createdTime);
        synchronized (state) {
            o.addProperty("nickname", a.user.displayName());
            o.addProperty("mobile", a.user.phone);
        }
        o.addProperty("sex", a.sex);
        o.addProperty("area", a.area);
        o.addProperty("headImg", a.headImg);
        o.addProperty("qrCode", a.qrCode);
        o.addProperty("qrUrl", CARD_URL);
        o.addProperty("mobileFindOrAdd", a.mobileFindOrAdd);
        o.addProperty("groupAdd", a.groupAdd);
        o.addProperty("parallelIdFindOrAdd", a.parallelIdFindOrAdd);
        o.addProperty("qrCodeAdd", a.qrCodeAdd);
        o.addProperty("videoAutoplay", a.videoAutoplay);
        o.addProperty("voice", a.voice);
        o.addProperty("shock", a.shock);
        o.addProperty("displayDetails", a.displayDetails);
        o.addProperty("newMessage", a.newMessage);
        o.addProperty("memberType", 1);
        // 会员等级按成长值算（Members）
        int grade = 1;
        String icon = "";
        try {
            Members members = Members.of(state);
            Members.Level level = members.level(members.growth(a.user.id));
            grade = level.grade;
            icon = level.icon;
        } catch (Router.Failure e) {
            // 没有等级目录
        }
        o.addProperty("grade", grade);
        o.addProperty("membershipIcon", icon);
        o.addProperty("wechatState", a.thirdParty.containsKey(WECHAT));
        o.addProperty("qqState", a.thirdParty.containsKey(QQ));
        return o;
    }

    // ---------------------------------------------------------------- 验证码

    /**
     * 发一个验证码（4 位数字），替身短信网关：写日志、留在 sent 里
     * 同一手机号同一用途 60 秒内再发回答 20023，一天超过 DAY_LIMIT 条回答 20021
     */
    synchronized Code sendCode(String mobile, int type) {
        long now = state.now();
        Code last = codes.get(mobile + "/" + type);
        if (last != null && now - last.sentAt < RESEND_MILLIS) {
            throw new Router.Failure(20023, "验证码发送过于频繁");
        }
        int today = 0;
        for (Code code : sent) {
            if (code.mobile.equals(mobile) && now - code.sentAt < 24 * 3600 * 1000L) {
                today++;
            }
        }
        if (today >= DAY_LIMIT) {
            throw new Router.Failure(20021, "验证码发送次数已达上限");
        }
        Code code = new Code(mobile, type, String.format("%04d", random.nextInt(10000)), now);
        codes.put(mobile + "/" + type, code);
        sent.add(code);
        // The code is only printed to standard output and kept in memory in this stub, so no text
        // message reaches the phone, unlike a real SMS gateway, which delivers it; tests read it
        // back through lastCode instead.
        System.out.println("SMS " + mobile + " type " + type + ": 验证码 " + code.code);
        return code;
    }

    /**
     * 校验验证码：没发过或已过期时抛 expiredCode，不对时抛 wrongCode；对了且 use 时作废它（只能用一次）
     */
    synchronized void checkCode(String mobile, int type, String value, int wrongCode, int expiredCode, boolean use) {
        Code code = codes.get(mobile + "/" + type);
        if (code == null || state.now() - code.sentAt > CODE_MILLIS) {
            throw new Router.Failure(expiredCode, "验证码已失效");
        }
        if (!code.code.equals(value)) {
            throw new Router.Failure(wrongCode, "验证码错误");
        }
        if (use) {
            codes.remove(mobile + "/" + type);
        }
    }

    /** 发给这个手机号的最近一个验证码（短信网关的记录），没有时 null */
    public synchronized Code lastCode(String mobile) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).mobile.equals(mobile)) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** 校验过验证码之后给的 secretKey */
    synchronized String newSecret(String mobile, int type) {
        String key = newKey(32);
        secrets.put(key, new Secret(mobile, type, state.now() + SECRET_MILLIS));
        return key;
    }

    /** secretKey 是否是这个手机号、这个用途的，没过期；是且 use 时作废它 */
    synchronized boolean checkSecret(String key, String mobile, int type, boolean use) {
        Secret secret = key == null ? null : secrets.get(key);
        if (secret == null || secret.until < state.now() || !secret.mobile.equals(mobile) || secret.type != type) {
            return false;
        }
        if (use) {
            secrets.remove(key);
        }
        return true;
    }

    // ---------------------------------------------------------------- 登录

    /** 号码认证网关的替身：运营商认证了这个手机号，给一键登录用的 token（测试交给 JVerification 替身） */
    public synchronized String oneClickToken(String mobile) {
        // This stub issues a token for whatever number it is given, with no carrier check, unlike
        // a real number-verification gateway, which only vouches for the number of the SIM that
        // made the request.
        String token = newKey(24);
        onceTokens.put(token, new Secret(mobile, 0, state.now() + SECRET_MILLIS));
        return token;
    }

    /** 一键登录 token 认证的手机号，用一次；无效时 null */
    synchronized String useOneClickToken(String token) {
        Secret secret = token == null ? null : onceTokens.remove(token);
        return secret == null || secret.until < state.now() ? null : secret.mobile;
    }

    /** 登录：发 access token 和 refresh token，回答 app 读的字段 */
    synchronized JsonObject login(State.User user, boolean isNewUser) {
        String accessToken = state.login(user);
        String refreshToken = newKey(32);
        sessions.put(refreshToken, new Session(user.id, accessToken, state.now() + REFRESH_MILLIS));
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", accessToken);
        o.addProperty("tokenType", "bearer");
        o.addProperty("refreshToken", refreshToken);
        o.addProperty("expiresIn", State.TOKEN_MILLIS / 1000);
        o.addProperty("isNewUser", isNewUser);
        o.addProperty("parallelId", user.id);
        return o;
    }

    /** 用 refresh token 换一对新的（旧的两个都作废）；无效或过期时 null */
    synchronized JsonObject refresh(String refreshToken) {
        Session session = sessions.remove(refreshToken);
        if (session == null || session.until < state.now()) {
            return null;
        }
        state.logout(session.accessToken);
        State.User user = state.user(session.userId);
        return user == null ? null : login(user, false);
    }

    /** 退出登录：作废 access token 和它的 refresh token */
    synchronized void logout(String accessToken) {
        state.logout(accessToken);
        Iterator<Session> it = sessions.values().iterator();
        while (it.hasNext()) {
            if (it.next().accessToken.equals(accessToken)) {
                it.remove();
            }
        }
    }

    /** 用户的所有登录都作废（改密码、注销申请） */
    synchronized void logoutAll(State.User user) {
        state.logoutAll(user);
        Iterator<Session> it = sessions.values().iterator();
        while (it.hasNext()) {
            if (it.next().userId.equals(user.id)) {
                it.remove();
            }
        }
    }

    // ---------------------------------------------------------------- 申诉、文件

    /** 旧手机号还有审核中的申诉 */
    synchronized boolean petitionPending(String oldMobile) {
        for (Petition petition : petitions) {
            if (petition.oldMobile.equals(oldMobile) && petition.state == 0) {
                return true;
            }
        }
        return false;
    }

    synchronized void addPetition(Petition petition) {
        petitions.add(petition);
    }

    public synchronized List<Petition> petitions() {
        return new ArrayList<>(petitions);
    }

    /** 存一个文件，返回它的地址 */
    synchronized String storeFile(String userId, String name, String contentType, byte[] bytes) {
        String path = userId + "/" + newKey(8) + "-" + name;
        files.put(path, new StoredFile(contentType, bytes));
        return FILES_URL + path;
    }

    /** files/ 之后的路径对应的文件，没有时 null */
    synchronized StoredFile file(String path) {
        return files.get(path);
    }

    private String newKey(int length) {
        String key = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
        return key.substring(0, Math.min(length, key.length()));
    }
}
