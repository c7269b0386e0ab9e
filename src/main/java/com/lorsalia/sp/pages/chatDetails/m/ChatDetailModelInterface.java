/*
 * Model contract for changing a chat's do-not-disturb setting, answered through
 * ChatDetailCallBack.
 */
package com.lorsalia.sp.pages.chatDetails.m;

import com.lorsalia.sp.pages.chatDetails.p.ChatDetailCallBack;

public interface ChatDetailModelInterface {
    void requireIsMessageShiled(String chatUserName, int status, int type,ChatDetailCallBack callBack);
}
