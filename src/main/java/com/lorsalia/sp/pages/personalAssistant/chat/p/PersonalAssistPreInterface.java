/*
 * Requests a chat view makes of its presenter: load configuration by parallel or robot id, ask a
 * question, page the conversation and common phrases, fetch knowledge details, and release state
 * on destroy.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.p;

/**
 *  专属助理chat逻辑交互
 */

public interface PersonalAssistPreInterface {

    /**
     * 初始化数据
     */
    void fetchInitDataByParallelId(String parallelId);
    void fetchInitDataByRobotId(String robotId);

    /**
     * 获取回答
     */
    void fetchAnswer(String str);

    /**
     * 获取下一页数据
     */
    void requireNextPageDate();

    void requireFirstCommonLanguageList(int type);

    /**
     * 获取下一页常用语列表
     */
    void requireNextCommonLanguageList(int type);

    void requireKnowledgeDetails(int id);

    void onDestroy();
}
