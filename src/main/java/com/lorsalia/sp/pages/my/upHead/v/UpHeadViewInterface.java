package com.lorsalia.sp.pages.my.upHead.v;

import com.lorsalia.sp.base.BaseInterface;

/**
 * Describe : 上传头像 view 接口
 */
public interface UpHeadViewInterface extends BaseInterface {

    /**
     * 上传完成
     */
    void uploaded(String imageUrl);
}
