/*
 * Stores chat data for the logged-in user in a local SQLite database opened through AimDao:
 * messages, conversations, friends, blacklist entries, groups, a key/value cache and a user list.
 * Most queries and writes limit rows by the "to" column (the "flag" column for the cache), set to
 * the user name read from SharedUtils, so one database holds rows for several accounts. Incoming
 * XMPP stanza batches go through insertMutiMessage and insertGroupsMessage. These store message
 * rows and create or update conversation rows, and searchAllChatUser later joins each conversation
 * to its last message by uuid. getInstance(Context) must run once before the no-argument
 * getInstance returns an object.
 */
package com.priviren.aimcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTContact;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.model.Conversation;
import com.priviren.aimcore.model.Friends;
import com.priviren.aimcore.model.Group;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.DateUtils;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.utils.SharedUtils;
import com.priviren.aimcore.utils.XmlUtils;
import com.priviren.aimcore.xmpp.MXMPPConnection;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every public instance method except friendShip is synchronized on the single instance, so calls
 * from different threads run one at a time. The static fields below are shared by all of them.
 */
public class AimDaoUtils {

    /**
     * Set only by getInstance(Context). The constructor is private, so any call to an instance
     * method goes through this object, and the getInstance() calls made inside methods of this
     * class return it.
     */
    private static AimDaoUtils instance;

    private static AimDao dao;

    /**
     * The one database handle used by every method. Many methods reopen it with
     * getWritableDatabase or getReadableDatabase when isOpen() is false. With SQLiteOpenHelper,
     * the readable call normally returns the same writable database, which is why writes made
     * through a handle reopened as readable still work.
     */
    private static SQLiteDatabase base;

    /**
     * Shared by every caller of searchMsgWithUser. It keeps the bound from the most recent page-1
     * call; a startDate of -1 does not use it.
     */
    private static long searchTime = 0;
    /**
     * Working buffer used only by updateChatList. It is created lazily and cleared at the start of
     * each call, so it never holds rows from an earlier call.
     */
    private ArrayList<Friends> friendList;

    /**
     * Read fresh on every call, so a change of logged-in account takes effect on the next query
     * without reopening the database. This value is the owner key that most tables filter on.
     */
    private String loggedUserName() {
        return SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
    }

    /**
     * Parses the JSON in the message column into a body object. That column holds JSON serialized
     * by insertMessage, or the raw stanza body text stored by the batch inserts. Both forms must
     * parse as PMessage.Body for the read methods to work.
     */
    private PMessage.Body preMsgBean(Cursor cursor) {
        return (PMessage.Body) JsonUtil.stringToObject(
                cursor.getString(cursor.getColumnIndex(AimDao.getMessageColumns())), PMessage.Body.class);
    }

    /**
     * The SAX driver property is set on every call, before the null check, and the context is used
     * only on the first call. The dom4j parsing in insertGroupsMessage and updateChatsListFromRoam
     * reads XML through the standard SAX reader factory, which looks at this property.
     */
    public static synchronized AimDaoUtils getInstance(Context context) {
        System.setProperty("org.xml.sax.driver", "org.apache.harmony.xml.ExpatReader");
        if (instance == null) {
            instance = new AimDaoUtils(context);
        }
        return instance;
    }

    /**
     * Returns null, after only a log line, when getInstance(Context) has never run. Callers
     * outside this class must handle that null.
     */
    public static synchronized AimDaoUtils getInstance() {
        if (instance == null) {
            LogUtil.showLog("Context is empty and cannot be created. Please use {#getInstance(Context context)} or initialize in advance.");
        }
        return instance;
    }

    /**
     * Opens the database readable at construction, so base is open before any method checks
     * isOpen().
     */
    private AimDaoUtils(Context context) {
        dao = new AimDao(context, AimDao.getDaoVersion());
        base = dao.getReadableDatabase();
    }

    // 更新消息状态
    public synchronized void updateMsgToDB(String uuid, String from, int msgState) {
        // Finds the stored row whose id and peer match, where the row belongs to the logged-in
        // user. Only rows found here are updated, so an unknown id is a silent no-op.
        // insertMutiMessage calls this for receipt stanzas with the READ state.
        String sql = "select * from " + AimDao.getTableMessageList() + " where " + AimDao.getMessageIdColumns() + "=? and " +
                AimDao.getFromColumns() + " =? and " + AimDao.getToColumns() + " =?";
        LogUtil.showLog("sql=" + sql);
        // The same three arguments serve both the lookup and the update's where clause, so their
        // order must match the "?" order in both strings.
        String[] format = new String[]{uuid, from, loggedUserName()};
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        Cursor cursor = base.rawQuery(sql, format);
        if (cursor.moveToFirst()) {
            int savedState = cursor.getInt(cursor.getColumnIndex(AimDao.getMessageStateColumns()));
            // A row that records an accepted friend request keeps that state. A later receipt or
            // status change never overwrites it.
            if (savedState != PMessage.MessageState.ADDED_FRIENDS) {
                ContentValues values = new ContentValues();
                values.put(AimDao.getMessageStateColumns(), msgState);
                // The update uses the same conditions as the lookup, so if several rows share the
                // id, peer and owner, all of them get the new state.
                base.update(AimDao.getTableMessageList(), values,
                        AimDao.getMessageIdColumns() + " =? and " + AimDao.getFromColumns() + " =? and " +
                                AimDao.getToColumns() + " =?", format);
            }
        }
        cursor.close();
    }

    /**
     * 保存消息到数据库
     *
     * @param message
     */
    public synchronized boolean insertMessage(PMessage message) {

        // A null message or a message without a body returns false before the database is touched.
        if (message == null || message.getBody() == null) {
            return false;
        }

        PMessage.Body messageBody;
        messageBody = message.getBody();

        ContentValues values = new ContentValues();
        // The body is stored as JSON, the form preMsgBean reads back.
        values.put(AimDao.getMessageColumns(), JsonUtil.objectToString(messageBody));
        values.put(AimDao.getMessageIdColumns(), message.getMsgId());
        values.put(AimDao.getMsgTimeColumns(), message.getMsgTime());
        values.put(AimDao.getIsMeByMsgColumns(), message.getIsMe());
        // Only the sender is stored without the SDK prefix. The receiver is stored exactly as
        // given, and later lookups by "to" compare against the plain logged-in name.
        values.put(AimDao.getFromColumns(), SDKStringUtil.removePrefix(message.getFrom()));
        values.put(AimDao.getToColumns(), message.getTo());
        values.put(AimDao.getSendPersonColumns(), message.getSendPerson());
        values.put(AimDao.getMessageStateColumns(), message.getMessageState());
        values.put(AimDao.getReceivePersonColumns(), message.getReceivePerson());

        LogUtil.showLog("insertMessage消息=" + values.toString());
        // Upsert keyed on receiver plus message id, not on sender. Saving the same message again,
        // for example with a new state, rewrites the existing row instead of adding a second one.
        String sql = "select * from " + AimDao.getTableMessageList() + " where " + AimDao.getToColumns() + " =? and " + AimDao.getMessageIdColumns() + " =?";
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        String[] strings = new String[]{message.getTo(), message.getMsgId()};
        Cursor cursor = base.rawQuery(sql, strings);
        // update returns a row count and insert returns the new rowid or -1. The check below is
        // therefore false only when the insert branch returns -1, and any update result counts as
        // success.
        long id = -1;
        if (cursor.moveToFirst()) {
            id = base.update(AimDao.getTableMessageList(), values,
                    AimDao.getToColumns() + " =? and " + AimDao.getMessageIdColumns() + " =?", strings);
        } else {
            id = base.insert(AimDao.getTableMessageList(), null, values);
        }
        cursor.close();

        boolean isOk = false;
        if (id != -1) {
            isOk = true;
        }
        LogUtil.showLog("insertMessage isOk = " + isOk);
        return isOk;
    }

    /**
     * 保存Message消息到数据库
     */
    public synchronized boolean insertMutiMessage(ArrayList<Message> messages) {
        boolean isOk = false;
        // A null list returns false at once. An empty list still opens and commits an empty
        // transaction and returns true.
        if (messages == null)
            return isOk;

        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        // Everything below, including the nested lookups and writes in searchMsgWithUUID,
        // isExistChat, insertSingleChat and updateMsgToDB, runs on the same handle and thread
        // inside this transaction. An exception anywhere skips setTransactionSuccessful, so
        // endTransaction rolls back the whole batch and the method returns false.
        base.beginTransaction();

        PMessage.Body body;

        try {
            for (Message message : messages) {
                // Stanzas that carry the request element are stored as new messages. All others
                // are treated as receipts and only mark an existing row as READ.
                boolean isRequest = XmlUtils.isExistRequestElement(message);
                // Both parties are reduced to the local part of the JID without the SDK prefix. A
                // JID without a local part makes toString fail on null, which rolls back the
                // batch.
                String from = SDKStringUtil.removePrefix(message.getFrom().getLocalpartOrNull().toString());
                String to = SDKStringUtil.removePrefix(message.getTo().getLocalpartOrNull().toString());
                String messageId = XmlUtils.handleMessageIdAsMessageIdElement(message);
                // The duplicate check uses the stanza-level message id, but the row is stored
                // under the body uuid. The two must match for redelivered stanzas to be skipped.
                // A receipt carries the id of a stored message, so it is not a duplicate.
                PMessage pMessage = searchMsgWithUUID(messageId);
                if (pMessage != null && isRequest) {
                    continue;
                }

                if (isRequest) {
                    // Only request stanzas have their body parsed. A body that is not valid JSON
                    // for PMessage.Body, or that lacks the msg object, throws and rolls back the
                    // batch.
                    body = (PMessage.Body) JsonUtil.stringToObject(message.getBody(), PMessage.Body.class);
                    // Messages whose body marks them as not to be saved are skipped entirely: no
                    // message row and no conversation update.
                    if (!body.getMsg().isSave()) {
                        continue;
                    }

                    String _messageId = body.getMsg().getUuid();
                    // The timestamp must be numeric or the batch is rolled back. A timestamp of 0
                    // is replaced with the current time, so the conversation gets a usable
                    // last-message time.
                    long msgTime = Long.parseLong(body.getMsg().getTimestamp());
                    msgTime = msgTime == 0 ? DateUtils.getMillisecond() : msgTime;
                    String loggedName = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
                    boolean isExistBoth = XmlUtils.isExistBothElement(message);
                    // isMe is 1 when the sender is the logged-in user. This is how copies of the
                    // user's own messages, such as those sent from another client, are recognised.
                    int isMe = from.equals(loggedName) ? 1 : 0;
                    int msgState;
                    // A message carrying the both element is stored in the ADDED_FRIENDS state.
                    // Only the other messages go through the own-message filter below.
                    if (isExistBoth) {
                        msgState = PMessage.MessageState.ADDED_FRIENDS;
                    } else {
                        msgState = PMessage.MessageState.DELIVERY;
                        // Own messages whose from_type is empty or "mobile" are not stored. Own
                        // messages with any other from_type are kept. An own message carrying the
                        // both element skips this filter.
                        if (isMe == 1 && (SDKStringUtil.isEmpty(body.getMsg().getFrom_type()) || body.getMsg().getFrom_type().equals("mobile"))) {
                            continue;
                        }
                    }
                    ContentValues values = new ContentValues();
                    // The raw stanza body text is stored as it came in. Unlike insertMessage, it
                    // is not re-serialized, so preMsgBean parses it directly.
                    values.put(AimDao.getMessageColumns(), message.getBody());
                    // A message carrying the both element is stored with time 0, so it sorts
                    // before every other message of the conversation in the ascending order of
                    // searchMsgWithUser. The conversation row below still uses the real msgTime.
                    values.put(AimDao.getMsgTimeColumns(), isExistBoth ? 0L : msgTime);
                    values.put(AimDao.getMessageIdColumns(), _messageId);
                    values.put(AimDao.getIsMeByMsgColumns(), isMe);
                    // 自己发出的消息以接收方作为会话对象
                    if (isMe == 1) {
                        from = to;
                    }
                    values.put(AimDao.getFromColumns(), from);
                    values.put(AimDao.getToColumns(), SharedUtils.getString("KEY_LOGGED_USER_NAME_SB"));
                    values.put(AimDao.getMessageStateColumns(), msgState);
                    // After the swap above, own messages store the peer as both send and receive
                    // person. For example, when alice sends to bob and alice is logged in, from
                    // becomes "bob", send person is "bob", and receive person (to) is "bob". For
                    // an incoming message from bob, send person is "bob" and receive person is
                    // "alice".
                    values.put(AimDao.getSendPersonColumns(), from);
                    values.put(AimDao.getReceivePersonColumns(), to);
                    base.insert(AimDao.getTableMessageList(), null, values);

                    // The conversation is keyed on the peer after the swap, so own and incoming
                    // messages with the same person land in the same conversation row.
                    ContentValues chatListValues = isExistChat(from);
                    Friends ship = isFriendShip(from);
                    if (chatListValues != null) {
                        // isExistChat returns only the unread count. The values written back
                        // therefore contain exactly the count, unique id, last time and nickname,
                        // and other conversation columns are left as they are. For example, a
                        // stored count of 3 becomes 4 for a normal incoming message and stays 3
                        // for own, both-element or lucency messages.
                        int notReadCount = chatListValues.getAsInteger(AimDao.getNotReadCountColumns());
                        if (isExistBoth || isMe == 1 || body.getMsg().isLucency()) {
                        } else {
                            notReadCount++;
                        }
                        chatListValues.put(AimDao.getNotReadCountColumns(), notReadCount);
                        chatListValues.put(AimDao.getUniqueIdColumns(), body.getMsg().getUuid());
                        chatListValues.put(AimDao.getLastMsgTimeColumns(), msgTime);

                        // The nickname is refreshed on every message: the friend's nickname when
                        // there is a non-empty one, otherwise the peer name itself.
                        if (ship != null && !SDKStringUtil.isEmpty(ship.getNike_name())) {
                            chatListValues.put(AimDao.getNikeNameColumns(), ship.getNike_name());
                        } else {
                            chatListValues.put(AimDao.getNikeNameColumns(), from);
                        }
                        base.update(AimDao.getChatListTableName(), chatListValues,
                                AimDao.getFromColumns() + " =? and " + AimDao.getToColumns() + " =?",
                                new String[]{from, loggedUserName()});
                    } else {
                        // No conversation yet, so one is created with an unread count of 1, or 0
                        // for both-element and lucency messages. isMe is not checked there, so a
                        // new conversation created from an own message also starts at 1.
                        insertSingleChat(body, from, isExistBoth);
                    }
                } else {
                    // For receipts, the id from the stanza's message id element and the unswapped
                    // sender locate the row, which is marked READ. A receipt for an unknown id
                    // changes nothing.
                    updateMsgToDB(messageId, from, PMessage.MessageState.READ);
                }
            }
            base.setTransactionSuccessful();
            isOk = true;
        } catch (Exception e) {
            LogUtil.showLog("保存消息数据错误=" + e);
        }
        base.endTransaction();
        LogUtil.showLog("isOk=" + isOk);
        return isOk;
    }

    /**
     * Looks up the friend row for a peer under the logged-in user and copies nickname and user
     * type. It returns null when the peer is not in the friends table, and only the first row is
     * used if there are several.
     */
    private Friends isFriendShip(String from) {
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        String[] args = new String[]{from, loggedUserName()};
        Cursor cursor = base.rawQuery("select * from " + AimDao.getFriendsListTable() + " where " + AimDao.getFromColumns() + " =? and " +
                AimDao.getToColumns() + " =?", args);
        Friends ship = null;
        if (cursor.moveToFirst()) {
            ship = new Friends();
            ship.setNike_name(cursor.getString(cursor.getColumnIndex(AimDao.getNikeNameColumns())));
            ship.setFrom(from);
            ship.setUserType(cursor.getString(cursor.getColumnIndex(AimDao.getUserTypeColumns())));
        }
        cursor.close();
        return ship;
    }

    /**
     * 批量保存群聊消息
     */
    public synchronized boolean insertGroupsMessage(List<Message> messages) {

        // A null list returns false and opens no transaction. Any exception inside the loop leaves
        // isOk false and rolls back every message of the batch.
        if (messages == null) {
            LogUtil.showLog("message is null.");
            return false;
        }

        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        base.beginTransaction();
        boolean isOk = false;

        PMessage.Body messageBody;
        try {
            for (Message message : messages) {
                // The sender JID is expected to look like "group/member". Index 0 becomes the
                // group key and index 1 the member. A JID without "/" throws on index 1, which
                // rolls back the batch.
                String[] fromAndName = message.getFrom().toString().split("/");
                //   群名称
                String groupName = DocumentHelper.parseText(message.toXML().toString()).getRootElement().element("groupname").getText();
                messageBody = (PMessage.Body) JsonUtil.stringToObject(message.getBody(), PMessage.Body.class);

                // Messages whose body marks them as not to be saved produce neither a message row
                // nor an unread bump.
                if (!messageBody.getMsg().isSave()) {
                    continue;
                }

                long time = Long.parseLong(messageBody.getMsg().getTimestamp());

                ContentValues values = new ContentValues();
                values.put(AimDao.getMessageColumns(), message.getBody());
                values.put(AimDao.getMsgTimeColumns(), time);
                String saveUserName = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
                // Ownership is decided from the body's sender without the SDK prefix, not from the
                // stanza JID. Unlike single chats, own group messages are still stored.
                int isMe = (SDKStringUtil.removePrefix(messageBody.getFrom()).equals(saveUserName)) ? 1 : 0;
                values.put(AimDao.getIsMeByMsgColumns(), isMe);
                values.put(AimDao.getFromColumns(), fromAndName[0]);
                values.put(AimDao.getToColumns(), SharedUtils.getString("KEY_LOGGED_USER_NAME_SB"));
                values.put(AimDao.getMessageStateColumns(), PMessage.MessageState.DELIVERY);
                values.put(AimDao.getSendPersonColumns(), SDKStringUtil.removePrefix(fromAndName[1]));
                values.put(AimDao.getReceivePersonColumns(), fromAndName[0]);
                // Group message rows are stored under the body uuid, and the same uuid drives the
                // duplicate check just below. A redelivered message therefore updates its row
                // instead of adding a copy.
                values.put(AimDao.getMessageIdColumns(), messageBody.getMsg().getUuid());
                String messageId = messageBody.getMsg().getUuid();

                PMessage searchMsg = searchMsgWithUUID(messageId);
                if (searchMsg != null) {
                    LogUtil.showLog("更新批量离线群消息=" + values.toString());
                    base.update(AimDao.getTableMessageList(), values,
                            AimDao.getToColumns() + " =? and " + AimDao.getMessageIdColumns() + " =?",
                            new String[]{saveUserName, messageId});
                } else {
                    LogUtil.showLog("新增批量离线群消息=" + values.toString());
                    base.insert(AimDao.getTableMessageList(), null, values);
                }

                ContentValues chatListValues = isExistChat(fromAndName[0]);
                if (chatListValues != null) {
                    // Every saved message in the batch adds one unread, whether it is the user's
                    // own or one already stored. For example, a batch of 3 saved messages raises a
                    // stored count of 2 to 5.
                    int notReadCount = chatListValues.getAsInteger(AimDao.getNotReadCountColumns());
                    notReadCount++;
                    chatListValues.put(AimDao.getNotReadCountColumns(), notReadCount);

                    // indexOf finds the first equal element, so the last-message uuid and time
                    // change only on the pass for the final list element. If that final message is
                    // skipped as not to be saved, the conversation's last message stays unchanged
                    // for the whole batch.
                    if (messages.indexOf(message) == messages.size() - 1) {
                        chatListValues.put(AimDao.getUniqueIdColumns(), messageBody.getMsg().getUuid());
                        chatListValues.put(AimDao.getLastMsgTimeColumns(), messageBody.getMsg().getTimestamp());
                    }

                    base.update(AimDao.getChatListTableName(), chatListValues,
                            AimDao.getFromColumns() + " =? and " + AimDao.getToColumns() + " =?",
                            new String[]{fromAndName[0], loggedUserName()});
                } else {
                    // A new group conversation starts with an unread count of 1 and the parsed
                    // group name. insertGroupChat parses the group key as an integer, so a
                    // non-numeric key rolls back the batch. Later messages of the same batch then
                    // find this row and bump its count.
                    insertGroupChat((PMessage.Body) JsonUtil.stringToObject(message.getBody(), PMessage.Body.class), fromAndName[0], groupName, 1);
                }
            }
            base.setTransactionSuccessful();
            isOk = true;
        } catch (Exception e) {
        }
        base.endTransaction();
        return isOk;
    }

    // 保存离线消息列表
    public synchronized void updateChatsListFromRoam(JSONArray list) {

        // Runs without a transaction. Each item has its own try, so a bad item is logged and
        // skipped while earlier inserts stay.
        String userId = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        for (int i = 0; i < list.length(); i++) {
            try {
                JSONObject obj = list.getJSONObject(i);
                // Each item must carry the stanza as XML text plus prefix_from and chatType
                // fields. Missing fields throw and skip the item.
                Document document = DocumentHelper.parseText(obj.getString("stanza"));
                Element element = document.getRootElement();
                String bodyStr = XmlUtils.getElementValue(element, "body");
                PMessage.Body body = (PMessage.Body) JsonUtil.stringToObject(bodyStr, PMessage.Body.class);

                String prefix_from = SDKStringUtil.removePrefix(obj.getString("prefix_from"));
                // The starting key is the local part of the stanza's "to" attribute. For group
                // items this is the group key. For single chats it is replaced just below.
                String from = element.attributeValue("to").split("@")[0];
                int chat_type = obj.getInt("chatType");
                boolean isSingle = (chat_type == 1);

                if (isSingle) {
                    // For single chats the conversation key is the other party. It is prefix_from
                    // unless that is the logged-in user, in which case it is the local part of the
                    // stanza's "to" without the SDK prefix.
                    from = (!prefix_from.equals(userId)) ? prefix_from : SDKStringUtil.removePrefix(from);
                }
                // Only missing conversations are created. An existing conversation is left
                // untouched: no unread bump and no last-message change.
                ContentValues chatListValues = AimDaoUtils.getInstance().isExistChat(from);
                if (chatListValues == null) {
                    if (isSingle) {
                        // isExistBoth is false here, so a new single conversation starts at 1
                        // unread unless the body is marked as lucency.
                        insertSingleChat(body, from, false);
                    } else {
                        ContentValues values = new ContentValues();
                        // Conversations created from the roaming list start with no unread
                        // messages. They get a fixed nickname string, not the real group name.
                        int notReadCount = 0;
                        values.put(AimDao.getNotReadCountColumns(), notReadCount);
                        // Throws NumberFormatException unless the group key is numeric, which skips
                        // this item.
                        values.put(AimDao.getFromColumns(), Integer.valueOf(from));
                        values.put(AimDao.getHeadImgColumns(), "");
                        values.put(AimDao.getToColumns(), SharedUtils.getString("KEY_LOGGED_USER_NAME_SB"));
                        values.put(AimDao.getUniqueIdColumns(), body.getMsg().getUuid());
                        values.put(AimDao.getItemTypeColumns(), "GROUP");
                        values.put(AimDao.getNikeNameColumns(), "此处为群名");
                        values.put(AimDao.getLastMsgTimeColumns(), body.getMsg().getTimestamp());

                        base.insert(AimDao.getChatListTableName(), null, values);
                    }
                }
            } catch (Exception e) {
                LogUtil.showLog("AimDaoUtils.updateChatsListFromRoam.error=" + e.getMessage());
            }
        }
    }

    /**
     * 查询数据库消息（单聊，聊天室）
     *
     * @param userName
     * @param chatType
     * @param startDate
     * @param pageSize
     */
    public synchronized ArrayList<DTMessage> searchMsgWithUser(String userName, int chatType, int startDate, int pageSize) {
        // Pages count from 1. The offset is (startDate - 1) * pageSize, so page 3 with a size of
        // 20 skips 40 rows and takes the next 20.
        ArrayList<DTMessage> msgBeanList = new ArrayList<>();
        String sql = "";
        int startTime = (startDate - 1) * pageSize;

        if (startDate == 1) {
            // The bound lies 1,000,000,000 ms, about 11.6 days, past the moment of the page-1
            // call, so messages arriving between page loads still match. When page 1 has never
            // been requested, the bound is still 0, and only rows with a time of at most 0 match.
            searchTime = DateUtils.getMillisecond() + 1000000000L;
        }

        // A startDate of -1 returns every message, with no time bound and no limit.
        if (startDate == -1) {
            sql = "select * from (select * from " + AimDao.getTableMessageList() + " where " +
                    AimDao.getToColumns() + " =? and " + AimDao.getFromColumns() + " = ? and " + AimDao.getMsgTimeColumns() + "<=? order by "
                    + AimDao.getMsgTimeColumns() + " desc)" + " temp order by " + AimDao.getMsgTimeColumns();
        } else {
            // The inner query takes the newest rows of the page in descending time. The outer
            // query re-sorts that slice ascending, so each page reads oldest to newest. For
            // example, page 1 holds the latest 20 messages with the most recent last.
            sql = "select * from (select * from " + AimDao.getTableMessageList() + " where " +
                    AimDao.getToColumns() + " =? and " + AimDao.getFromColumns() + " = ? and " + AimDao.getMsgTimeColumns() + "<=? order by "
                    + AimDao.getMsgTimeColumns()
                    + " desc " + " limit " + startTime + ", " + pageSize + ")" + " temp order by " + AimDao.getMsgTimeColumns();
        }

        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }

        // The peer name is stripped of the SDK prefix to match how the batch inserts store "from".
        // Page -1 binds Long.MAX_VALUE as the bound, which removes the time limit.
        Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName(), SDKStringUtil.removePrefix(userName), String.valueOf(startDate == -1 ? Long.MAX_VALUE : searchTime)});
        if (cursor.moveToFirst()) {
            do {
                PMessage message = new PMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex(AimDao.getIdColumns())));
                message.setBody(preMsgBean(cursor));
                message.setMsgTime(cursor.getLong(cursor.getColumnIndex(AimDao.getMsgTimeColumns())));
                message.setMsgId(cursor.getString(cursor.getColumnIndex(AimDao.getMessageIdColumns())));
                message.setIsMe(cursor.getInt(cursor.getColumnIndex(AimDao.getIsMeByMsgColumns())));
                message.setTo(cursor.getString(cursor.getColumnIndex(AimDao.getToColumns())));
                message.setFrom(cursor.getString(cursor.getColumnIndex(AimDao.getFromColumns())));
                message.setMessageState(cursor.getInt(cursor.getColumnIndex(AimDao.getMessageStateColumns())));
                message.setSendPerson(cursor.getString(cursor.getColumnIndex(AimDao.getSendPersonColumns())));
                message.setReceivePerson(cursor.getString(cursor.getColumnIndex(AimDao.getReceivePersonColumns())));

                // The caller's chat type is converted with PMessage._2PMChatType before each
                // message row is turned into the public message type.
                DTMessage msgBean = message.newDTMessage(PMessage._2PMChatType(chatType));
                msgBeanList.add(msgBean);
            } while (cursor.moveToNext());
        }
        for (DTMessage dtMessage : msgBeanList) {
            LogUtil.showLog("data=" + dtMessage.toString());
        }
        cursor.close();
        return msgBeanList;
    }


    /**
     * 根据消息id查询消息
     *
     * @param uuid uuid消息id
     */
    public synchronized PMessage searchMsgWithUUID(String uuid) {
        // Matching is limited to rows owned by the logged-in user. If several rows share the uuid,
        // the loop keeps overwriting, so the last row read is returned. It returns null when none
        // match, which is the duplicate test used by both batch inserts and the last-message
        // lookup in searchAllChatUser.
        String sql = "select * from " + AimDao.getTableMessageList() + " where " + AimDao.getToColumns() + " =? and "
                + AimDao.getMessageIdColumns() + " =?";
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName(), uuid});
        PMessage message = null;
        if (cursor.moveToFirst()) {
            do {
                message = new PMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex(AimDao.getIdColumns())));
                message.setBody(preMsgBean(cursor));
                message.setMsgTime(cursor.getLong(cursor.getColumnIndex(AimDao.getMsgTimeColumns())));
                message.setMsgId(cursor.getString(cursor.getColumnIndex(AimDao.getMessageIdColumns())));
                message.setIsMe(cursor.getInt(cursor.getColumnIndex(AimDao.getIsMeByMsgColumns())));
                message.setTo(cursor.getString(cursor.getColumnIndex(AimDao.getToColumns())));
                message.setFrom(cursor.getString(cursor.getColumnIndex(AimDao.getFromColumns())));
                message.setMessageState(cursor.getInt(cursor.getColumnIndex(AimDao.getMessageStateColumns())));
                message.setSendPerson(cursor.getString(cursor.getColumnIndex(AimDao.getSendPersonColumns())));
                message.setReceivePerson(cursor.getString(cursor.getColumnIndex(AimDao.getReceivePersonColumns())));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return message;
    }


    /**
     * 根据用户名和关键词查询消息
     *
     * @param fromTo  消息发送人或接受人
     * @param keyword 关键词
     * @param type    聊天类型
     * @return DTMessage
     */
    public synchronized List<DTMessage> searchMsgWithKeyword(String fromTo, String keyword, int type) {
        ArrayList<DTMessage> msgBeanList = new ArrayList<>();
        // LIKE runs on the raw JSON body, so it also matches keywords found in field names or
        // other fields. The Java check below keeps only rows whose text field contains the
        // keyword, case-sensitively. A keyword with % or _ is a wildcard for LIKE but literal for
        // contains.
        String sql = "select * from " + AimDao.getTableMessageList() + " where " + AimDao.getToColumns() + " = ? and " + AimDao.getFromColumns() +
                " = ? and " + AimDao.getMessageColumns() + " like ? order by " + AimDao.getMsgTimeColumns();
        LogUtil.showLog("sql=" + sql);
        String nickName = "";
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName(), fromTo, "%" + keyword + "%"});
        if (cursor.moveToFirst()) {
            do {
                PMessage bean = new PMessage();
                // The peer's display name is fetched over the connection at most once per call
                // when the lookup returns a non-empty name. An empty result is retried on the next
                // row. With no matching rows, no lookup happens.
                if (SDKStringUtil.isEmpty(nickName)) {
                    nickName = MXMPPConnection.getInstance().searchUserInfo(fromTo);
                }
                bean.setId(cursor.getInt(cursor.getColumnIndex(AimDao.getIdColumns())));
                bean.setBody(preMsgBean(cursor));
                int state = cursor.getInt(cursor.getColumnIndex(AimDao.getMessageStateColumns()));
                bean.setMessageState(state);
                // Only plain text messages count. The text must be non-empty, contain the keyword
                // and not be emoji-only. Withdrawn, failed, still-sending and friend- or
                // group-added rows are excluded.
                if (bean.getBody().getMsg().getType().equals("txt") && (!SDKStringUtil.isEmpty(bean.getBody().getMsg().getMsg())) &&
                        bean.getBody().getMsg().getMsg().contains(keyword) && !SDKStringUtil.isEmojiStr(bean.getBody().getMsg().getMsg()) &&
                        bean.getMessageState() != PMessage.MessageState.MYSELF_WITHDRAW &&
                        bean.getMessageState() != PMessage.MessageState.NEITHER_WITHDRAW &&
                        bean.getMessageState() != PMessage.MessageState.SEND_ERROR &&
                        bean.getMessageState() != PMessage.MessageState.SENDING &&
                        bean.getMessageState() != PMessage.MessageState.ADDED_FRIENDS &&
                        bean.getMessageState() != PMessage.MessageState.ADDED_GROUP) {
                    bean.setMsgTime(cursor.getLong(cursor.getColumnIndex(AimDao.getMsgTimeColumns())));
                    bean.setMsgId(cursor.getString(cursor.getColumnIndex(AimDao.getMessageIdColumns())));
                    bean.setIsMe(cursor.getInt(cursor.getColumnIndex(AimDao.getIsMeByMsgColumns())));
                    bean.setTo(cursor.getString(cursor.getColumnIndex(AimDao.getToColumns())));
                    bean.setFrom(cursor.getString(cursor.getColumnIndex(AimDao.getFromColumns())));
                    // In group chats the sender shown is the body's sender without the SDK prefix.
                    // In other chats it is the peer nickname fetched once above.
                    if (type == DTConstant.ChatType.GROUP) {
                        bean.setFromNickName(SDKStringUtil.removePrefix(bean.getBody().getFrom()));
                    } else {
                        bean.setFromNickName(nickName);
                    }
                    bean.setSendPerson(cursor.getString(cursor.getColumnIndex(AimDao.getSendPersonColumns())));
                    bean.setReceivePerson(cursor.getString(cursor.getColumnIndex(AimDao.getReceivePersonColumns())));
                    DTMessage msgBean = bean.newDTMessage(type);
                    msgBeanList.add(msgBean);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return msgBeanList;
    }

    /**
     * 根据用户名和消息类型查询消息
     *
     * @param fromTo  消息发送人或接受人
     * @param msgType 消息类型
     * @param type    聊天类型
     * @return DTMessage
     */
    public synchronized List<DTMessage> searchMsgWithMsgType(String fromTo, int msgType, int type) {
        ArrayList<DTMessage> msgBeanList = new ArrayList<>();
        // Type filtering happens in Java, not SQL, so every row of the conversation is read and
        // parsed. Rows with an empty type string are skipped.
        String sql = "select * from " + AimDao.getTableMessageList() + " where " + AimDao.getToColumns() + " = ? and " + AimDao.getFromColumns() +
                " = ? order by " + AimDao.getMsgTimeColumns();
        String nickName = "";
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName(), fromTo});
        if (cursor.moveToFirst()) {
            do {

                PMessage bean = new PMessage();
                if (SDKStringUtil.isEmpty(nickName)) {
                    nickName = MXMPPConnection.getInstance().searchUserInfo(fromTo);
                }
                bean.setId(cursor.getInt(cursor.getColumnIndex(AimDao.getIdColumns())));
                bean.setBody(preMsgBean(cursor));
                int state = cursor.getInt(cursor.getColumnIndex(AimDao.getMessageStateColumns()));
                bean.setMessageState(state);

                String msgTypeStr = bean.getBody().getMsg().getType();
                if (!SDKStringUtil.isEmpty(msgTypeStr)) {
                    // The numeric type is mapped to the type string used in message bodies with
                    // PMessage._2PMMessageType, and the match is exact and case-sensitive.
                    if (msgTypeStr.equals(PMessage._2PMMessageType(msgType))) {
                        // This excludes the same states as the keyword search, so both result
                        // lists hide withdrawn, failed, sending and system rows.
                        if (bean.getMessageState() != PMessage.MessageState.MYSELF_WITHDRAW &&
                                bean.getMessageState() != PMessage.MessageState.NEITHER_WITHDRAW &&
                                bean.getMessageState() != PMessage.MessageState.SEND_ERROR &&
                                bean.getMessageState() != PMessage.MessageState.SENDING &&
                                bean.getMessageState() != PMessage.MessageState.ADDED_FRIENDS &&
                                bean.getMessageState() != PMessage.MessageState.ADDED_GROUP) {
                            bean.setMsgTime(cursor.getLong(cursor.getColumnIndex(AimDao.getMsgTimeColumns())));
                            bean.setMsgId(cursor.getString(cursor.getColumnIndex(AimDao.getMessageIdColumns())));
                            bean.setIsMe(cursor.getInt(cursor.getColumnIndex(AimDao.getIsMeByMsgColumns())));
                            bean.setTo(cursor.getString(cursor.getColumnIndex(AimDao.getToColumns())));
                            bean.setFrom(cursor.getString(cursor.getColumnIndex(AimDao.getFromColumns())));
                            if (type == DTConstant.ChatType.GROUP) {
                                bean.setFromNickName(SDKStringUtil.removePrefix(bean.getBody().getFrom()));
                            } else {
                                bean.setFromNickName(nickName);
                            }
                            bean.setSendPerson(cursor.getString(cursor.getColumnIndex(AimDao.getSendPersonColumns())));
                            bean.setReceivePerson(cursor.getString(cursor.getColumnIndex(AimDao.getReceivePersonColumns())));
                            DTMessage msgBean = bean.newDTMessage(type);
                            msgBeanList.add(msgBean);
                        }

                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return msgBeanList;
    }

    /**
     * 清空聊天记录
     */
    public synchronized void clearChatHistory() {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        // Deletes every message row of the logged-in user across all conversations. Conversation
        // rows, unread counts and other users' messages stay.
        base.delete(AimDao.getTableMessageList(), AimDao.getToColumns() + "=?", new String[]{loggedUserName()});
    }

    /**
     * 删除和用户的所有消息记录
     *
     * @param from 会话id
     */
    public synchronized void delMessage(String from) {
        // A null or empty peer is a no-op, so this call cannot turn into a delete of all rows.
        if (SDKStringUtil.isEmpty(from)) {
            return;
        }
        String where = AimDao.getFromColumns() + " =? and " + AimDao.getToColumns() + " = ?";
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        // Only message rows are deleted. The conversation row, with its unread count and
        // last-message uuid, stays, and searchAllChatUser then shows it without a last message.
        base.delete(AimDao.getTableMessageList(), where, new String[]{from, loggedUserName()});
    }

    //删除一条图文 或 单 的聊天记录
    public synchronized void delOneArticleMsg(String from, String messageId) {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        // Removes one message of a conversation, matched by peer, owner and message id. The logged
        // count is 0 when nothing matched.
        String where = AimDao.getFromColumns() + " =? and " + AimDao.getToColumns() + " =? and " + AimDao.getMessageIdColumns() + "=?";
        int result = base.delete(AimDao.getTableMessageList(), where, new String[]{from, loggedUserName(), messageId});
        LogUtil.showLog("删除了吗？" + result);
    }

    /**
     * Creates a single-chat conversation row. There is no isOpen check, so callers must have
     * opened base first, as both callers do at their start. The unread count is 1 unless the
     * message carries the both element or is marked lucency.
     */
    private void insertSingleChat(PMessage.Body body, String from, boolean isExistBoth) {
        int notReadCount = 0;
        Friends ship = isFriendShip(from);
        ContentValues values = new ContentValues();
        notReadCount = (isExistBoth || body.getMsg().isLucency()) ? notReadCount : (notReadCount + 1);
        values.put(AimDao.getNotReadCountColumns(), notReadCount);
        values.put(AimDao.getFromColumns(), from);
        values.put(AimDao.getHeadImgColumns(), "");
        values.put(AimDao.getToColumns(), SharedUtils.getString("KEY_LOGGED_USER_NAME_SB"));
        values.put(AimDao.getItemTypeColumns(), "SINGLE");
        values.put(AimDao.getUniqueIdColumns(), body.getMsg().getUuid());
        // The last-message time is the body timestamp string as sent. Unlike the update path in
        // insertMutiMessage, a timestamp of 0 is not replaced here.
        values.put(AimDao.getLastMsgTimeColumns(), body.getMsg().getTimestamp());
        if (ship != null && !SDKStringUtil.isEmpty(ship.getNike_name())) {
            values.put(AimDao.getNikeNameColumns(), ship.getNike_name());
        } else {
            values.put(AimDao.getNikeNameColumns(), from);
        }
        long index = base.insert(AimDao.getChatListTableName(), null, values);
        LogUtil.showLog("新增会话位置=" + index);
    }

    /**
     * Returns null when the logged-in user has no conversation with this key. Otherwise it returns
     * a ContentValues holding only the unread count, which callers extend and pass to update. It
     * does not reopen base, so it relies on callers having checked it.
     */
    private ContentValues isExistChat(String from) {
        ContentValues values = null;
        String where = AimDao.getFromColumns() + " =? and " + AimDao.getToColumns() + " =?";
        String[] args = new String[]{from, loggedUserName()};
        Cursor cursor = base.rawQuery("select * from " + AimDao.getChatListTableName() + " where " + where, args);
        if (cursor.moveToFirst()) {
            values = new ContentValues();
            values.put(AimDao.getNotReadCountColumns(), cursor.getInt(cursor.getColumnIndex(AimDao.getNotReadCountColumns())));
        }
        cursor.close();
        return values;
    }

    // 根据群Id新增群会话
    public synchronized void insertGroupChat(PMessage.Body body, String groupId, String groupName, int msgCount) {
        ContentValues values = new ContentValues();
        int notReadCount = msgCount;
        values.put(AimDao.getNotReadCountColumns(), notReadCount);
        // The group key is stored as an integer. A key that is empty or not numeric throws
        // NumberFormatException to the caller. msgCount becomes the starting unread count.
        values.put(AimDao.getFromColumns(), Integer.valueOf(groupId));
        values.put(AimDao.getHeadImgColumns(), "");
        values.put(AimDao.getToColumns(), SharedUtils.getString("KEY_LOGGED_USER_NAME_SB"));
        values.put(AimDao.getUniqueIdColumns(), body.getMsg().getUuid());
        values.put(AimDao.getItemTypeColumns(), "GROUP");
        values.put(AimDao.getNikeNameColumns(), groupName);
        values.put(AimDao.getLastMsgTimeColumns(), body.getMsg().getTimestamp());
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        base.insert(AimDao.getChatListTableName(), null, values);
    }

    // 插入会话
    public synchronized boolean insertChatList(Friends friends) {
        // Plain insert without a check for an existing row. updateChatList checks with
        // userIsExistAsChatList before calling it. Unlike most writes here, the owner column comes
        // from friends.getTo(), not from the logged-in user.
        if (friends == null) {
            LogUtil.showLog("Friends data is null.");
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(AimDao.getFromColumns(), friends.getFrom());
        values.put(AimDao.getToColumns(), friends.getTo());
        values.put(AimDao.getNikeNameColumns(), friends.getNike_name());
        values.put(AimDao.getHeadImgColumns(), friends.getHead_img());
        values.put(AimDao.getUniqueIdColumns(), friends.getUnique_id());
        values.put(AimDao.getNotReadCountColumns(), friends.getNot_read_count());
        values.put(AimDao.getItemTypeColumns(), friends.getItemType());
        values.put(AimDao.getLastMsgTimeColumns(), friends.getLast_msg_time());
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        // A result of -1 from insert means the row was not written, and only that case returns
        // false.
        long result = base.insert(AimDao.getChatListTableName(), null, values);
        boolean isOk = false;
        if (result != -1) {
            isOk = true;
        }
        return isOk;
    }

    // 更新会话Friends数据
    public synchronized boolean updateUserColumnByChatList(Friends friends) {
        if (friends == null) {
            LogUtil.showLog("Friends data is null.");
            return false;
        }

        ContentValues values = new ContentValues();
        // Only nickname, avatar, unread count, last-message uuid and time change. The peer, owner
        // and item type stay as stored. The row is matched on the logged-in user, not on
        // friends.getTo().
        values.put(AimDao.getNikeNameColumns(), friends.getNike_name());
        values.put(AimDao.getHeadImgColumns(), friends.getHead_img());
        values.put(AimDao.getNotReadCountColumns(), friends.getNot_read_count());
        values.put(AimDao.getUniqueIdColumns(), friends.getUnique_id());
        values.put(AimDao.getLastMsgTimeColumns(), friends.getLast_msg_time());

        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        long update = base.update(AimDao.getChatListTableName(), values,
                AimDao.getFromColumns() + " =? and " +
                        AimDao.getToColumns() + " =?",
                new String[]{friends.getFrom(), loggedUserName()});
        boolean isOk = false;
        // update returns a count of rows changed, never -1, so this reports true even when no row
        // matched.
        if (update != -1) {
            isOk = true;
        }
        return isOk;
    }

    // 更新会话列表
    public synchronized void updateChatList(PMessage message, int type) {
        // Reuses one instance list, cleared on every call. The method is synchronized.
        if (friendList == null) {
            friendList = new ArrayList<>();
        }
        friendList.clear();
        String name;
        // The peer's friend row, if any, supplies the display name for single chats.
        friendList.addAll(searchAllFriends(message.getFrom()));
        if (type == DTConstant.ChatType.SINGLE) {
            if (friendList.size() > 0) {
                name = friendList.get(0).getNike_name();
            } else {
                // With no friend row, the name is fetched over the connection. For groups,
                // searchGroupName returns the stored group name, or the group id itself when the
                // group is unknown.
                name = MXMPPConnection.getInstance().searchUserInfo(message.getFrom());
            }
        } else {
            name = searchGroupName(message.getFrom());
        }

        Friends friends = userIsExistAsChatList(message.getFrom());
        if (friends != null) {
            friends.setUnique_id(message.getMsgId());
            // The existing conversation takes the message's own time as last time. A new
            // conversation below uses the current clock instead.
            friends.setLast_msg_time(message.getMsgTime());
            friends.setNike_name(name);
            int notReadCount = friends.getNot_read_count();
            friends.setNot_read_count((message.getIsMe() == 0) ?
                    message.getBody().getMsg().isLucency() ? notReadCount : (notReadCount + 1) : notReadCount);//未读消息加1
            updateUserColumnByChatList(friends);
        } else {
            Friends newFriends = new Friends();
            newFriends.setFrom(message.getFrom());
            newFriends.setHead_img("");
            newFriends.setLast_msg_time(DateUtils.getMillisecond());  //最新消息时间
            newFriends.setTo(message.getTo());
            newFriends.setItemType((type == DTConstant.ChatType.SINGLE) ? "SINGLE" : "GROUP");
            newFriends.setNike_name(name);
            newFriends.setUnique_id(message.getMsgId());
            // A new conversation starts with 1 unread only for an incoming message not marked
            // lucency. Otherwise it starts at 0.
            newFriends.setNot_read_count((message.getIsMe() == 0 && !message.getBody().getMsg().isLucency()) ? 1 : 0);
            insertChatList(newFriends);
        }
    }

    // 查找会话列表是否存在某用户
    public synchronized Friends userIsExistAsChatList(String from) {

        // Returns a filled Friends for the first matching conversation row, or null when the
        // logged-in user has none with this peer. The object created up front is discarded in that
        // case.
        Friends friends = new Friends();
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        String[] args = new String[]{from, loggedUserName()};
        Cursor cursor = base.rawQuery("select * from " + AimDao.getChatListTableName() + " where " + AimDao.getFromColumns() + " =? and " +
                AimDao.getToColumns() + " =?", args);
        if (cursor.moveToFirst()) {
            friends.setId(cursor.getInt(cursor.getColumnIndex(AimDao.getIdColumns())));
            friends.setHead_img(cursor.getString(cursor.getColumnIndex(AimDao.getHeadImgColumns())));
            friends.setFrom(cursor.getString(cursor.getColumnIndex(AimDao.getFromColumns())));
            friends.setTo(cursor.getString(cursor.getColumnIndex(AimDao.getToColumns())));
            friends.setUnique_id(cursor.getString(cursor.getColumnIndex(AimDao.getUniqueIdColumns())));
            friends.setNot_read_count(cursor.getInt(cursor.getColumnIndex(AimDao.getNotReadCountColumns())));
            friends.setNike_name(cursor.getString(cursor.getColumnIndex(AimDao.getNikeNameColumns())));
            friends.setItemType(cursor.getString(cursor.getColumnIndex(AimDao.getItemTypeColumns())));
            friends.setLast_msg_time(cursor.getLong(cursor.getColumnIndex(AimDao.getLastMsgTimeColumns())));
            cursor.close();
            return friends;
        } else {
            cursor.close();
            return null;
        }
    }

    // 获取所有会话数据
    public synchronized List<DTConversation> searchAllChatUser() {

        List<DTConversation> list = new ArrayList<>();
        // Conversations are listed newest first by last-message time. Rows with the same time come
        // in the order SQLite returns them.
        String sql = "select * from " + AimDao.getChatListTableName() + " where " + AimDao.getToColumns() + " = ? order by " +
                AimDao.getLastMsgTimeColumns() + " desc";
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName()});
        if (cursor.moveToFirst()) {
            do {
                String messageStr = cursor.getString(cursor.getColumnIndex(AimDao.getUniqueIdColumns()));
                String itemType = cursor.getString(cursor.getColumnIndex(AimDao.getItemTypeColumns()));
                Conversation chatModel = new Conversation();

                // The conversation's unique id is looked up as a message uuid. When that message
                // has been deleted, or was never stored, the conversation is listed without a last
                // message.
                PMessage pMsg = getInstance().searchMsgWithUUID(messageStr);
                if (pMsg != null) {
                    chatModel.setLastMessage(pMsg.newDTMessage(itemType));
                }

                chatModel.setChatUserName(cursor.getString(cursor.getColumnIndex(AimDao.getFromColumns())));
                chatModel.setNotReadCount(cursor.getInt(cursor.getColumnIndex(AimDao.getNotReadCountColumns())));
                chatModel.setChatNickName(cursor.getString(cursor.getColumnIndex(AimDao.getNikeNameColumns())));
                chatModel.setHeadImage(cursor.getString(cursor.getColumnIndex(AimDao.getHeadImgColumns())));

                // The item type string decides the chat type. Any value other than SINGLE, GROUP
                // or CROOM leaves the chat type as Conversation's default.
                switch (itemType) {
                    case "SINGLE": {
                        chatModel.setChatType(DTConstant.ChatType.SINGLE);
                        // For single chats the relation comes from the first friend row and is
                        // converted with Friends._2DTUserShip. A peer with no friend row gets
                        // NONE.
                        ArrayList<Friends> friendses = searchAllFriends(chatModel.getChatUserName());
                        if (friendses.size() > 0) {
                            Friends friends = friendses.get(0);
                            chatModel.setUserShip(Friends._2DTUserShip(friends.getUserType()));
                        } else {
                            chatModel.setUserShip(DTConstant.UserShip.NONE);
                        }
                        break;
                    }
                    case "GROUP": {

                        chatModel.setChatType(DTConstant.ChatType.GROUP);
                        break;
                    }
                    case "CROOM": {

                        chatModel.setChatType(DTConstant.ChatType.CHAT_ROOM);
                        break;
                    }
                }
                LogUtil.showLog("会话="+chatModel.toString());
                list.add(new DTConversation(chatModel));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // 清空会话列表未读数（进入对话时, from为空清除所有未读数）
    public synchronized void clearUserColumnByChatListRecycle(String from) {
        ContentValues values = new ContentValues();
        values.put(AimDao.getNotReadCountColumns(), 0);
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }

        // A null or empty peer resets the unread count of every conversation of the logged-in
        // user. Otherwise only that peer's row is reset.
        if (SDKStringUtil.isEmpty(from)) {
            base.update(AimDao.getChatListTableName(), values,
                    AimDao.getToColumns() + " =?",
                    new String[]{loggedUserName()});
        } else {
            base.update(AimDao.getChatListTableName(), values,
                    AimDao.getFromColumns() + " =? and " +
                            AimDao.getToColumns() + " =?",
                    new String[]{from, loggedUserName()});
        }
    }

    // 清空当前用户的会话列表
    public synchronized void clearChatData() {
        // Removes all conversation rows of the logged-in user. Their message rows stay in the
        // message table.
        String sql = "delete from " + AimDao.getChatListTableName() + " where " + AimDao.getToColumns() + " =?";
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        base.execSQL(sql, new String[]{loggedUserName()});
    }

    //  根据用户名删除会话列表用户
    public synchronized boolean delUserByChatList(String from) {
        // An empty name returns false. A null name throws, because length() is called without a
        // null check.
        if (from.length() == 0) {
            return false;
        }
        String where = AimDao.getFromColumns() + " =? and " + AimDao.getToColumns() + " = ?";
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        long result = base.delete(AimDao.getChatListTableName(), where, new String[]{from, loggedUserName()});
        boolean isOk = false;
        // delete returns the number of rows removed, never -1, so this returns true even when the
        // peer had no conversation row.
        if (result != -1) {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 判断用户关系
     *
     * @param userName
     */
    public boolean[] friendShip(String userName) {

        // isBlackUser checks only contact-level entries, the ones with an empty owner. Group-level
        // entries for the same user do not count here.
        boolean isBlackList = getInstance().isBlackUser(userName);

        ArrayList<Friends> friendsArrayList = getInstance().searchAllFriends(userName);
        boolean isFriend = friendsArrayList.size() > 0;

        return new boolean[]{isBlackList, isFriend};
    }


    /**
     * 数组方式添加好友到本地数据库
     *
     * @param friendsList
     */
    public synchronized boolean insertFriendsToTable(List<Friends> friendsList) {
        // A null list returns false. An empty list commits an empty transaction and returns true.
        if (friendsList == null) {
            LogUtil.showLog("Friends data is null.");
            return false;
        }
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        base.beginTransaction();
        try {
            // Upsert keyed on peer plus logged-in user. An existing friend row has its avatar,
            // type and nickname overwritten. An exception ends the transaction without marking it
            // successful, so the whole list is rolled back and false is returned.
            for (Friends friends : friendsList) {
                ContentValues values = new ContentValues();
                values.put(AimDao.getFromColumns(), friends.getFrom());
                values.put(AimDao.getToColumns(), loggedUserName());
                values.put(AimDao.getHeadImgColumns(), friends.getHead_img());
                values.put(AimDao.getUserTypeColumns(), friends.getUserType());
                values.put(AimDao.getNikeNameColumns(), friends.getNike_name());
                String[] args = new String[]{friends.getFrom(), loggedUserName()};
                Cursor cursor = base.rawQuery("select * from " + AimDao.getFriendsListTable() + " where " + AimDao.getFromColumns() + "=? and " + AimDao.getToColumns() + "=?", args);
                if (cursor.moveToFirst()) {
                    base.update(AimDao.getFriendsListTable(), values,
                            AimDao.getFromColumns() + "=? and " + AimDao.getToColumns() + "=?", args);
                } else {
                    base.insert(AimDao.getFriendsListTable(), null, values);
                }
                cursor.close();
            }
            base.setTransactionSuccessful();
        } catch (Exception e) {
            base.endTransaction();
            return false;
        }
        base.endTransaction();
        return true;
    }

    /**
     * 添加单个好友到本地数据库
     */
    public synchronized boolean insertFriendsToTable(String from, String nike_name, String userType, String head_img) {
        // The peer, nickname and user type must all be non-empty, or nothing is written. The
        // avatar may be empty or null.
        if (SDKStringUtil.isEmpty(from) || SDKStringUtil.isEmpty(nike_name)) {
            return false;
        }

        if (SDKStringUtil.isEmpty(userType)) {
            return false;
        }

        List<Friends> tempFrinedsList = new ArrayList<>();
        Friends friends = new Friends();
        friends.setUserType(userType);
        friends.setHead_img(head_img);
        friends.setNike_name(nike_name);
        friends.setFrom(from);
        tempFrinedsList.add(friends);

        // Delegates to the list version so the single friend is written with the same upsert
        // inside a transaction.
        return insertFriendsToTable(tempFrinedsList);
    }


    public synchronized ArrayList<Friends> searchAllFriends(String userName) {
        ArrayList<Friends> list = new ArrayList<>();
        String sql;
        String[] args;
        // An empty name returns every friend of the logged-in user, and a null name throws. The
        // name is matched exactly as given, with no prefix removal.
        if (userName.length() == 0) {
            sql = "select * from " + AimDao.getFriendsListTable() + " where " + AimDao.getToColumns() + " =? ";
            args = new String[]{loggedUserName()};
        } else {
            sql = "select * from " + AimDao.getFriendsListTable() + " where " + AimDao.getToColumns() + " =? and " + AimDao.getFromColumns() + " = ?";
            args = new String[]{loggedUserName(), userName};
        }
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        Cursor cursor = base.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                Friends friends = new Friends();
                friends.setId(cursor.getInt(cursor.getColumnIndex(AimDao.getIdColumns())));
                friends.setHead_img(cursor.getString(cursor.getColumnIndex(AimDao.getHeadImgColumns())));
                friends.setFrom(cursor.getString(cursor.getColumnIndex(AimDao.getFromColumns())));
                friends.setNike_name(cursor.getString(cursor.getColumnIndex(AimDao.getNikeNameColumns())));
                friends.setUserType(cursor.getString(cursor.getColumnIndex(AimDao.getUserTypeColumns())));
                friends.setTo(cursor.getString(cursor.getColumnIndex(AimDao.getToColumns())));
                list.add(friends);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // 修改好友关系
    public synchronized void updateFriendsByFriendsList(String from, String userType) {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put(AimDao.getUserTypeColumns(), userType);
        // Changes only the user type of an existing friend row. An unknown peer changes nothing,
        // and no row is created.
        base.update(AimDao.getFriendsListTable(), values,
                AimDao.getFromColumns() + " =? and " + AimDao.getToColumns() + " =?", new String[]{from, loggedUserName()});
    }

    // 删除好友
    public synchronized boolean delFriendByFriendsList(String from) {
        if (from.length() == 0) {
            return false;
        }
        String where = AimDao.getFromColumns() + " =? and " + AimDao.getToColumns() + " =?";
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        // The number of rows removed is logged. delete never returns -1, so any non-empty name
        // returns true.
        int result = base.delete(AimDao.getFriendsListTable(), where, new String[]{from, loggedUserName()});
        LogUtil.showLog(result);
        boolean isOk = false;
        if (result != -1) {
            isOk = true;
        }
        return isOk;
    }

    // 清空联系人表
    public synchronized void clearFriendTable() {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        // A null where clause deletes every friend row, including rows owned by accounts other
        // than the logged-in one.
        base.delete(AimDao.getFriendsListTable(), null, null);
    }


    public synchronized void insertUser(String userName) {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put(AimDao.getFromColumns(), userName);
        // The user list is keyed only on the name, with no owner column. A name is added once, and
        // repeated calls leave the table unchanged.
        String sql = "select * from " + AimDao.getTableUserList() + " where " + AimDao.getFromColumns() + " =?";
        Cursor cursor = base.rawQuery(sql, new String[]{userName});
        if (!cursor.moveToFirst()) {
            base.insert(AimDao.getTableUserList(), null, values);
        }
        cursor.close();
    }

    /**
     * 添加或修改历史缓存数据 key value
     */
    public synchronized void insertCache(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(AimDao.getKeysColumns(), key);
        values.put(AimDao.getValuesColumns(), value);
        values.put(AimDao.getFlagColumns(), loggedUserName());
        // Upsert keyed on cache key plus the logged-in user in the flag column. The same key under
        // another account is a separate entry.
        String sql = "select * from " + AimDao.getMessageCacheTable() + " where " + AimDao.getKeysColumns() + "=?" + " and " + AimDao.getFlagColumns() + "=?";
        String[] strings = new String[]{key, loggedUserName()};
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        Cursor cursor = base.rawQuery(sql, strings);
        long index = -1;
        if (cursor.moveToFirst()) {
            index = base.update(AimDao.getMessageCacheTable(), values, AimDao.getKeysColumns() + "=? and " + AimDao.getFlagColumns() + "=?", strings);
        } else {
            index = base.insert(AimDao.getMessageCacheTable(), null, values);
        }
        cursor.close();
        // The logged value is the number of rows updated for an existing key, or the new rowid (-1
        // on failure) for a new one.
        LogUtil.showLog("保存或更新的位置=" + index);
    }

    /**
     * 根据Key查询缓存的数据
     */
    public synchronized String searchDataCache(String key) {
        // Returns an empty string, not null, when the key has no entry for the logged-in user.
        String data = "";
        String sql = "select * from " + AimDao.getMessageCacheTable() + " where " + AimDao.getKeysColumns() + "=?" + " and " + AimDao.getFlagColumns() + "=?";
        String[] strings = new String[]{key, loggedUserName()};
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        Cursor cursor = base.rawQuery(sql, strings);
        if (cursor.moveToFirst()) {
            data = cursor.getString(cursor.getColumnIndex(AimDao.getValuesColumns()));
        }
        cursor.close();
        LogUtil.showLog("获取的数据=" + data);
        return data;
    }

    /**
     * 保存用户黑名单
     */
    public synchronized void insertContactBlackUsers(List<DTContact> names) {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        base.beginTransaction();
        // Contact-level entries use an empty owner, which keeps them apart from group-level
        // entries for the same user. Existing entries are left as they are, and their nickname is
        // not updated. The loop is inside the try, so a null list or a failed insert is logged and
        // every insert of the call is rolled back.
        try {
            for (DTContact name : names) {
                ContentValues values = new ContentValues();
                values.put(AimDao.getFromColumns(), name.getUsername());
                values.put(AimDao.getToColumns(), loggedUserName());
                values.put(AimDao.getNikeNameColumns(), name.getNickname());
                values.put(AimDao.getOwnerColumns(), "");
                String sql = "select * from " + AimDao.getBlackListTable() + " where " + AimDao.getToColumns() + "=? and " + AimDao.getFromColumns() + " =? and " + AimDao.getOwnerColumns() + "=?";
                Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName(), name.getUsername(), ""});
                if (!cursor.moveToFirst()) {
                    base.insert(AimDao.getBlackListTable(), null, values);
                }
                cursor.close();
            }
            base.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.showLog("插入黑名单用户错误=" + e.toString());
        }
        base.endTransaction();
    }

    /**
     * 保存用户黑名单
     */
    public synchronized void insertBlackUser(String name, String nickName) {
        // An empty owner makes this a contact-level entry, the kind isBlackUser and friendShip
        // look for.
        insertGroupBlackUser(name, nickName, "");
    }

    /**
     * 保存某群的用户组黑名单
     */
    public synchronized void insertGroupBlackUser(String name, String nickName, String owner) {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            values.put(AimDao.getFromColumns(), name);
            values.put(AimDao.getToColumns(), loggedUserName());
            values.put(AimDao.getNikeNameColumns(), nickName);
            values.put(AimDao.getOwnerColumns(), owner);
            // An entry is identified by logged-in user, blocked name and owner, so one user may be
            // blocked both at contact level and for several groups. Without a transaction, a
            // failure is only logged.
            String sql = "select * from " + AimDao.getBlackListTable() + " where " + AimDao.getToColumns() + "=? and " + AimDao.getFromColumns() + " =? and " + AimDao.getOwnerColumns() + "=?";
            Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName(), name, owner});
            if (!cursor.moveToFirst()) {
                base.insert(AimDao.getBlackListTable(), null, values);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.showLog("插入黑名单用户错误=" + e.toString());
        }
    }

    /**
     * 检查用户是否在自己的黑名单列表中
     *
     * @param userName
     * @return boolean
     */
    private synchronized boolean isBlackUser(String userName) {
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        // Only contact-level entries, with an empty owner, count. The result is true when at least
        // one row exists.
        String sql = "select * from " + AimDao.getBlackListTable() + " where " + AimDao.getToColumns() + "=? and " + AimDao.getFromColumns() + " =? and " + AimDao.getOwnerColumns() + "=?";
        Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName(), userName, ""});
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * 获取用户黑名单列表
     */
    public synchronized List<DTContact> getBlackList(String owner) {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        String sql = "select * from " + AimDao.getBlackListTable() + " where " + AimDao.getToColumns() + "=? and " + AimDao.getOwnerColumns() + "=?";
        // Lists the entries under the given owner: an empty string for contact-level entries, or a
        // group's owner key for group-level ones.
        Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName(), owner});
        List<DTContact> datas = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                DTContact contact = new DTContact();
                contact.setUsername(cursor.getString(cursor.getColumnIndex(AimDao.getFromColumns())));
                contact.setNickname(cursor.getString(cursor.getColumnIndex(AimDao.getNikeNameColumns())));
                // Each entry's relation is recomputed from the contact-level blacklist and the
                // friends table. For a contact-level list every row is itself such an entry, so
                // each contact gets BLACK_LIST_BE_MYSELF. For a group list, a user who is only a
                // friend gets BOTH, and someone who is neither gets NONE.
                boolean[] ships = friendShip(contact.getUsername());
                int userType = DTConstant.UserShip.NONE;

                if (ships[0]) {
                    userType = DTConstant.UserShip.BLACK_LIST_BE_MYSELF;
                } else if (ships[1]) {
                    userType = DTConstant.UserShip.BOTH;
                }

                contact.setUserType(userType);
                datas.add(contact);
                LogUtil.printLog(contact.toString());
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datas;
    }

    /**
     * 移除联系人用户黑名单
     */
    public synchronized void removeContactBlackUser(String name) {
        // An empty owner targets the contact-level entry. Group-level entries for the same name
        // stay.
        removeGroupBlackUser(name, "");
    }

    /**
     * 移除某群的用户组黑名单
     */
    public synchronized void removeGroupBlackUser(String name, String owner) {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        base.delete(AimDao.getBlackListTable(), AimDao.getToColumns() + "=? and " + AimDao.getFromColumns() + " =? and " + AimDao.getOwnerColumns() + "=?", new String[]{loggedUserName(), name, owner});
    }


    /**
     * 保存或更新群信息
     */
    public synchronized void insertGroup(Group group) {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            // Upsert keyed on logged-in user plus group id. Booleans are stored as 1 or 0 and read
            // back by comparing with 1. Any exception, including a null group, is ignored
            // silently, and nothing is written.
            values.put(AimDao.getFromColumns(), group.getGroupId());
            values.put(AimDao.getNikeNameColumns(), group.getGroupName());
            values.put(AimDao.getOwnerColumns(), group.getOwner());
            values.put(AimDao.getBeMutedColumns(), group.isMute() ? 1 : 0);
            values.put(AimDao.getAuthorityColumns(), group.getAuthority());
            values.put(AimDao.getDescriptionColumns(), group.getDescription());
            values.put(AimDao.getNeedAdminAgreeColumns(), group.isNeedAdminAgree() ? 1 : 0);
            values.put(AimDao.getPublicGroupColumns(), group.isPublicGroup() ? 1 : 0);
            values.put(AimDao.getMemberInviteColumns(), group.isAllowMemberInvite() ? 1 : 0);
            values.put(AimDao.getToColumns(), loggedUserName());
            values.put(AimDao.getNotifyColumns(), group.getNotify());
            values.put(AimDao.getShieldColumns(), group.isShield() ? 1 : 0);
            String sql = "select * from " + AimDao.getGroupListTable() + " where " + AimDao.getToColumns() + "=? and " + AimDao.getFromColumns() + " =?";
            String[] format = new String[]{loggedUserName(), group.getGroupId()};
            Cursor cursor = base.rawQuery(sql, format);
            if (cursor.moveToFirst()) {
                base.update(AimDao.getGroupListTable(), values, AimDao.getToColumns() + "=? and " + AimDao.getFromColumns() + " =?", format);
            } else {
                base.insert(AimDao.getGroupListTable(), null, values);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取组列表
     */
    public synchronized List<DTGroup> getGroupList() {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        String sql = "select * from " + AimDao.getGroupListTable() + " where " + AimDao.getToColumns() + "=?";
        Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName()});
        List<DTGroup> groups = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Group group = new Group();
                // Every group read back gets a maximum of 200 members. That value is set here, not
                // read from a column.
                group.setGroupId(cursor.getString(cursor.getColumnIndex(AimDao.getFromColumns())));
                group.setMaxUser(200);
                group.setOwner(cursor.getString(cursor.getColumnIndex(AimDao.getOwnerColumns())));
                group.setGroupName(cursor.getString(cursor.getColumnIndex(AimDao.getNikeNameColumns())));
                group.setDescription(cursor.getString(cursor.getColumnIndex(AimDao.getDescriptionColumns())));
                group.setNeedAdminAgree(cursor.getInt(cursor.getColumnIndex(AimDao.getNeedAdminAgreeColumns())) == 1);
                group.setAllowMemberInvite(cursor.getInt(cursor.getColumnIndex(AimDao.getMemberInviteColumns())) == 1);
                group.setPublicGroup(cursor.getInt(cursor.getColumnIndex(AimDao.getPublicGroupColumns())) == 1);
                group.setMute(cursor.getInt(cursor.getColumnIndex(AimDao.getBeMutedColumns())) == 1);
                group.setShield((cursor.getInt(cursor.getColumnIndex(AimDao.getShieldColumns())) == 1));
                group.setNotify(cursor.getString(cursor.getColumnIndex(AimDao.getNotifyColumns())));
                group.setAuthority(cursor.getString(cursor.getColumnIndex(AimDao.getAuthorityColumns())));
                groups.add(new DTGroup(group));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groups;
    }

    /**
     * 判断当前用户是否是群聊内群-owner权限
     *
     * @param groupId .
     */
    public synchronized boolean isOwnerAuthority(String groupId) {
        Group group = getGroup(groupId);
        if (group == null) {
            return false;
        } else {
            // A group missing from the local table returns false. The stored authority string is
            // compared exactly with DTConstant.Authority.OWNER.
            return (group.getAuthority().equals(DTConstant.Authority.OWNER));
        }
    }

    /**
     * Reads one group of the logged-in user with the same column mapping as getGroupList. Returns
     * null when the group is not stored locally.
     */
    public synchronized Group getGroup(String groupId) {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        String sql = "select * from " + AimDao.getGroupListTable() + " where " + AimDao.getToColumns() + "=? and " + AimDao.getFromColumns() + "=?";
        Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName(), groupId});
        Group group = null;
        if (cursor.moveToFirst()) {
            group = new Group();
            group.setGroupId(cursor.getString(cursor.getColumnIndex(AimDao.getFromColumns())));
            group.setMaxUser(200);
            group.setOwner(cursor.getString(cursor.getColumnIndex(AimDao.getOwnerColumns())));
            group.setGroupName(cursor.getString(cursor.getColumnIndex(AimDao.getNikeNameColumns())));
            group.setDescription(cursor.getString(cursor.getColumnIndex(AimDao.getDescriptionColumns())));
            group.setNeedAdminAgree(cursor.getInt(cursor.getColumnIndex(AimDao.getNeedAdminAgreeColumns())) == 1);
            group.setAllowMemberInvite(cursor.getInt(cursor.getColumnIndex(AimDao.getMemberInviteColumns())) == 1);
            group.setPublicGroup(cursor.getInt(cursor.getColumnIndex(AimDao.getPublicGroupColumns())) == 1);
            group.setMute(cursor.getInt(cursor.getColumnIndex(AimDao.getBeMutedColumns())) == 1);
            group.setShield((cursor.getInt(cursor.getColumnIndex(AimDao.getShieldColumns())) == 1));
            group.setNotify(cursor.getString(cursor.getColumnIndex(AimDao.getNotifyColumns())));
            group.setAuthority(cursor.getString(cursor.getColumnIndex(AimDao.getAuthorityColumns())));
        }
        cursor.close();
        return group;
    }

    /**
     * 根据groupId查询群名
     */
    public synchronized String searchGroupName(String groupId) {
        if (!base.isOpen()) {
            base = dao.getReadableDatabase();
        }
        String sql = "select * from " + AimDao.getGroupListTable() + " where " + AimDao.getToColumns() + "=? and " + AimDao.getFromColumns() + " =?";
        Cursor cursor = base.rawQuery(sql, new String[]{loggedUserName(), groupId});
        if (cursor.moveToFirst()) {
            do {
                // The parameter is reused for the result. With no matching row the group id itself
                // is returned, and with several rows the last nickname read is kept.
                groupId = cursor.getString(cursor.getColumnIndex(AimDao.getNikeNameColumns()));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groupId;
    }

    /**
     * 移除组列表中的组
     */
    public synchronized void removeGroup(String groupId) {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        // Removes only the group's stored details for the logged-in user. Its conversation row,
        // message rows and group-level blacklist entries stay.
        base.delete(AimDao.getGroupListTable(), AimDao.getToColumns() + "=? and " + AimDao.getFromColumns() + " =?", new String[]{loggedUserName(), groupId});
    }

    /**
     * 清空组列表
     */
    public synchronized void clearGroupList() {
        if (!base.isOpen()) {
            base = dao.getWritableDatabase();
        }
        // Clears the group table for the logged-in user only. Groups stored under other accounts
        // stay.
        base.delete(AimDao.getGroupListTable(), AimDao.getToColumns() + "=?", new String[]{loggedUserName()});
    }
}
