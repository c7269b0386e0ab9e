package com.lorsalia.sp.pages.chatSetting.m;

import com.lorsalia.sp.pages.chatSetting.p.ChatSettingCallBack;

/**
 * Each request reports through the callback: its result method on success, requireFailed
 * otherwise.
 */
public interface ChatSettingModelInterface {
	
	/**
	 * 删除联系人
	 * @param userId 联系人用户id
	 * @param callBack 回调函数
	 */
	void requireDeleteFriend(String userId, ChatSettingCallBack callBack);

	/**
	 * 加入黑名单
	 * @param userId 联系人用户id
	 * @param callBack 回调函数
	 */
	void requireAddBlack(String userId, ChatSettingCallBack callBack);

	/**
	 * 移出黑名单
	 * @param userId 联系人用户id
	 * @param callBack 回调函数
	 */
	void requireRemoveBlack(String userId, ChatSettingCallBack callBack);

}
