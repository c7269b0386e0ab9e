/*
 * Defines the SQLite schema for the app's message, chat, contact, group, area and cache data, and
 * hands out its table and column names. Each name is a private string constant. The CREATE
 * statements are built by joining these constants, and the static getters return the same strings
 * so queries outside the class match the schema. On a fresh database onCreate runs thirteen CREATE
 * statements and then the version-2 and version-3 steps. onUpgrade runs only the steps after the
 * stored version, so both paths end with the same tables and columns.
 */
package com.lorsalia.sp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsalia.sp.utils.UI;

/**
 * Owns the schema of the priviren_sp_database file: creates every table on first open and applies
 * the per-version steps on upgrade. The static getters hand out table and column names so queries
 * elsewhere use the same strings.
 */
public class SpDao extends SQLiteOpenHelper {

    /**
     * Database file name passed to SQLiteOpenHelper; changing it makes the helper open a
     * different, empty file and run onCreate there.
     */
    private static final String DAO_NAME = "priviren_sp_database";
    /**
     * Highest schema step this class knows; onUpgrade has branches only for stored versions 1 and
     * 2.
     */
    private static final int DAO_VERSION = 3;

    /**
     * Every table uses this as its autoincrement integer primary key.
     */
    private static final String ID_COLUMNS = "id";
    private static final String KEYS_COLUMNS = "keys_columns";
    private static final String VALUES_COLUMNS = "values_columns";
    private static final String MESSAGE_SEND_PROCESS = "message_send_process";
    private static final String MESSAGE_ID = "message_id";
    private static final String LOCAL_MESSAGE_PATH = "local_message_path";
    private static final String TABLE_MESSAGE_LIST = "msg_list";
    private static final String FRIEND_SHIP = "friend_ship";
    private static final String HAND_IN = "hand_in";
    private static final String TABLE_LOCAL_CONTACT_LIST = "TABLE_LOCAL_CONTACT_LIST";
    private static final String PHONE = "phone";
    private static final String REGISTERED = "registered";
    private static final String TABLE_CHAT_LIST = "TABLE_CHAT_LIST";
    private static final String FRIEND_NAME = "friendName";
    private static final String NO_DISTURBING = "no_disturbing";
    private static final String PARALLEL_ID = "parallelId";
    private static final String HEAD_IMG = "headImg";
    private static final String PINYIN = "pinyin";
    private static final String ITEM_TIME = "item_time";
    private static final String FIRST_PINYIN = "firstPinyin";
    private static final String TABLE_CONTACTS_LIST = "TABLE_CONTACTS_LIST";
    private static final String JOINED = "joined";
    private static final String FLAG = "flag";
    private static final String TAB_TYPE = "key_tab_type";
    private static final String DRAFT = "draft";
    private static final String notice_not_read_count = "notice_not_read_count";
    private static final String notice_content = "notice_content";
    private static final String TABLE_BLACK_LIST = "TABLE_BLACK_LIST";
    private static final String BE_BLACKED = "be_blacked";
    private static final String TABLE_USER_LIST = "TABLE_USER_LIST";
    private static final String OTHER_REMARK = "other_remark";
    private static final String REMARKS = "remarks";
    private static final String OTHER_FRIEND = "other_friend";
    private static final String AREA = "area";
    private static final String SEX = "sex";
    private static final String SOURCE = "source";
    private static final String TABLE_GROUP_LIST = "TABLE_GROUP_LIST";
    private static final String GROUP_NAME = "group_name";
    private static final String GROUP_ID = "group_id";
    private static final String TABLE_GROUP_MEMBERS_LIST = "TABLE_GROUP_MEMBERS_LIST";
    private static final String TABLE_AFTER_LOGGED_USER_LIST = "TABLE_AFTER_LOGGED_USER_LIST";
    private static final String TABLE_MESSAGE_CACHE = "TABLE_MESSAGE_CACHE";
    private static final String TABLE_AREA_LIST = "TABLE_AREA_LIST";
    private static final String LEVEL = "LEVEL";
    private static final String PARENT_AREA = "PARENT_AREA";
    private static final String AREA_ID = "AREA_ID";
    private static final String TABLE_DISCOVERY_CONTENT = "TABLE_DISCOVERY_CONTENT";
    private static final String TABLE_FRIEND_APPLY = "table_friend_apply";
    private static final String OPERATE_STATUS = "operate_status";
    private static final String TABLE_FORM_WROTE_STATUS = "table_form_wrote_status";
    private static final String FORM_ID = "form_id";


    /**
     * Column types follow SQLite affinity rules: varchar, text and longtext get TEXT affinity,
     * integer gets INTEGER, and datetime gets NUMERIC.
     */
    private static final String CREATE_MESSAGE_LIST_TABLE = "CREATE TABLE " + TABLE_MESSAGE_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            MESSAGE_ID + " varchar," + LOCAL_MESSAGE_PATH + " varchar," + MESSAGE_SEND_PROCESS + " integer)";

    /**
     * The name comes through getTableChatList() during static initialization. This works because
     * TABLE_CHAT_LIST is a compile-time constant declared above this line. item_time is datetime
     * here, so it has NUMERIC affinity.
     */
    private static final String CREATE_CHAT_LIST_TABLE = "CREATE TABLE " + getTableChatList() + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            DRAFT + " varchar," + PARALLEL_ID + " varchar," + HEAD_IMG + " varchar," +
            FRIEND_NAME + " varchar," + notice_content + " varchar," + ITEM_TIME + " datetime," +
            notice_not_read_count + " integer," + FLAG + " varchar)";

    private static final String CREATE_CONTACT_LIST_TABLE = "CREATE TABLE " + getTableContactsList() + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            PARALLEL_ID + " varchar," + FLAG + " varchar)";

    private static final String CREATE_AREA_TABLE = "CREATE TABLE " + getTableAreaList() + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            PARENT_AREA + " varchar," + VALUES_COLUMNS + " varchar," + AREA_ID + " varchar," + PINYIN + " varchar," + LEVEL + " varchar)";

    /**
     * Same shape as the contacts table: one parallelId and one flag per row.
     */
    private static final String CREATE_BLACK_LIST_TABLE = "CREATE TABLE " + TABLE_BLACK_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            PARALLEL_ID + " varchar," + FLAG + " varchar)";

    /**
     * Key/value cache rows, each tagged with a flag; values are longtext, so large payloads keep
     * TEXT affinity.
     */
    private static final String CREATE_MESSAGE_CACHE_TABLE = "CREATE TABLE " + TABLE_MESSAGE_CACHE + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            KEYS_COLUMNS + " text," + VALUES_COLUMNS + " longtext," + FLAG + " varchar)";

    private static final String CREATE_DISCOVERY_CONTENT_TABLE = "CREATE TABLE " + TABLE_DISCOVERY_CONTENT + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            TAB_TYPE + " integer," + VALUES_COLUMNS + " longtext)";

    /**
     * Rows inserted without no_disturbing or joined read back 0 and 1 respectively.
     */
    private static final String CREATE_GROUP_LIST_TABLE = "CREATE TABLE " + TABLE_GROUP_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            FIRST_PINYIN + " varchar," + PINYIN + " varchar," + GROUP_NAME + " varchar," + GROUP_ID + " varchar," +
            NO_DISTURBING + " integer default 0," + JOINED + " integer default 1," + FLAG + " varchar)";

    /**
     * The integer columns default to 0 and friendName defaults to ''. A row inserted with only a
     * phone therefore reads back zeros and an empty name rather than nulls.
     */
    private static final String CREATE_TABLE_LOCAL_CONTACT_LIST = "CREATE TABLE " + TABLE_LOCAL_CONTACT_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            PHONE + " varchar," + HAND_IN + " integer DEFAULT 0," + REGISTERED + " integer DEFAULT 0," + FRIEND_SHIP + " integer DEFAULT 0," +
            FRIEND_NAME + " varchar DEFAULT ''," + HEAD_IMG + " varchar," + PARALLEL_ID + " varchar," + PINYIN + " varchar," + FIRST_PINYIN + " varchar," +
            FLAG + " varchar)";

    /**
     * Every column has a default, so a partial insert leaves no nulls; source defaults to -1 while
     * the other integers default to 0. other_remark is not here; updateDao3 adds it.
     */
    private static final String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            FLAG + " varchar default ''," + FRIEND_NAME + " varchar default ''," + HEAD_IMG + " varchar default ''," +
            PARALLEL_ID + " varchar default ''," + PINYIN + " varchar default ''," + FIRST_PINYIN + " varchar default ''," +
            NO_DISTURBING + " integer default 0," + BE_BLACKED + " integer default 0," + OTHER_FRIEND + " integer default 0," +
            AREA + " varchar default ''," + SEX + " integer default 0," + SOURCE + " integer default -1," + REMARKS + " varchar default '')";

    /**
     * Creates the table named by TABLE_AFTER_LOGGED_USER_LIST, the same name
     * getTableBeforeLoggedUserList returns, holding parallelId and phone pairs.
     */
    private static final String CREATE_BEFORE_LOGGED_USER_TABLE = "CREATE TABLE " + TABLE_AFTER_LOGGED_USER_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            PARALLEL_ID + " varchar," + PHONE + " varchar)";

    /**
     * item_time is varchar here, unlike the datetime column in the chat list and friend apply
     * tables. The remarks column is added later by updateDao3.
     */
    private static final String CREATE_GROUP_MEMBERS_TABLE = "CREATE TABLE " + TABLE_GROUP_MEMBERS_LIST + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            PARALLEL_ID + " varchar," + FLAG + " varchar," + ITEM_TIME + " varchar," + GROUP_ID + " varchar)";

    private static final String CREATE_FRIEND_APPLY_TABLE = "CREATE TABLE " + getTableFriendApply() + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            PARALLEL_ID + " varchar," + FLAG + " varchar," + ITEM_TIME + " datetime," + OPERATE_STATUS + " varchar)";

    /**
     * onCreate never runs this directly; updateDao2 does, so fresh installs and upgrades from
     * version 1 share one path.
     */
    private static final String CREATE_FORM_WROTE_STATUS_TABLE = "CREATE TABLE " + getFormWroteStatusTable() + " (" + ID_COLUMNS + " integer primary key autoincrement," +
            FORM_ID + " varchar," + FLAG + " varchar)";


    /**
     * Package-private. SQLiteOpenHelper compares the version argument, not DAO_VERSION, with the
     * file's stored user_version to choose onCreate or onUpgrade. A null factory means the default
     * cursor factory.
     */
    SpDao(Context context, int version) {
        super(context, DAO_NAME, null, version);
    }

    public static int getDaoVersion() {
        return DAO_VERSION;
    }


    /**
     * Runs when the file has no schema yet. No table references another, so their order is free.
     * The call to updateDao2 must stay last, because updateDao3 alters TABLE_USER_LIST and
     * TABLE_GROUP_MEMBERS_LIST, which have to exist first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MESSAGE_LIST_TABLE);
        db.execSQL(CREATE_CONTACT_LIST_TABLE);
        db.execSQL(CREATE_CHAT_LIST_TABLE);
        db.execSQL(CREATE_FRIEND_APPLY_TABLE);
        db.execSQL(CREATE_TABLE_LOCAL_CONTACT_LIST);
        db.execSQL(CREATE_GROUP_LIST_TABLE);
        db.execSQL(CREATE_MESSAGE_CACHE_TABLE);
        db.execSQL(CREATE_BLACK_LIST_TABLE);
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_GROUP_MEMBERS_TABLE);
        db.execSQL(CREATE_BEFORE_LOGGED_USER_TABLE);
        db.execSQL(CREATE_AREA_TABLE);
        db.execSQL(CREATE_DISCOVERY_CONTENT_TABLE);
        // Applies the later steps so a fresh install matches an upgraded one: the
        // form-wrote-status table, then the other_remark and remarks columns.
        updateDao2(db);
    }

    /**
     * For stored version 1 going to 3, updateDao2 creates the form table and chains into
     * updateDao3 for two ALTERs. For stored version 2, only updateDao3 runs. Any other oldVersion
     * runs nothing. The branches are exclusive so each ALTER runs once, since a repeated ADD
     * COLUMN on an existing column makes SQLite throw.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        UI.logE("oldVersion=" + oldVersion + ";newVersion=" + newVersion);
        if (oldVersion == 1) {
            updateDao2(db);
        } else if (oldVersion == 2) {
            updateDao3(db);
        }
    }

    /**
     * Version-2 step. It ends by calling updateDao3, so reaching this step also applies every
     * later one.
     */
    private void updateDao2(SQLiteDatabase db) {
        db.execSQL(CREATE_FORM_WROTE_STATUS_TABLE);
        updateDao3(db);
    }

    /**
     * Version-3 step. ADD COLUMN with default '' makes rows that existed before the ALTER read
     * back '' instead of null.
     */
    private void updateDao3(SQLiteDatabase db) {
        db.execSQL("alter table " + getTableUserList() + " add column " + getOtherRemark() + " varchar default ''");
        db.execSQL("alter table " + getTableGroupMembersList() + " add column " + getREMARKS() + " varchar default ''");
    }

    public static String getTableMessageList() {
        return TABLE_MESSAGE_LIST;
    }

    static String getTableContactsList() {
        return TABLE_CONTACTS_LIST;
    }

    static String getTableBlackList() {
        return TABLE_BLACK_LIST;
    }

    public static String getTableChatList() {
        return TABLE_CHAT_LIST;
    }

    static String getTableUserList() {
        return TABLE_USER_LIST;
    }

    static String getTableBeforeLoggedUserList() {
        // Returns the name created by CREATE_BEFORE_LOGGED_USER_TABLE.
        return TABLE_AFTER_LOGGED_USER_LIST;
    }

    public static String getTableLocalContactList() {
        return TABLE_LOCAL_CONTACT_LIST;
    }

    static String getTableGroupList() {
        return TABLE_GROUP_LIST;
    }

    static String getTableGroupMembersList() {
        return TABLE_GROUP_MEMBERS_LIST;
    }

    static String getTableMessageCache() {
        return TABLE_MESSAGE_CACHE;
    }

    static String getTableAreaList() {
        return TABLE_AREA_LIST;
    }

    static String getDiscoveryContentTable() {
        return TABLE_DISCOVERY_CONTENT;
    }

    public static String getTableFriendApply() {
        return TABLE_FRIEND_APPLY;
    }

    static String getFormWroteStatusTable() {
        return TABLE_FORM_WROTE_STATUS;
    }


    public static String getMessageSendProcess() {
        return MESSAGE_SEND_PROCESS;
    }


    static String getKeysColumns() {
        return KEYS_COLUMNS;
    }



    static String getLevel() {
        return LEVEL;
    }

    static String getParentArea() {
        return PARENT_AREA;
    }

    static String getValuesColumns() {
        return VALUES_COLUMNS;
    }

    static String getAreaId() {
        return AREA_ID;
    }

    static String getFirstPinyin() {
        return FIRST_PINYIN;
    }

    static String getPINYIN() {
        return PINYIN;
    }

    /**
     * parallelId is a column in most tables, so this one string serves queries on all of them.
     */
    static String getParallelId() {
        return PARALLEL_ID;
    }

    static String getHeadImg() {
        return HEAD_IMG;
    }

    static String getFriendName() {
        return FRIEND_NAME;
    }

    static String getNoDisturbing() {
        return NO_DISTURBING;
    }

    public static String getNotice_not_read_count() {
        return notice_not_read_count;
    }

    public static String getNotice_content() {
        return notice_content;
    }

    static String getDRAFT() {
        return DRAFT;
    }

    /**
     * flag appears in most tables but not in msg_list, the area table, the discovery table or the
     * parallelId/phone table.
     */
    static String getFlag() {
        return FLAG;
    }

    static String getTabType() {
        return TAB_TYPE;
    }

    static String getJoined() {
        return JOINED;
    }

    static String getGroupId() {
        return GROUP_ID;
    }

    static String getGroupName() {
        return GROUP_NAME;
    }

    static String getBeBlacked() {
        return BE_BLACKED;
    }

    /**
     * This column exists on TABLE_USER_LIST only after updateDao3 has run, either through onCreate
     * or an upgrade.
     */
    public static String getOtherRemark() {
        return OTHER_REMARK;
    }

    /**
     * Declared datetime in the chat list and friend apply tables but varchar in the group members
     * table, so stored values get NUMERIC or TEXT affinity depending on the table.
     */
    public static String getItemTime() {
        return ITEM_TIME;
    }

    static String getOtherFriend() {
        return OTHER_FRIEND;
    }

    static String getArea() {
        return AREA;
    }

    static String getSEX() {
        return SEX;
    }

    /**
     * Defaults to -1 in TABLE_USER_LIST, so rows inserted without it read back -1 rather than 0.
     */
    public static String getSource() {
        return SOURCE;
    }

    /**
     * Present in TABLE_USER_LIST from creation and in TABLE_GROUP_MEMBERS_LIST through updateDao3.
     */
    static String getREMARKS() {
        return REMARKS;
    }

    public static String getMessageId() {
        return MESSAGE_ID;
    }

    public static String getLocalMessagePath() {
        return LOCAL_MESSAGE_PATH;
    }

    public static String getFriendShip() {
        return FRIEND_SHIP;
    }

    public static String getHandIn() {
        return HAND_IN;
    }

    public static String getREGISTERED() {
        return REGISTERED;
    }

    public static String getPHONE() {
        return PHONE;
    }

    static String getFormId() {
        return FORM_ID;
    }

    /**
     * Declared varchar in the friend apply table, so status values are stored with TEXT affinity.
     */
    public static String getOperateStatus() {
        return OPERATE_STATUS;
    }
}
