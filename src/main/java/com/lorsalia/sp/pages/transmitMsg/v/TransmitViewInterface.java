/*
 * Callbacks a view implements to receive the forwarding target list and the message once
 * forwarding succeeds.
 */
package com.lorsalia.sp.pages.transmitMsg.v;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface TransmitViewInterface extends BaseInterface {

    /** 获取到转发列表的数据 */
    void transmitUserList(List<TransmitListEntity> dataList);

    /** 转发成功 */
    void transmitSuccess(DTMessage msg);

}
