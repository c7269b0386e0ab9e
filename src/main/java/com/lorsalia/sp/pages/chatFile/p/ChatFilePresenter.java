/*
 * Collects a conversation's image and video messages that have a non-empty local path and hands
 * them to the view in two forms: a flat list and the same messages grouped by DateUtils.getDate of
 * their timestamp. requireImage drives the scan while parseData filters each message and files it
 * into both collections. Both collections are cleared and reused on every call.
 */
package com.lorsalia.sp.pages.chatFile.p;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.lorsalia.sp.pages.chatFile.v.ChatFileViewInterface;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ChatFilePresenter implements ChatFilePreInterface {
	
	private ChatFileViewInterface mView;
	private DTConversation conversation;
	private LinkedHashMap<String, List<DTMessage>> mListHashMap;
	private List<DTMessage> messageList;

	public ChatFilePresenter(ChatFileViewInterface view, String userName, int chatType) {
		mView = view;
		messageList = new ArrayList<>();
		conversation =  DTClient.getInstance().msgManage().getConversation(userName, chatType);
		mListHashMap = new LinkedHashMap<>();
	}
	
	/**
	 * 获取本地图片文件
	 * 
	 */
	@Override
	public void requireImage() {
		// With no conversation the view is never called back.
		if (conversation == null) {
			return;
		}
		messageList.clear();
		mListHashMap.clear();
		// Images are scanned before videos, so the flat list holds all images first and then all
		// videos.
		List<DTMessage> images = conversation.searchMessageByMessageType(DTConstant.MessageType.IMG);
		for (DTMessage msg : images) {
			//判断本地有没有视频（图片）缓存文件
			parseData(msg);
		}
		List<DTMessage> videos = conversation.searchMessageByMessageType(DTConstant.MessageType.VIDEO);
		for (DTMessage msg : videos) {
			//判断本地有没有视频（图片）缓存文件
			parseData(msg);
		}
		if (mView != null) {
			mView.imagePath(mListHashMap, messageList);
		}
	}

	private void parseData(DTMessage msg) {
		if (msg.getMessageType() == DTConstant.MessageType.VIDEO) {
			DTVideoMessageBody videomsgbody = (DTVideoMessageBody) msg.getMessageBody();
			if (StringUtil.isEmpty(videomsgbody.getVideoPath())) {
				return;
			}
		} else if (msg.getMessageType() == DTConstant.MessageType.IMG) {
			DTImageMessageBody imgMsgBody = ((DTImageMessageBody) msg.getMessageBody());
			if (StringUtil.isEmpty(imgMsgBody.getImagePath())) {
				//本地缓存图片不存在
				return;
			}
		}

		// Groups keep the order in which their dates are first seen: an image on day A, an image
		// on day B, then a video on day A gives keys A and B, with A holding the first image and
		// the video.
		messageList.add(msg);
		String changeTime = DateUtils.getDate(msg.getTimestamp());
		List<DTMessage> list = mListHashMap.get(changeTime);
		if (list != null) {
			list.add(msg);
		} else {
			list = new ArrayList<>();
			list.add(msg);
			mListHashMap.put(changeTime, list);
		}
	}

}
