/*
 * Loads the user's groups and hands them to a view. Server loads write the reply into the local
 * database and then show the database rows. Local loads read the database and fall back to the
 * server when it is empty. Keyword loads filter in the database query. Every load clears and
 * refills the one groupList instance instead of replacing it, so a view that keeps the first list
 * it receives sees later results through that same reference.
 */
package com.lorsalia.sp.pages.groupList.p;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTMember;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListViewInterface;

import java.util.ArrayList;
import java.util.List;

public class GroupListPresenter implements GroupListPreInterface, DTValueCallBack<List<DTMember>> {
    private GroupListViewInterface mView;
    /**
     * Shared by every load and refilled in place; the activity adopts this exact object as its
     * adapter data.
     */
    private List<GroupListEntity> groupList = new ArrayList<>();

    public GroupListPresenter(GroupListViewInterface mView) {
        this.mView = mView;
    }

    @Override
    public void requireGroupList() {
        DTClient.getInstance().groupManager().getJoinedGroupsFromServer(1, 500, new DTValueCallBack<List<DTGroup>>() {
            @Override
            public void onSuccess(List<DTGroup> dtGroups) {
                // Sets the status of every stored group to false before the server's groups are
                // written, so the insert below runs against groups that are all marked false.
                List<GroupListEntity> data = SpDaoUtils.getInstance().queryGroupsToDB();
                for (GroupListEntity g : data) {
                    SpDaoUtils.getInstance().updateGroupStatus(g.getGroupId(), false);
                }
                SpDaoUtils.getInstance().insertGroupsByDTGroup(dtGroups);
                // Re-reads the database rather than converting dtGroups directly, so the view gets
                // the stored rows after the insert.
                List<GroupListEntity> local = SpDaoUtils.getInstance().queryGroupsToDB();
                groupList.clear();
                groupList.addAll(local);
                if (mView != null) mView.groupList(groupList);
            }

            @Override
            public void onError(DefinedException e) {
                // On any error, falls back to whatever is stored; only when nothing is stored does
                // the view get a NET_ERROR failure.
                List<GroupListEntity> local = SpDaoUtils.getInstance().queryGroupsToDB();
                groupList.clear();
                groupList.addAll(local);
                if (mView != null) {
                    if (groupList.size() > 0) mView.groupList(groupList);
                    else mView.failed(new SpException(SpError.NET_ERROR));
                }
            }
        });
    }

    @Override
    public void requireLocalGroups() {
        List<GroupListEntity> groups = SpDaoUtils.getInstance().queryGroupsToDB();
        groupList.clear();
        groupList.addAll(groups);
        // An empty database starts a server load, and that load's callback updates the view; the
        // empty list itself is not shown here.
        if (groupList.size() == 0) requireGroupList();
        else if (mView != null) mView.groupList(groupList);
    }

    @Override
    public void requireGroupListByKey(String keyString) {
        // Filtering by the keyword happens in the database query; its result replaces the shared
        // list.
        List<GroupListEntity> list = SpDaoUtils.getInstance().queryGroupsToDB(keyString);
        groupList.clear();
        groupList.addAll(list);
        if (mView != null) mView.groupList(groupList);
    }

    @Override
    public void onSuccess(List<DTMember> data) {
        if (data.size() == 0) {
            return;
        }
    }

    @Override
    public void onError(DefinedException e) {

    }
}
