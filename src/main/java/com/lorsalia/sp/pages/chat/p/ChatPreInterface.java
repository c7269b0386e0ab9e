package com.lorsalia.sp.pages.chat.p;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;

import java.util.HashMap;
import java.util.List;

/**
 * Chat screen presenter contract; sendMessage is overloaded for a single entity, an entity with
 * special-instruction content, and a forwarded list.
 */
public interface ChatPreInterface {

    /**
     * 请求第一页消息
     */
    void firstMsgs();

    /**
     * 请求下一页数据
     */
    void requireNextMsgs();

    /**
     * 发送新消息
     * @param entity
     */
    void sendMessage(ChatMessageEntity entity);

    /**
     * 发送指定内容的消息
     * @param entity
     * @param toSpecial 特殊消息指令传递的内容
     */
    void sendMessage(ChatMessageEntity entity, HashMap<String, String> toSpecial);

    /**
     * 转发消息
     * @param entityList
     */
    void sendMessage(List<ChatMessageEntity> entityList);

    /**
     * 重新请求发送消息
     * @param entity
     */
    void retrySendMsg(ChatMessageEntity entity);

    /**
     * 移除某项消息
     * @param entity
     */
    void delMessage(ChatMessageEntity entity);

    /**
     * 撤回消息
     * @param entity
     */
    void withDrawMessage(ChatMessageEntity entity);

    /**
     * 将指定的消息作为第一条消息定位拉取
     * @param message
     */
    void locationToHistoryMessage(DTMessage message);

    /**
     * 标记当前对话为已读状态
     * @param entity
     */
    void remarkRead(ChatMessageEntity entity);

    void pause();

    void destroy();
}
