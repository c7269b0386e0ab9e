package com.lorsalia.sp.pages.fragments.news.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

/**
 * 消息页 View接口. Lists are handed over as the presenter's own instances, which it keeps
 * refilling in place.
 */
public interface NewsViewInterface extends BaseInterface {

    /**
     * 对话列表
     * @param count 未读消息总数
     */
    void chatList(List<NewsListEntity> list, int count);

    /**
     * 推荐的用户
     */
    void recommendList(List<ReCommendPersonEntity> list);

    /**
     * 删除对话后
     */
    void deleted();

    /**
     * 列表内容有变化(已读、送达等), list itself unchanged
     */
    void chatChanged(int count);
}
