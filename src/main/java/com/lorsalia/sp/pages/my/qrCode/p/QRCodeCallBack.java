package com.lorsalia.sp.pages.my.qrCode.p;

import com.lorsalia.sp.listener.CommonCallBack;

/**
 * Success results for each QR operation. Failures arrive through requireFailed from
 * CommonCallBack.
 */
public interface QRCodeCallBack extends CommonCallBack {

    /** 二维码获取平行人成功 */
    void resultParallelId(String parallelId);

    /** 二维码获取群聊邀请码成功 */
    void resultGroupCode(String qrCode);

    /**
     * 二维码获取群组id成功
     * @param groupId 群组id
     * @param owner 群主
     * @param isFriend 当前用户是否已在群中
     */
    void resultGroupId(String groupId,String owner,boolean isFriend);
}
