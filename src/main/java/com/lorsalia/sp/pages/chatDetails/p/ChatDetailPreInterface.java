/*
 * Actions the chat-details screen asks its presenter for: load user info, clear messages, set
 * do-not-disturb.
 */
package com.lorsalia.sp.pages.chatDetails.p;

public interface ChatDetailPreInterface {

    void requireUserInfo(String parallelId);

    void removeUserMsg(String parallelId);

    void requireMessageNoDistrub(String parallelId, boolean isNotDistrub);
}
