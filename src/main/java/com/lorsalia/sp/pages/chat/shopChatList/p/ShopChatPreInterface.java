package com.lorsalia.sp.pages.chat.shopChatList.p;

import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;

/**
 * onResume registers the message listener that drives automatic list reloads; onDestroy removes
 * it.
 */
public interface ShopChatPreInterface {

    void onResume();

    void onDestroy();

    void requireList();

    void markRead();

    void deleteItem(NewsListEntity entity);
}
