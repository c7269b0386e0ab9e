package com.lorsalia.sp.utils.share.p;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享 交互
 */

public interface SharePreInterface {

    // 进行分享 mShare=null  代表分享框
    void share(SHARE_MEDIA mShare, String url, String title, String description);

}
