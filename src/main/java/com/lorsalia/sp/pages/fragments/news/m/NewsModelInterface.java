package com.lorsalia.sp.pages.fragments.news.m;

import com.lorsalia.sp.pages.fragments.news.p.NewsCallBack;

/**
 * 描述: 新闻model接口
 */
public interface NewsModelInterface {

    //获取推荐用户
    void recommendPerson(NewsCallBack callBack);

}
