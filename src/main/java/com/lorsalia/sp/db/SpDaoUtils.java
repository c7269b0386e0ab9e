/*
 * Stores the signed-in account's chat-related data in one SQLite database through a single shared
 * instance: users, contacts, blacklist, conversations and notice rows, friend requests, groups and
 * members, phone contacts, key/value caches, areas, discovery content and form status. Most tables
 * carry a flag column holding the account name from loggedUserName(), and nearly every query and
 * write filters on it, so each account sees only its own rows. getInstance(Context) must run once
 * before the no-argument getInstance(), which otherwise returns null. Every public method is
 * synchronized, reopens the static handle if it was closed, and many compose others; for example
 * queryChat resolves through queryUserInfo and queryGroup, and queryUserInfo in turn calls
 * queryContact and queryBlackUser.
 */
package com.lorsalia.sp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTContact;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTMember;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.pages.fragments.news.v.NewsNoticeEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v.DistrictsEntity;
import com.lorsalia.sp.pages.notice.newFriend.v.NewFriendEntity;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.PinYinUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 持久化管理
 */

public class SpDaoUtils {
	/**
	 * Tag passed along with the log messages written by insertUser and the single-contact
	 * updateGroupMembers.
	 */
	private static final String TAG = SpDaoUtils.class.getSimpleName();
	/**
	 * Shared database handle, first opened readable in the constructor; each method reopens it
	 * (readable or writable, varying by method) when isOpen() is false. SQLiteOpenHelper normally
	 * returns the same writable database from both getters, which is why writes also go through a
	 * handle obtained with getReadableDatabase.
	 */
	private static  SQLiteDatabase base;
	/**
	 * Open helper built once in the constructor and kept so base can be reopened; all table and
	 * column names used in this class come from SpDao's static getters.
	 */
	private static SpDao dao;
	/**
	 * The single instance, created lazily by getInstance(Context) and returned by both getInstance
	 * overloads.
	 */
	private static SpDaoUtils _this;

	/**
	 * Account name read from SharedUtils on every call and used as the flag value that scopes
	 * rows, so switching the stored account changes which rows are visible without recreating the
	 * instance. The form-status methods and the two-argument insertCacheToDB use Cache.currentUser
	 * instead.
	 */
	private String loggedUserName(){
		return SharedUtils.getString("KEY_IM_LOGGED_USER");
	}

	/**
	 * 获取单例
	 */
	public static synchronized SpDaoUtils getInstance(Context context) {
		// Runs on every call of this overload, not only on first creation.
		System.setProperty("org.xml.sax.driver", "org.apache.harmony.xml.ExpatReader");// 自定义XML解析的实现为Android的默认方式
		// The method is static and synchronized, so two threads cannot both see null and create
		// two instances.
		if (_this == null){
			_this = new SpDaoUtils(context);
		}
		return _this;
	}

	/**
	 * 获取单例
	 */
	public static synchronized SpDaoUtils getInstance() {
		// Returns null until the context overload has run; apart from the UI.logE call nothing
		// else happens, so callers such as insertContact and delFriendApplyToDB depend on earlier
		// initialisation.
		if(_this == null)
			UI.logE("Context is empty and cannot be created. Please use {#getInstance(Context context)} or initialize in advance.");
		return _this;
	}

	/**
	 * 构造方法
	 */
	private SpDaoUtils(Context context) {
		// Version comes from SpDao itself; the handle is opened immediately so every later method
		// can test base.isOpen().
		dao = new SpDao(context, SpDao.getDaoVersion());
		base = dao.getReadableDatabase();
	}

	/**
	 * Reports whether a row with this parallelId exists in the before-logged table; an empty id
	 * returns false without querying. This table has no flag column, so the answer is the same
	 * whichever account is signed in.
	 */
	public synchronized boolean queryBeforeLogged(String parallelId){
		if(StringUtil.isEmpty(parallelId))
			return false;
		boolean result;
		String sql = "select * from " + SpDao.getTableBeforeLoggedUserList() + " where " + SpDao.getParallelId() + "=? ";
		String[] args = {parallelId};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		// moveToFirst() is true exactly when the query returned at least one row.
		result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	/**
	 * Records the parallelId-to-phone mapping once per parallelId; an empty id or phone is
	 * ignored, and an existing row is left as is, so a later call with a new phone for the same id
	 * does not change the stored phone.
	 */
	public synchronized void insertLoggedUserToDB(String parallelId, String phone){
		if(StringUtil.isEmpty(parallelId) || StringUtil.isEmpty(phone))
			return;
		String sql = "select * from " + SpDao.getTableBeforeLoggedUserList() + " where " + SpDao.getParallelId() + "=? ";
		String[] args = {parallelId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		if(cursor.moveToFirst()){
			cursor.close();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(SpDao.getParallelId(), parallelId);
		values.put(SpDao.getPHONE(), phone);
		base.insert(SpDao.getTableBeforeLoggedUserList(), null, values);
		cursor.close();
	}

	/**
	 * Finds the first row with this phone and hands its parallelId to queryUserInfo. That lookup
	 * is flag-scoped, so the result is null when the current account has no user row for that id,
	 * as well as when the phone is unknown.
	 */
	public synchronized ContactListEntity queryLoggedParallelId(String phone){
		String sql = "select * from " + SpDao.getTableBeforeLoggedUserList() + " where " + SpDao.getPHONE() + "=? ";
		String[] args = {phone};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		if(cursor.moveToFirst()){
			String parallelId = cursor.getString(cursor.getColumnIndex(SpDao.getParallelId()));
			cursor.close();
			return queryUserInfo(parallelId);
		}else{
			cursor.close();
			return null;
		}
	}

	/**
	 * Updates the send progress only when a row for the message exists; a missing message is not
	 * created, so insertMsgToDB must come first.
	 */
	public synchronized void updateMsgProcess(String messageId, int process){
		String sql = "select * from " + SpDao.getTableMessageList() + " where " + SpDao.getMessageId() + "=? ";
		String[] args = {messageId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		if(cursor.moveToFirst()){
			ContentValues values = new ContentValues();
			values.put(SpDao.getMessageSendProcess(), process);
			base.update(SpDao.getTableMessageList(), values, SpDao.getMessageId() + " =?", args);
		}
		cursor.close();
	}

	/**
	 * Same check-then-update pattern as updateMsgProcess, writing the local file path instead of
	 * the progress.
	 */
	public synchronized void updateMsgFilePath(String messageId, String filePath){
		String sql = "select * from " + SpDao.getTableMessageList() + " where " + SpDao.getMessageId() + "=? ";
		String[] args = {messageId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		if(cursor.moveToFirst()){
			ContentValues values = new ContentValues();
			values.put(SpDao.getLocalMessagePath(), filePath);
			base.update(SpDao.getTableMessageList(), values, SpDao.getMessageId() + " =?", args);
		}
		cursor.close();
	}

	/**
	 * Returns a non-null entity in every case; when no row matches, path and progress keep
	 * whatever defaults ChatMessageEntity starts with. The message table is not scoped by account.
	 */
	public synchronized ChatMessageEntity queryMsgToDB(String messageId){
		String sql = "select * from " + SpDao.getTableMessageList() + " where " + SpDao.getMessageId() + "=? ";
		String[] args = {messageId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		ChatMessageEntity entity = new ChatMessageEntity();
		if(cursor.moveToFirst()){
			entity.setLocalFilePath(
					cursor.getString(cursor.getColumnIndex(SpDao.getLocalMessagePath())));
			entity.setSendingProgress(
					cursor.getInt(cursor.getColumnIndex(SpDao.getMessageSendProcess())));
		}
		cursor.close();
		return entity;
	}

	/**
	 * Inserts without first checking for an existing row, unlike the update methods above; whether
	 * a second insert for the same id adds a row or fails depends on the table definition in
	 * SpDao.
	 */
	public synchronized void insertMsgToDB(String messageId, String filePath, int process){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SpDao.getMessageId(), messageId);
		values.put(SpDao.getLocalMessagePath(), filePath);
		values.put(SpDao.getMessageSendProcess(), process);
		base.insert(SpDao.getTableMessageList(), null, values);
	}

	/**
	 * Creates the row with an empty path and progress 0, which updateMsgFilePath and
	 * updateMsgProcess fill in later.
	 */
	public synchronized void insertMsgToDB(String messageId){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SpDao.getMessageId(), messageId);
		values.put(SpDao.getLocalMessagePath(), "");
		values.put(SpDao.getMessageSendProcess(), 0);
		base.insert(SpDao.getTableMessageList(), null, values);
	}

	/**
	 * Removes every row for the message id regardless of account.
	 */
	public synchronized void delMsgToDB(String messageId){
		String[] args = {messageId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableMessageList(), SpDao.getMessageId() + " =?", args);
	}

	/**
	 * Always adds the contact row; only when notCreateContact is true is an empty-draft
	 * conversation row also created for the same id. Both steps are insert-if-absent, so repeated
	 * calls add nothing.
	 */
	public synchronized void insertContact(String parallelId, boolean notCreateContact){
		getInstance().insertFriend(parallelId);
		if(notCreateContact)
			getInstance().insertChatToDB(parallelId);
	}

	/**
	 * Deletes only the current account's contact rows and then re-adds Cache.currentUser.
	 * queryFriendList filters users through queryContact, so without this step the own account
	 * could not appear even with needCurrentUser set.
	 */
	public synchronized void clearContacts(){
		//只清除已登录用户的联系人
		String[] args = {loggedUserName()};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableContactsList(),
				SpDao.getFlag() + "=?", args);
		//把自己添加为好友
		insertContact(Cache.currentUser, false);
	}

	/**
	 * Insert-if-absent keyed by (flag, parallelId); the parallelId is put into values before the
	 * check but the values are only written when no row exists.
	 */
	private synchronized void insertFriend(String parallelId){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String sql = "select * from " + SpDao.getTableContactsList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		String[] args = {loggedUserName(), parallelId};
		Cursor cursor = base.rawQuery(sql, args);
		ContentValues values = new ContentValues();
		values.put(SpDao.getParallelId(), parallelId);
		//不存在才插入
		if(!cursor.moveToFirst()){
			values.put(SpDao.getFlag(), loggedUserName());
			base.insert(SpDao.getTableContactsList(), null, values);
		}
		cursor.close();
	}

	/**
	 * Friendship test backed by the contacts table; queryFriendList, queryFriendByKey and
	 * queryUserInfo use it to decide which users count as friends. An empty id returns false
	 * without querying.
	 */
	public synchronized boolean queryContact(String parallelId){
		if(StringUtil.isEmpty(parallelId))
			return false;
		boolean result;
		String sql = "select * from " + SpDao.getTableContactsList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	/**
	 * Despite the name this writes the remarks column, while updateUserNickName (capital N) writes
	 * the friend-name column. Neither recomputes the pinyin sort keys, which only insertUser sets,
	 * and a missing user row makes the update affect nothing.
	 */
	public synchronized void updateUserNickname(String parallelId, String newName){
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SpDao.getREMARKS(), newName);
		base.update(SpDao.getTableUserList(), values,
				SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
	}

	/**
	 * Overwrites only the head image of the current account's row for this user; no row means no
	 * change.
	 */
	public synchronized void updateUserHeadImg(String parallelId, String newHeadImg){
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SpDao.getHeadImg(), newHeadImg);
		base.update(SpDao.getTableUserList(), values,
				SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
	}

	/**
	 * Writes the friend-name column; compare updateUserNickname, which differs only in letter case
	 * and writes remarks.
	 */
	public synchronized void updateUserNickName(String parallelId, String newName){
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SpDao.getFriendName(), newName);
		base.update(SpDao.getTableUserList(), values,
				SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
	}

	/**
	 * Stores both flags as 1 or 0 in the user row. These columns are separate from the blacklist
	 * table read by queryBlackUser and the contacts table read by queryContact, so changing them
	 * does not change list filtering.
	 */
	public synchronized void updateUserStatus(String parallelId, boolean black, boolean friends){
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SpDao.getBeBlacked(), black ? 1 : 0);
		values.put(SpDao.getOtherFriend(), friends ? 1 : 0);
		base.update(SpDao.getTableUserList(), values,
				SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
	}

	/**
	 * Writes the sex value as given; no range check is made here.
	 */
	public synchronized void updateMySex(String parallelId, int sex){
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SpDao.getSEX(), sex);
		base.update(SpDao.getTableUserList(), values,
				SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
	}

	public synchronized void updateMyArea(String parallelId, String area){
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		// An empty or null area leaves the stored area unchanged instead of clearing it.
		if(StringUtil.isEmpty(area))
			return;
		values.put(SpDao.getArea(), area);
		base.update(SpDao.getTableUserList(), values,
				SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
	}

	/**
	 * Loads every user row of the account, drops non-contacts and blacklisted ids, fills fallbacks
	 * (nickname falls back to the id, remarks to the nickname) and keeps rows whose remarks
	 * contain key as a case-sensitive substring. Example: no remark, nickname "Anna", key "nn"
	 * gives a match through the fallback; an empty key matches every remaining row.
	 */
	public synchronized List<ContactListEntity> queryFriendByKey(String key){
		String sql = "select * from " + SpDao.getTableUserList() + " where " + SpDao.getFlag() + "=? ";
		String[] args = {loggedUserName()};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<ContactListEntity> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				String parallelId = cursor.getString(cursor.getColumnIndex(SpDao.getParallelId()));
				//不是好友关系或在黑名单中的排除
				if(!queryContact(parallelId) || queryBlackUser(parallelId)){
					continue;
				}
				ContactListEntity entity = new ContactListEntity();
				entity.setParallelId(parallelId);
				entity.setFirstPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getFirstPinyin())));
				entity.setRemarks(cursor.getString(cursor.getColumnIndex(SpDao.getREMARKS())));
				entity.setNickname(cursor.getString(cursor.getColumnIndex(SpDao.getFriendName())));
				entity.setHeadImg(cursor.getString(cursor.getColumnIndex(SpDao.getHeadImg())));
				entity.setPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getPINYIN())));
				if(StringUtil.isEmpty(entity.getNickname())){
					entity.setNickname(entity.getParallelId());
				}
				if(StringUtil.isEmpty(entity.getRemarks())){
					entity.setRemarks(entity.getNickname());
				}
				if(entity.getRemarks().contains(key)){
					list.add(entity);
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * The id may be a user or a group, so both tables are updated with the same where values; only
	 * the table holding a matching row changes. The args order (id, flag) matches the column order
	 * in both where clauses.
	 */
	public synchronized void updateNotDisturbing(String id, boolean notDisturbing){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String[] args = {id, loggedUserName()};
		ContentValues values = new ContentValues();
		values.put(SpDao.getNoDisturbing(), notDisturbing ? 1 : 0);
		base.update(SpDao.getTableUserList(), values,
				SpDao.getParallelId() + " =? and " + SpDao.getFlag() + " =?", args);
		base.update(SpDao.getTableGroupList(), values,
				SpDao.getGroupId() + " =? and " + SpDao.getFlag() + " =?", args);
	}

	/**
	 * A source of -1 is the one value that lets a later insertUser replace the stored source;
	 * delContactAndDelRelated writes it.
	 */
	public synchronized void updateSource(String parallelId, int source){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String[] args = {parallelId, loggedUserName()};
		ContentValues values = new ContentValues();
		values.put(SpDao.getSource(), source);
		base.update(SpDao.getTableUserList(), values,
				SpDao.getParallelId() + " =? and " + SpDao.getFlag() + " =?", args);
	}

	/**
	 * Checks groups before users, so an id present in both tables takes the group's setting; an
	 * empty or unknown id reports false.
	 */
	public synchronized boolean isNotDisturbing(String id){
		if(StringUtil.isEmpty(id))
			return false;
		GroupListEntity group = queryGroup(id);
		if(group != null)
			return group.isNoDisturbing();
		ContactListEntity entity = queryUserInfo(id);
		if(entity != null)
			return entity.isNotDisturbing();
		else
			return false;
	}

	/**
	 * Removes the friendship in order: contact row, optionally the remote conversation and local
	 * conversation row, then friend-request rows (which also refresh the friend notice), then
	 * marks the source -1. The user row itself stays, so profile data remains available.
	 */
	public synchronized void delContactAndDelRelated(String parallelId, boolean isDelChat){
		String[] args = {parallelId, loggedUserName()};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableContactsList(),
				SpDao.getParallelId() + " =? and " + SpDao.getFlag() + " =?", args);
		if(isDelChat){
			//同时删除该单聊会话
			DTClient.getInstance().msgManage().deleteConversation(parallelId, true);
			base.delete(SpDao.getTableChatList(),
					SpDao.getParallelId() + " =? and " + SpDao.getFlag() + " =?", args);
		}
		// Besides deleting the requests this rewrites or removes the friend notice row, see
		// delFriendApplyToDB.
		delFriendApplyToDB(parallelId);
		updateSource(parallelId, -1);
	}

	/**
	 * Deletes only the contact row, leaving conversation, request and user rows untouched.
	 */
	public synchronized void delContact(String parallelId){
		//自己不能删除自己
		if(!StringUtil.isEmpty(parallelId) && parallelId.equals(Cache.currentUser))
			return;
		String[] args = {parallelId, loggedUserName()};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableContactsList(),
				SpDao.getParallelId() + " =? and " + SpDao.getFlag() + " =?", args);
	}

	/**
	 * Insert-if-absent keyed by (flag, parallelId); an existing conversation keeps its draft
	 * because the empty draft in values is only written on insert.
	 */
	public synchronized void insertChatToDB(String parallelId){
		if(StringUtil.isEmpty(parallelId))
			return;
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String sql = "select * from " + SpDao.getTableChatList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		String[] args = {loggedUserName(), parallelId};
		Cursor cursor = base.rawQuery(sql, args);
		ContentValues values = new ContentValues();
		values.put(SpDao.getDRAFT(), "");//新建会话的草稿为空
		//不存在才插入
		if(!cursor.moveToFirst()){
			values.put(SpDao.getParallelId(), parallelId);
			values.put(SpDao.getFlag(), loggedUserName());
			base.insert(SpDao.getTableChatList(), null, values);
		}
		cursor.close();
	}

	/**
	 * Changes the draft only when the conversation row already exists.
	 */
	public synchronized void updateChatDraftToDB(String parallelId, String draftStr){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String[] args = {loggedUserName(), parallelId};
		ContentValues values = new ContentValues();
		values.put(SpDao.getDRAFT(), draftStr);
		base.update(SpDao.getTableChatList(), values,
				SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
	}

	/**
	 * Notice entries live in the conversation table with the notice type ("friend_notice_id" or
	 * "service_notice_id") as their parallelId; this resets that row's unread count to 0 when the
	 * row exists.
	 */
	public synchronized void updateNoticeTipsCountToDB(String noticeType){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String[] args = {loggedUserName(), noticeType};
		String sql = "select * from " + SpDao.getTableChatList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		Cursor cursor = base.rawQuery(sql, args);
		ContentValues values = new ContentValues();
		if(cursor.moveToFirst()){
			values.put(SpDao.getNotice_not_read_count(), 0);
			base.update(SpDao.getTableChatList(), values,
					SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
		}
		cursor.close();
	}

	/**
	 * Upserts a notice row: an existing row gets the new time and content and its unread count
	 * raised by one (stored 2 becomes 3); a missing row is created with count 1 plus the head
	 * image and name from getNoticeImg. Head image and name are written only on insert.
	 */
	public synchronized void updateNoticeChatToDB(String noticeType, String content, long time){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String[] args = {loggedUserName(), noticeType};
		String sql = "select * from " + SpDao.getTableChatList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		Cursor cursor = base.rawQuery(sql, args);
		ContentValues values = new ContentValues();
		values.put(SpDao.getItemTime(), time);
		values.put(SpDao.getNotice_content(), content);
		if(cursor.moveToFirst()){
			int dbNotice = cursor.getInt(cursor.getColumnIndex(SpDao.getNotice_not_read_count()));
			values.put(SpDao.getNotice_not_read_count(), dbNotice + 1);
			base.update(SpDao.getTableChatList(), values,
					SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
		}else{
			values.put(SpDao.getParallelId(), noticeType);
			// For a type other than the two known ones both array slots are null, so NULL is
			// stored for head image and name.
			String[] localHead = getNoticeImg(noticeType);
			values.put(SpDao.getHeadImg(), localHead[0]);
			values.put(SpDao.getFriendName(), localHead[1]);
			values.put(SpDao.getFlag(), loggedUserName());
			values.put(SpDao.getNotice_not_read_count(), 1);
			base.insert(SpDao.getTableChatList(), null, values);
		}
		cursor.close();
	}

	/**
	 * Removes the notice row entirely; delFriendApplyToDB calls it when no friend requests remain.
	 */
	public synchronized void delChatNotice(String noticeType){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String[] args = {loggedUserName(), noticeType};
		base.delete(SpDao.getTableChatList(),
				SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
	}

	/**
	 * Maps the two known notice types to an image URL (image base constant plus a file name) and a
	 * string resource for the title; any other type returns an array of two nulls.
	 */
	private String[] getNoticeImg(String noticeType){
		String[] localHead = new String[2];
		if(noticeType.equals("friend_notice_id")){
			localHead[0] = Url.QINIU_IMAGE_BASE + "contacts_icon_addfriends.png";
			localHead[1] = UI.getString(R.string.friend_notice);
		}else if(noticeType.equals("service_notice_id")){
			localHead[0] = Url.QINIU_IMAGE_BASE + "chat_list_icon_servicereminder.png";
			localHead[1] = UI.getString(R.string.service_notice);
		}
		return localHead;
	}

	/**
	 * Builds one conversation-list entry: reads the draft when a conversation row exists, then
	 * takes name, head image and mute flag from the user row, or from the group row if there is no
	 * user. Display name is the remark when non-empty, otherwise the nickname; the source entity
	 * goes into extras. Returns null when neither user nor group is found.
	 */
	public synchronized NewsListEntity queryChat(String parallelId){
		String sql = "select * from " + SpDao.getTableChatList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		NewsListEntity entity = new NewsListEntity();
		if(cursor.moveToFirst()){
			// Notice ids return null only when their row exists; without a row they fall through
			// to the user and group lookups like any other id.
			if(parallelId.equals("friend_notice_id") || parallelId.equals("service_notice_id")){
				cursor.close();
				return null;
			}
			entity.setDraft(
					cursor.getString(cursor.getColumnIndex(SpDao.getDRAFT())));
		}
		cursor.close();
		entity.setParallelId(parallelId);
		//查询该会话是否是群/但人
		ContactListEntity personal = queryUserInfo(parallelId);
		if(personal != null){
			entity.setNoDisturbing(personal.isNotDisturbing());
			entity.setHeadImg(personal.getHeadImg());
			entity.setNickname(StringUtil.isEmpty(personal.getRemarks()) ?
					personal.getNickname() : personal.getRemarks());
			entity.setExtras(personal);
		}else{
			GroupListEntity groupEntity = queryGroup(parallelId);
			if(groupEntity != null){
				entity.setNoDisturbing(groupEntity.isNoDisturbing());
				entity.setHeadImg(groupEntity.getHeadImg());
				entity.setNickname(groupEntity.getGroupName());
				entity.setExtras(groupEntity);
			}else{
				entity = null;
			}
		}
		return entity;
	}

	/**
	 * Returns the account's notice rows, newest first by item time, each wrapped with a
	 * NewsNoticeEntity carrying unread count, time and content.
	 */
	public synchronized List<NewsListEntity> queryChatNoticeList(){
		String sql = "select * from " + SpDao.getTableChatList() +
				" where " + SpDao.getFlag() + "=? and (" + SpDao.getParallelId() + "=? "
				+ "or " + SpDao.getParallelId() + "=?) order by " + SpDao.getItemTime() + " desc ";
		String[] args = {loggedUserName(), "friend_notice_id", "service_notice_id"};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<NewsListEntity> list = new ArrayList<>();
		NewsListEntity noticeList;
		if(cursor.moveToFirst()){
			do{
				String parallelId = cursor.getString(cursor.getColumnIndex(SpDao.getParallelId()));
				if(parallelId.equals("friend_notice_id") || parallelId.equals("service_notice_id")){
					noticeList = new NewsListEntity();
					noticeList.setParallelId(parallelId);
					noticeList.setHeadImg(
							cursor.getString(cursor.getColumnIndex(SpDao.getHeadImg())));
					noticeList.setNickname(
							cursor.getString(cursor.getColumnIndex(SpDao.getFriendName())));
					// Unread count, time and content are read from the same columns that
					// updateNoticeChatToDB writes.
					NewsNoticeEntity notice = new NewsNoticeEntity();
					notice.setNotReadCount(
							cursor.getInt(cursor.getColumnIndex(SpDao.getNotice_not_read_count())));
					notice.setNoticeTime(
							cursor.getLong(cursor.getColumnIndex(SpDao.getItemTime())));
					notice.setNoticeContent(
							cursor.getString(cursor.getColumnIndex(SpDao.getNotice_content())));
					noticeList.setNotice(notice);
					list.add(noticeList);
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes the conversation row for this id under the current account; notice rows can also be
	 * removed through here by passing the notice type.
	 */
	public synchronized void delChatToDB(String parallelId){
		String[] args = {parallelId, loggedUserName()};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableChatList(),
				SpDao.getParallelId() + " =? and " + SpDao.getFlag() + " =?", args);
	}

	/**
	 * Overwrites the request status for this sender; nothing happens when no request row exists.
	 */
	public synchronized void updateFriendApplyToDB(String parallelId, int status){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String[] args = {loggedUserName(), parallelId};
		ContentValues values = new ContentValues();
		values.put(SpDao.getOperateStatus(), status);
		base.update(SpDao.getTableFriendApply(), values,
				SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
	}

	/**
	 * Upserts a friend request keyed by (flag, sender id). A stored request whose status is NORMAL
	 * is left untouched; any other stored request gets the new time and status; a missing one is
	 * inserted.
	 */
	public synchronized void insertFriendApplyToDB(NewFriendEntity entity){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String sql = "select * from " + SpDao.getTableFriendApply() + " where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		String[] args = {loggedUserName(), entity.getParallelId()};
		Cursor cursor = base.rawQuery(sql, args);
		ContentValues values = new ContentValues();
		if(cursor.moveToFirst()){
			boolean isPass =
					cursor.getInt(cursor.getColumnIndex(SpDao.getOperateStatus())) == Status.FriendsStatus.NORMAL;//是否已经添加好友
			if(isPass){
				cursor.close();
				return;
			}
			values.put(SpDao.getItemTime(), entity.getInformTime());
			values.put(SpDao.getOperateStatus(), entity.getStatus());
			base.update(SpDao.getTableFriendApply(), values, SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
		}else{
			values.put(SpDao.getParallelId(), entity.getParallelId());
			values.put(SpDao.getItemTime(), entity.getInformTime());
			values.put(SpDao.getFlag(), loggedUserName());
			values.put(SpDao.getOperateStatus(), entity.getStatus());
			base.insert(SpDao.getTableFriendApply(), null, values);
		}
		cursor.close();
	}

	/**
	 * Reads the stored status for this sender; no row or any status other than NORMAL gives true.
	 */
	public synchronized boolean allowFriendNotify(String parallelId){
		String sql = "select * from " + SpDao.getTableFriendApply() + " where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		boolean allow;
		//true代表应该去判断是否通知，false代表不需要通知
		if(cursor.moveToFirst()){
			int status = cursor.getInt(cursor.getColumnIndex(SpDao.getOperateStatus()));
			allow = status != Status.FriendsStatus.NORMAL;
		}else{
			allow = true;
		}
		cursor.close();
		return allow;
	}

	/**
	 * Lists the account's requests newest first and decorates each with the sender's head image
	 * and nickname from queryUserInfo.
	 */
	public synchronized List<NewFriendEntity> queryFriendApplyToDB(){
		String sql = "select * from " + SpDao.getTableFriendApply() + " where " + SpDao.getFlag() + "=? order by " + SpDao.getItemTime() + " desc ";
		String[] args = {loggedUserName()};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<NewFriendEntity> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				NewFriendEntity entity = new NewFriendEntity();
				entity.setStatus(cursor.getInt(cursor.getColumnIndex(SpDao.getOperateStatus())));
				entity.setInformTime(cursor.getLong(cursor.getColumnIndex(SpDao.getItemTime())));
				entity.setParallelId(cursor.getString(cursor.getColumnIndex(SpDao.getParallelId())));
				ContactListEntity simpleInfo = queryUserInfo(entity.getParallelId());
				if(simpleInfo != null){
					entity.setHeadImg(simpleInfo.getHeadImg());
					entity.setNickName(simpleInfo.getNickname());
				}else{
					entity.setHeadImg("");
					entity.setNickName(entity.getParallelId());
				}
				list.add(entity);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Deletes this sender's requests and then rebuilds the friend notice from what remains: the
	 * newest request supplies the formatted message and time, or the notice row is removed when
	 * none remain.
	 */
	public synchronized void delFriendApplyToDB(String parallelId){
		String[] args = {parallelId, loggedUserName()};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableFriendApply(),
				SpDao.getParallelId() + " =? and " + SpDao.getFlag() + " =?", args);
		//在删除缓存之后处理聊天通知的小红点提示
		List<NewFriendEntity> list = queryFriendApplyToDB();
		if(list.size() > 0){
			NewFriendEntity newest = list.get(0);
			String msg = String.format(UI.getString(R.string.x_has_requested_you_friend), newest.getNickName());
			// updateNoticeChatToDB adds one to the unread count when the notice row already
			// exists, so each deletion that leaves requests also raises that count.
			getInstance().updateNoticeChatToDB("friend_notice_id", msg, newest.getInformTime());
		}else{
			getInstance().delChatNotice("friend_notice_id");
		}
	}

	/**
	 * In a single transaction, updates stored phone-contact rows matched by (flag, phone) for
	 * registered entries only; unregistered entries are skipped and phones not already stored are
	 * not inserted, so insertLocalContactToDB must run first.
	 */
	public synchronized void updateLocalContactToDB(List<PhoneContactEntity> list){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.beginTransaction();
		for(PhoneContactEntity entity : list){
			//只更新已注册的联系人
			if(!entity.isRegistered())
				continue;
			String[] args = {loggedUserName(), entity.getPhone()};
			ContentValues values = new ContentValues();
			//手机号通讯录漫入的状态和是否注册
			values.put(SpDao.getHandIn(), entity.isHandIn());
			values.put(SpDao.getREGISTERED(), entity.isRegistered());
			//更新好友和parallelId
			values.put(SpDao.getFriendName(), entity.getNickname());
			values.put(SpDao.getParallelId(), entity.getParallelId());
			values.put(SpDao.getFlag(), loggedUserName());
			values.put(SpDao.getHeadImg(), entity.getHeadImg());
			values.put(SpDao.getFriendShip(), entity.isFriendShip());
			base.update(SpDao.getTableLocalContactList(), values,
					SpDao.getFlag() + "=? and " + SpDao.getPHONE() + "=? ", args);
		}
		base.setTransactionSuccessful();
		base.endTransaction();
	}

	/**
	 * In a single transaction, inserts each phone not yet stored for the account, with pinyin
	 * keys, the local name and handIn false; phones already present are skipped without any
	 * update.
	 */
	public synchronized void insertLocalContactToDB(List<PhoneContactEntity> list){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String sql = "select * from " + SpDao.getTableLocalContactList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getPHONE() + "=? ";
		// One args array is reused for every entry; its values are bound when rawQuery runs, so
		// overwriting them on the next iteration does not affect earlier queries.
		String[] args = new String[2];
		base.beginTransaction();
		for(PhoneContactEntity entity : list){
			args[0] = loggedUserName();
			args[1] = entity.getPhone();
			Cursor cursor = base.rawQuery(sql, args);
			ContentValues values = new ContentValues();
			if(cursor.moveToFirst()){
				cursor.close();
				continue;
			}
			values.put(SpDao.getPINYIN(), entity.getAllSpell());
			values.put(SpDao.getFirstPinyin(), entity.getFirstSpell());
			values.put(SpDao.getFlag(), loggedUserName());
			values.put(SpDao.getPHONE(), entity.getPhone());
			values.put(SpDao.getFriendName(), entity.getLocalname());
			values.put(SpDao.getHandIn(), false);
			base.insert(SpDao.getTableLocalContactList(), null, values);
			cursor.close();
		}
		base.setTransactionSuccessful();
		base.endTransaction();
	}

	/**
	 * Lists the account's phone contacts sorted by pinyin ignoring case. A non-empty key switches
	 * to a LIKE search on pinyin, phone or name, so key "zh" becomes "%zh%"; SQLite LIKE ignores
	 * ASCII case, and any % or _ in the key acts as a wildcard.
	 */
	public synchronized List<PhoneContactEntity> queryLocalContactToDB(String key){
		String sql = "select * from " + SpDao.getTableLocalContactList() +
				" where " + SpDao.getFlag() + "=? order by " + SpDao.getPINYIN() + " collate nocase asc";
		String[] args = {loggedUserName()};
		if(!StringUtil.isEmpty(key)){
			sql = "select * from " + SpDao.getTableLocalContactList() +" where " + SpDao.getFlag() + "=? and (" + SpDao.getPINYIN() + " like ? " +
					"or " + SpDao.getPHONE() + " like ? or " + SpDao.getFriendName() + " like ?) order by " + SpDao.getPINYIN() + " collate nocase asc";
			String likeKey = "%"+key+"%";
			args = new String[]{loggedUserName(), likeKey, likeKey, likeKey};
		}
		UI.logE("sql=" + sql);
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<PhoneContactEntity> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				PhoneContactEntity entity = new PhoneContactEntity();
				entity.setNickname(cursor.getString(cursor.getColumnIndex(SpDao.getFriendName())));
				entity.setHeadImg(cursor.getString(cursor.getColumnIndex(SpDao.getHeadImg())));
				entity.setParallelId(cursor.getString(cursor.getColumnIndex(SpDao.getParallelId())));
				entity.setFirstSpell(cursor.getString(cursor.getColumnIndex(SpDao.getFirstPinyin())));
				entity.setAllSpell(cursor.getString(cursor.getColumnIndex(SpDao.getPINYIN())));
				entity.setHandIn(cursor.getInt(cursor.getColumnIndex(SpDao.getHandIn())) == 1);
				entity.setFriendShip(cursor.getInt(cursor.getColumnIndex(SpDao.getFriendShip())) == 1);
				entity.setPhone(cursor.getString(cursor.getColumnIndex(SpDao.getPHONE())));
				entity.setRegistered(cursor.getInt(cursor.getColumnIndex(SpDao.getREGISTERED())) == 1);
				list.add(entity);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns the phones whose handIn column is 0, which every row has right after
	 * insertLocalContactToDB.
	 */
	public synchronized List<String> queryLocalContactNotHandInFromDB(){
		String sql = "select * from " + SpDao.getTableLocalContactList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getHandIn() + " =?";
		String[] args = {loggedUserName(), String.valueOf(0)};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<String> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				list.add(cursor.getString(cursor.getColumnIndex(SpDao.getPHONE())));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Lists the account's groups with Joined = 1; each entry's head image string and member count
	 * come from getGroupImgsAndCount, costing one member query plus one user query per member.
	 */
	public synchronized List<GroupListEntity> queryGroupsToDB(){
		String sql = "select * from " + SpDao.getTableGroupList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getJoined() + "=? ";
		String[] args = {loggedUserName(), String.valueOf(1)};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<GroupListEntity> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				GroupListEntity entity = new GroupListEntity();
				entity.setFirstPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getFirstPinyin())));
				entity.setGroupName(cursor.getString(cursor.getColumnIndex(SpDao.getGroupName())));
				entity.setGroupId(cursor.getString(cursor.getColumnIndex(SpDao.getGroupId())));
				entity.setPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getPINYIN())));
				entity.setNoDisturbing(cursor.getInt(cursor.getColumnIndex(SpDao.getNoDisturbing())) == 1);
				String[] membersResult = getGroupImgsAndCount(entity.getGroupId());
				if(membersResult != null){
					entity.setHeadImg(membersResult[0]);
					entity.setMemberCount(Integer.valueOf(membersResult[1]));
				}
				list.add(entity);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Wraps one group in a list so it goes through the same upsert and pinyin rules as the batch
	 * method.
	 */
	public synchronized void insertGroupToDB(String groupId, String groupName){
		List<GroupListEntity> groups = new ArrayList<>();
		GroupListEntity entity = new GroupListEntity();
		entity.setGroupName(groupName);
		entity.setGroupId(groupId);
		groups.add(entity);
		insertGroupToDB(groups);
	}

	/**
	 * Upserts groups in one transaction keyed by (flag, group id). An empty name is replaced by
	 * the group id, pinyin keys are computed from that name and written back into the passed
	 * entities, and an existing row is also marked joined. New rows do not set the Joined column
	 * here.
	 */
	public synchronized void insertGroupToDB(List<GroupListEntity> list){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.beginTransaction();
		for(GroupListEntity group : list){
			String sql = "select * from " + SpDao.getTableGroupList() +
					" where " + SpDao.getFlag() + "=? and " + SpDao.getGroupId() + "=? ";
			String[] args = {loggedUserName(), group.getGroupId()};
			Cursor cursor = base.rawQuery(sql, args);
			ContentValues values = new ContentValues();
			//名称为空的采用群ID
			String groupName = StringUtil.isEmpty(group.getGroupName()) ?
					group.getGroupId() : group.getGroupName();
			String pinYin = PinYinUtils.getPinYin(groupName);
			String firstPinYin = PinYinUtils.toFirstCharPinYin(pinYin);
			//合法的首字母拼音
			if(!StringUtil.isLetter(firstPinYin)){
				// A first character that is not a letter (for example a name starting with a
				// digit) gets "#" and the pinyin "zzzzzz", which places such entries after the
				// lettered ones when rows are ordered by pinyin.
				pinYin = "zzzzzz";
				firstPinYin = "#";
			}
			group.setFirstPinyin(firstPinYin);
			group.setPinyin(pinYin);
			//存在则更新，否则插入
			if(cursor.moveToFirst()){
				values.put(SpDao.getFirstPinyin(), group.getFirstPinyin());
				values.put(SpDao.getGroupName(), groupName);
				values.put(SpDao.getPINYIN(), group.getPinyin());
				values.put(SpDao.getJoined(), String.valueOf(1));
				base.update(SpDao.getTableGroupList(), values,
						SpDao.getFlag() + "=? and " + SpDao.getGroupId() + "=? ", args);
			}else{
				values.put(SpDao.getFirstPinyin(), group.getFirstPinyin());
				values.put(SpDao.getGroupName(), groupName);
				values.put(SpDao.getGroupId(), group.getGroupId());
				values.put(SpDao.getPINYIN(), group.getPinyin());
				values.put(SpDao.getFlag(), loggedUserName());
				base.insert(SpDao.getTableGroupList(), null, values);
			}
			cursor.close();
		}
		base.setTransactionSuccessful();
		base.endTransaction();
	}

	/**
	 * Opens an outer transaction around the per-group upserts; each insertGroupToDB call begins
	 * and ends its own nested transaction inside it.
	 */
	public synchronized void insertGroupsByDTGroup(List<DTGroup> dtGroups){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.beginTransaction();
		for(DTGroup group : dtGroups){
			insertGroupToDB(group.getGroupId(), group.getGroupName());
		}
		base.setTransactionSuccessful();
		base.endTransaction();
	}

	/**
	 * Returns null when the account has no row for the group; unlike the list queries this also
	 * fills the joined flag.
	 */
	public synchronized GroupListEntity queryGroup(String groupId){
		String sql = "select * from " + SpDao.getTableGroupList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getGroupId() + "=? ";
		String[] args = {loggedUserName(), groupId};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		GroupListEntity entity = null;
		if(cursor.moveToFirst()){
			entity = new GroupListEntity();
			entity.setFirstPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getFirstPinyin())));
			entity.setGroupName(cursor.getString(cursor.getColumnIndex(SpDao.getGroupName())));
			entity.setGroupId(cursor.getString(cursor.getColumnIndex(SpDao.getGroupId())));
			entity.setPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getPINYIN())));
			entity.setNoDisturbing(cursor.getInt(cursor.getColumnIndex(SpDao.getNoDisturbing())) == 1);
			entity.setJoined(cursor.getInt(cursor.getColumnIndex(SpDao.getJoined())) == 1);
			String[] membersResult = getGroupImgsAndCount(groupId);
			if(membersResult != null){
				entity.setHeadImg(membersResult[0]);
				entity.setMemberCount(Integer.valueOf(membersResult[1]));
			}
		}
		cursor.close();
		return entity;
	}

	/**
	 * An empty new name is ignored. Otherwise the pinyin keys are recomputed; update returns the
	 * number of rows changed, so 0 means no row existed and the group is inserted instead.
	 */
	public synchronized void updateGroupNameToDB(String groupId, String groupName){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String[] args = {loggedUserName(), groupId};
		ContentValues values = new ContentValues();
		//修改后的名字为空不更新
		if(StringUtil.isEmpty(groupName))
			return;
		String pinYin = PinYinUtils.getPinYin(groupName);
		String firstPinYin = PinYinUtils.toFirstCharPinYin(pinYin);
		//合法的首字母拼音
		if(!StringUtil.isLetter(firstPinYin)){
			pinYin = "zzzzzz";
			firstPinYin = "#";
		}
		values.put(SpDao.getFirstPinyin(), firstPinYin);
		values.put(SpDao.getGroupName(), groupName);
		values.put(SpDao.getPINYIN(), pinYin);
		long result =
				base.update(SpDao.getTableGroupList(), values,
						SpDao.getFlag() + "=? and " + SpDao.getGroupId() + "=? ", args);
		UI.logE("修改群名=" + result + ";name=" + groupName);
		if(result <= 0)
			insertGroupToDB(groupId, groupName);
	}

	/**
	 * Stores joined as 1 or 0; both queryGroupsToDB overloads list only joined = 1, so 0 hides the
	 * group while keeping its row and members.
	 */
	public synchronized void updateGroupStatus(String groupId, boolean joined){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String[] args = {loggedUserName(), groupId};
		ContentValues values = new ContentValues();
		values.put(SpDao.getJoined(), joined ? 1 : 0);
		base.update(SpDao.getTableGroupList(), values,
				SpDao.getFlag() + "=? and " + SpDao.getGroupId() + "=? ", args);
	}

	/**
	 * Same joined-group query as the no-argument overload, keeping groups whose name contains key
	 * case-sensitively; member head images and counts are computed only for matches. An empty key
	 * keeps every group.
	 */
	public synchronized List<GroupListEntity> queryGroupsToDB(String key){
		String sql = "select * from " + SpDao.getTableGroupList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getJoined() + "=? ";
		String[] args = {loggedUserName(), String.valueOf(1)};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<GroupListEntity> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				GroupListEntity entity = new GroupListEntity();
				entity.setFirstPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getFirstPinyin())));
				entity.setGroupName(cursor.getString(cursor.getColumnIndex(SpDao.getGroupName())));
				entity.setGroupId(cursor.getString(cursor.getColumnIndex(SpDao.getGroupId())));
				entity.setPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getPINYIN())));
				entity.setJoined(true);
				// Joined is set to true without reading the column because the where clause admits
				// only joined rows.
				if(entity.getGroupName().contains(key)){
					String[] membersResult = getGroupImgsAndCount(entity.getGroupId());
					if(membersResult != null){
						entity.setHeadImg(membersResult[0]);
						entity.setMemberCount(Integer.valueOf(membersResult[1]));
					}
					list.add(entity);
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Slot 0 joins the head images of at most the first four members in join order, each followed
	 * by a comma and with a missing image written as "null"; slot 1 is the total member count.
	 * Example: six members, the second without image, gives "a,null,c,d," and "6". Any exception
	 * yields "" and "0".
	 */
	private String[] getGroupImgsAndCount(String groupId){
		String[] result = new String[2];
		try{
			List<ContactListEntity> members = queryMembersByGroupId(groupId);
			result[1] = String.valueOf(members.size());
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < (members.size() > 4 ? 4 : members.size()); i++){
				ContactListEntity member = members.get(i);
				if(member != null){
					sb.append(StringUtil.isEmpty(member.getHeadImg()) ? "null" : member.getHeadImg());
					sb.append(",");
				}
			}
			result[0] = sb.toString();
		}catch(Exception e){
			result[0] = "";
			result[1] = "0";
		}
		return result;
	}

	/**
	 * Removes only the group row; its member rows stay until cleanMembers is called.
	 */
	public synchronized void delGroupToDB(String groupId){
		String[] args = {groupId, loggedUserName()};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableGroupList(),
				SpDao.getGroupId() + " =? and " + SpDao.getFlag() + " =?", args);
	}

	/**
	 * Uses Cache.currentUser as the flag when logged in and "" otherwise. queryCacheToDB(key,
	 * true) reads with loggedUserName(), so a stored entry is found again only while both give the
	 * same value.
	 */
	public synchronized void insertCacheToDB(String key, String cache){
		insertCacheToDB(key, cache, Cache.isLogged ? Cache.currentUser : "");
	}

	/**
	 * The "" flag makes the entry shared by all accounts; read it with queryCacheToDB(key, false).
	 */
	public synchronized void insertCommonCache(String key, String cache){
		insertCacheToDB(key, cache, "");
	}

	/**
	 * Upsert keyed by (flag, key): an existing entry gets the new value, otherwise a row is
	 * inserted.
	 */
	public synchronized void insertCacheToDB(String key, String cache, String flag){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String sql = "select * from " + SpDao.getTableMessageCache() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getKeysColumns() + "=? ";
		String[] args = {flag, key};
		Cursor cursor = base.rawQuery(sql, args);
		ContentValues values = new ContentValues();
		if(cursor.moveToFirst()){
			values.put(SpDao.getValuesColumns(), cache);
			base.update(SpDao.getTableMessageCache(), values,
					SpDao.getFlag() + "=? and " + SpDao.getKeysColumns() + "=? ", args);
		}else{
			values.put(SpDao.getKeysColumns(), key);
			values.put(SpDao.getValuesColumns(), cache);
			values.put(SpDao.getFlag(), flag);
			base.insert(SpDao.getTableMessageCache(), null, values);
		}
		cursor.close();
	}

	/**
	 * Has no flag condition, so the key is removed for every account and for the shared "" entry
	 * alike.
	 */
	public synchronized void removeOneCache(String key){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableMessageCache(), SpDao.getKeysColumns() + "=?", new String[]{key});
	}

	/**
	 * Returns "" when no entry exists, so a missing key and a stored empty value look the same to
	 * the caller.
	 */
	public synchronized String queryCacheToDB(String key, boolean isLogged){
		String sql = "select * from " + SpDao.getTableMessageCache() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getKeysColumns() + "=? ";
		String[] args = {(isLogged ? loggedUserName() : ""), key};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		String valuesStr = "";
		if(cursor.moveToFirst()){
			valuesStr = cursor.getString(cursor.getColumnIndex(SpDao.getValuesColumns()));
		}
		cursor.close();
		return valuesStr;
	}

	/**
	 * Wraps one user in a list so it goes through the same upsert rules as the batch method.
	 */
	public synchronized void insertUser(ContactListEntity entity){
		UI.logE("插入单条=" + entity.toString());
		List<ContactListEntity> list = new ArrayList<>();
		list.add(entity);
		insertUser(list);
	}

	/**
	 * Upserts users in one transaction keyed by (flag, parallelId). Pinyin keys come from the
	 * remark when non-empty, else the nickname; every profile column is overwritten, including
	 * remarks even when the new remark is empty. New rows take the entity's source; existing rows
	 * keep their mute setting and source, see below.
	 */
	public synchronized void insertUser(List<ContactListEntity> list){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.beginTransaction();
		if(list.size() > 1)
			UI.logE(TAG, "插入批量=" + list.toString());
		for(ContactListEntity entity : list){
			//根据用户id和flag判断是否存在
			UI.logE(TAG, "插入用户信息-entity：" + entity);
			String sql = "select * from " + SpDao.getTableUserList() +
					" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
			String[] args = {loggedUserName(), entity.getParallelId()};
			Cursor cursor = base.rawQuery(sql, args);
			ContentValues values = new ContentValues();
			String nickname = entity.getNickname();
			String remark = entity.getRemarks();
			UI.logE(TAG, "nickname:" + nickname + ",remark:" + remark);
			//获取拼音
			String pinYin = PinYinUtils.getPinYin(StringUtil.isEmpty(remark) ? nickname : remark);
			//首字母
			String firstPinyin = PinYinUtils.toFirstCharPinYin(pinYin);
			//合法的首字母拼音
			if(!StringUtil.isLetter(firstPinyin)){
				pinYin = "zzzzzz";
				firstPinyin = "#";
			}
			values.put(SpDao.getFirstPinyin(), firstPinyin);
			values.put(SpDao.getPINYIN(), pinYin);
			values.put(SpDao.getHeadImg(), entity.getHeadImg());
			values.put(SpDao.getParallelId(), entity.getParallelId());
			values.put(SpDao.getFriendName(), nickname);
			values.put(SpDao.getREMARKS(), remark);
			values.put(SpDao.getFlag(), loggedUserName());
			values.put(SpDao.getArea(), entity.getArea());
			values.put(SpDao.getSEX(), entity.getSex());
			values.put(SpDao.getOtherFriend(), entity.isFriendRelation() ? 1 : 0);
			values.put(SpDao.getBeBlacked(), entity.isBlacklistRelation() ? 1 : 0);
			values.put(SpDao.getOtherRemark(), entity.getOtherRemarks());
			//存在则更新，否则插入
			if(cursor.moveToFirst()){
				//旧值为-1才更新来源
				int oldSource = cursor.getInt(cursor.getColumnIndex(SpDao.getSource()));
				// Only a stored -1, written by delContactAndDelRelated through updateSource, lets
				// the incoming source replace the old one.
				if(oldSource == -1)
					values.put(SpDao.getSource(), entity.getSource());
				// Re-writes the stored mute value so a refresh from profile data cannot reset what
				// updateNotDisturbing set.
				int notDisturbing = cursor.getInt(cursor.getColumnIndex(SpDao.getNoDisturbing()));
				values.put(SpDao.getNoDisturbing(), notDisturbing);
				base.update(SpDao.getTableUserList(), values,
						SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
			}else{
				values.put(SpDao.getSource(), entity.getSource());
				base.insert(SpDao.getTableUserList(), null, values);
			}
			cursor.close();
		}
		base.setTransactionSuccessful();
		base.endTransaction();
	}

	/**
	 * Lists the account's users ordered by pinyin ignoring case, keeping only contacts that are
	 * not blacklisted; the own account is dropped unless needCurrentUser is true. Nickname falls
	 * back to the id, and an empty remark becomes "" rather than the nickname as in
	 * queryFriendByKey.
	 */
	public synchronized List<ContactListEntity> queryFriendList(boolean needCurrentUser){
		String sql = "select * from " + SpDao.getTableUserList() + " where " + SpDao.getFlag() + "=? order by " + SpDao.getPINYIN() + " collate nocase";
		String[] args = {loggedUserName()};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<ContactListEntity> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				String parallelId = cursor.getString(cursor.getColumnIndex(SpDao.getParallelId()));
				//不是好友关系或在黑名单中的排除
				if(!queryContact(parallelId) || queryBlackUser(parallelId)
						|| (parallelId.equals(Cache.currentUser) && !needCurrentUser)){
					continue;
				}
				ContactListEntity entity = new ContactListEntity();
				entity.setParallelId(parallelId);
				entity.setFirstPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getFirstPinyin())));
				entity.setNickname(
						cursor.getString(cursor.getColumnIndex(SpDao.getFriendName())));
				if(StringUtil.isEmpty(entity.getNickname())){
					entity.setNickname(entity.getParallelId());
				}
				entity.setHeadImg(
						cursor.getString(cursor.getColumnIndex(SpDao.getHeadImg())));
				entity.setPinyin(
						cursor.getString(cursor.getColumnIndex(SpDao.getPINYIN())));
				entity.setRemarks(
						cursor.getString(cursor.getColumnIndex(SpDao.getREMARKS())));
				if(StringUtil.isEmpty(entity.getRemarks())){
					entity.setRemarks("");
				}
				list.add(entity);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns null for an empty id or when the account has no row for it. Beyond the stored
	 * columns it sets friended from the contacts table and blacked from the blacklist table, which
	 * are independent of the friend and blacklist relation columns stored in the same row.
	 */
	public synchronized ContactListEntity queryUserInfo(String parallelId){
		if(StringUtil.isEmpty(parallelId))
			return null;
		String sql = "select * from " + SpDao.getTableUserList() + " where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		ContactListEntity entity = null;
		if(cursor.moveToFirst()){
			entity = new ContactListEntity();
			entity.setFirstPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getFirstPinyin())));
			entity.setPinyin(
					cursor.getString(cursor.getColumnIndex(SpDao.getPINYIN())));
			entity.setNickname(
					cursor.getString(cursor.getColumnIndex(SpDao.getFriendName())));
			entity.setHeadImg(
					cursor.getString(cursor.getColumnIndex(SpDao.getHeadImg())));
			entity.setParallelId(
					cursor.getString(cursor.getColumnIndex(SpDao.getParallelId())));
			if(StringUtil.isEmpty(entity.getNickname())){
				entity.setNickname(entity.getParallelId());
			}
			entity.setArea(
					cursor.getString(cursor.getColumnIndex(SpDao.getArea())));
			entity.setNotDisturbing(
					cursor.getInt(cursor.getColumnIndex(SpDao.getNoDisturbing())) == 1);
			entity.setRemarks(
					cursor.getString(cursor.getColumnIndex(SpDao.getREMARKS())));
			entity.setSex(
					cursor.getInt(cursor.getColumnIndex(SpDao.getSEX())));
			entity.setSource(
					cursor.getInt(cursor.getColumnIndex(SpDao.getSource())));
			entity.setBlacklistRelation(
					cursor.getInt(cursor.getColumnIndex(SpDao.getBeBlacked())) == 1);
			entity.setFriendRelation(
					cursor.getInt(cursor.getColumnIndex(SpDao.getOtherFriend())) == 1);
			entity.setFriended(queryContact(entity.getParallelId()));
			entity.setBlacked(queryBlackUser(entity.getParallelId()));
			entity.setOtherRemarks(
					cursor.getString(cursor.getColumnIndex(SpDao.getOtherRemark())));
		}
		cursor.close();
		return entity;
	}

	/**
	 * 设置为添加群成员前的状态--userId
	 */
	public synchronized void cleanMembers(String groupId){
		// Deletes every member row of this group for the current account, leaving the group row
		// itself.
		String[] args = {groupId, loggedUserName()};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableGroupMembersList(),
				SpDao.getGroupId() + " =? and " + SpDao.getFlag() + " =?", args);
	}

	/**
	 * Lists members in ascending item time, which updateGroupMembers refreshes on re-adding.
	 * Members with a user row come from queryUserInfo without a group nickname; members without
	 * one become bare entities with the id and the group nickname kept in the remarks column.
	 */
	public synchronized List<ContactListEntity> queryMembersByGroupId(String groupId){
		String sql = "select * from " + SpDao.getTableGroupMembersList() + " where " +
				SpDao.getFlag() + "=? and " + SpDao.getGroupId() + "=? order by " + SpDao.getItemTime();
		String[] args = {loggedUserName(), groupId};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<ContactListEntity> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				String parallelId =
						cursor.getString(cursor.getColumnIndex(SpDao.getParallelId()));
				String groupNick =
						cursor.getString(cursor.getColumnIndex(SpDao.getREMARKS()));
				ContactListEntity entity = queryUserInfo(parallelId);
				if(entity == null){
					entity = new ContactListEntity();
					entity.setParallelId(parallelId);
					//此时为群昵称
					entity.setGroupNick(groupNick);
				}
				list.add(entity);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Empty ids give a new empty entity rather than null. Otherwise the user entity (possibly
	 * null) gets the group nickname when a member row exists; a known user who is not a member
	 * comes back without a group nickname, and an id that is neither returns null.
	 */
	public synchronized ContactListEntity queryMemberByGroupId(String groupId, String parallelId){
		String sql = "select * from " + SpDao.getTableGroupMembersList() + " where " +
				SpDao.getFlag() + "=? and " + SpDao.getGroupId() + "=? and " + SpDao.getParallelId() + " =?";
		if(StringUtil.isEmpty(groupId) || StringUtil.isEmpty(parallelId)){
			return new ContactListEntity();
		}
		String[] args = {loggedUserName(), groupId, parallelId};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		ContactListEntity entity = queryUserInfo(parallelId);
		if(cursor.moveToFirst()){
			String parallelId1 =
					cursor.getString(cursor.getColumnIndex(SpDao.getParallelId()));
			String groupNick =
					cursor.getString(cursor.getColumnIndex(SpDao.getREMARKS()));
			if(entity == null){
				entity = new ContactListEntity();
				entity.setParallelId(parallelId1);
			}
			entity.setGroupNick(groupNick);
		}
		cursor.close();
		return entity;
	}

	/**
	 * Returns true only when the member was newly inserted and has no user row under the current
	 * account; an already present member, or a new one with known profile, gives false.
	 */
	public synchronized boolean insertGroupMember(String groupId, String member){
		String[] members = {member};
		return updateGroupMembers(groupId, members, true).size() > 0;
	}

	/**
	 * Delegates with isAdd false; an id that is not a member changes nothing.
	 */
	public synchronized void removeGroupMember(String groupId, String member){
		String[] members = {member};
		updateGroupMembers(groupId, members, false);
	}

	/**
	 * Per id in one transaction: present and adding refreshes the item time, moving it to the end
	 * of the join order; present and removing deletes the row; absent and adding inserts it;
	 * absent and removing does nothing. Returns the newly added ids that have no user row, so add
	 * ["a","b"] with a present and b new and unknown returns ["b"].
	 */
	public synchronized List<String> updateGroupMembers(String groupId, String[] members, boolean isAdd){
		UI.logE((isAdd ? "加入" : "移出") + "的群成员数量=" + members.length);
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		List<String> unKnowUsers = new ArrayList<>();
		base.beginTransaction();
		for(String member : members){
			String sql = "select * from " + SpDao.getTableGroupMembersList() +
					" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? and " + SpDao.getGroupId() + "=? ";
			String[] args = {loggedUserName(), member, groupId};
			Cursor cursor = base.rawQuery(sql, args);
			ContentValues values = new ContentValues();
			if(cursor.moveToFirst()){
				cursor.close();
				if(isAdd){
					// Item time comes from DateUtils at the moment of the call;
					// queryMembersByGroupId orders members by it.
					values.put(SpDao.getItemTime(), DateUtils.getMillisecond());
					base.update(SpDao.getTableGroupMembersList(), values,
							SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? and " + SpDao.getGroupId() + "=? ", args);
				}else{
					base.delete(SpDao.getTableGroupMembersList(),
							SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? and " + SpDao.getGroupId() + "=? ", args);
				}
			}else{
				//插入
				if(isAdd){
					//查找当前缓存用户信息，返回空的保存
					if(queryUserInfo(member) == null)
						unKnowUsers.add(member);
					values.put(SpDao.getFlag(), loggedUserName());
					values.put(SpDao.getParallelId(), member);
					values.put(SpDao.getGroupId(), groupId);
					values.put(SpDao.getItemTime(), DateUtils.getMillisecond());
					base.insert(SpDao.getTableGroupMembersList(), null, values);
				}
				cursor.close();
			}
		}
		base.setTransactionSuccessful();
		base.endTransaction();
		return unKnowUsers;
	}

	/**
	 * Same per-member rules as the String[] overload, taking ids from each member's contact
	 * username; on insert or update it also stores the contact nickname in the remarks column,
	 * which queryMembersByGroupId and queryMemberByGroupId read as the group nickname.
	 */
	public synchronized List<String> updateGroupMembers(String groupId, List<DTMember> members, boolean isAdd){
		UI.logE((isAdd ? "加入" : "移出") + "的群成员数量=" + members.size());
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		List<String> unKnowUsers = new ArrayList<>();
		base.beginTransaction();
		for(DTMember member : members){
			String sql = "select * from " + SpDao.getTableGroupMembersList() +
					" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? and " + SpDao.getGroupId() + "=? ";
			String[] args = {loggedUserName(), member.getContact().getUsername(), groupId};
			Cursor cursor = base.rawQuery(sql, args);
			ContentValues values = new ContentValues();
			//记录群昵称，群头像先不管
			values.put(SpDao.getREMARKS(), member.getContact().getNickname());
			// When removing, the nickname placed in values is not written because the row is
			// deleted.
			if(cursor.moveToFirst()){
				cursor.close();
				//存在则更新
				if(isAdd){
					values.put(SpDao.getItemTime(), DateUtils.getMillisecond());
					base.update(SpDao.getTableGroupMembersList(), values,
							SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? and " + SpDao.getGroupId() + "=? ", args);
				}else{
					base.delete(SpDao.getTableGroupMembersList(),
							SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? and " + SpDao.getGroupId() + "=? ", args);
				}
			}else{
				//不存在则插入
				if(isAdd){
					//查找当前缓存用户信息，返回空的保存
					if(queryUserInfo(member.getContact().getUsername()) == null)
						unKnowUsers.add(member.getContact().getUsername());
					values.put(SpDao.getFlag(), loggedUserName());
					values.put(SpDao.getParallelId(), member.getContact().getUsername());
					values.put(SpDao.getGroupId(), groupId);
					values.put(SpDao.getItemTime(), DateUtils.getMillisecond());
					base.insert(SpDao.getTableGroupMembersList(), null, values);
				}
				cursor.close();
			}
		}
		base.setTransactionSuccessful();
		base.endTransaction();
		return unKnowUsers;
	}

	/**
	 * Single-contact form of the same rules, storing the contact's nickname as the group nickname;
	 * the returned list has at most one id.
	 */
	public synchronized List<String> updateGroupMembers(String groupId, DTContact member, boolean isAdd){
		UI.logE(TAG, "更新用户群组昵称，群组ID:" + groupId + "，用户id:" + member.getUsername() + ",用户修改的信息：" + member.getNickname());
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		List<String> unKnowUsers = new ArrayList<>();
		base.beginTransaction();
		String sql = "select * from " + SpDao.getTableGroupMembersList() +
				" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? and " + SpDao.getGroupId() + "=? ";
		String[] args = {loggedUserName(), member.getUsername(), groupId};
		Cursor cursor = base.rawQuery(sql, args);
		ContentValues values = new ContentValues();
		//记录群昵称，群头像先不管
		values.put(SpDao.getREMARKS(), member.getNickname());
		if(cursor.moveToFirst()){
			cursor.close();
			//存在则更新
			if(isAdd){
				values.put(SpDao.getItemTime(), DateUtils.getMillisecond());
				base.update(SpDao.getTableGroupMembersList(), values,
						SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? and " + SpDao.getGroupId() + "=? ", args);
			}else{
				base.delete(SpDao.getTableGroupMembersList(),
						SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? and " + SpDao.getGroupId() + "=? ", args);
			}
		}else{
			//不存在则插入
			if(isAdd){
				//查找当前缓存用户信息，返回空的保存
				if(queryUserInfo(member.getUsername()) == null){
					unKnowUsers.add(member.getUsername());
				}
				values.put(SpDao.getFlag(), loggedUserName());
				values.put(SpDao.getParallelId(), member.getUsername());
				values.put(SpDao.getGroupId(), groupId);
				values.put(SpDao.getItemTime(), DateUtils.getMillisecond());
				base.insert(SpDao.getTableGroupMembersList(), null, values);
			}
		}
		cursor.close();
		base.setTransactionSuccessful();
		base.endTransaction();
		return unKnowUsers;
	}

	/**
	 * 添加黑名单
	 */
	public synchronized void addBlack(String parallelId){
		// Insert-if-absent into the blacklist table keyed by (flag, parallelId); contact and user
		// rows are not touched, so list filtering changes but the friendship row remains.
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String sql = "select * from " + SpDao.getTableBlackList() + 
				" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		String[] args = {loggedUserName(), parallelId};
		Cursor cursor = base.rawQuery(sql, args);
		if(!cursor.moveToFirst()){
			//该联系人不存在黑名单中才插入
			ContentValues values = new ContentValues();
			values.put(SpDao.getParallelId(), parallelId);
			values.put(SpDao.getFlag(), loggedUserName());
			base.insert(SpDao.getTableBlackList(), null, values);
		}
		cursor.close();
	}

	/**
	 * 删除黑名单
	 */
	public synchronized void removeBlack(String parallelId){
		// Deletes the blacklist row; nothing else about the user changes.
		String[] args = {loggedUserName(), parallelId};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableBlackList(),
				SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ", args);
	}

	/**
	 * 判断该用户是否在黑名单中
	 */
	public synchronized boolean queryBlackUser(String parallelId){
		// Existence check on the blacklist table, run once per row by queryFriendList,
		// queryFriendByKey and queryBlackList.
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		String sql = "select * from " + SpDao.getTableBlackList() + 
				" where " + SpDao.getFlag() + "=? and " + SpDao.getParallelId() + "=? ";
		String[] args = {loggedUserName(), parallelId};
		Cursor cursor = base.rawQuery(sql, args);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * Clears the blacklist of the current account only.
	 */
	public synchronized void cleanBlackUser(){
		String[] args = {loggedUserName()};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getTableBlackList(),
				SpDao.getFlag() + "=?", args);
	}

	/**
	 * Walks the account's user rows and keeps those present in the blacklist table, so a
	 * blacklisted id without a user row is not returned. Remarks fall back to the nickname, which
	 * itself falls back to the id.
	 */
	public synchronized List<ContactListEntity> queryBlackList(){
		String sql = "select * from " + SpDao.getTableUserList() + " where " + SpDao.getFlag() + "=? ";
		String[] args = {loggedUserName()};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<ContactListEntity> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				String parallelId = cursor.getString(cursor.getColumnIndex(SpDao.getParallelId()));
				if(queryBlackUser(parallelId)){
					ContactListEntity entity = new ContactListEntity();
					entity.setParallelId(parallelId);
					entity.setFirstPinyin(cursor.getString(cursor.getColumnIndex(SpDao.getFirstPinyin())));
					entity.setNickname(
							cursor.getString(cursor.getColumnIndex(SpDao.getFriendName())));
					if(StringUtil.isEmpty(entity.getNickname())){
						entity.setNickname(entity.getParallelId());
					}
					entity.setHeadImg(
							cursor.getString(cursor.getColumnIndex(SpDao.getHeadImg())));
					entity.setPinyin(
							cursor.getString(cursor.getColumnIndex(SpDao.getPINYIN())));
					entity.setRemarks(
							cursor.getString(cursor.getColumnIndex(SpDao.getREMARKS())));
					if(StringUtil.isEmpty(entity.getRemarks())){
						entity.setRemarks(entity.getNickname());
					}
					list.add(entity);
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Inserts every area in one transaction with no existence check and no account flag, so
	 * calling it twice with the same list stores the areas twice. The name goes into the generic
	 * values column.
	 */
	public synchronized void addCities(List<DistrictsEntity> list){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.beginTransaction();
		for(DistrictsEntity city : list){
			ContentValues values = new ContentValues();
			values.put(SpDao.getParentArea(), city.getParentArea());
			values.put(SpDao.getValuesColumns(), city.getName());
			values.put(SpDao.getLevel(), city.getLevel());
			values.put(SpDao.getAreaId(), city.getAreaId());
			values.put(SpDao.getPINYIN(), city.getAllSpell());
			base.insert(SpDao.getTableAreaList(), null, values);
		}
		base.setTransactionSuccessful();
		base.endTransaction();
	}

	/**
	 * Returns the children of parentId sorted by pinyin; a null or empty parent id queries rows
	 * whose parent is "0".
	 */
	public synchronized List<DistrictsEntity> queryAreaList(String parentId){
		String sql = "select * from " + SpDao.getTableAreaList() + " where " + SpDao.getParentArea() + "=? order by " + SpDao.getPINYIN();
		String[] args = {StringUtil.isEmpty(parentId) ? "0" : parentId};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<DistrictsEntity> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				DistrictsEntity entity = new DistrictsEntity();
				entity.setAllSpell(
						cursor.getString(cursor.getColumnIndex(SpDao.getPINYIN())));
				entity.setLevel(
						cursor.getString(cursor.getColumnIndex(SpDao.getLevel())));
				entity.setName(
						cursor.getString(cursor.getColumnIndex(SpDao.getValuesColumns())));
				entity.setParentArea(
						cursor.getString(cursor.getColumnIndex(SpDao.getParentArea())));
				entity.setAreaId(
						cursor.getString(cursor.getColumnIndex(SpDao.getAreaId())));
				list.add(entity);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes the cached content of one tab type; the table has no account flag, so this affects
	 * every account.
	 */
	public synchronized void clearDiscoveryContentData(int tabType){
		String[] args = {String.valueOf(tabType)};
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.delete(SpDao.getDiscoveryContentTable(), SpDao.getTabType() + "=?", args);
	}

	/**
	 * A null list is ignored. Each entity is serialised with JsonParse into the values column and
	 * appended, so replacing a tab's content needs clearDiscoveryContentData first.
	 */
	public synchronized void insertDiscoveryContent(final int tabType, List<ContentEntity> list){
		if(list == null) return;
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		base.beginTransaction();
		for(ContentEntity entity : list){
			ContentValues values = new ContentValues();
			values.put(SpDao.getTabType(), tabType);
			values.put(SpDao.getValuesColumns(), JsonParse.objectToString(entity));
			base.insert(SpDao.getDiscoveryContentTable(), null, values);
		}
		base.setTransactionSuccessful();
		base.endTransaction();
	}

	/**
	 * Pages are counted from 1: page 3 with size 10 gives "limit 20, 10", rows 21 to 30. There is
	 * no order by clause, so page contents follow the order SQLite returns rows in.
	 */
	public synchronized List<ContentEntity> queryDiscoveryContentList(int tabType, int page, int size){
		String sql = "select * from " + SpDao.getDiscoveryContentTable() +
				" where " + SpDao.getTabType() + "=? limit " + (page - 1) * size + ", " + size;
		UI.logE("获取数据的sql=" + sql);
		String[] args = {String.valueOf(tabType)};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		List<ContentEntity> list = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				ContentEntity entity = JsonParse.stringToObject(
						cursor.getString(cursor.getColumnIndex(SpDao.getValuesColumns())),
						ContentEntity.class);
				// The item type of each entity is taken from the tab type column and overrides
				// whatever the stored JSON held.
				entity.setItemType(cursor.getInt(cursor.getColumnIndex(SpDao.getTabType())));
				list.add(entity);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Flags the row with Cache.currentUser rather than loggedUserName(), and inserts without
	 * checking, so repeated calls add further rows for the same form.
	 */
	public synchronized void insertFormWrote(String formId){
		if(!base.isOpen())
			base = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SpDao.getFormId(), formId);
		values.put(SpDao.getFlag(), Cache.currentUser);
		base.insert(SpDao.getFormWroteStatusTable(), null, values);
	}

	/**
	 * True when at least one row exists for this form under Cache.currentUser; it reads the same
	 * flag that insertFormWrote writes.
	 */
	public synchronized boolean queryFormWrote(String formId){
		String sql = "select * from " + SpDao.getFormWroteStatusTable() + " where " +
				SpDao.getFormId() + "=? and " + SpDao.getFlag() + "=?";
		String[] args = {formId, Cache.currentUser};
		if(!base.isOpen())
			base = dao.getReadableDatabase();
		Cursor cursor = base.rawQuery(sql, args);
		boolean isExits = cursor.moveToFirst();
		cursor.close();
		return isExits;
	}

}
