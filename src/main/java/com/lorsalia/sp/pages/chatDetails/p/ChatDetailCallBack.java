/*
 * Callback through which a message-shield request reports its result for a given parallelId.
 */
package com.lorsalia.sp.pages.chatDetails.p;

import com.lorsalia.sp.listener.CommonCallBack;

public interface ChatDetailCallBack extends CommonCallBack {

    void resultIsMessageShield(String parallelId, boolean shield);

}
