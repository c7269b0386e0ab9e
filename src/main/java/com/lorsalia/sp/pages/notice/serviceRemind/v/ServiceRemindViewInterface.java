/*
 * Callback receiving the shared notice list, the page just loaded and how many notices it added.
 */
package com.lorsalia.sp.pages.notice.serviceRemind.v;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface ServiceRemindViewInterface extends BaseInterface {

    void serviceList(List<DTMessage> list, int currentPage, int formSize);
}
