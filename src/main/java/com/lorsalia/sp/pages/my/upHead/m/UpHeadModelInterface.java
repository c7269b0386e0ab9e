package com.lorsalia.sp.pages.my.upHead.m;

import com.lorsalia.sp.listener.CommonCallBack;

/**
 * Describe : 上传头像 model 接口
 */
public interface UpHeadModelInterface {

    /**
     * 上传头像
     */
    void upLoadingImage(String filePath, CommonCallBack<String> callBack);
}
