/*
 * Builds the list a user picks from when mentioning group members. requireMembers loads members
 * from the local database and sorts them by pinyin spelling. It then fetches the group's bound
 * robots asynchronously, and parseRobots puts the robots and an everyone entry at the front and
 * hands the list to the view. searchMembersByKey filters the full list into searchedMembers, which
 * is the list the view receives.
 */
package com.lorsalia.sp.pages.groupDetail.atGroupList.p;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTMember;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.xmpp.DTGroupRobot;
import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.groupDetail.atGroupList.v.AtGroupViewInterface;
import com.lorsalia.sp.utils.PinYinUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AtGroupPresenter implements AtGroupPreInterface {


    private AtGroupViewInterface mView;
    /**
     * members is the full ordered list. searchedMembers is what the view is given, and the sort
     * also uses it as scratch space.
     */
    private List<ContactListEntity> members, searchedMembers;

    public AtGroupPresenter(AtGroupViewInterface mView) {
        this.mView = mView;
        this.members = new ArrayList<>();
        this.searchedMembers = new ArrayList<>();
    }


    @Override
    public void requireMembers(String groupId) {


        // An empty group id leaves both lists as they are, and the view is never called.
        if (StringUtil.isEmpty(groupId)) {
            return;
        }

        List<ContactListEntity> temp = SpDaoUtils.getInstance().queryMembersByGroupId(groupId);
        members.clear();
        members.addAll(temp);
        sortMembersByFirstSpell();
        // The view receives its list only through this callback. On error, parseRobots still runs,
        // so the list is shown without robots.
        DTClient.getInstance().groupManager().getGroupRobotManage().fetchBindRobots(groupId, new DTValueCallBack<List<DTMember>>() {
            @Override
            public void onSuccess(List<DTMember> list) {
                parseRobots(list);
            }
            @Override
            public void onError(DefinedException exception) {
                parseRobots(null);
            }
        });
    }

    /**
     * Each robot becomes an entry: its robot name goes into parallelId and its firstPinyin is
     * "#robot". All robots are inserted ahead of the sorted members, in the order the server
     * returned them. The everyone entry then goes to index 0, so robots R1 and R2 with members A
     * and B give the list -1, R1, R2, A, B.
     */
    private void parseRobots(List<DTMember> list) {
        if (null != list) {
            List<ContactListEntity> temp = new ArrayList<>();
            for (DTMember member : list) {
                if (member instanceof DTGroupRobot) {
                    DTGroupRobot robot = (DTGroupRobot) member;
                    ContactListEntity entity = new ContactListEntity();
                    entity.setParallelId(robot.getRobotName());
                    entity.setNickname(robot.getName());
                    entity.setHeadImg(robot.getLogo());
                    entity.setFirstPinyin("#robot");
                    temp.add(entity);
                }
            }
            members.addAll(0, temp);
        }
        // "-1" marks the entry that mentions everyone
        ContactListEntity entity = new ContactListEntity();
        entity.setParallelId("-1");
        entity.setNickname(UI.getString(R.string.all_people));
        members.add(0, entity);
        searchedMembers.clear();
        searchedMembers.addAll(members);
        if (null != mView) {
            mView.searchedMember(searchedMembers);
        }
    }

    /**
     * Each member's key is its remarks, else its nickname, else its parallelId, turned into
     * lower-case full pinyin. The keys are sorted, and the members are rebuilt in that order.
     * Members that share a key are kept in a list under that key, so they come out in their
     * original order. For example, the keys li, an, li give an, then the first li, then the second
     * li.
     */
    private void sortMembersByFirstSpell() {
        String[] temp = new String[members.size()];
        HashMap<String, List<ContactListEntity>> hashMap = new HashMap<>();
        for (int i = 0;i<members.size();i++) {
            ContactListEntity memberEntity = members.get(i);
            String name;
            if (StringUtil.isEmpty(memberEntity.getRemarks())) {
                name = memberEntity.getNickname();
            } else {
                name = memberEntity.getRemarks();
            }
            if (StringUtil.isEmpty(name)) {
                name = memberEntity.getParallelId();
            }
            name = PinYinUtils.getFullSpell(name).toLowerCase();
            List<ContactListEntity> sameSpell = hashMap.get(name);
            if (sameSpell == null) {
                sameSpell = new ArrayList<>();
                hashMap.put(name, sameSpell);
            }
            sameSpell.add(memberEntity);
            temp[i] = name;
        }
        Arrays.sort(temp, Collator.getInstance(Locale.ENGLISH));
        searchedMembers.clear();
        for (String name:temp) {
            // Each key appears in temp once for every member stored under it, so remove(0) never
            // runs on an empty list.
            searchedMembers.add(hashMap.get(name).remove(0));
        }
        members.clear();
        members.addAll(searchedMembers);
        // names starting with a digit, or without a nickname, go to the end
        for (ContactListEntity entity : searchedMembers) {
            String name = entity.getRemarks();
            if (!StringUtil.isEmpty(name) && StringUtil.firstTextIsNumber(name)) {
                members.remove(entity);
                members.add(entity);
                continue;
            }
            name = entity.getNickname();
            if (!StringUtil.isEmpty(name) && StringUtil.firstTextIsNumber(name)) {
                members.remove(entity);
                members.add(entity);
                continue;
            }
            if (StringUtil.isEmpty(name)) {
                members.remove(entity);
                members.add(entity);
            }
        }
        // Cleared because parseRobots refills this list once the robot fetch finishes.
        searchedMembers.clear();
    }

    @Override
    public void searchMembersByKey(String name) {
        searchedMembers.clear();
        // An empty key returns every member, including the robots and the everyone entry.
        if (StringUtil.isEmpty(name)) {
            searchedMembers.addAll(members);
        } else {
            for (ContactListEntity entity : members) {
                // Entries whose parallelId ends with "#robot" are left out of non-empty searches.
                if (entity.getParallelId().endsWith("#robot")) {
                    continue;
                }
                // Matches on remarks when set, otherwise on nickname, otherwise on the id the row
                // shows. The match is a case-sensitive substring test.
                String key = StringUtil.isEmpty(entity.getRemarks()) ? entity.getNickname() : entity.getRemarks();
                if (StringUtil.isEmpty(key)) key = entity.getParallelId();
                if (key.contains(name)) {
                    searchedMembers.add(entity);
                }
            }
        }
        // The view is always given the same list instance, filled with the latest results.
        if(null!=mView) {
            mView.searchedMember(searchedMembers);
        }
    }
}
