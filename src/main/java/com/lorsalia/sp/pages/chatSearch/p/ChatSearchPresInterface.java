/*
 * Presenter contract for searching the local chat history by keyword.
 */
package com.lorsalia.sp.pages.chatSearch.p;

/**
 * 查询本地历史接口
 */

public interface ChatSearchPresInterface {

    void requireQueryMessage(String keyWord,String otherName);
}
