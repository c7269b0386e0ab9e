/*
 * View side of the shop chat list: receives the rebuilt list and whether its unread counts sum to
 * zero.
 */
package com.lorsalia.sp.pages.chat.shopChatList.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;

import java.util.List;

public interface ShopChatViewInterface extends BaseInterface{

    void updateList(List<NewsListEntity> list);

    void isAllRead(boolean isAllRead);

}
