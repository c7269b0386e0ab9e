/*
 * Contract for the model that resolves user and group QR codes and fetches group invite codes,
 * answering through QRCodeCallBack.
 */
package com.lorsalia.sp.pages.my.qrCode.m;

import com.lorsalia.sp.pages.my.qrCode.p.QRCodeCallBack;

public interface QRCodeModelInterface {

    /** 解析用户二维码 */
    void parseUserQrCode(String qrCode, QRCodeCallBack callBack);

    /** 生成群组二维码 */
    void createGroupQrCode(String groupId, QRCodeCallBack callBack);

    /** 解析群二维码 */
    void parseGroupQrCode(String qrCode, QRCodeCallBack callBack);
}
