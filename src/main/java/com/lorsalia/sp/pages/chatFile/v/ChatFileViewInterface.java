/*
 * Receives the chat's media both grouped by date and as one flat list.
 */
package com.lorsalia.sp.pages.chatFile.v;

import com.priviren.aimcore.DTMessage;

import java.util.LinkedHashMap;
import java.util.List;

public interface ChatFileViewInterface {
	
	/**
	 * 本地图片的地址（用于展示图片）
	 */
	void imagePath(LinkedHashMap<String, List<DTMessage>> mList, List<DTMessage> mLists);

}
