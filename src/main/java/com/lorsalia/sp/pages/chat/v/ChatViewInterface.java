/*
 * Callbacks the chat view exposes, addressed by row index: paging in messages, changing, removing
 * or scrolling to rows, and showing knowledge-robot candidates.
 */
package com.lorsalia.sp.pages.chat.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;

import java.util.List;

public interface ChatViewInterface extends BaseInterface {
    void moveToIndex(int index);

    void nextPageMessage(int count, int total, List<ChatMessageEntity> list);

    void msgChanged(int index, ChatMessageEntity entity);

    void removedMessage(int index);

    void candidateList(List<CandidateKnowledgeRobotEntity> list);

    void updateItem(int index, boolean addListener);
}
