/*
 * Group-detail operations: read the group from local storage, leave or dissolve it, and refresh it
 * from the server.
 */
package com.lorsalia.sp.pages.groupDetail.p;

import com.priviren.aimcore.DTMember;

public interface GroupDetailPreInterface {

    void localGroupInfo(String groupId);

    void requireDeleteBack(String groupId, DTMember ownerMember, boolean notice);

    void requireFetchInfo(String groupId);

}
