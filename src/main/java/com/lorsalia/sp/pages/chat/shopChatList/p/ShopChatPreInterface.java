package com.lorsalia.sp.pages.chat.shopChatList.p;

import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;

/**
 * onResume registers the message listener that drives automatic list reloads.
 */
public interface ShopChatPreInterface {

    void onResume();

    void requireList();

    void markRead();

    void deleteItem(NewsListEntity entity);
}
