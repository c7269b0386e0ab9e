package com.lorsalia.sp.utils.share.v;

/**
 * 分享
 */

public interface ShareViewInterface {

    // 分享成功
    void shareSuccess();

    // 分享失败
    void shareFailed(String msg);
}
