/*
 * Contract for starting the scan of a chat's media messages.
 */
package com.lorsalia.sp.pages.chatFile.p;

public interface ChatFilePreInterface {
	
	/**
	 * 请求聊天中所有图片
	 */
	void requireImage();

}
