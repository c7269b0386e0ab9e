/*
 * Callbacks a screen implements to receive share success or a failure message.
 */
package com.lorsalia.sp.utils.umeng.share.v;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface ShareViewInterface {

    void shareSuccess(Map<String,String> data,SHARE_MEDIA type);

    void shareFailed(String err);

}
