package com.lorsalia.sp.pages.assistant.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.assistant.v.AssistMessageEntity;
import com.lorsalia.sp.pages.assistant.v.Dictionaries;

import java.util.List;
import java.util.Map;

/**
 * Description: 智能问答接口回调
 */
public interface AssistantCallback extends CommonCallBack {

    /**
     * The presenter keeps resultQuery and sends it back as the query when the user asks for the
     * next page.
     */
    void resultAnswer(List<AssistMessageEntity> list, String resultQuery);//最终结果

    void resultDictionary(List<Dictionaries> list);//字典列表

    /**
     * 获取robot信息
     *
     * @param configs hashmap
     */
    void resultRoboData(Map<String, String> configs);

    /**
     * 自定义拉取我的助理的返回值
     *
     * @param msg            提示信息
     * @param allowFetchData 为false时显示领取个人助理条
     */
    void resultPersonalAssistStatus(final String msg, final boolean allowFetchData);

    /**
     * 拉取个人助理结束
     *
     * @param robotId 个人助理id
     */
    void resultGetPersonalAssist(final int robotId);
}
