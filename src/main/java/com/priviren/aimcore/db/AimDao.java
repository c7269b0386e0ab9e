/*
 * SQLiteOpenHelper for the SDK's local store. onCreate builds the seven tables in a single pass
 * when the database file does not exist yet. The version comes from the constructor argument,
 * while DAO_VERSION is only exposed through getDaoVersion. onUpgrade has no steps, so opening an
 * existing file with a higher version leaves its tables as they are. Table and column names are
 * private constants reachable only through the package-private static getters, so SQL written
 * elsewhere in the package and this schema share one spelling.
 */
package com.priviren.aimcore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SDK 数据库：消息、会话、好友、用户、请求缓存、黑名单、群组七张表。表名和列名只通过下面的静态
 * getter 给 AimDaoUtils 使用。每张按用户区分的表都有 to 列，存当前登录的用户名（缓存表用 flag 列）。
 */
public class AimDao extends SQLiteOpenHelper {

    /**
     * File name of the database, which SQLiteOpenHelper opens in the app's private databases
     * directory.
     */
    private static final String DAO_NAME = "priviren_aim_database";
    /**
     * Not passed to super directly; callers read it through getDaoVersion and hand it to the
     * constructor.
     */
    private static final int DAO_VERSION = 1;

    // 表名
    private static final String TABLE_MESSAGE_LIST = "aim_message_list";
    private static final String TABLE_CHAT_LIST = "aim_chat_list";
    private static final String TABLE_FRIENDS_LIST = "aim_friends_list";
    private static final String TABLE_USER_LIST = "aim_user_list";
    private static final String TABLE_MESSAGE_CACHE = "aim_message_cache";
    private static final String TABLE_BLACK_LIST = "aim_black_list";
    private static final String TABLE_GROUP_LIST = "aim_group_list";

    // 公共列
    private static final String ID_COLUMNS = "id";
    // 会话对象：单聊为对方用户名，群聊为群id
    private static final String FROM_COLUMNS = "from_name";
    // 当前登录的用户名
    private static final String TO_COLUMNS = "to_name";
    private static final String NIKE_NAME_COLUMNS = "nike_name";
    private static final String HEAD_IMG_COLUMNS = "head_img";

    // 消息表
    private static final String MESSAGE_COLUMNS = "message";
    private static final String MESSAGE_ID_COLUMNS = "message_id";
    private static final String MSG_TIME_COLUMNS = "msg_time";
    /**
     * Stored as 0 or 1. The default 0 means a row inserted without this column counts as received.
     */
    private static final String IS_ME_BY_MSG_COLUMNS = "is_me";
    private static final String SEND_PERSON_COLUMNS = "send_person";
    private static final String RECEIVE_PERSON_COLUMNS = "receive_person";
    /**
     * Defaults to 0. PMessage.newDTMessage treats 0 as unset and then leaves the DTMessage state
     * untouched.
     */
    private static final String MESSAGE_STATE_COLUMNS = "message_state";

    // 会话表
    private static final String UNIQUE_ID_COLUMNS = "unique_id";
    /**
     * Starts at 0 for a new conversation row.
     */
    private static final String NOT_READ_COUNT_COLUMNS = "not_read_count";
    private static final String ITEM_TYPE_COLUMNS = "item_type";
    /**
     * Integer column, so ordering conversations by it is numeric.
     */
    private static final String LAST_MSG_TIME_COLUMNS = "last_msg_time";

    // 好友表
    private static final String USER_TYPE_COLUMNS = "user_type";

    // 缓存表
    private static final String KEYS_COLUMNS = "keys_columns";
    /**
     * The column type contains "text", so SQLite gives it TEXT affinity like the keys column.
     */
    private static final String VALUES_COLUMNS = "values_columns";
    private static final String FLAG_COLUMNS = "flag";

    // 黑名单表：owner 为空串是个人黑名单，否则为群id
    private static final String OWNER_COLUMNS = "owner";

    // 群组表
    private static final String BE_MUTED_COLUMNS = "be_muted";
    /**
     * The group table's flag columns are integers defaulting to 0, while authority and notify are
     * varchar, so integer values written to those two are kept as text.
     */
    private static final String AUTHORITY_COLUMNS = "authority";
    private static final String DESCRIPTION_COLUMNS = "description";
    private static final String NEED_ADMIN_AGREE_COLUMNS = "need_admin_agree";
    private static final String PUBLIC_GROUP_COLUMNS = "public_group";
    private static final String MEMBER_INVITE_COLUMNS = "member_invite";
    private static final String NOTIFY_COLUMNS = "notify";
    private static final String SHIELD_COLUMNS = "shield";

    /**
     * from 列用 varchar：群id按整数写入时也以文本保存，和按字符串参数的查询相等。时间列用 integer，
     * 以字符串写入的时间戳也按数字排序。
     */
    private static final String CREATE_MESSAGE_LIST_TABLE = "CREATE TABLE " + TABLE_MESSAGE_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            MESSAGE_COLUMNS + " text," + MESSAGE_ID_COLUMNS + " varchar," + MSG_TIME_COLUMNS + " integer default 0," +
            IS_ME_BY_MSG_COLUMNS + " integer default 0," + FROM_COLUMNS + " varchar," + TO_COLUMNS + " varchar," +
            SEND_PERSON_COLUMNS + " varchar," + RECEIVE_PERSON_COLUMNS + " varchar," + MESSAGE_STATE_COLUMNS + " integer default 0)";

    /**
     * One row per conversation: from_name is the peer or group id, to_name the logged-in user.
     */
    private static final String CREATE_CHAT_LIST_TABLE = "CREATE TABLE " + TABLE_CHAT_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            FROM_COLUMNS + " varchar," + TO_COLUMNS + " varchar," + NIKE_NAME_COLUMNS + " varchar," + HEAD_IMG_COLUMNS + " varchar," +
            UNIQUE_ID_COLUMNS + " varchar," + NOT_READ_COUNT_COLUMNS + " integer default 0," + ITEM_TYPE_COLUMNS + " varchar," +
            LAST_MSG_TIME_COLUMNS + " integer default 0)";

    /**
     * user_type is varchar, so integer relationship codes written here are stored as text under
     * TEXT affinity.
     */
    private static final String CREATE_FRIENDS_LIST_TABLE = "CREATE TABLE " + TABLE_FRIENDS_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            FROM_COLUMNS + " varchar," + TO_COLUMNS + " varchar," + NIKE_NAME_COLUMNS + " varchar," + HEAD_IMG_COLUMNS + " varchar," +
            USER_TYPE_COLUMNS + " varchar)";

    /**
     * Holds only a name per row and has no to_name column, so its rows are not split by logged-in
     * user.
     */
    private static final String CREATE_USER_LIST_TABLE = "CREATE TABLE " + TABLE_USER_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            FROM_COLUMNS + " varchar)";

    /**
     * Key/value rows separated by flag rather than to_name.
     */
    private static final String CREATE_MESSAGE_CACHE_TABLE = "CREATE TABLE " + TABLE_MESSAGE_CACHE + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            KEYS_COLUMNS + " text," + VALUES_COLUMNS + " longtext," + FLAG_COLUMNS + " varchar)";

    /**
     * The empty-string default on owner means a row inserted without an owner counts as a personal
     * blacklist entry.
     */
    private static final String CREATE_BLACK_LIST_TABLE = "CREATE TABLE " + TABLE_BLACK_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            FROM_COLUMNS + " varchar," + TO_COLUMNS + " varchar," + NIKE_NAME_COLUMNS + " varchar," + OWNER_COLUMNS + " varchar default '')";

    private static final String CREATE_GROUP_LIST_TABLE = "CREATE TABLE " + TABLE_GROUP_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            FROM_COLUMNS + " varchar," + TO_COLUMNS + " varchar," + NIKE_NAME_COLUMNS + " varchar," + OWNER_COLUMNS + " varchar," +
            BE_MUTED_COLUMNS + " integer default 0," + AUTHORITY_COLUMNS + " varchar," + DESCRIPTION_COLUMNS + " varchar," +
            NEED_ADMIN_AGREE_COLUMNS + " integer default 0," + PUBLIC_GROUP_COLUMNS + " integer default 0," +
            MEMBER_INVITE_COLUMNS + " integer default 0," + NOTIFY_COLUMNS + " varchar," + SHIELD_COLUMNS + " integer default 0)";

    /**
     * Package-private, so only this package creates the helper. SQLiteOpenHelper opens or creates
     * the file only on the first getReadableDatabase or getWritableDatabase call.
     */
    AimDao(Context context, int version) {
        super(context, DAO_NAME, null, version);
    }

    static int getDaoVersion() {
        return DAO_VERSION;
    }

    /**
     * Runs only when the file is new. SQLiteOpenHelper wraps it in a transaction, so a failing
     * statement rolls back every table created before it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MESSAGE_LIST_TABLE);
        db.execSQL(CREATE_CHAT_LIST_TABLE);
        db.execSQL(CREATE_FRIENDS_LIST_TABLE);
        db.execSQL(CREATE_USER_LIST_TABLE);
        db.execSQL(CREATE_MESSAGE_CACHE_TABLE);
        db.execSQL(CREATE_BLACK_LIST_TABLE);
        db.execSQL(CREATE_GROUP_LIST_TABLE);
    }

    /**
     * 目前只有第1版，没有升级步骤。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each of these getters returns its constant unchanged.
     */
    static String getTableMessageList() {
        return TABLE_MESSAGE_LIST;
    }

    static String getChatListTableName() {
        return TABLE_CHAT_LIST;
    }

    static String getFriendsListTable() {
        return TABLE_FRIENDS_LIST;
    }

    static String getTableUserList() {
        return TABLE_USER_LIST;
    }

    static String getMessageCacheTable() {
        return TABLE_MESSAGE_CACHE;
    }

    static String getBlackListTable() {
        return TABLE_BLACK_LIST;
    }

    static String getGroupListTable() {
        return TABLE_GROUP_LIST;
    }

    static String getIdColumns() {
        return ID_COLUMNS;
    }

    static String getFromColumns() {
        return FROM_COLUMNS;
    }

    static String getToColumns() {
        return TO_COLUMNS;
    }

    static String getNikeNameColumns() {
        return NIKE_NAME_COLUMNS;
    }

    static String getHeadImgColumns() {
        return HEAD_IMG_COLUMNS;
    }

    static String getMessageColumns() {
        return MESSAGE_COLUMNS;
    }

    static String getMessageIdColumns() {
        return MESSAGE_ID_COLUMNS;
    }

    static String getMsgTimeColumns() {
        return MSG_TIME_COLUMNS;
    }

    static String getIsMeByMsgColumns() {
        return IS_ME_BY_MSG_COLUMNS;
    }

    static String getSendPersonColumns() {
        return SEND_PERSON_COLUMNS;
    }

    static String getReceivePersonColumns() {
        return RECEIVE_PERSON_COLUMNS;
    }

    static String getMessageStateColumns() {
        return MESSAGE_STATE_COLUMNS;
    }

    static String getUniqueIdColumns() {
        return UNIQUE_ID_COLUMNS;
    }

    static String getNotReadCountColumns() {
        return NOT_READ_COUNT_COLUMNS;
    }

    static String getItemTypeColumns() {
        return ITEM_TYPE_COLUMNS;
    }

    static String getLastMsgTimeColumns() {
        return LAST_MSG_TIME_COLUMNS;
    }

    static String getUserTypeColumns() {
        return USER_TYPE_COLUMNS;
    }

    static String getKeysColumns() {
        return KEYS_COLUMNS;
    }

    static String getValuesColumns() {
        return VALUES_COLUMNS;
    }

    static String getFlagColumns() {
        return FLAG_COLUMNS;
    }

    static String getOwnerColumns() {
        return OWNER_COLUMNS;
    }

    static String getBeMutedColumns() {
        return BE_MUTED_COLUMNS;
    }

    static String getAuthorityColumns() {
        return AUTHORITY_COLUMNS;
    }

    static String getDescriptionColumns() {
        return DESCRIPTION_COLUMNS;
    }

    static String getNeedAdminAgreeColumns() {
        return NEED_ADMIN_AGREE_COLUMNS;
    }

    static String getPublicGroupColumns() {
        return PUBLIC_GROUP_COLUMNS;
    }

    static String getMemberInviteColumns() {
        return MEMBER_INVITE_COLUMNS;
    }

    static String getNotifyColumns() {
        return NOTIFY_COLUMNS;
    }

    static String getShieldColumns() {
        return SHIELD_COLUMNS;
    }
}
