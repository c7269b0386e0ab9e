/*
 * Keeps the SDK's single Smack TCP connection and provides every chat, friend, blacklist, push,
 * group, robot and chat-room operation on top of it and the IM REST API. Login runs on the thread
 * pool: connectAndLogin builds a connection with its stanza listeners and IQ handler,
 * authenticates, saves the credentials for reConnect and then fetches the REST token. Outgoing
 * messages go through sendOne, which saves the message, uploads local files, sends the stanza and
 * records its stanza id in pendingMessages so a later error reply can mark the message as failed.
 * REST calls pass through checkLogged and restResult. Results are reported through HandleCallBack
 * or the main-thread ConnectionHandler. The connection, the LOGGED flag, the nickname cache and
 * the pending map are shared between caller threads, Smack threads and the heartbeat.
 */
package com.priviren.aimcore.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTChatRoom;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConnectionListener;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTContact;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTGroupOptions;
import com.priviren.aimcore.DTMember;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageListener;
import com.priviren.aimcore.DTMessageStatusCallBack;
import com.priviren.aimcore.DTPush;
import com.priviren.aimcore.DTRegisterListener;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.priviren.aimcore.chat.DTFileMessageBody;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTLocationMessageBody;
import com.priviren.aimcore.chat.DTMessageBody;
import com.priviren.aimcore.chat.DTTextMessageBody;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.priviren.aimcore.chat.DTVoiceMessageBody;
import com.priviren.aimcore.constant.CallBackCode;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.constant.Err;
import com.priviren.aimcore.constant.ErrorCode;
import com.priviren.aimcore.constant.Url;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.listener.DTListener;
import com.priviren.aimcore.listener.RequestListener;
import com.priviren.aimcore.model.CallBackData;
import com.priviren.aimcore.model.Friends;
import com.priviren.aimcore.model.Group;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.DateUtils;
import com.priviren.aimcore.utils.FileUtils;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.NetConnection;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.utils.SharedUtils;
import com.priviren.aimcore.utils.ThreadPool;
import com.priviren.aimcore.utils.XmlUtils;
import com.priviren.aimcore.xmpp.callback.HandleCallBack;
import com.priviren.aimcore.xmpp.xmppElement.BothElement;
import com.priviren.aimcore.xmpp.xmppElement.DeliveryElement;
import com.priviren.aimcore.xmpp.xmppElement.ReceivedElement;
import com.priviren.aimcore.xmpp.xmppElement.RedDotElement;
import com.priviren.aimcore.xmpp.xmppElement.UuidElement;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * SDK 的 XMPP 连接（单例）。
 * <p>
 * 连接 Constants.SERVER_HOST:SERVER_PORT，域名 Url.SERVER_NAME，明文 TCP（不启用 TLS），SASL 登录，
 * 用户名为带 appId 前缀的用户名，资源为 "mobile"，出席优先级为 CheckConnectionListener.PRIORITY。
 * 收到的出席、消息交给 PackageIntentFilter 分发，聊天室通知 IQ 交给 iqNotify；连接状态、心跳和重连由 CheckConnectionListener 处理。
 * <p>
 * 消息：单聊 type=chat 发往 "对方@域名"，带 &lt;request xmlns='urn:xmpp:receipts'/&gt; 和
 * &lt;uuid xmlns='urn:xmpp:receipts'&gt;消息id&lt;/uuid&gt;；群聊 type=groupchat、聊天室 type=groupchat 发往
 * "群id@域名"，带 &lt;chattype xmlns='urn:xmpp:aimcore'&gt;chatgroup|chatroom&lt;/chattype&gt;。body 为
 * PMessage.Body 的 JSON。已读回执带 &lt;received xmlns='urn:xmpp:receipts'/&gt; 不带 request；给服务器的
 * 一级回执发往域名，带 &lt;delivery xmlns='urn:xmpp:system_delivery'&gt;uuid&lt;/delivery&gt;。
 * 服务器拒收（对方拉黑、禁言等）时回 type=error、id 相同的消息，发送回调转为失败。
 * <p>
 * 黑名单为 XEP-0016 隐私列表 "black_list"；昵称存在 vCard（XEP-0054）的 NICKNAME；其余数据走 IM REST
 * （Url，返回 {code,msg,datas}，code 为 200 表示成功）。
 * <p>
 * 带回调的方法都在调用线程上同步执行（各 Manage 已放到线程池），结果经 HandleCallBack 或主线程 Handler 回调。
 */
public class MXMPPConnection {

    /**
     * 是否已登录（XMPP 已认证或接口 token 有效）。CheckConnectionListener 与 NetConnection 也会改写。
     */
    public static volatile boolean LOGGED = false;

    /**
     * Resource part passed to login, so this client's full JID ends in "/mobile".
     */
    private static final String RESOURCE = "mobile";
    /**
     * Name of the XEP-0016 privacy list that addToBlackList, moveFromBlackList, getBlackList and
     * blackListItems all read or change.
     */
    private static final String BLACK_LIST_NAME = "black_list";
    // 自定义扩展元素的命名空间（chattype、friendName、username、groupId）
    private static final String NAMESPACE_AIM = "urn:xmpp:aimcore";
    // 聊天室通知 IQ（query 的子元素 type、admin、username、room_name）的命名空间
    private static final String NAMESPACE_CHAT_ROOM = "urn:xmpp:aimcore:chatroom";
    /**
     * Text placed in the body's msg field of a recall command; msgReCall picks the group or the
     * single-chat value.
     */
    private static final String RECALL_USER_MESSAGE = "recall_user_message";
    private static final String RECALL_GROUP_MESSAGE = "recall_group_message";
    // 主线程 Handler 的消息类型：10 聊天室消息、15 聊天室 IQ 通知（两者由监听类发出）、16/17 DTListener 成功/失败
    private static final int WHAT_CHAT_ROOM_MESSAGE = 10;
    private static final int WHAT_IQ_NOTIFY = 15;
    private static final int WHAT_LISTENER_SUCCESS = 16;
    private static final int WHAT_LISTENER_FAILED = 17;
    // 文件上传等待上限（毫秒）
    private static final long UPLOAD_TIMEOUT = 10 * 60 * 1000;
    // 记录已发出、可能被服务器拒收的消息数
    private static final int MAX_PENDING = 200;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile MXMPPConnection mInstance;

    /**
     * volatile because send and query methods read it without a lock while connectAndLogin,
     * closeConnection and dismiss replace it under the monitor; readers copy it into a local so
     * one call works on a single instance.
     */
    private volatile XMPPTCPConnection connection;
    private DTConnectionListener myConnectionListener;
    /**
     * Single listener slot: setMessageListener replaces it, and removeMessageListener clears it
     * only for the same object.
     */
    private DTMessageListener messageListener;
    private final Handler mHandler;
    /**
     * Keyed by the username without prefix. It holds only nicknames found in a vCard or set by
     * changeNickName. It is cleared on an account switch and on logout, and removeUser drops one
     * entry.
     */
    private final Map<String, String> nickCache = new ConcurrentHashMap<>();
    /**
     * Written by the sending thread and by Smack's stanza listener thread, hence the synchronized
     * wrapper around the insertion-ordered map.
     */
    private final Map<String, DTMessage> pendingMessages = Collections.synchronizedMap(
            new LinkedHashMap<String, DTMessage>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, DTMessage> eldest) {
                    return size() > MAX_PENDING;
                }
            });

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static MXMPPConnection getInstance() {
        if (mInstance == null) {
            synchronized (MXMPPConnection.class) {
                if (mInstance == null) {
                    mInstance = new MXMPPConnection();
                }
            }
        }
        return mInstance;
    }

    public static boolean isLogged() {
        return LOGGED;
    }

    private MXMPPConnection() {
        // Bound to the main looper, so listener callbacks run on the UI thread whichever thread
        // first calls getInstance.
        mHandler = new ConnectionHandler(Looper.getMainLooper());
    }

    // ------------------------------------------------------------------ 连接

    /**
     * 登录（异步）。先断开旧连接，再连接、认证、发出席；成功后获取接口 token。
     *
     * @param isAuto 是否为初始化时的自动登录（自动登录不清除当前聊天对象）
     */
    public void login(final boolean isAuto, final String account, final String password, final DTCallBack callBack) {
        // Empty arguments are rejected on the calling thread, before any work is queued, with an
        // illegal-argument error through the DTCallBack.
        if (SDKStringUtil.isEmpty(account) || SDKStringUtil.isEmpty(password)) {
            HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.AIM_CALLBACK_WHAT, -1,
                    new DefinedException(Err.USER_ILLEGAL_ARGUMENT), callBack);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A manual login clears the current chat partner; an automatic login at
                    // startup keeps it so an open conversation survives.
                    if (!isAuto) {
                        Constants.setCurrentChatUserName("");
                    }
                    // connectAndLogin blocks this pool thread through connect, login and the token
                    // request; a DefinedException from any of those steps becomes the error
                    // callback.
                    connectAndLogin(account, password);
                    HandleCallBack.getInstance().sendEmptyMessage(HandleCallBack.AIM_CALLBACK_WHAT, callBack);
                } catch (DefinedException e) {
                    HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.AIM_CALLBACK_WHAT, -1, e, callBack);
                }
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 连接并登录，成功后保存账号密码（用于自动登录和重连）。
     */
    private synchronized void connectAndLogin(String account, String password) throws DefinedException {
        // Url.refresh runs before createConnection reads Url.SERVER_NAME, so a changed server
        // setting is used for this connection.
        Url.refresh();
        String lastUser = SharedUtils.getString(SharedUtils.KEY_LOGGED_USER_NAME);
        // If the same account is already connected and authenticated, it only sets LOGGED and
        // returns without reconnecting.
        if (isAuthenticated() && account.equals(lastUser)) {
            LOGGED = true;
            return;
        }
        // The old connection is dropped without firing connection callbacks before the new one is
        // built; the account name saved from the last login is read first because the steps below
        // compare it.
        closeConnection();
        // Nicknames are per account, so the cache is cleared only when a different user logs in.
        if (!account.equals(lastUser)) {
            nickCache.clear();
        }
        Constants.setLoggedUserName(account);
        XMPPTCPConnection conn = createConnection();
        try {
            conn.connect();
            // CheckConnectionListener.authenticated 只在 LOGGED 为 true 时通知已连接，因此先置位
            LOGGED = true;
            // Logs in with the prefixed username and the "mobile" resource. If this throws, LOGGED
            // is reset and the half-open connection is discarded in the catch blocks below.
            conn.login(SDKStringUtil.addPrefix(account), password, Resourcepart.from(RESOURCE));
        } catch (SASLErrorException e) {
            LOGGED = false;
            discard(conn);
            throw new DefinedException(Err.EITHER_USERNAME_OR_PASSWORD_ERROR);
        } catch (SmackException.AlreadyLoggedInException e) {
            LogUtil.showLog("already logged in");
        } catch (Exception e) {
            LOGGED = false;
            discard(conn);
            throw toDefined(e);
        }
        // The field is set only after login succeeds, so other threads never pick up a connection
        // that is still authenticating.
        connection = conn;
        // Saved credentials are what reConnect reads; dismiss later blanks the password so the
        // heartbeat cannot log in again.
        SharedUtils.saveString(SharedUtils.KEY_LOGGED_USER_NAME, account);
        SharedUtils.saveString(SharedUtils.KEY_LOGGED_PASSWORD, password);
        try {
            // A failed initial presence is only logged; the login still counts as successful.
            sendPresence(conn);
        } catch (Exception e) {
            LogUtil.showLog("send presence error=" + e);
        }
        // 接口 token：失败只记日志，之后的每个 REST 请求还会再取
        DefinedException tokenError = NetConnection.requireToken(account, password);
        if (tokenError != null) {
            LogUtil.showLog("require token error=" + tokenError);
        }
        // The final LOGGED value comes from the connection's real authentication state, not from
        // the earlier optimistic set.
        LOGGED = conn.isAuthenticated();
        // AimDaoUtils.getInstance() can return null, so every database step in this class is
        // guarded and skipped when there is no database.
        AimDaoUtils dao = AimDaoUtils.getInstance();
        if (dao != null) {
            dao.insertUser(account);
        }
    }

    private XMPPTCPConnection createConnection() throws DefinedException {
        try {
            // SmackConfiguration.DEBUG is a global Smack switch, so it affects every connection
            // made after this point, including registration connections.
            SmackConfiguration.DEBUG = Constants.getAimOptions() != null && Constants.getAimOptions().isDebug();
            // Security mode disabled means plain TCP. setSendPresence(false) leaves the initial
            // presence to sendPresence, which adds the priority. The connect timeout is 15000 ms
            // and the reply timeout below is 10000 ms.
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(JidCreate.domainBareFrom(Url.SERVER_NAME))
                    .setHostAddress(InetAddress.getByName(Constants.SERVER_HOST))
                    .setPort(Constants.SERVER_PORT)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setSendPresence(false)
                    .setConnectTimeout(15 * 1000)
                    .build();
            XMPPTCPConnection conn = new XMPPTCPConnection(config);
            conn.setReplyTimeout(10 * 1000);
            // 重连由 CheckConnectionListener 的心跳负责
            ReconnectionManager.getInstanceFor(conn).disableAutomaticReconnection();
            // 已读回执由 msgReceipt 按用户阅读发送，不自动回。收到的 <received/> 由 Smack 自带的回执解析器
            // 解析（DeliveryReceiptManager 按 DeliveryReceipt 使用它），SDK 只判断元素是否存在，
            // 所以不注册 ReceivedElement.Provider，否则 DeliveryReceiptManager 的监听会类型转换失败。
            DeliveryReceiptManager.getInstanceFor(conn).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
            // 好友申请交给 FriendsPacketListener，不自动同意或拒绝
            Roster.getInstanceFor(conn).setSubscriptionMode(Roster.SubscriptionMode.manual);
            // discard, closeConnection and dismiss remove the object returned by
            // CheckConnectionListener.getInstance(myConnectionListener), so removal only takes
            // effect if that call returns the instance added here.
            conn.addConnectionListener(CheckConnectionListener.getInstance(myConnectionListener));
            // A synchronous stanza listener runs on Smack's reader thread in arrival order;
            // PackageIntentFilter gets only the stanzas that incomingFilter lets through.
            conn.addSyncStanzaListener(new PackageIntentFilter(mHandler), incomingFilter());
            // 聊天室通知是服务器发来的 IQ set；Smack 只把有处理者的请求 IQ 交出来，这里交给 iqNotify 并回 result
            conn.registerIQRequestHandler(new AbstractIqRequestHandler("query", NAMESPACE_CHAT_ROOM, IQ.Type.set,
                    IQRequestHandler.Mode.async) {
                @Override
                public IQ handleIQRequest(IQ iqRequest) {
                    iqNotify(iqRequest);
                    return IQ.createResultIQ(iqRequest);
                }
            });
            // Error messages are excluded by incomingFilter and reach only this listener, which
            // matches them by stanza id against pendingMessages.
            conn.addSyncStanzaListener(messageErrorListener, MessageTypeFilter.ERROR);
            return conn;
        } catch (IOException e) {
            // An IOException here comes from resolving the host or building the configuration, and
            // is reported as a dropped line.
            throw new DefinedException(Err.LINE_OFF_AND_RECONNECTION.Code(), e.getMessage());
        }
    }

    /**
     * 丢弃登录失败的连接：先摘掉连接监听，避免把失败的登录报成断线。
     */
    private void discard(XMPPTCPConnection conn) {
        // The listener is removed before disconnecting; otherwise the disconnect of a failed login
        // would be reported to the app as a lost connection.
        conn.removeConnectionListener(CheckConnectionListener.getInstance(myConnectionListener));
        if (conn.isConnected()) {
            conn.disconnect();
        }
    }

    /**
     * 交给 PackageIntentFilter 的节：好友订阅类出席、非错误的消息（聊天室通知 IQ 由 IQ 处理者交给 iqNotify）。
     */
    private static StanzaFilter incomingFilter() {
        // Only the four subscription presence types reach PackageIntentFilter; ordinary available
        // or unavailable presences are not passed on.
        StanzaFilter subscription = new OrFilter(PresenceTypeFilter.SUBSCRIBE, PresenceTypeFilter.SUBSCRIBED,
                PresenceTypeFilter.UNSUBSCRIBE, PresenceTypeFilter.UNSUBSCRIBED);
        // Every non-error message is passed on; error replies go only to messageErrorListener.
        StanzaFilter message = new AndFilter(StanzaTypeFilter.MESSAGE, new NotFilter(MessageTypeFilter.ERROR));
        return new OrFilter(subscription, message);
    }

    private void sendPresence(XMPPTCPConnection conn) throws SmackException.NotConnectedException, InterruptedException {
        // Available presence with CheckConnectionListener.PRIORITY, sent by hand because automatic
        // presence is turned off in the configuration.
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.available);
        presence.setPriority(CheckConnectionListener.PRIORITY);
        conn.sendStanza(presence);
    }

    private boolean isAuthenticated() {
        // True only when a connection exists and is both connected and authenticated; a socket
        // that is connected but not logged in counts as not authenticated.
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * 断开当前连接（不通知连接监听）。
     */
    private synchronized void closeConnection() {
        if (connection == null) {
            return;
        }
        // The field is cleared before disconnecting, so concurrent senders stop using the old
        // connection at once.
        XMPPTCPConnection old = connection;
        connection = null;
        try {
            // Removing the listener first keeps this deliberate close from being reported as a
            // disconnect; the unavailable presence tells contacts the user went offline.
            old.removeConnectionListener(CheckConnectionListener.getInstance(myConnectionListener));
            if (old.isConnected()) {
                old.disconnect(new Presence(Presence.Type.unavailable));
            }
        } catch (Exception e) {
            LogUtil.showLog("close connection error=" + e);
        }
    }

    /**
     * 用保存的账号密码重连，成功返回 null，失败返回原因（心跳线程调用）。
     */
    public synchronized Exception reConnect() {
        // Synchronized on the same monitor as connectAndLogin (reentrant), so heartbeat reconnects
        // and user logins never interleave.
        if (isAuthenticated()) {
            LOGGED = true;
            return null;
        }
        String account = SharedUtils.getString(SharedUtils.KEY_LOGGED_USER_NAME);
        String password = SharedUtils.getString(SharedUtils.KEY_LOGGED_PASSWORD);
        // After dismiss the saved password is empty, so this returns a credentials error without
        // touching the network and the heartbeat stops logging back in.
        if (SDKStringUtil.isEmpty(account) || SDKStringUtil.isEmpty(password)) {
            return new DefinedException(Err.EITHER_USERNAME_OR_PASSWORD_ERROR);
        }
        // The failure is returned instead of thrown, so the heartbeat can inspect it and decide
        // whether to retry.
        try {
            connectAndLogin(account, password);
            return null;
        } catch (DefinedException e) {
            return e;
        }
    }

    /**
     * 注册账号（异步），XEP-0077 带内注册，number 作为 phone 字段提交。
     */
    public void register(final String account, final String password, final String number, final DTRegisterListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Unlike login, the argument check runs inside the pool task, so even the error
                // callback is sent from the pool thread.
                if (SDKStringUtil.isEmpty(account) || SDKStringUtil.isEmpty(password)) {
                    HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.REGISTER_STATE_LISTENER_WHAT, -1,
                            new DefinedException(Err.USER_ILLEGAL_ARGUMENT), listener);
                    return;
                }
                Url.refresh();
                XMPPTCPConnection conn = null;
                try {
                    // Registration uses a separate, never-authenticated connection with no
                    // listeners; it is always closed in the finally block.
                    conn = createRegisterConnection();
                    conn.connect();
                    AccountManager accountManager = AccountManager.getInstance(conn);
                    // Smack refuses to send account credentials over an unencrypted connection
                    // unless this is allowed, and this connection has security disabled.
                    accountManager.sensitiveOperationOverInsecureConnection(true);
                    Map<String, String> attributes = new HashMap<>();
                    if (!SDKStringUtil.isEmpty(number)) {
                        attributes.put("phone", number);
                    }
                    // The account is created under the prefixed username; phone is added to the
                    // attributes only when a number is given.
                    accountManager.createAccount(Localpart.from(SDKStringUtil.addPrefix(account)), password, attributes);
                    HandleCallBack.getInstance().sendEmptyMessage(HandleCallBack.REGISTER_STATE_LISTENER_WHAT, listener);
                } catch (XMPPException.XMPPErrorException e) {
                    // An XMPP error whose message contains "conflict" means the name is taken; any
                    // other XMPP error is passed on as OTHER_ERROR with its message.
                    DefinedException error = String.valueOf(e.getMessage()).contains("conflict")
                            ? new DefinedException(Err.USER_NAME_HAS_BEEN_REGISTERED)
                            : new DefinedException(Err.OTHER_ERROR.Code(), e.getMessage());
                    HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.REGISTER_STATE_LISTENER_WHAT, -1, error, listener);
                } catch (Exception e) {
                    HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.REGISTER_STATE_LISTENER_WHAT, -1, toDefined(e), listener);
                } finally {
                    if (conn != null && conn.isConnected()) {
                        conn.disconnect();
                    }
                }
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    private XMPPTCPConnection createRegisterConnection() throws IOException {
        // Same host, port, domain and timeouts as createConnection, but without reconnection,
        // receipt, roster, listener or IQ-handler setup, since it is only used for one
        // registration.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(JidCreate.domainBareFrom(Url.SERVER_NAME))
                .setHostAddress(InetAddress.getByName(Constants.SERVER_HOST))
                .setPort(Constants.SERVER_PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setSendPresence(false)
                .setConnectTimeout(15 * 1000)
                .build();
        XMPPTCPConnection conn = new XMPPTCPConnection(config);
        conn.setReplyTimeout(10 * 1000);
        return conn;
    }

    /**
     * 设置连接监听（CheckConnectionListener 只弱引用监听，这里保留强引用）。
     */
    public void setMyConnectionListener(DTConnectionListener listener) {
        myConnectionListener = listener;
        // The field is set before getInstance, so later calls to getInstance(myConnectionListener)
        // in this class pass the same listener.
        CheckConnectionListener checker = CheckConnectionListener.getInstance(listener);
        XMPPTCPConnection conn = connection;
        if (conn != null) {
            // Attaches the checker to the live connection at once; connections created later get
            // it in createConnection.
            conn.addConnectionListener(checker);
        }
    }

    public AbstractXMPPConnection getAbstractXMPPConnection() {
        // Returns null while logged out or while a login is replacing the connection.
        return connection;
    }

    /**
     * 退出登录（异步）：unbind 时先清除推送设备 token，再发离线出席、断开连接，清除保存的密码。
     */
    public void dismiss(final boolean unbind, final DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The push token is cleared only while still logged in, because restDelete's
                // checkLogged would throw once LOGGED is false.
                if (unbind && LOGGED) {
                    try {
                        restDelete(Url.PUSH_TOKEN, "");
                    } catch (DefinedException e) {
                        LogUtil.showLog("clear push token error=" + e);
                    }
                }
                // 先清除密码，心跳即使在断开期间触发重连也不会再登录
                SharedUtils.saveString(SharedUtils.KEY_LOGGED_PASSWORD, "");
                // Uses the same monitor as connectAndLogin and reConnect, so a logout cannot
                // interleave with a login or reconnect in progress.
                synchronized (MXMPPConnection.this) {
                    XMPPTCPConnection conn = connection;
                    connection = null;
                    if (conn != null) {
                        // 先按连接关闭处理（停心跳、通知一次断开），再摘掉监听断开连接
                        CheckConnectionListener checker = CheckConnectionListener.getInstance(myConnectionListener);
                        checker.connectionClosed();
                        conn.removeConnectionListener(checker);
                        if (conn.isConnected()) {
                            try {
                                conn.disconnect(new Presence(Presence.Type.unavailable));
                            } catch (Exception e) {
                                LogUtil.showLog("disconnect error=" + e);
                            }
                        }
                    }
                    // LOGGED is cleared inside the lock, so a waiting reConnect sees the
                    // logged-out state and the blank password together.
                    LOGGED = false;
                }
                // The REST token, current chat partner, nickname cache and pending sends are
                // reset; clearing pendingMessages means a late rejection for an earlier send is
                // ignored.
                Constants.setToken("");
                Constants.setCurrentChatUserName("");
                nickCache.clear();
                pendingMessages.clear();
                // The success callback is sent even if clearing the push token or disconnecting
                // failed, since those errors are only logged.
                HandleCallBack.getInstance().sendEmptyMessage(HandleCallBack.AIM_CALLBACK_WHAT, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    // ------------------------------------------------------------------ 消息监听

    public void setMessageListener(DTMessageListener listener) {
        messageListener = listener;
    }

    public DTMessageListener getMessageListener() {
        return messageListener;
    }

    /**
     * 只移除同一个监听，旧页面移除时不影响新页面的监听。
     */
    public void removeMessageListener(DTMessageListener listener) {
        // Reference comparison: a different listener object, even an equal one, is left in place.
        if (messageListener == listener) {
            messageListener = null;
        }
    }

    /**
     * 服务器下发的 IQ 通知（聊天室禁言、管理员、解散等）。
     */
    public void iqNotify(Stanza stanza) {
        // Called from the IQ request handler's async thread; IQDataListener gets the main-thread
        // handler to post its results.
        IQDataListener.dataPress(stanza, mHandler);
    }

    /**
     * 服务器拒收消息时回的错误节：按 id 找到发出的消息，标记为发送失败并回调。
     */
    private final StanzaListener messageErrorListener = new StanzaListener() {
        @Override
        public void processStanza(Stanza stanza) {
            // remove rather than get, so a message is failed at most once; ids not in the map
            // (evicted or not sent through sendOne) are ignored.
            DTMessage msg = pendingMessages.remove(stanza.getStanzaId());
            if (msg == null) {
                return;
            }
            // String.valueOf turns a missing error element into "null", so the contains checks
            // below never fail on null.
            String error = String.valueOf(stanza.getError());
            LogUtil.showLog("消息被拒收=" + error);
            // Locks on the same message object as sendOne, so a rejection waits until sendOne has
            // marked the message SENT and queued its success callback; the failure callback always
            // comes after it.
            synchronized (msg) {
                msg.setMessageState(DTConstant.MessageState.SEND_ERROR);
                AimDaoUtils dao = AimDaoUtils.getInstance();
                if (dao != null) {
                    dao.updateMsgToDB(msg.getMsgId(), msg.getToChatUserName(), PMessage.MessageState.SEND_ERROR);
                }
                // An error text containing "service-unavailable", "not-acceptable" or "forbidden"
                // maps to MSG_SEND_FAILED_CAUSE_BLACKLIST; any other text, for example
                // "item-not-found", maps to OTHER_ERROR.
                int code = (error.contains("service-unavailable") || error.contains("not-acceptable") || error.contains("forbidden"))
                        ? ErrorCode.MSG_SEND_FAILED_CAUSE_BLACKLIST : Err.OTHER_ERROR.Code();
                HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.MESSAGE_STATUS_WHAT, (Object) msg.getMsgId(),
                        new DefinedException(code, error), msg.getMessageStatusCallBack());
            }
        }
    };

    // ------------------------------------------------------------------ 发消息

    public void sendMessage(DTMessage msg) {
        // A null message is ignored with no callback, because there is nothing to attach one to.
        if (msg == null) {
            return;
        }
        sendOne(msg);
    }

    /**
     * 依次发送（前一条上传、发送完成后再发下一条）。
     */
    public void sendMutiMessage(List<DTMessage> msgList) {
        if (msgList == null) {
            return;
        }
        // sendOne blocks through upload and send, so each message finishes before the next starts;
        // a failed message gets its own error callback and the loop goes on.
        for (DTMessage msg : msgList) {
            if (msg != null) {
                sendOne(msg);
            }
        }
    }

    /**
     * 转发：调用方已更新消息id、时间和接收人，这里按普通消息发出（本地文件仍会先上传）。
     */
    public void transmitMessage(DTMessage message) {
        if (message == null) {
            return;
        }
        sendOne(message);
    }

    /**
     * Sends on the calling thread: fill in id and time, validate, save as SENDING, check the
     * connection, upload files, rebuild the body with URLs, send, then save as SENT. Every failure
     * path goes through failMessage.
     */
    private void sendOne(DTMessage msg) {
        DTMessageStatusCallBack callBack = msg.getMessageStatusCallBack();
        // A missing id or zero timestamp is generated here, so callers may pass a fresh DTMessage.
        if (SDKStringUtil.isEmpty(msg.getMsgId())) {
            msg.updateMsgId();
        }
        if (msg.getTimestamp() == 0) {
            msg.updateTimestamp();
        }
        String msgId = msg.getMsgId();
        msg.setDirect(DTConstant.Direct.SEND);
        msg.setFromChatUserName(myName());
        msg.setMessageState(DTConstant.MessageState.SENDING);
        // Without a recipient nothing is saved, because failMessage skips the database when the
        // recipient is empty.
        if (SDKStringUtil.isEmpty(msg.getToChatUserName())) {
            failMessage(msg, null, new DefinedException(Err.USER_ILLEGAL_ARGUMENT));
            return;
        }
        // Saved before the connection check and upload, so the message shows in the conversation
        // as SENDING even if the app dies during a long upload; later saves use the same message
        // id with a new state.
        saveOutgoing(msg, buildBody(msg), PMessage.MessageState.SENDING);
        XMPPTCPConnection conn = connection;
        // Offline sends are recorded as SEND_ERROR. LOGGED true with no live connection gives
        // LINE_OFF_AND_RECONNECTION; LOGGED false gives ACCOUNT_NO_LOGGED.
        if (!LOGGED || conn == null || !conn.isAuthenticated()) {
            failMessage(msg, null, new DefinedException(LOGGED ? Err.LINE_OFF_AND_RECONNECTION : Err.ACCOUNT_NO_LOGGED));
            return;
        }
        PMessage.Body body = null;
        try {
            // uploadFiles replaces local paths in the message body with URLs, so the body is built
            // again afterwards to carry the URLs.
            uploadFiles(msg);
            body = buildBody(msg);
            Message stanza = buildStanza(msg, body);
            // 与 messageErrorListener 同步：服务器的拒收总在发送成功之后处理
            synchronized (msg) {
                // The stanza id is recorded before sending, so an error reply that arrives at once
                // can still be matched.
                pendingMessages.put(stanza.getStanzaId(), msg);
                conn.sendStanza(stanza);
                msg.setMessageState(DTConstant.MessageState.SENT);
                saveOutgoing(msg, body, PMessage.MessageState.SENT);
                // arg 0 marks a finished send; upload progress uses arg 1 with the percentage.
                HandleCallBack.getInstance().sendMessage(HandleCallBack.MESSAGE_STATUS_WHAT, 0, msgId, callBack);
            }
        } catch (DefinedException e) {
            failMessage(msg, body, e);
        } catch (Exception e) {
            failMessage(msg, body, toDefined(e));
        }
    }

    /**
     * body is null when the failure happened before the body was rebuilt; the fallback builds it
     * from the message, which may still hold local paths or partly uploaded URLs.
     */
    private void failMessage(DTMessage msg, PMessage.Body body, DefinedException e) {
        msg.setMessageState(DTConstant.MessageState.SEND_ERROR);
        if (!SDKStringUtil.isEmpty(msg.getToChatUserName())) {
            saveOutgoing(msg, body != null ? body : buildBody(msg), PMessage.MessageState.SEND_ERROR);
        }
        HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.MESSAGE_STATUS_WHAT, (Object) msg.getMsgId(), e,
                msg.getMessageStatusCallBack());
    }

    /**
     * 把图片、语音、视频（及封面）、文件的本地路径上传，成功后换成url。
     */
    private void uploadFiles(DTMessage msg) throws DefinedException {
        // Changes the message body in place, so URLs from a partly finished upload stay on the
        // message and a resend skips files already uploaded. Text, location and command bodies are
        // left untouched.
        DTMessageBody body = msg.getMessageBody();
        if (body instanceof DTImageMessageBody) {
            DTImageMessageBody image = (DTImageMessageBody) body;
            image.setImagePath(upload(msg, image.getImagePath()));
        } else if (body instanceof DTVoiceMessageBody) {
            DTVoiceMessageBody voice = (DTVoiceMessageBody) body;
            voice.setVoicePath(upload(msg, voice.getVoicePath()));
        } else if (body instanceof DTVideoMessageBody) {
            DTVideoMessageBody video = (DTVideoMessageBody) body;
            video.setVideoPath(upload(msg, video.getVideoPath()));
            // The poster is optional: an empty poster is skipped instead of failing with
            // FILE_DOES_NOT_EXIST, and one that is already a URL is kept.
            if (!SDKStringUtil.isEmpty(video.getPoster()) && !isRemote(video.getPoster())) {
                video.setPoster(upload(msg, video.getPoster()));
            }
        } else if (body instanceof DTFileMessageBody) {
            DTFileMessageBody file = (DTFileMessageBody) body;
            file.setFilePath(upload(msg, file.getFilePath()));
        }
    }

    private static boolean isRemote(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /**
     * 上传一个文件并等待结果；已是url的直接返回。上传进度经消息的状态回调通知。
     */
    private String upload(final DTMessage msg, String path) throws DefinedException {
        // An existing URL is returned at once, which is what makes resending an uploaded message
        // cheap.
        if (isRemote(path)) {
            return path;
        }
        if (SDKStringUtil.isEmpty(path)) {
            throw new DefinedException(Err.FILE_DOES_NOT_EXIST);
        }
        // Blocks the calling thread until the upload callback fires. The one-element arrays let
        // the anonymous listener hand back results, and countDown/await give the waiting thread a
        // consistent view of them.
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] url = new String[1];
        final Exception[] error = new Exception[1];
        FileUtils.uploadFile(path, new RequestListener() {
            @Override
            public void response(boolean guid, Object result) {
                url[0] = String.valueOf(result);
                latch.countDown();
            }

            @Override
            public void failed(Exception e) {
                error[0] = e;
                latch.countDown();
            }

            @Override
            public void process(int progress) {
                // Progress goes to the message's status callback with arg1 = 1, the message id and
                // the progress value, separate from the arg 0 used for a finished send.
                HandleCallBack.getInstance().sendMessage(HandleCallBack.MESSAGE_STATUS_WHAT, 1, msg.getMsgId(),
                        Integer.valueOf(progress), msg.getMessageStatusCallBack());
            }
        });
        try {
            // await returns false after 600000 ms with no callback, which becomes TIME_OUT; an
            // interrupt becomes SEND_FILE_EXCEPTION.
            if (!latch.await(UPLOAD_TIMEOUT, TimeUnit.MILLISECONDS)) {
                throw new DefinedException(Err.TIME_OUT);
            }
        } catch (InterruptedException e) {
            throw new DefinedException(Err.SEND_FILE_EXCEPTION.Code(), e.getMessage());
        }
        // A failure callback or an empty URL both give SEND_FILE_EXCEPTION, with the failure's
        // message or an empty description.
        if (error[0] != null || SDKStringUtil.isEmpty(url[0])) {
            throw new DefinedException(Err.SEND_FILE_EXCEPTION.Code(), error[0] == null ? "" : error[0].getMessage());
        }
        return url[0];
    }

    /**
     * DTMessage 转为消息体。
     */
    private PMessage.Body buildBody(DTMessage msg) {
        // Builds the JSON body on every send and save: sender with prefix, id, timestamp as a
        // string, source (default "mobile"), save and lucency flags, then fields that depend on
        // the body type.
        PMessage.Body body = new PMessage.Body();
        body.setFrom(SDKStringUtil.addPrefix(myName()));
        PMessage.Body.MsgBean bean = new PMessage.Body.MsgBean();
        bean.setUuid(msg.getMsgId());
        bean.setTimestamp(String.valueOf(msg.getTimestamp()));
        bean.setFrom_type(SDKStringUtil.isEmpty(msg.getSource()) ? "mobile" : msg.getSource());
        bean.setSave(msg.isSaveMessage());
        bean.setLucency(msg.isLucency());
        bean.setType(PMessage._2PMMessageType(msg.getMessageType()));
        DTMessageBody messageBody = msg.getMessageBody();
        if (messageBody instanceof DTTextMessageBody) {
            bean.setMsg(((DTTextMessageBody) messageBody).getTxtContent());
        } else if (messageBody instanceof DTImageMessageBody) {
            DTImageMessageBody image = (DTImageMessageBody) messageBody;
            bean.setMsg(image.getImagePath());
            bean.setWidth(image.getImageWidth());
            bean.setHeight(image.getImageHeight());
        } else if (messageBody instanceof DTVoiceMessageBody) {
            DTVoiceMessageBody voice = (DTVoiceMessageBody) messageBody;
            bean.setMsg(voice.getVoicePath());
            bean.setLength(voice.getVoiceLength());
        } else if (messageBody instanceof DTVideoMessageBody) {
            DTVideoMessageBody video = (DTVideoMessageBody) messageBody;
            bean.setMsg(video.getVideoPath());
            bean.setLength(video.getVideoLength());
            bean.setName(video.getVideoName());
            bean.setSize(video.getVideoSize());
            bean.setPoster(video.getPoster());
        } else if (messageBody instanceof DTLocationMessageBody) {
            DTLocationMessageBody location = (DTLocationMessageBody) messageBody;
            bean.setMsg(location.getLocationAddress());
            bean.setLatitude(location.getLatitude());
            bean.setLongitude(location.getLongitude());
        } else if (messageBody instanceof DTFileMessageBody) {
            DTFileMessageBody file = (DTFileMessageBody) messageBody;
            bean.setMsg(file.getFilePath());
            bean.setName(file.getFileName());
            bean.setSize(file.getFileLength());
        } else if (messageBody instanceof DTCmdMessageBody) {
            // The command attributes are copied, so later changes to the DTCmdMessageBody map do
            // not change a body already built.
            bean.setAttributes(new HashMap<>(((DTCmdMessageBody) messageBody).getObjectHashMap()));
        }
        // msg is never left null; body types that set no text, such as command messages, get an
        // empty string.
        if (bean.getMsg() == null) {
            bean.setMsg("");
        }
        // extendmsg is copied only when non-empty, so messages without extensions leave the field
        // unset.
        if (messageBody != null && messageBody.getExtendMsgMap() != null && messageBody.getExtendMsgMap().size() > 0) {
            bean.setExtendmsg(new HashMap<>(messageBody.getExtendMsgMap()));
        }
        if (msg.getChatType() == DTConstant.ChatType.GROUP) {
            if (msg.isAtAll()) {
                bean.setAtAll(true);
            }
            // DTMessage 的@列表保存在最近创建的消息上，群消息发送前由调用方设置
            List<String> atUsers = msg.getAtUsers();
            List<String> atNicks = msg.getAtNicks();
            // The at map is built only when both lists have the same non-zero length: users [a, b]
            // with nicks [A, B] give {a: A, b: B}; users [a, b] with nicks [A] add no map at all.
            if (atUsers.size() > 0 && atUsers.size() == atNicks.size()) {
                HashMap<String, String> map = new HashMap<>();
                for (int i = 0; i < atUsers.size(); i++) {
                    map.put(atUsers.get(i), atNicks.get(i));
                }
                bean.setAtUsers(map);
            }
        }
        body.setMsg(bean);
        return body;
    }

    /**
     * Group and chat-room messages go to "id@domain" as groupchat with a chattype element. Single
     * chats go to the normalized user JID as chat with a receipt request. Every stanza carries the
     * message id in a uuid element.
     */
    private Message buildStanza(DTMessage msg, PMessage.Body body) throws XmppStringprepException {
        Message stanza = new Message();
        stanza.setBody(JsonUtil.objectToString(body));
        if (msg.getChatType() == DTConstant.ChatType.GROUP || msg.getChatType() == DTConstant.ChatType.CHAT_ROOM) {
            stanza.setType(Message.Type.groupchat);
            // The group or room id is used as given, with no prefix handling, unlike userJid for
            // single chats.
            stanza.setTo(JidCreate.entityBareFrom(msg.getToChatUserName() + "@" + Url.SERVER_NAME));
            stanza.addExtension(aimElement("chattype",
                    msg.getChatType() == DTConstant.ChatType.GROUP ? "chatgroup" : "chatroom"));
        } else {
            stanza.setType(Message.Type.chat);
            stanza.setTo(userJid(msg.getToChatUserName()));
            stanza.addExtension(new DeliveryReceiptRequest());
        }
        stanza.addExtension(new UuidElement(msg.getMsgId()));
        return stanza;
    }

    /**
     * 保存自己发出的消息并更新会话（不保存的命令消息、聊天室消息除外）。
     */
    private void saveOutgoing(DTMessage msg, PMessage.Body body, int state) {
        AimDaoUtils dao = AimDaoUtils.getInstance();
        // Nothing is stored when there is no database, for messages marked not to save, or for
        // chat-room messages.
        if (dao == null || !msg.isSaveMessage() || msg.getChatType() == DTConstant.ChatType.CHAT_ROOM) {
            return;
        }
        try {
            PMessage pMessage = new PMessage();
            pMessage.setBody(body);
            pMessage.setMsgId(msg.getMsgId());
            pMessage.setMsgTime(msg.getTimestamp());
            // For outgoing messages from holds the peer, which is the conversation key, and to
            // holds the local user.
            pMessage.setIsMe(1);
            pMessage.setFrom(msg.getToChatUserName());
            pMessage.setTo(myName());
            pMessage.setSendPerson(myName());
            pMessage.setReceivePerson(msg.getToChatUserName());
            pMessage.setMessageState(state);
            dao.insertMessage(pMessage);
            dao.updateChatList(pMessage, msg.getChatType());
        } catch (Exception e) {
            LogUtil.showLog("saveOutgoing.error=" + e);
        }
    }

    /**
     * 导入一条消息到本地（不发送）。isFromTo 为 true 表示自己发给对方，false 表示对方发来。
     * 已存在的消息只更新内容，不再计入会话未读数。
     */
    public boolean saveMessage(DTMessage msg, boolean isFromTo) {
        // Returns false without a database, for a null message, or when no conversation key can be
        // found; otherwise returns insertMessage's result.
        AimDaoUtils dao = AimDaoUtils.getInstance();
        if (msg == null || dao == null) {
            return false;
        }
        if (SDKStringUtil.isEmpty(msg.getMsgId())) {
            msg.updateMsgId();
        }
        if (msg.getTimestamp() == 0) {
            msg.updateTimestamp();
        }
        String me = myName();
        boolean group = msg.getChatType() == DTConstant.ChatType.GROUP;
        PMessage pMessage = new PMessage();
        PMessage.Body body = buildBody(msg);
        pMessage.setMsgId(msg.getMsgId());
        pMessage.setMsgTime(msg.getTimestamp());
        pMessage.setTo(me);
        pMessage.setMessageState(msg.getMessageState());
        if (isFromTo) {
            pMessage.setIsMe(1);
            pMessage.setFrom(msg.getToChatUserName());
            pMessage.setSendPerson(me);
            pMessage.setReceivePerson(msg.getToChatUserName());
        } else {
            String sender = SDKStringUtil.isEmpty(msg.getFromChatUserName()) ? msg.getToChatUserName() : msg.getFromChatUserName();
            body.setFrom(SDKStringUtil.addPrefix(sender));
            pMessage.setIsMe(0);
            pMessage.setFrom(group ? msg.getToChatUserName() : sender);
            pMessage.setSendPerson(sender);
            pMessage.setReceivePerson(group ? msg.getToChatUserName() : me);
        }
        pMessage.setBody(body);
        if (SDKStringUtil.isEmpty(pMessage.getFrom())) {
            return false;
        }
        // Checked before insertMessage, so importing a message id again updates its content but
        // does not touch the chat list again.
        boolean exists = dao.searchMsgWithUUID(msg.getMsgId()) != null;
        boolean isOk = dao.insertMessage(pMessage);
        if (isOk && !exists && msg.getChatType() != DTConstant.ChatType.CHAT_ROOM) {
            dao.updateChatList(pMessage, msg.getChatType());
        }
        return isOk;
    }

    /**
     * 撤回自己发出的消息（两分钟内）。单聊发 chat 消息给对方，群聊发 normal 消息给群，
     * 都带 username（撤回人）、uuid（被撤回的消息id），单聊另带 friendName（对方），群聊带 groupId。
     */
    public void msgReCall(DTMessage msg) {
        // Checks, in order: logged in, within two minutes of the original timestamp, then sends a
        // command message that carries the original id; the local copy is marked MYSELF_WITHDRAW
        // only after the send succeeds.
        if (msg == null) {
            return;
        }
        DTMessageStatusCallBack callBack = msg.getMessageStatusCallBack();
        String msgId = msg.getMsgId();
        XMPPTCPConnection conn = connection;
        if (!LOGGED || conn == null || !conn.isAuthenticated()) {
            HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.MESSAGE_STATUS_WHAT, (Object) msgId,
                    new DefinedException(Err.ACCOUNT_NO_LOGGED), callBack);
            return;
        }
        if (!DateUtils.isWithinTwoMinutes(msg.getTimestamp())) {
            HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.MESSAGE_STATUS_WHAT, (Object) msgId,
                    new DefinedException(Err.OTHER_ERROR.Code(), "消息发送已超过2分钟，无法撤回"), callBack);
            return;
        }
        boolean group = msg.getChatType() == DTConstant.ChatType.GROUP;
        // For a received single-chat message the peer is the sender; otherwise it is the
        // recipient. A message received from alice gives chatId alice, and one sent to group g1
        // gives g1.
        String chatId = msg.getDirect() == DTConstant.Direct.RECEIVE && !group
                ? msg.getFromChatUserName() : msg.getToChatUserName();
        try {
            PMessage.Body body = new PMessage.Body();
            body.setFrom(SDKStringUtil.addPrefix(myName()));
            PMessage.Body.MsgBean bean = new PMessage.Body.MsgBean();
            bean.setMsg(group ? RECALL_GROUP_MESSAGE : RECALL_USER_MESSAGE);
            bean.setType("cmd");
            // The recall command gets its own new uuid and save=false; the id of the recalled
            // message travels in the UuidElement added below.
            bean.setUuid(SDKStringUtil.getUUid());
            bean.setTimestamp(String.valueOf(DateUtils.getMillisecond()));
            bean.setFrom_type("mobile");
            bean.setSave(false);
            body.setMsg(bean);

            Message stanza = new Message();
            stanza.setBody(JsonUtil.objectToString(body));
            if (group) {
                // Group recalls use type normal and carry groupId; single-chat recalls use type
                // chat and carry friendName with the prefixed peer name.
                stanza.setType(Message.Type.normal);
                stanza.setTo(JidCreate.entityBareFrom(chatId + "@" + Url.SERVER_NAME));
                stanza.addExtension(aimElement("groupId", chatId));
            } else {
                stanza.setType(Message.Type.chat);
                stanza.setTo(userJid(chatId));
                stanza.addExtension(aimElement("friendName", SDKStringUtil.addPrefix(chatId)));
            }
            stanza.addExtension(aimElement("username", SDKStringUtil.addPrefix(myName())));
            stanza.addExtension(new UuidElement(msgId));
            conn.sendStanza(stanza);

            AimDaoUtils dao = AimDaoUtils.getInstance();
            if (dao != null) {
                dao.updateMsgToDB(msgId, chatId, PMessage.MessageState.MYSELF_WITHDRAW);
            }
            msg.setMessageState(DTConstant.MessageState.MYSELF_WITHDRAW);
            HandleCallBack.getInstance().sendMessage(HandleCallBack.MESSAGE_STATUS_WHAT, 0, msgId, callBack);
        } catch (Exception e) {
            HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.MESSAGE_STATUS_WHAT, (Object) msgId, toDefined(e), callBack);
        }
    }

    /**
     * 已读回执：给每条收到的单聊消息的发送人回一条带 received 的消息（body 同原消息，uuid 为原消息id），
     * 并把本地状态改为已读。
     */
    public void msgReceipt(List<PMessage> messages) {
        // A null or empty list does nothing, and messages without a from are skipped.
        if (messages == null || messages.size() == 0) {
            return;
        }
        XMPPTCPConnection conn = connection;
        AimDaoUtils dao = AimDaoUtils.getInstance();
        for (PMessage message : messages) {
            if (message == null || SDKStringUtil.isEmpty(message.getFrom())) {
                continue;
            }
            // The receipt goes to sendPerson when it is set, otherwise to from; the local update
            // is still keyed by from, the conversation.
            String sender = SDKStringUtil.isEmpty(message.getSendPerson()) ? message.getFrom() : message.getSendPerson();
            // When offline no receipt is sent but the message is still marked READ locally.
            if (conn != null && conn.isAuthenticated()) {
                try {
                    Message stanza = new Message(userJid(sender), Message.Type.chat);
                    stanza.setBody(JsonUtil.objectToString(message.getBody()));
                    stanza.addExtension(new ReceivedElement());
                    stanza.addExtension(new UuidElement(message.getMsgId()));
                    conn.sendStanza(stanza);
                } catch (Exception e) {
                    LogUtil.showLog("msgReceipt.error=" + e);
                    // After a send failure the database update is skipped, so the message stays
                    // unread and can be sent again in a later batch.
                    continue;
                }
            }
            if (dao != null) {
                dao.updateMsgToDB(message.getMsgId(), message.getFrom(), PMessage.MessageState.READ);
            }
        }
    }

    /**
     * 一级回执：告诉服务器已收到 uuid 对应的消息（发往域名，带 delivery 元素，id 同原消息）。
     * isRead 为 true 时同时把本地这条消息标记为已读。
     */
    public void toSystemOneNotice(String from, boolean isRead, String stanzaId, String uuid) {
        // Without a uuid nothing is sent and nothing is marked read.
        if (SDKStringUtil.isEmpty(uuid)) {
            return;
        }
        XMPPTCPConnection conn = connection;
        if (conn != null && conn.isAuthenticated()) {
            try {
                Message stanza = new Message(JidCreate.domainBareFrom(Url.SERVER_NAME), Message.Type.chat);
                // Reusing the original stanza id lets the server match the ack to the message it
                // delivered; with no id Smack's own stanza id is kept.
                if (!SDKStringUtil.isEmpty(stanzaId)) {
                    stanza.setStanzaId(stanzaId);
                }
                stanza.addExtension(new DeliveryElement(uuid));
                conn.sendStanza(stanza);
            } catch (Exception e) {
                LogUtil.showLog("toSystemOneNotice.error=" + e);
            }
        }
        // The local read mark happens even if the connection is down; from has its prefix removed
        // to match the stored conversation key.
        if (isRead && AimDaoUtils.getInstance() != null) {
            AimDaoUtils.getInstance().updateMsgToDB(uuid, SDKStringUtil.removePrefix(from), PMessage.MessageState.READ);
        }
    }

    /**
     * 同步红点：给自己发一条带 reddot 元素的消息，服务器转给自己的其他设备。
     *
     * @param chatType "SINGLE" 或 "GROUP"
     */
    public void joinActivity(String to, String chatType) {
        XMPPTCPConnection conn = connection;
        if (SDKStringUtil.isEmpty(to) || conn == null || !conn.isAuthenticated()) {
            return;
        }
        try {
            // The stanza is addressed to the user's own bare JID and has no body; only the reddot
            // element with the target and chat type is sent.
            Message stanza = new Message(userJid(myName()), Message.Type.chat);
            stanza.addExtension(new RedDotElement(to, chatType == null ? "SINGLE" : chatType));
            conn.sendStanza(stanza);
        } catch (Exception e) {
            LogUtil.showLog("joinActivity.error=" + e);
        }
    }

    /**
     * 好友添加成功的提示消息（带 both 元素），对方按“已成为好友”保存；本地同样保存一条。
     */
    public void sendAddedFriendNotify(PMessage.Body message, String userName) throws DefinedException {
        // Reports failure by throwing instead of by callback: a missing body, msg or user name is
        // an illegal argument, and no authenticated connection is a dropped line.
        XMPPTCPConnection conn = connection;
        if (message == null || message.getMsg() == null || SDKStringUtil.isEmpty(userName)) {
            throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
        }
        if (conn == null || !conn.isAuthenticated()) {
            throw new DefinedException(Err.LINE_OFF_AND_RECONNECTION);
        }
        // The body's uuid serves as both the stanza uuid and the local message id, so the local
        // copy and the peer's copy share an id.
        String uuid = message.getMsg().getUuid();
        try {
            Message stanza = new Message(userJid(userName), Message.Type.chat);
            stanza.setBody(JsonUtil.objectToString(message));
            stanza.addExtension(new DeliveryReceiptRequest());
            stanza.addExtension(new UuidElement(uuid));
            stanza.addExtension(new BothElement());
            conn.sendStanza(stanza);
        } catch (Exception e) {
            throw toDefined(e);
        }
        // The local copy is written only after the stanza was sent; it is saved with state
        // ADDED_FRIENDS and updates the single-chat conversation.
        AimDaoUtils dao = AimDaoUtils.getInstance();
        if (dao != null) {
            PMessage pMessage = new PMessage();
            pMessage.setBody(message);
            pMessage.setMsgId(uuid);
            pMessage.setMsgTime(DateUtils.getMillisecond());
            pMessage.setIsMe(1);
            pMessage.setFrom(SDKStringUtil.removePrefix(userName));
            pMessage.setTo(myName());
            pMessage.setSendPerson(myName());
            pMessage.setReceivePerson(SDKStringUtil.removePrefix(userName));
            pMessage.setMessageState(PMessage.MessageState.ADDED_FRIENDS);
            dao.insertMessage(pMessage);
            dao.updateChatList(pMessage, DTConstant.ChatType.SINGLE);
        }
    }

    /**
     * 拉取漫游消息：REST 返回 [{stanza, prefix_from, chatType}]，更新会话列表、保存消息，
     * 每条消息回调一次 onSuccess；没有消息时回调一次 onSuccess(null)。
     */
    public void getMsgForRoam(String user, int chatType, int count, String seqId, DTValueCallBack<DTMessage> callback) {
        // Example request: user "bob", single chat, count 20, no seqId gives "?username=" +
        // encoded prefixed bob + "&chatType=1&count=20&seqId=". Any other chat type is sent as 2.
        try {
            String url = Url.ROAM_MESSAGE + "?username=" + encode(SDKStringUtil.addPrefix(user))
                    + "&chatType=" + (chatType == DTConstant.ChatType.SINGLE ? 1 : 2)
                    + "&count=" + count + "&seqId=" + encode(seqId == null ? "" : seqId);
            // A missing datas array is treated as empty, which leads to the single null callback
            // below.
            JSONArray list = restGet(url).optJSONArray("datas");
            if (list == null) {
                list = new JSONArray();
            }
            AimDaoUtils dao = AimDaoUtils.getInstance();
            if (dao != null) {
                dao.updateChatsListFromRoam(list);
            }
            String me = myName();
            int delivered = 0;
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                // Each entry holds a raw XMPP stanza string; dom4j parses it and the JSON body is
                // taken from its body element. Entries without a usable body are skipped.
                Element root = DocumentHelper.parseText(obj.getString("stanza")).getRootElement();
                PMessage.Body body = (PMessage.Body) JsonUtil.stringToObject(XmlUtils.getElementValue(root, "body"), PMessage.Body.class);
                if (body == null || body.getMsg() == null) {
                    continue;
                }
                // A missing chatType counts as a single chat.
                boolean single = obj.optInt("chatType", 1) == 1;
                String sender = SDKStringUtil.removePrefix(obj.optString("prefix_from"));
                // Only the part before "@" of the to address is kept before removing the prefix; a
                // missing to attribute becomes the text "null".
                String toName = SDKStringUtil.removePrefix(String.valueOf(root.attributeValue("to")).split("@")[0]);
                // In a single chat the conversation is the other person: own messages use the
                // recipient and received ones use the sender. In a group it is always the to
                // address, the group id.
                String chatId = single ? (sender.equals(me) ? toName : sender) : toName;
                PMessage pMessage = new PMessage();
                pMessage.setBody(body);
                pMessage.setMsgId(body.getMsg().getUuid());
                pMessage.setMsgTime(parseLong(body.getMsg().getTimestamp()));
                pMessage.setIsMe(sender.equals(me) ? 1 : 0);
                pMessage.setFrom(chatId);
                pMessage.setTo(me);
                pMessage.setSendPerson(sender);
                pMessage.setReceivePerson(single ? (sender.equals(me) ? chatId : me) : chatId);
                // Roamed own messages are stored as SENT and everyone else's as READ, so history
                // pulled from the server does not show up as unread.
                pMessage.setMessageState(sender.equals(me) ? PMessage.MessageState.SENT : PMessage.MessageState.READ);
                // A message already stored is not inserted again, but it still gets its own
                // success callback.
                if (dao != null && dao.searchMsgWithUUID(pMessage.getMsgId()) == null) {
                    dao.insertMessage(pMessage);
                }
                HandleCallBack.getInstance().sendMessage(HandleCallBack.AIM_VALUE_CALLBACK_WHAT, 0,
                        pMessage.newDTMessage(single ? "SINGLE" : "GROUP"), callback);
                delivered++;
            }
            if (delivered == 0) {
                HandleCallBack.getInstance().sendMessage(HandleCallBack.AIM_VALUE_CALLBACK_WHAT, 0, (Object) null, callback);
            }
        } catch (DefinedException e) {
            valueError(callback, e);
        } catch (Exception e) {
            valueError(callback, toDefined(e));
        }
    }

    // ------------------------------------------------------------------ 用户

    /**
     * 查用户昵称：缓存、本地好友表，再查对方的 vCard（主线程上不发网络请求）。没有昵称时返回不带前缀的
     * 用户名，用户名为空时返回空串。
     */
    public String searchUserInfo(String userName) {
        // Lookup order is cache, local friends table, then the peer's vCard. A name found in the
        // friends table is returned but not cached; only vCard nicknames are cached.
        if (SDKStringUtil.isEmpty(userName)) {
            return "";
        }
        String name = SDKStringUtil.removePrefix(userName);
        String cached = nickCache.get(name);
        if (cached != null) {
            return cached;
        }
        AimDaoUtils dao = AimDaoUtils.getInstance();
        if (dao != null) {
            ArrayList<Friends> friends = dao.searchAllFriends(name);
            if (friends.size() > 0 && !SDKStringUtil.isEmpty(friends.get(0).getNike_name())) {
                return friends.get(0).getNike_name();
            }
        }
        XMPPTCPConnection conn = connection;
        // Without an authenticated connection, or when called on the main thread, it returns the
        // bare username instead of blocking on a network vCard request.
        if (conn == null || !conn.isAuthenticated() || Looper.myLooper() == Looper.getMainLooper()) {
            return name;
        }
        try {
            VCard vCard = VCardManager.getInstanceFor(conn).loadVCard(userJid(name));
            String nick = vCard == null ? null : vCard.getNickName();
            if (!SDKStringUtil.isEmpty(nick)) {
                nickCache.put(name, nick);
                return nick;
            }
        } catch (Exception e) {
            LogUtil.showLog("searchUserInfo.error=" + e);
        }
        // An empty nickname or a vCard error falls back to the bare username, so callers always
        // get something to display.
        return name;
    }

    /**
     * 按关键字搜索用户：REST 返回 [{username, name}]。
     */
    public void searchUsers(String name, DTValueCallBack<List<DTContact>> callBack) {
        try {
            JSONArray array = restGet(Url.SEARCH_USERS + "?keyword=" + encode(name == null ? "" : name)).optJSONArray("datas");
            List<DTContact> list = new ArrayList<>();
            AimDaoUtils dao = AimDaoUtils.getInstance();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    DTContact contact = new DTContact(SDKStringUtil.removePrefix(obj.optString("username")), obj.optString("name"));
                    if (dao != null) {
                        // Index 0 of friendShip marks a blacklisted user and index 1 a mutual
                        // friend; a blacklisted user is reported as BLACK_LIST_BE_MYSELF even if
                        // also a friend.
                        boolean[] ship = dao.friendShip(contact.getUsername());
                        contact.setUserType(ship[0] ? DTConstant.UserShip.BLACK_LIST_BE_MYSELF
                                : ship[1] ? DTConstant.UserShip.BOTH : DTConstant.UserShip.NONE);
                    }
                    list.add(contact);
                }
            }
            valueSuccess(callBack, list);
        } catch (DefinedException e) {
            valueError(callBack, e);
        } catch (JSONException e) {
            valueError(callBack, new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD));
        }
    }

    // ------------------------------------------------------------------ 好友

    /**
     * 添加好友：检查黑名单关系后建立名册条目并发出订阅请求（见 RequestManager.addUser）。
     */
    public void addUser(String userName, DTCallBack callBack) throws XmppStringprepException, SmackException.NotLoggedInException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException, SmackException.NoResponseException {
        // Only DefinedException becomes an error callback; the checked Smack and XMPP exceptions
        // listed in the signature reach the caller with no callback.
        try {
            RequestManager.getInstance().addUser(userName);
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void removeUser(String userName, DTCallBack callBack) {
        try {
            RequestManager.getInstance().removeUser(userName);
            // The cached nickname is dropped only after the server removal succeeds.
            nickCache.remove(SDKStringUtil.removePrefix(userName));
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void agreeFriendApply(String userName, boolean sendNotify, DTCallBack callBack) {
        try {
            RequestManager.getInstance().agreeFriendApply(userName, sendNotify);
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void refuseFriendApply(String userName, DTCallBack callBack) {
        try {
            RequestManager.getInstance().refuseFriendApply(userName);
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    /**
     * 从服务端拉取好友列表（同时刷新本地好友表）。
     */
    public void getAllContactsFromServer(DTValueCallBack<List<DTContact>> callBack) {
        try {
            // Every contact returned by the server is marked as a mutual friend.
            List<DTContact> list = RequestManager.getInstance().getAllContactsFromServer();
            for (DTContact contact : list) {
                contact.setUserType(DTConstant.UserShip.BOTH);
            }
            valueSuccess(callBack, list);
        } catch (DefinedException e) {
            valueError(callBack, e);
        }
    }

    /**
     * 可邀请入群的好友：好友列表中去掉已在群里的成员。
     */
    public void getCanInviteJoinGroupFriendsList(String groupId, DTValueCallBack<List<DTContact>> callBack) {
        // Friends already in the group are removed by username: friends [a, b, c] with members [b]
        // give [a, c].
        try {
            List<DTContact> list = new ArrayList<>();
            JSONArray array = restGet(Url.GROUPS + encode(groupId) + "/members").optJSONArray("datas");
            List<String> members = new ArrayList<>();
            for (DTMember member : parseMembers(array, groupId)) {
                members.add(member.getContact().getUsername());
            }
            for (DTContact contact : RequestManager.getInstance().getAllContactsFromServer()) {
                if (!members.contains(contact.getUsername())) {
                    contact.setUserType(DTConstant.UserShip.BOTH);
                    list.add(contact);
                }
            }
            valueSuccess(callBack, list);
        } catch (DefinedException e) {
            valueError(callBack, e);
        } catch (JSONException e) {
            valueError(callBack, new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD));
        }
    }

    // ------------------------------------------------------------------ 黑名单（隐私列表 black_list）

    public void addToBlackList(String userName, DTCallBack callBack) {
        try {
            // requireConnection fails first, so a logged-out user gets ACCOUNT_NO_LOGGED before
            // any privacy-list request.
            XMPPTCPConnection conn = requireConnection();
            String name = SDKStringUtil.removePrefix(userName);
            if (SDKStringUtil.isEmpty(name)) {
                throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
            }
            String jid = SDKStringUtil.addPrefix(name) + "@" + Url.SERVER_NAME;
            PrivacyListManager manager = PrivacyListManager.getInstanceFor(conn);
            List<PrivacyItem> items = blackListItems(manager);
            // A null item list means the list does not exist yet, which decides between
            // createPrivacyList and updatePrivacyList below.
            boolean exists = items != null;
            if (items == null) {
                items = new ArrayList<>();
            }
            long order = 0;
            boolean contained = false;
            for (PrivacyItem item : items) {
                // The new item goes after every existing one: orders 1 and 3 give a new order of
                // 4, and an empty list gives 1.
                order = Math.max(order, item.getOrder());
                if (jid.equals(item.getValue())) {
                    contained = true;
                }
            }
            if (!contained) {
                List<PrivacyItem> newItems = new ArrayList<>(items);
                // allow=false makes this a deny rule for that JID; a JID already in the list is
                // not added again.
                newItems.add(new PrivacyItem(PrivacyItem.Type.jid, jid, false, order + 1));
                if (exists) {
                    manager.updatePrivacyList(BLACK_LIST_NAME, newItems);
                } else {
                    manager.createPrivacyList(BLACK_LIST_NAME, newItems);
                }
            }
            // The list is made active and default on every call, so blocking applies to this
            // session and to later logins even if the JID was already there.
            manager.setActiveListName(BLACK_LIST_NAME);
            manager.setDefaultListName(BLACK_LIST_NAME);
            AimDaoUtils dao = AimDaoUtils.getInstance();
            if (dao != null) {
                // searchUserInfo may load a vCard here, because this runs off the main thread with
                // a live connection.
                String nick = searchUserInfo(name);
                dao.insertBlackUser(name, SDKStringUtil.isEmpty(nick) ? name : nick);
            }
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        } catch (Exception e) {
            // Smack and XMPP failures are reported as ADD_TO_BLACK_LIST_ERROR with the underlying
            // message.
            error(callBack, new DefinedException(Err.ADD_TO_BLACK_LIST_ERROR.Code(), e.getMessage()));
        }
    }

    public void moveFromBlackList(String userName, DTCallBack callBack) {
        try {
            XMPPTCPConnection conn = requireConnection();
            String name = SDKStringUtil.removePrefix(userName);
            String jid = SDKStringUtil.addPrefix(name) + "@" + Url.SERVER_NAME;
            PrivacyListManager manager = PrivacyListManager.getInstanceFor(conn);
            List<PrivacyItem> items = blackListItems(manager);
            // With no privacy list there is nothing to change on the server, but the local
            // blacklist row is still removed below.
            if (items != null) {
                List<PrivacyItem> newItems = new ArrayList<>();
                for (PrivacyItem item : items) {
                    if (!jid.equals(item.getValue())) {
                        newItems.add(item);
                    }
                }
                // Removing the last entry deletes the whole list; when nothing matched, the list
                // is left as it is.
                if (newItems.size() == 0) {
                    // 正在使用的列表不能删除，先取消
                    manager.declineActiveList();
                    manager.declineDefaultList();
                    manager.deletePrivacyList(BLACK_LIST_NAME);
                } else if (newItems.size() != items.size()) {
                    manager.updatePrivacyList(BLACK_LIST_NAME, newItems);
                }
            }
            AimDaoUtils dao = AimDaoUtils.getInstance();
            if (dao != null) {
                dao.removeContactBlackUser(name);
            }
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        } catch (Exception e) {
            error(callBack, new DefinedException(Err.MOVE_FROM_BLACK_LIST_ERROR.Code(), e.getMessage()));
        }
    }

    /**
     * 从服务端获取黑名单（见 RequestManager.getBlackList），并同步到本地黑名单表。
     */
    public void getBlackList(DTValueCallBack<List<DTContact>> callBack) {
        try {
            XMPPTCPConnection conn = requireConnection();
            List<DTContact> list;
            // When the privacy list does not exist, RequestManager is not asked and the result is
            // empty, which also clears the local blacklist table below.
            if (blackListItems(PrivacyListManager.getInstanceFor(conn)) == null) {
                list = new ArrayList<>();
            } else {
                list = RequestManager.getInstance().getBlackList();
            }
            List<String> names = new ArrayList<>();
            for (DTContact contact : list) {
                // Names are stored without prefix so they match local rows; every returned contact
                // is marked BLACK_LIST_BE_MYSELF.
                contact.setUsername(SDKStringUtil.removePrefix(contact.getUsername()));
                contact.setUserType(DTConstant.UserShip.BLACK_LIST_BE_MYSELF);
                names.add(contact.getUsername());
            }
            AimDaoUtils dao = AimDaoUtils.getInstance();
            if (dao != null) {
                // Local rows missing from the server list are deleted before the server list is
                // written: local [a, b] with server [b, c] deletes a and leaves b and c.
                for (DTContact local : dao.getBlackList("")) {
                    if (!names.contains(local.getUsername())) {
                        dao.removeContactBlackUser(local.getUsername());
                    }
                }
                dao.insertContactBlackUsers(list);
            }
            valueSuccess(callBack, list);
        } catch (DefinedException e) {
            valueError(callBack, e);
        } catch (Exception e) {
            valueError(callBack, new DefinedException(ErrorCode.GET_BLACK_LIST_ERROR, e.getMessage()));
        }
    }

    /**
     * 当前黑名单条目；列表不存在时返回 null。
     */
    private List<PrivacyItem> blackListItems(PrivacyListManager manager) throws SmackException.NoResponseException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException {
        // Two round trips: the list names first, then the chosen list itself, because only the
        // full fetch includes the items.
        for (PrivacyList list : manager.getPrivacyLists()) {
            if (BLACK_LIST_NAME.equals(list.getName())) {
                return manager.getPrivacyList(BLACK_LIST_NAME).getItems();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ 推送

    public void addPushToken(String token, DTCallBack callBack) {
        try {
            JSONObject params = new JSONObject();
            // A null token or brand is sent as an empty string; a JSONException while building the
            // parameters is reported as an illegal argument.
            params.put("token", token == null ? "" : token);
            params.put("brand", Constants.getBrand() == null ? "" : Constants.getBrand());
            restPost(Url.PUSH_TOKEN, params.toString());
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        } catch (JSONException e) {
            error(callBack, new DefinedException(Err.USER_ILLEGAL_ARGUMENT));
        }
    }

    public void clearDevicePush(DTCallBack callBack) {
        try {
            // Sends DELETE with an empty body to the push-token endpoint, using the same call that
            // dismiss makes when unbinding.
            restDelete(Url.PUSH_TOKEN, "");
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void isOpenPush(boolean isPush, DTCallBack callBack) {
        putPushSetting("openPush", isPush, callBack);
    }

    public void isNightNoPush(boolean isDisturbNight, DTCallBack callBack) {
        putPushSetting("nightPush", isDisturbNight, callBack);
    }

    public void isDetailPush(boolean isDetail, DTCallBack callBack) {
        putPushSetting("detailPush", isDetail, callBack);
    }

    private void putPushSetting(String key, boolean value, DTCallBack callBack) {
        try {
            // The JSON is built by concatenation; the key comes only from the three callers, so no
            // escaping is needed, and a boolean prints as true or false, e.g. {"openPush":true}.
            restPut(Url.PUSH_SETTING, "{\"" + key + "\":" + value + "}");
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    /**
     * 读取推送开关：datas 为 {openPush, nightPush, detailPush}。
     */
    public void getBottonPush(DTValueCallBack<DTPush> callBack) {
        try {
            // Missing datas or missing fields fall back to openPush true, nightPush false and
            // detailPush true.
            JSONObject datas = restGet(Url.PUSH_SETTING).optJSONObject("datas");
            if (datas == null) {
                datas = new JSONObject();
            }
            valueSuccess(callBack, new DTPush(datas.optBoolean("openPush", true),
                    datas.optBoolean("nightPush", false), datas.optBoolean("detailPush", true)));
        } catch (DefinedException e) {
            valueError(callBack, e);
        }
    }

    /**
     * 单聊免打扰：bReceivePush 为 false 时不再推送该用户的消息。
     */
    public void updateSingleChatPushStatus(boolean bReceivePush, String userName, DTCallBack callBack) {
        try {
            if (SDKStringUtil.isEmpty(userName)) {
                throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
            }
            // The user goes into the URL path with prefix added and URL-encoded; an empty name
            // fails before any request.
            restPut(Url.PUSH_SINGLE_CHAT + encode(SDKStringUtil.addPrefix(userName)), "{\"receivePush\":" + bReceivePush + "}");
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    // ------------------------------------------------------------------ 个人

    /**
     * 自己的昵称（vCard NICKNAME），经 listener.success(callbackCode, 昵称) 返回。
     */
    public void getMyNickName(DTListener listener, int callbackCode) {
        try {
            // loadVCard() with no argument loads the logged-in user's own vCard; a missing
            // nickname is returned as an empty string.
            VCard vCard = VCardManager.getInstanceFor(requireConnection()).loadVCard();
            String nick = vCard == null || vCard.getNickName() == null ? "" : vCard.getNickName();
            listenerSuccess(listener, callbackCode, nick);
        } catch (DefinedException e) {
            listenerFailed(listener, callbackCode, e.getErrorCode(), e);
        } catch (Exception e) {
            DefinedException defined = toDefined(e);
            listenerFailed(listener, callbackCode, defined.getErrorCode(), defined);
        }
    }

    /**
     * 修改密码（XEP-0077）。oldPassword 不为空时须与登录密码一致；成功后保存新密码。
     */
    public void changePassword(String oldPassword, String newPassword, DTListener listener, int callbackCode) {
        try {
            if (SDKStringUtil.isEmpty(newPassword)) {
                throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
            }
            // An empty oldPassword skips the check; otherwise it must match the password saved at
            // login.
            if (!SDKStringUtil.isEmpty(oldPassword)
                    && !oldPassword.equals(SharedUtils.getString(SharedUtils.KEY_LOGGED_PASSWORD))) {
                throw new DefinedException(Err.EITHER_USERNAME_OR_PASSWORD_ERROR);
            }
            AccountManager accountManager = AccountManager.getInstance(requireConnection());
            // Needed for the same reason as in register: Smack will not send a password over this
            // unencrypted connection otherwise.
            accountManager.sensitiveOperationOverInsecureConnection(true);
            accountManager.changePassword(newPassword);
            // The saved password is replaced so the next reConnect logs in with the new one.
            SharedUtils.saveString(SharedUtils.KEY_LOGGED_PASSWORD, newPassword);
            // 旧 token 按新密码重新获取
            SharedUtils.saveLong(SharedUtils.KEY_APPKEY_TERM_OF_VALIDITY, 0);
            listenerSuccess(listener, callbackCode, null);
        } catch (DefinedException e) {
            listenerFailed(listener, callbackCode, e.getErrorCode(), e);
        } catch (Exception e) {
            DefinedException defined = toDefined(e);
            listenerFailed(listener, callbackCode, defined.getErrorCode(), defined);
        }
    }

    /**
     * 修改昵称（保存到自己的 vCard）。
     */
    public void changeNickName(String nickName, DTListener listener, int callbackCode) {
        try {
            VCardManager manager = VCardManager.getInstanceFor(requireConnection());
            VCard vCard;
            try {
                // Any other load failure, such as a timeout, goes to the outer catch and is
                // reported through the listener.
                vCard = manager.loadVCard();
            } catch (XMPPException.XMPPErrorException e) {
                // 还没有 vCard
                vCard = new VCard();
            }
            vCard.setNickName(nickName);
            manager.saveVCard(vCard);
            // The cache is keyed by the own username, so searchUserInfo for oneself returns the
            // new nickname at once.
            nickCache.put(myName(), nickName);
            listenerSuccess(listener, callbackCode, nickName);
        } catch (DefinedException e) {
            listenerFailed(listener, callbackCode, e.getErrorCode(), e);
        } catch (Exception e) {
            DefinedException defined = toDefined(e);
            listenerFailed(listener, callbackCode, defined.getErrorCode(), defined);
        }
    }

    // ------------------------------------------------------------------ 群组（REST：Url.GROUPS）

    public void createGroup(String groupName, String description, boolean isInviteAgree, DTGroupOptions options,
                            String[] allMembers, String reason, DTValueCallBack<DTGroup> callBack) {
        try {
            // Null members, reason and options are replaced with an empty array, an empty string
            // and default options before the request.
            DTGroup group = RequestManager.getInstance().createGroup(groupName, description,
                    allMembers == null ? new String[0] : allMembers, isInviteAgree, reason == null ? "" : reason,
                    options == null ? new DTGroupOptions() : options);
            valueSuccess(callBack, group);
        } catch (DefinedException e) {
            valueError(callBack, e);
        }
    }

    /**
     * 已加入的群（分页）；第1页时先清空本地群列表再写入。
     */
    public void getGroupList(int currentPage, int pageSize, DTValueCallBack<List<DTGroup>> callBack) {
        try {
            // Joined groups are listed through Url.CREATE_GROUP, with page and size passed as
            // query parameters.
            JSONArray array = restGet(Url.CREATE_GROUP + "?page=" + currentPage + "&size=" + pageSize).optJSONArray("datas");
            AimDaoUtils dao = AimDaoUtils.getInstance();
            // Page 1 or lower clears the local group table before writing, so groups left on the
            // server disappear; later pages only add.
            if (dao != null && currentPage <= 1) {
                dao.clearGroupList();
            }
            List<DTGroup> groups = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Group group = parseGroup(array.getJSONObject(i));
                    if (dao != null) {
                        dao.insertGroup(group);
                    }
                    groups.add(new DTGroup(group));
                }
            }
            valueSuccess(callBack, groups);
        } catch (DefinedException e) {
            valueError(callBack, e);
        } catch (JSONException e) {
            valueError(callBack, new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD));
        }
    }

    public void fetchGroupMembers(String groupId, DTValueCallBack<List<DTMember>> callBack) {
        try {
            // Members are parsed with this group id; a missing datas array gives an empty list.
            JSONArray array = restGet(Url.GROUPS + encode(groupId) + "/members").optJSONArray("datas");
            valueSuccess(callBack, parseMembers(array, groupId));
        } catch (DefinedException e) {
            valueError(callBack, e);
        } catch (JSONException e) {
            valueError(callBack, new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD));
        }
    }

    /**
     * 按id查公开群（不写入本地群列表）。
     */
    public void searchOpenGroupById(String groupId, DTValueCallBack<DTGroup> callBack) {
        try {
            // A response without a datas object is reported as GROUP_DOES_NOT_EXIST; the group is
            // not written locally.
            JSONObject datas = restGet(Url.GROUPS + encode(groupId)).optJSONObject("datas");
            if (datas == null) {
                throw new DefinedException(Err.GROUP_DOES_NOT_EXIST);
            }
            valueSuccess(callBack, new DTGroup(parseGroup(datas)));
        } catch (DefinedException e) {
            valueError(callBack, e);
        } catch (JSONException e) {
            valueError(callBack, new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD));
        }
    }

    public void applyJoinPublicGroup(String groupId, String applyInfo, DTCallBack callBack) {
        try {
            // JSONObject.quote escapes the text into a valid JSON string, e.g. a"b becomes "a\"b",
            // so user text cannot break the body.
            restPost(Url.GROUPS + encode(groupId) + "/apply", "{\"reason\":" + JSONObject.quote(applyInfo == null ? "" : applyInfo) + "}");
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    /**
     * 群详情；fetchMembers 为 true 时带成员列表。已加入的群同时更新本地记录。
     */
    public void getGroupMembersInfo(String groupId, boolean fetchMembers, DTValueCallBack<DTGroup> callBack) {
        try {
            // members=true or members=false is passed as text; the local record is refreshed only
            // for a group already stored locally.
            JSONObject datas = restGet(Url.GROUPS + encode(groupId) + "?members=" + fetchMembers).optJSONObject("datas");
            if (datas == null) {
                throw new DefinedException(Err.GROUP_DOES_NOT_EXIST);
            }
            Group group = parseGroup(datas);
            AimDaoUtils dao = AimDaoUtils.getInstance();
            if (dao != null && dao.getGroup(group.getGroupId()) != null) {
                dao.insertGroup(group);
            }
            valueSuccess(callBack, new DTGroup(group));
        } catch (DefinedException e) {
            valueError(callBack, e);
        } catch (JSONException e) {
            valueError(callBack, new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD));
        }
    }

    public void changeRoomName(String groupId, String newName, DTCallBack callBack) {
        try {
            // The server is updated first; the local copy changes only on success. When localGroup
            // returns non-null the database exists, so getInstance() below is not null.
            restPut(Url.GROUPS + encode(groupId), "{\"name\":" + JSONObject.quote(newName == null ? "" : newName) + "}");
            Group group = localGroup(groupId);
            if (group != null) {
                group.setGroupName(newName);
                AimDaoUtils.getInstance().insertGroup(group);
            }
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void changeDesc(String groupId, String newDescription, DTCallBack callBack) {
        try {
            restPut(Url.GROUPS + encode(groupId), "{\"description\":" + JSONObject.quote(newDescription == null ? "" : newDescription) + "}");
            Group group = localGroup(groupId);
            if (group != null) {
                group.setDescription(newDescription);
                AimDaoUtils.getInstance().insertGroup(group);
            }
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void updateGroupPost(String groupId, String notice, DTCallBack callBack) {
        try {
            // The notice is sent to the group's notice endpoint and stored locally as the group's
            // notify field.
            restPut(Url.GROUPS + encode(groupId) + "/notice", "{\"notice\":" + JSONObject.quote(notice == null ? "" : notice) + "}");
            Group group = localGroup(groupId);
            if (group != null) {
                group.setNotify(notice);
                AimDaoUtils.getInstance().insertGroup(group);
            }
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    /**
     * 邀请好友入群（被邀请人需同意）。
     */
    public void inviteJoinGroup(String groupId, String[] newMember, DTCallBack callBack) {
        try {
            // membersJson adds the prefix to each name and wraps them as {"members":[...]}; a null
            // array sends an empty list.
            restPost(Url.GROUPS + encode(groupId) + "/invite", membersJson(newMember));
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    /**
     * 直接把用户加入群。
     */
    public void addUsersIntoGroup(String groupId, String[] newMember, DTCallBack callBack) {
        try {
            restPost(Url.GROUPS + encode(groupId) + "/members", membersJson(newMember));
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void kickGroup(String groupId, String[] kickUsers, DTCallBack callBack) {
        try {
            // DELETE carries the member list in its body. A generic OTHER_ERROR is mapped to
            // OWNER_KICK_MEMBERS_ERROR and other codes pass through.
            restDelete(Url.GROUPS + encode(groupId) + "/members", membersJson(kickUsers));
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, new DefinedException(e.getErrorCode() == Err.OTHER_ERROR.Code()
                    ? ErrorCode.OWNER_KICK_MEMBERS_ERROR : e.getErrorCode(), e.getDescription()));
        }
    }

    public void groupAssignment(String groupId, String newUserName, DTCallBack callBack) {
        try {
            RequestManager.getInstance().groupAssignment(groupId, newUserName);
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void ownerDeleteGroup(String groupId, DTCallBack callBack) {
        try {
            // After server deletion the local conversation and messages for the group are removed.
            RequestManager.getInstance().ownerDeleteGroup(groupId);
            AimDaoUtils dao = AimDaoUtils.getInstance();
            if (dao != null) {
                dao.delUserByChatList(groupId);
                dao.delMessage(groupId);
            }
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    /**
     * 退群：成功后删除本地群、会话和消息。
     */
    public void leaveGroup(String groupId, DTCallBack callBack) {
        try {
            // Leaving is a DELETE of the user's own member entry, with the prefixed name
            // URL-encoded into the path.
            restDelete(Url.GROUPS + encode(groupId) + "/members/" + encode(SDKStringUtil.addPrefix(myName())), "");
            AimDaoUtils dao = AimDaoUtils.getInstance();
            if (dao != null) {
                dao.removeGroup(groupId);
                dao.delUserByChatList(groupId);
                dao.delMessage(groupId);
            }
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void addGroupAdmin(String groupId, String admin, DTCallBack callBack) {
        // The same path builder serves admins, mutes and blacklist; only the HTTP method and path
        // segment differ.
        groupMemberAction("POST", groupId, "/admins/", admin, callBack);
    }

    public void removeGroupAdmin(String groupId, String admin, DTCallBack callBack) {
        groupMemberAction("DELETE", groupId, "/admins/", admin, callBack);
    }

    public void addGroupMute(String groupId, String muteUser, DTCallBack callBack) {
        groupMemberAction("POST", groupId, "/mutes/", muteUser, callBack);
    }

    public void deleteGroupMute(String groupId, String muteUser, DTCallBack callBack) {
        groupMemberAction("DELETE", groupId, "/mutes/", muteUser, callBack);
    }

    public void addGroupBlackList(String groupId, String blockUser, DTCallBack callBack) {
        // The local row is written only after the server call succeeds; the server gives no
        // nickname, so the username is used for it.
        if (groupMemberAction("POST", groupId, "/blacklist/", blockUser, callBack) && AimDaoUtils.getInstance() != null) {
            String name = SDKStringUtil.removePrefix(blockUser);
            AimDaoUtils.getInstance().insertGroupBlackUser(name, name, groupId);
        }
    }

    public void removeFromGroupBlackList(String groupId, String blockUser, DTCallBack callBack) {
        if (groupMemberAction("DELETE", groupId, "/blacklist/", blockUser, callBack) && AimDaoUtils.getInstance() != null) {
            AimDaoUtils.getInstance().removeGroupBlackUser(SDKStringUtil.removePrefix(blockUser), groupId);
        }
    }

    /**
     * 对群内某个成员的增删操作（管理员、禁言、黑名单），返回是否成功。
     */
    private boolean groupMemberAction(String method, String groupId, String path, String userName, DTCallBack callBack) {
        // Example URL: group "g1", path "/mutes/", user "bob" gives Url.GROUPS + "g1/mutes/" +
        // encoded prefixed bob. Any method other than "DELETE" is sent as POST with an empty body.
        try {
            if (SDKStringUtil.isEmpty(groupId) || SDKStringUtil.isEmpty(userName)) {
                throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
            }
            String url = Url.GROUPS + encode(groupId) + path + encode(SDKStringUtil.addPrefix(userName));
            if ("DELETE".equals(method)) {
                restDelete(url, "");
            } else {
                restPost(url, "");
            }
            success(callBack);
            return true;
        } catch (DefinedException e) {
            error(callBack, e);
            return false;
        }
    }

    /**
     * 屏蔽/取消屏蔽群消息，成功后更新本地群并回调新的状态。
     */
    public void shieldGroupMsg(String groupId, boolean isBlock, DTValueCallBack<Boolean> callBack) {
        try {
            // The callback returns the requested state, not a value read back from the server.
            restPut(Url.GROUPS + encode(groupId) + "/shield", "{\"shield\":" + isBlock + "}");
            Group group = localGroup(groupId);
            if (group != null) {
                group.setShield(isBlock);
                AimDaoUtils.getInstance().insertGroup(group);
            }
            valueSuccess(callBack, isBlock);
        } catch (DefinedException e) {
            valueError(callBack, e);
        }
    }

    public void getMuteList(String groupId, int currentPage, int pageSize, DTValueCallBack<List<DTContact>> callBack) {
        try {
            // Page and size go as query parameters; names lose their prefix and nicknames fall
            // back as in parseContacts.
            JSONArray array = restGet(Url.GROUPS + encode(groupId) + "/mutes?page=" + currentPage + "&size=" + pageSize).optJSONArray("datas");
            valueSuccess(callBack, parseContacts(array));
        } catch (DefinedException e) {
            valueError(callBack, e);
        } catch (JSONException e) {
            valueError(callBack, new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD));
        }
    }

    public void alterNameOfGroupMember(String groupId, String username, String nickName, DTCallBack callBack) {
        try {
            // An empty username means the current user, so this also sets one's own group
            // nickname.
            String user = SDKStringUtil.isEmpty(username) ? myName() : username;
            restPut(Url.GROUPS + encode(groupId) + "/members/" + encode(SDKStringUtil.addPrefix(user)) + "/nickname",
                    "{\"nickname\":" + JSONObject.quote(nickName == null ? "" : nickName) + "}");
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    /**
     * 群黑名单（分页），同时写入本地黑名单表（owner 为群id）。
     */
    public void fetchBlockedUsersFromServer(String groupId, int currentPage, int pageSize, DTValueCallBack<List<DTContact>> callBack) {
        try {
            // Each blocked user is written locally with the group id as owner; rows for users no
            // longer blocked are not removed here.
            JSONArray array = restGet(Url.GROUPS + encode(groupId) + "/blacklist?page=" + currentPage + "&size=" + pageSize).optJSONArray("datas");
            List<DTContact> list = parseContacts(array);
            AimDaoUtils dao = AimDaoUtils.getInstance();
            if (dao != null) {
                for (DTContact contact : list) {
                    dao.insertGroupBlackUser(contact.getUsername(), contact.getNickname(), groupId);
                }
            }
            valueSuccess(callBack, list);
        } catch (DefinedException e) {
            valueError(callBack, e);
        } catch (JSONException e) {
            valueError(callBack, new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD));
        }
    }

    public void joinGroupAgreeOrRefuse(String groupId, String toUserName, boolean isJoinAgreement, DTCallBack callBack) {
        try {
            int id;
            try {
                // The group id must be numeric: "12" gives 12, while "g1" fails with an illegal
                // argument before any request.
                id = Integer.parseInt(groupId);
            } catch (NumberFormatException e) {
                throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
            }
            RequestManager.getInstance().joinGroupAgreeOrRefuse(id, toUserName, isJoinAgreement);
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void agreeOrRefuseJoinGroupApply(int groupId, String toUserName, boolean status, DTCallBack callBack) {
        try {
            RequestManager.getInstance().agreeOrRefuseJoinGroupApply(groupId, toUserName, status);
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    /**
     * 群消息推送开关。
     */
    public void isShieldGroupPush(int groupId, boolean isGroupPush, DTCallBack callBack) {
        try {
            // The int group id is appended without encoding, since it contains only digits.
            restPut(Url.GROUPS + groupId + "/push", "{\"receivePush\":" + isGroupPush + "}");
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    /**
     * 是否允许被直接拉入群（true 为直接入群）。
     */
    public void isActiveGrouping(boolean isJoinGroup, DTListener listener, int callbackCode) {
        try {
            // "setting" is a fixed path segment under the groups endpoint; the callback returns
            // the requested value.
            restPut(Url.GROUPS + "setting", "{\"activeGrouping\":" + isJoinGroup + "}");
            listenerSuccess(listener, callbackCode, isJoinGroup);
        } catch (DefinedException e) {
            listenerFailed(listener, callbackCode, e.getErrorCode(), e);
        }
    }

    // ------------------------------------------------------------------ 群机器人（REST：groups/{id}/robots）

    /**
     * 群机器人列表：bind 为 true 时只列已绑定到群的机器人，keyWord 为空时不过滤。
     */
    public void groupRobots(String groupId, String keyWord, boolean bind, DTValueCallBack<List<DTMember>> callBack) {
        try {
            // The keyword is URL-encoded (null becomes empty) and bind is sent as true or false.
            JSONArray array = restGet(Url.GROUPS + encode(groupId) + "/robots?keyword=" + encode(keyWord == null ? "" : keyWord)
                    + "&bind=" + bind).optJSONArray("datas");
            List<DTMember> robots = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    robots.add(parseRobot(array.getJSONObject(i), groupId));
                }
            }
            valueSuccess(callBack, robots);
        } catch (DefinedException e) {
            valueError(callBack, e);
        } catch (JSONException e) {
            valueError(callBack, new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD));
        }
    }

    /**
     * robots 为机器人信息的 JSON，原样提交。
     */
    public void createGroupRobot(String groupId, String robots, DTCallBack callBack) {
        try {
            // The robot JSON is sent unchanged; null becomes an empty body.
            restPost(Url.GROUPS + encode(groupId) + "/robots", robots == null ? "" : robots);
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void editGroupRobot(String groupId, String robots, DTCallBack callBack) {
        try {
            restPut(Url.GROUPS + encode(groupId) + "/robots", robots == null ? "" : robots);
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void addRobot2Group(String groupId, String robots, DTCallBack callBack) {
        try {
            // Binding uses the robots/bind endpoint with the same JSON body as creation.
            restPost(Url.GROUPS + encode(groupId) + "/robots/bind", robots == null ? "" : robots);
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    /**
     * 切换机器人在该群的推送状态（由服务端取反）。
     */
    public void changeRobotPushStateByGroup(String groupId, String userName, DTCallBack callBack) {
        try {
            // PUT with an empty body; the robot name is URL-encoded without adding a prefix.
            restPut(Url.GROUPS + encode(groupId) + "/robots/" + encode(userName) + "/push", "");
            success(callBack);
        } catch (DefinedException e) {
            error(callBack, e);
        }
    }

    public void fetchGroupRobotDetails(String groupId, String userName, DTValueCallBack<DTGroupRobot> callBack) {
        try {
            // A response without datas means the robot is not in the group.
            JSONObject datas = restGet(Url.GROUPS + encode(groupId) + "/robots/" + encode(userName)).optJSONObject("datas");
            if (datas == null) {
                throw new DefinedException(Err.GROUP_USER_NOT_EXIST);
            }
            valueSuccess(callBack, parseRobot(datas, groupId));
        } catch (DefinedException e) {
            valueError(callBack, e);
        }
    }

    /**
     * 解绑机器人，回调解绑的机器人。
     */
    public void removeRobotFromGroup(String groupId, String userName, DTValueCallBack<DTGroupRobot> callBack) {
        try {
            JSONObject result = restDelete(Url.GROUPS + encode(groupId) + "/robots/" + encode(userName), "");
            JSONObject datas = result.optJSONObject("datas");
            DTGroupRobot robot;
            // If the server returns no details, a minimal robot with only its name, group id and
            // contact is built so the callback still has a value.
            if (datas != null) {
                robot = parseRobot(datas, groupId);
            } else {
                robot = new DTGroupRobot();
                robot.setRobotName(userName);
                robot.setGroupId(groupId);
                robot.setContact(new DTContact(userName, ""));
            }
            valueSuccess(callBack, robot);
        } catch (DefinedException e) {
            valueError(callBack, e);
        }
    }

    // ------------------------------------------------------------------ 聊天室（REST：Url.CHAT_ROOMS）

    public void createChatRoom(String roomName, String description, DTValueCallBack<DTChatRoom> callBack) {
        try {
            // The name must pass regularChatRoomName; a null or invalid name fails before any
            // request.
            if (roomName == null || !SDKStringUtil.regularChatRoomName(roomName)) {
                throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
            }
            // stripSlash removes a trailing slash from the base URL for the collection request;
            // missing datas give an empty DTChatRoom.
            JSONObject result = restPost(stripSlash(Url.CHAT_ROOMS), "{\"name\":" + JSONObject.quote(roomName)
                    + ",\"description\":" + JSONObject.quote(description == null ? "" : description) + "}");
            valueSuccess(callBack, parseChatRoom(result.optJSONObject("datas")));
        } catch (DefinedException e) {
            valueError(callBack, e);
        }
    }

    public void joinChatRoom(String roomId, DTValueCallBack<DTChatRoom> callBack) {
        try {
            // Joining adds the current user to the room's members; the room in the reply goes to
            // the callback.
            JSONObject result = restPost(Url.CHAT_ROOMS + encode(roomId) + "/members", "");
            valueSuccess(callBack, parseChatRoom(result.optJSONObject("datas")));
        } catch (DefinedException e) {
            valueError(callBack, e);
        }
    }

    /**
     * 退出聊天室（无回调）。
     */
    public void exitChatRoom(Friends friends) {
        if (friends == null) {
            return;
        }
        // The room id is appended as given; failures are only logged because this method has no
        // callback.
        try {
            restDelete(Url.CHAT_ROOMS + friends.getRoomId() + "/members/" + encode(SDKStringUtil.addPrefix(myName())), "");
        } catch (DefinedException e) {
            LogUtil.showLog("exitChatRoom.error=" + e);
        }
    }

    public void getChatRoomCurrentUserInfo(int roomId, DTListener listener, int callbackCode) {
        try {
            JSONObject datas = restGet(Url.CHAT_ROOMS + roomId + "/members/" + encode(SDKStringUtil.addPrefix(myName()))).optJSONObject("datas");
            DTChatRoom room = new DTChatRoom();
            // The room id is always set; user fields are filled only when the server returns
            // datas.
            room.setRoomId(roomId);
            if (datas != null) {
                room.setUserId(datas.optInt("userId"));
                room.setUserName(SDKStringUtil.removePrefix(datas.optString("username")));
                room.setNickName(datas.optString("nickname"));
                room.setAffiliation(datas.optString("affiliation"));
                room.isBeMuted(datas.optBoolean("mute"));
            }
            listenerSuccess(listener, callbackCode, room);
        } catch (DefinedException e) {
            listenerFailed(listener, callbackCode, e.getErrorCode(), e);
        }
    }

    public void getChatRoomList(DTListener listener, int currentPage, int callbackCode) {
        // Listing and search both use the base URL without its trailing slash, with page or
        // keyword as a query parameter.
        chatRoomListRequest(stripSlash(Url.CHAT_ROOMS) + "?page=" + currentPage, listener, callbackCode);
    }

    public void searchChatRoomList(DTListener listener, String keyWord, int callbackCode) {
        chatRoomListRequest(stripSlash(Url.CHAT_ROOMS) + "?keyword=" + encode(keyWord == null ? "" : keyWord), listener, callbackCode);
    }

    private void chatRoomListRequest(String url, DTListener listener, int callbackCode) {
        try {
            JSONArray array = restGet(url).optJSONArray("datas");
            List<DTChatRoom> rooms = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject returns null for non-object entries, and parseChatRoom turns
                    // that into an empty room that is still added to the list.
                    rooms.add(parseChatRoom(array.optJSONObject(i)));
                }
            }
            listenerSuccess(listener, callbackCode, rooms);
        } catch (DefinedException e) {
            listenerFailed(listener, callbackCode, e.getErrorCode(), e);
        }
    }

    public void dissolveChatRoom(Friends room, DTListener listener, int callbackCode) {
        // An empty path and body send DELETE to the room URL itself, which dissolves the room.
        chatRoomAction("DELETE", room, "", "", listener, callbackCode);
    }

    public void changeChatRoomName(String newName, Friends room, DTListener listener, int callbackCode) {
        // An invalid name is reported through the listener with USER_ILLEGAL_ARGUMENT and no
        // request is made.
        if (newName == null || !SDKStringUtil.regularChatRoomName(newName)) {
            listenerFailed(listener, callbackCode, Err.USER_ILLEGAL_ARGUMENT.Code(), new DefinedException(Err.USER_ILLEGAL_ARGUMENT));
            return;
        }
        chatRoomAction("PUT", room, "", "{\"name\":" + JSONObject.quote(newName) + "}", listener, callbackCode);
    }

    public void changeChatRoomDesc(Friends room, String desc, DTListener listener, int callbackCode) {
        chatRoomAction("PUT", room, "", "{\"description\":" + JSONObject.quote(desc == null ? "" : desc) + "}", listener, callbackCode);
    }

    public void getChatRoomMembers(Friends room, DTListener listener, int callbackCode) {
        chatRoomUsers(room, "/members", listener, callbackCode);
    }

    public void getChatRoomAdmin(Friends room, DTListener listener, int callbackCode) {
        chatRoomUsers(room, "/admins", listener, callbackCode);
    }

    public void getChatRoomBlackList(Friends room, DTListener listener, int callbackCode) {
        chatRoomUsers(room, "/blacklist", listener, callbackCode);
    }

    public void getSlientListFromChatRoom(Friends room, DTListener listener, int callbackCode) {
        chatRoomUsers(room, "/mutes", listener, callbackCode);
    }

    public void removeChatRoomMember(List<Friends> users, Friends room, DTListener listener, int callbackCode) {
        JSONArray members = new JSONArray();
        if (users != null) {
            for (Friends user : users) {
                // Each member's from field is the username; with null users an empty member list
                // is sent.
                members.put(SDKStringUtil.addPrefix(user.getFrom()));
            }
        }
        chatRoomAction("DELETE", room, "/members", "{\"members\":" + members.toString() + "}", listener, callbackCode);
    }

    /**
     * 以下对聊天室某个成员的操作，成员为 room.getFrom()。
     */
    public void muteChatRoom(Friends room, DTListener listener, int callbackCode) {
        // targetOf encodes room.getFrom(), so the Friends object passed in names both the room and
        // the member acted on.
        chatRoomAction("POST", room, "/mutes/" + targetOf(room), "", listener, callbackCode);
    }

    public void deleteMuteChatRoom(Friends room, DTListener listener, int callbackCode) {
        chatRoomAction("DELETE", room, "/mutes/" + targetOf(room), "", listener, callbackCode);
    }

    /**
     * Sends the same DELETE request as deleteMuteChatRoom.
     */
    public void removeFromChatRoomSlientList(Friends room, DTListener listener, int callbackCode) {
        chatRoomAction("DELETE", room, "/mutes/" + targetOf(room), "", listener, callbackCode);
    }

    public void addAdminChatRoom(Friends room, DTListener listener, int callbackCode) {
        chatRoomAction("POST", room, "/admins/" + targetOf(room), "", listener, callbackCode);
    }

    public void deleteAdminChatRoom(Friends room, DTListener listener, int callbackCode) {
        chatRoomAction("DELETE", room, "/admins/" + targetOf(room), "", listener, callbackCode);
    }

    public void moveBlackListChatRoom(Friends room, DTListener listener, int callbackCode) {
        chatRoomAction("POST", room, "/blacklist/" + targetOf(room), "", listener, callbackCode);
    }

    public void moveFromChatRoomBlackList(Friends room, DTListener listener, int callbackCode) {
        chatRoomAction("DELETE", room, "/blacklist/" + targetOf(room), "", listener, callbackCode);
    }

    /**
     * 聊天室详情（名称、描述、人数等），datas 原样回调。
     */
    public void getAttributeFromChatRoom(Friends room, DTListener listener, int callbackCode) {
        // Same request and result as getChatRoomInfo.
        getChatRoomInfo(room, listener, callbackCode);
    }

    public void getChatRoomInfo(Friends room, DTListener listener, int callbackCode) {
        try {
            if (room == null) {
                throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
            }
            // The reply is converted with parseChatRoom, so fields it does not read are not passed
            // to the listener.
            JSONObject datas = restGet(Url.CHAT_ROOMS + room.getRoomId()).optJSONObject("datas");
            listenerSuccess(listener, callbackCode, parseChatRoom(datas));
        } catch (DefinedException e) {
            listenerFailed(listener, callbackCode, e.getErrorCode(), e);
        }
    }

    /**
     * 聊天室历史消息（分页），回调 List&lt;DTMessage&gt;。
     */
    public void getChatRoomMsgHis(Friends friends, int pageNum, DTListener listener, int callbackCode) {
        try {
            // History is fetched by page and returned only to the listener; nothing is saved in
            // the local database.
            JSONArray array = restGet(Url.CHAT_ROOMS + friends.getRoomId() + "/messages?page=" + pageNum).optJSONArray("datas");
            List<DTMessage> messages = new ArrayList<>();
            String me = myName();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    PMessage.Body body = (PMessage.Body) JsonUtil.stringToObject(obj.optString("body"), PMessage.Body.class);
                    if (body == null || body.getMsg() == null) {
                        continue;
                    }
                    PMessage pMessage = new PMessage();
                    pMessage.setBody(body);
                    // Each entry gets the room id and state DELIVERY; it counts as the user's own
                    // when the body's sender, prefix removed, equals the logged-in name.
                    pMessage.setId(friends.getRoomId());
                    pMessage.setMsgId(body.getMsg().getUuid());
                    pMessage.setMsgTime(parseLong(body.getMsg().getTimestamp()));
                    String sender = SDKStringUtil.removePrefix(body.getFrom());
                    pMessage.setSendPerson(sender);
                    pMessage.setIsMe(sender.equals(me) ? 1 : 0);
                    pMessage.setTo(me);
                    pMessage.setMessageState(PMessage.MessageState.DELIVERY);
                    messages.add(pMessage.newDTMessage("CROOM"));
                }
            }
            listenerSuccess(listener, callbackCode, messages);
        } catch (DefinedException e) {
            listenerFailed(listener, callbackCode, e.getErrorCode(), e);
        } catch (Exception e) {
            DefinedException defined = toDefined(e);
            listenerFailed(listener, callbackCode, defined.getErrorCode(), defined);
        }
    }

    private void chatRoomUsers(Friends room, String path, DTListener listener, int callbackCode) {
        try {
            if (room == null) {
                throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
            }
            JSONArray array = restGet(Url.CHAT_ROOMS + room.getRoomId() + path).optJSONArray("datas");
            List<Friends> users = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    // Usernames lose their prefix; admin and mute flags become the Friends enums,
                    // and each entry keeps the room id.
                    Friends user = new Friends(SDKStringUtil.removePrefix(obj.optString("username")));
                    user.setNike_name(obj.optString("nickname"));
                    user.setRoomId(room.getRoomId());
                    user.setIsAdmin(obj.optBoolean("admin") ? Friends.IsAdmin.yes : Friends.IsAdmin.no);
                    user.setIsMute(obj.optBoolean("mute") ? Friends.IsMute.yes : Friends.IsMute.no);
                    users.add(user);
                }
            }
            listenerSuccess(listener, callbackCode, users);
        } catch (DefinedException e) {
            listenerFailed(listener, callbackCode, e.getErrorCode(), e);
        }
    }

    private void chatRoomAction(String method, Friends room, String path, String body, DTListener listener, int callbackCode) {
        try {
            if (room == null) {
                throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
            }
            // The path is appended right after the room id; the success callback returns the same
            // room object that was passed in.
            String url = Url.CHAT_ROOMS + room.getRoomId() + path;
            if ("DELETE".equals(method)) {
                restDelete(url, body);
            } else if ("PUT".equals(method)) {
                restPut(url, body);
            } else {
                restPost(url, body);
            }
            listenerSuccess(listener, callbackCode, room);
        } catch (DefinedException e) {
            listenerFailed(listener, callbackCode, e.getErrorCode(), e);
        }
    }

    private String targetOf(Friends room) {
        // A null room gives an empty target, so the URL ends in the bare segment such as
        // "/mutes/".
        return room == null ? "" : encode(SDKStringUtil.addPrefix(room.getFrom()));
    }

    // ------------------------------------------------------------------ 解析

    /**
     * 群详情：authority 为自己在群里的身份（不在群里时为空）；members 里的群主单独放在 dtowner，
     * 成员列表不含群主，管理员另放一份。
     */
    private Group parseGroup(JSONObject obj) throws JSONException {
        // Missing fields fall back to opt defaults: empty strings, false, and 200 for maxUsers.
        Group group = new Group();
        group.setGroupId(obj.optString("id"));
        group.setGroupName(obj.optString("name"));
        group.setDescription(obj.optString("description"));
        group.setOwner(SDKStringUtil.removePrefix(obj.optString("owner")));
        group.setPublicGroup(obj.optBoolean("publicRoom"));
        group.setAllowMemberInvite(obj.optBoolean("publicInvite"));
        group.setNeedAdminAgree(obj.optBoolean("membersOnly"));
        group.setNotify(obj.optString("notice"));
        group.setShield(obj.optBoolean("shield"));
        group.setMute(obj.optBoolean("mute"));
        group.setMaxUser(obj.optInt("maxUsers", 200));
        group.setMyGroupNick(obj.optString("myGroupNick"));
        group.setAuthority(obj.optString("authority"));
        JSONArray members = obj.optJSONArray("members");
        if (members != null) {
            List<DTMember> memberList = new ArrayList<>();
            List<DTMember> admins = new ArrayList<>();
            // Example: members [o (owner), a (admin), m] give dtowner o, members [a, m] and admins
            // [a]; the owner is matched after removing the prefix on both sides.
            for (DTMember member : parseMembers(members, group.getGroupId())) {
                if (member.getContact().getUsername().equals(group.getOwner())) {
                    member.setAuthority(DTConstant.Authority.OWNER);
                    group.setDtowner(member);
                    continue;
                }
                if (DTConstant.Authority.ADMIN.equals(member.getAuthority())) {
                    admins.add(member);
                }
                memberList.add(member);
            }
            group.setMembers(memberList);
            group.setAdmins(admins);
        }
        return group;
    }

    private List<DTMember> parseMembers(JSONArray array, String groupId) throws JSONException {
        List<DTMember> members = new ArrayList<>();
        if (array == null) {
            return members;
        }
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException for a non-object entry; callers turn that into
            // SERVICE_ERROR_PLEASE_RELOAD.
            JSONObject obj = array.getJSONObject(i);
            DTMember member = new DTMember();
            member.setContact(new DTContact(SDKStringUtil.removePrefix(obj.optString("username")), obj.optString("nickname")));
            String authority = obj.optString("authority");
            // A missing or empty authority defaults to MEMBER.
            member.setAuthority(SDKStringUtil.isEmpty(authority) ? DTConstant.Authority.MEMBER : authority);
            member.setJoinTime(obj.optString("joinTime"));
            member.setGroupId(groupId);
            member.setBeMuted(obj.optBoolean("mute"));
            members.add(member);
        }
        return members;
    }

    private List<DTContact> parseContacts(JSONArray array) throws JSONException {
        List<DTContact> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String name = SDKStringUtil.removePrefix(obj.optString("username"));
            // The nickname falls back to name, then to the username: {username: x, name: "X"}
            // gives "X", and with both empty the nickname is x.
            String nick = obj.optString("nickname", obj.optString("name"));
            list.add(new DTContact(name, SDKStringUtil.isEmpty(nick) ? name : nick));
        }
        return list;
    }

    private DTGroupRobot parseRobot(JSONObject obj, String groupId) {
        DTGroupRobot robot = new DTGroupRobot();
        // robotName falls back to the username key; robots always get MEMBER authority and a
        // contact built from their name and display name.
        String robotName = obj.optString("robotName", obj.optString("username"));
        robot.setRobotName(robotName);
        robot.setName(obj.optString("name"));
        robot.setLogo(obj.optString("logo"));
        robot.setGroupId(groupId);
        robot.setAuthority(DTConstant.Authority.MEMBER);
        robot.setContact(new DTContact(robotName, robot.getName()));
        return robot;
    }

    private DTChatRoom parseChatRoom(JSONObject obj) {
        DTChatRoom room = new DTChatRoom();
        // A null object gives an empty room instead of an exception, so callers can pass
        // optJSONObject results straight in.
        if (obj == null) {
            return room;
        }
        room.setRoomId(obj.optInt("id"));
        room.setRoomName(obj.optString("name"));
        room.setRoomDescription(obj.optString("description"));
        room.setCreateTime(obj.optLong("createTime"));
        return room;
    }

    private String membersJson(String[] members) {
        JSONArray array = new JSONArray();
        if (members != null) {
            for (String member : members) {
                array.put(SDKStringUtil.addPrefix(member));
            }
        }
        // For null input this returns {"members":[]}.
        return "{\"members\":" + array.toString() + "}";
    }

    private Group localGroup(String groupId) {
        AimDaoUtils dao = AimDaoUtils.getInstance();
        // Returns null when there is no database or the group is not stored locally; callers then
        // skip the local update.
        return dao == null ? null : dao.getGroup(groupId);
    }

    // ------------------------------------------------------------------ 工具

    private String myName() {
        // The logged-in user name saved by connectAndLogin; used as the sender of every outgoing
        // message and as the local user in stored ones.
        return SharedUtils.getString(SharedUtils.KEY_LOGGED_USER_NAME);
    }

    private EntityBareJid userJid(String userName) throws XmppStringprepException {
        // removePrefix runs before addPrefix, so the prefix is added only once to whatever
        // removePrefix leaves, and then the server domain is appended.
        return JidCreate.entityBareFrom(SDKStringUtil.addPrefix(SDKStringUtil.removePrefix(userName)) + "@" + Url.SERVER_NAME);
    }

    private static StandardExtensionElement aimElement(String name, String text) {
        // A null text becomes an empty element instead of failing in the builder.
        return StandardExtensionElement.builder(name, NAMESPACE_AIM).setText(text == null ? "" : text).build();
    }

    private XMPPTCPConnection requireConnection() throws DefinedException {
        // The two errors tell apart "never logged in" and "logged in but the connection dropped".
        if (!LOGGED) {
            throw new DefinedException(Err.ACCOUNT_NO_LOGGED);
        }
        XMPPTCPConnection conn = connection;
        if (conn == null || !conn.isAuthenticated()) {
            throw new DefinedException(Err.LINE_OFF_AND_RECONNECTION);
        }
        return conn;
    }

    private static String encode(String value) {
        try {
            // Form encoding, so spaces become "+"; null is encoded as an empty string. UTF-8 is a
            // charset every Java platform must support, so the fallback should not be reached.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String stripSlash(String url) {
        // Removes a single trailing slash only: "rooms/" gives "rooms", "rooms//" gives "rooms/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static long parseLong(String value) {
        try {
            // Any failure, such as null or "abc", falls back to the current time in milliseconds.
            return Long.parseLong(value);
        } catch (Exception e) {
            return DateUtils.getMillisecond();
        }
    }

    /**
     * 其他异常转为 DefinedException：网络类为断网，超时为请求超时，其余为其他错误。
     */
    private static DefinedException toDefined(Exception e) {
        // The order matters: NoResponseException becomes TIME_OUT before the network checks. A
        // StreamErrorException whose message contains "conflict" becomes
        // OFF_LINE_BE_KICKED_BY_OTHER; anything else is OTHER_ERROR with its message.
        if (e instanceof DefinedException) {
            return (DefinedException) e;
        }
        if (e instanceof SmackException.NoResponseException) {
            return new DefinedException(Err.TIME_OUT.Code(), e.getMessage());
        }
        if (e instanceof IOException || e instanceof SmackException.NotConnectedException
                || e instanceof SmackException.ConnectionException) {
            return new DefinedException(Err.LINE_OFF_AND_RECONNECTION.Code(), e.getMessage());
        }
        if (e instanceof XMPPException.StreamErrorException && String.valueOf(e.getMessage()).contains("conflict")) {
            return new DefinedException(Err.OFF_LINE_BE_KICKED_BY_OTHER);
        }
        return new DefinedException(Err.OTHER_ERROR.Code(), String.valueOf(e.getMessage()));
    }

    private JSONObject restResult(String json) throws DefinedException {
        // The code comes from JsonUtil.code before parsing; text that is not JSON becomes
        // SERVICE_ERROR_PLEASE_RELOAD, and a code other than 200 becomes an error with that code
        // and msg, e.g. {"code":401,"msg":"x"} gives 401 with "x".
        int code = JsonUtil.code(json);
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (Exception e) {
            throw new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD);
        }
        if (code != 200) {
            throw new DefinedException(code, obj.optString("msg"));
        }
        return obj;
    }

    private void checkLogged() throws DefinedException {
        ThreadPool.isMainThread();
        // Fails with ACCOUNT_NO_LOGGED before any network I/O when not logged in.
        if (!LOGGED) {
            throw new DefinedException(Err.ACCOUNT_NO_LOGGED);
        }
    }

    /**
     * Each REST helper checks login, runs the blocking NetConnection call on the current thread
     * and returns the parsed body; only a code of 200 returns normally.
     */
    private JSONObject restGet(String url) throws DefinedException {
        checkLogged();
        return restResult(NetConnection.getReq(url));
    }

    private JSONObject restPost(String url, String body) throws DefinedException {
        checkLogged();
        return restResult(NetConnection.postReqToString(url, body));
    }

    private JSONObject restPut(String url, String body) throws DefinedException {
        checkLogged();
        return restResult(NetConnection.putReqToJson(url, body));
    }

    private JSONObject restDelete(String url, String body) throws DefinedException {
        checkLogged();
        return restResult(NetConnection.toDelete(url, body));
    }

    private static void success(DTCallBack callBack) {
        // Success is reported with AIM_CALLBACK_WHAT and no payload; errors use arg -1 with the
        // DefinedException.
        HandleCallBack.getInstance().sendEmptyMessage(HandleCallBack.AIM_CALLBACK_WHAT, callBack);
    }

    private static void error(DTCallBack callBack, DefinedException e) {
        HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.AIM_CALLBACK_WHAT, -1, e, callBack);
    }

    private static void valueSuccess(DTValueCallBack callBack, Object value) {
        // Value callbacks use AIM_VALUE_CALLBACK_WHAT with arg 0 and the value as payload.
        HandleCallBack.getInstance().sendMessage(HandleCallBack.AIM_VALUE_CALLBACK_WHAT, 0, value, callBack);
    }

    private static void valueError(DTValueCallBack callBack, DefinedException e) {
        HandleCallBack.getInstance().sendErrorMessage(HandleCallBack.AIM_VALUE_CALLBACK_WHAT, -1, e, callBack);
    }

    private void listenerSuccess(DTListener listener, int callbackCode, Object obj) {
        // A null listener drops the result; otherwise the code, value and listener go to the
        // main-thread handler in one CallBackData.
        if (listener == null) {
            return;
        }
        android.os.Message message = android.os.Message.obtain();
        message.what = WHAT_LISTENER_SUCCESS;
        message.obj = new CallBackData(callbackCode, obj, listener);
        mHandler.sendMessage(message);
    }

    private void listenerFailed(DTListener listener, int callbackCode, int errorCode, Exception e) {
        if (listener == null) {
            return;
        }
        // The error code travels separately from the exception, so the listener gets both even
        // when they differ.
        android.os.Message message = android.os.Message.obtain();
        message.what = WHAT_LISTENER_FAILED;
        message.obj = new CallBackData(callbackCode, errorCode, e, listener);
        mHandler.sendMessage(message);
    }

    /**
     * 主线程分发：聊天室消息（10）交给消息监听，聊天室 IQ 通知（15）交给公共监听，
     * 16/17 为 DTListener 的成功/失败回调。
     */
    private static class ConnectionHandler extends Handler {

        ConnectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_CHAT_ROOM_MESSAGE) {
                // A chat-room message arrives as a Map whose "msg" entry holds a PMessage; any
                // other payload is ignored.
                Object data = msg.obj instanceof Map ? ((Map) msg.obj).get("msg") : null;
                if (data instanceof PMessage) {
                    DTMessage dtMessage = ((PMessage) data).newDTMessage("CROOM");
                    DTMessageListener listener = MXMPPConnection.getInstance().getMessageListener();
                    if (listener != null) {
                        listener.onMessageReceived(dtMessage);
                    }
                }
            } else if (msg.what == WHAT_IQ_NOTIFY) {
                // IQ notifications go to DTClient's common listener, not to the caller's listener;
                // a payload that is not CallBackData is reported as JOIN_ROOM_OF_USER with no
                // data.
                DTListener listener = DTClient.getInstance().getCommonListener();
                if (listener == null) {
                    return;
                }
                if (msg.obj instanceof CallBackData) {
                    CallBackData data = (CallBackData) msg.obj;
                    listener.success(data.getCallbackCode(), data.getObj());
                } else {
                    listener.success(CallBackCode.JOIN_ROOM_OF_USER, null);
                }
            } else if (msg.what == WHAT_LISTENER_SUCCESS) {
                CallBackData data = (CallBackData) msg.obj;
                // The listener is read from the CallBackData, which listenerSuccess and
                // listenerFailed fill only for a non-null listener.
                if (data.getListener() != null) {
                    data.getListener().success(data.getCallbackCode(), data.getObj());
                }
            } else if (msg.what == WHAT_LISTENER_FAILED) {
                CallBackData data = (CallBackData) msg.obj;
                if (data.getListener() != null) {
                    data.getListener().failed(data.getCallbackCode(), data.getErrorCode(), data.exception());
                }
            }
        }
    }
}
