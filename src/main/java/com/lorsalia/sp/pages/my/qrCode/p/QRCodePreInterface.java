/*
 * Actions the QR code presenter offers its view: build user or group QR bitmaps of a given size,
 * and resolve scanned codes.
 */
package com.lorsalia.sp.pages.my.qrCode.p;

import com.lorsalia.sp.pages.groupList.v.GroupListEntity;

public interface QRCodePreInterface {

    /** 生成个人二维码 */
    void createUserQrCode(int codeSize);

    /** 生成群组二维码 */
    void createGroupQrCode(GroupListEntity groupListEntity, int codeSize);

    /** 解析个人二维码 */
    void parseUserQrCode(String qrCode);

    /** 解析群二维码 */
    void parseGroupQrCode(String qrCode);
}
