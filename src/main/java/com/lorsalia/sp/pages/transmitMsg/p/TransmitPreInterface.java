package com.lorsalia.sp.pages.transmitMsg.p;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitListEntity;

import java.util.List;

/**
 * Results reach the view via transmitUserList; type 3 means recent conversations.
 */
public interface TransmitPreInterface {

    /**
     * 获取转发列表
     * @param type
     */
    void requireTransmitUserList(int type);

    /**
     * 执行转发
     * @param transmitMsg
     * @param transmitUserList
     * @param leaveMsg
     */
    void transmit(DTMessage transmitMsg, List<TransmitListEntity> transmitUserList, String leaveMsg);
}
