/*
 * Sends the chat-setting requests for a contact: deleting a friend, adding it to the blacklist and
 * removing it from the blacklist. Each is an HTTP call to a base URL plus "/" and the user id,
 * with an empty body. Every response becomes one call on the supplied callback: the matching
 * result method for code 200, otherwise requireFailed with an SpException. Network failures are
 * forwarded unchanged.
 */
package com.lorsalia.sp.pages.chatSetting.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.chatSetting.p.ChatSettingCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

/**
 *	聊天设置model层
 */
public class ChatSettingModel implements ChatSettingModelInterface {

	@Override
	public void requireDeleteFriend(String userId, final ChatSettingCallBack callBack) {
		String url = Url.FRIEND_LIST + "/" + userId;
		UI.logE("删除联系人 url=" + url);
		NetConnection.toDelete(url, "", new NetConnection.MainCallBack() {

			@Override
			public void onResponse(int responseCode, String content) {
				UI.logE("删除联系人"+responseCode+content);
				// Codes 504 and 10001 map to fixed errors; any other non-200 code is reported with
				// the generic server error message and the code.
				if (responseCode == 200) {
					callBack.resultDeleteUser();
				} else if (responseCode == 504) {
					callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
				} else if (responseCode == 10001) {
					callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
				} else {
					callBack.requireFailed(new SpException(responseCode, SpError.SERVER_ERROR.Msg()));
				}
			}

			@Override
			public void onFailed(SpException exception) {
				callBack.requireFailed(exception);
			}
		});
	}

	@Override
	public void requireAddBlack(String userId, final ChatSettingCallBack callBack) {
		String url = Url.ADD_BLACK + "/" + userId;
		UI.logE("加入黑名单 url=" + url);
		NetConnection.postReqToString(url, "", new NetConnection.MainCallBack() {
			@Override
			public void onResponse(int responseCode, String content) {
				UI.logE("加入黑名单"+responseCode+content);
				if (responseCode == 200) {
					callBack.resultAddBlack();
				} else if (responseCode == 504) {
					callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
				} else if (responseCode == 10001) {
					callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
				} else {
					callBack.requireFailed(new SpException(responseCode, SpError.SERVER_ERROR.Msg()));
				}
			}

			@Override
			public void onFailed(SpException exception) {
				callBack.requireFailed(exception);
			}
		});
	}

	@Override
	public void requireRemoveBlack(String userId, final ChatSettingCallBack callBack) {
		// Same URL as requireAddBlack; this request differs only by using DELETE instead of POST.
		String url = Url.ADD_BLACK + "/" + userId;
		UI.logE("移出黑名单 url=" + url);
		NetConnection.toDelete(url, "", new NetConnection.MainCallBack() {
			@Override
			public void onResponse(int responseCode, String content) {
				UI.logE("移出黑名单"+responseCode+content);
				if (responseCode == 200) {
					callBack.resultRemoveBlack();
				} else if (responseCode == 504) {
					callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
				} else if (responseCode == 10001) {
					callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
				} else {
					// Unlike the other two requests, an unexpected code here reports the response
					// body as the message.
					callBack.requireFailed(new SpException(responseCode, content));
				}
			}

			@Override
			public void onFailed(SpException exception) {
				callBack.requireFailed(exception);
			}
		});
	}
}
