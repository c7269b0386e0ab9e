/*
 * Contract for the join-group screen's presenter: load the group's details, then join the group.
 */
package com.lorsalia.sp.pages.groupDetail.joinGroup.p;

public interface JoinGroupPreInterface {

    void fetchGroupInfo(String groupId);

    void joinGroup(String groupId, String inviteParallelId);

}
