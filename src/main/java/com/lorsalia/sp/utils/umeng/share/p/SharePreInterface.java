/*
 * Share actions for a web link (with an optional thumbnail) or plain text, targeting one platform.
 */
package com.lorsalia.sp.utils.umeng.share.p;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface SharePreInterface {

    void share(SHARE_MEDIA type, String url, String title, String content);

    void share(SHARE_MEDIA type, String url, String title, String content,Object icon);

    void shareText(SHARE_MEDIA type,String text);

}
