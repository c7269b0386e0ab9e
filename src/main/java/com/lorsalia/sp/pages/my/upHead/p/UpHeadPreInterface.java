package com.lorsalia.sp.pages.my.upHead.p;

/**
 * Describe : 上传头像 presenter 接口
 */
public interface UpHeadPreInterface {

    /**
     * 上传头像
     */
    void uploadHeadImg(String filePath);
}
