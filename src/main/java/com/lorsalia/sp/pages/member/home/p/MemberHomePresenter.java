/*
 * Sits between the member-home view and MemberHomeModel, and receives the model's results itself
 * as the MemberHomeCallback. The first task load fetches every group from the server. Later loads
 * that name a group id filter the stored groups locally into itemTaskList. changeTaskStatus
 * records the item's position in operatedIndex before calling the model, so the success hooks can
 * tell the view which row changed. Member info is fetched fresh while any cached copy is also
 * shown. The fresh copy is trimmed to four rights plus a "more" entry and written back to the
 * cache.
 */
package com.lorsalia.sp.pages.member.home.p;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.member.home.m.MemberHomeModel;
import com.lorsalia.sp.pages.member.home.v.GetAwardEntity;
import com.lorsalia.sp.pages.member.home.v.MemberHomeViewInterface;
import com.lorsalia.sp.pages.member.home.v.MemberInfoEntity;
import com.lorsalia.sp.pages.member.home.v.MemberTaskEntity;
import com.lorsalia.sp.pages.member.home.v.MemberTaskKindEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class MemberHomePresenter implements MemberHomePreInterface, MemberHomeCallback {

    private MemberHomeModel mModel;
    private MemberHomeViewInterface mView;

    private MemberInfoEntity infoEntity;
    private List<MemberTaskEntity> taskList;        //原始任务数据
    private List<MemberTaskKindEntity> taskKind;    //任务Kind列表
    private List<MemberTaskEntity.TaskListBean> itemTaskList;       //任务子项列表

    //当前展示的任务Kind id
    private int currentDisplayedTaskKindOfId;
    //当前操作的任务子项index
    private int operatedIndex;

    /**
     * The lists start empty, so the first requireTaskData always takes the fetch branch.
     */
    public MemberHomePresenter(MemberHomeViewInterface view) {
        mView = view;
        mModel = new MemberHomeModel();
        taskList = new ArrayList<>();
        taskKind = new ArrayList<>();
        itemTaskList = new ArrayList<>();
    }

    /**
     * 根据传递的taskTypeId 更新 currentDisplayedTaskKindOfId，并从数据中更改 当前可显示的数据
     * @param taskTypeId  用于标记当前显示的任务类型id
     */
    private void inTermsOfIdSearchTaskList(int taskTypeId) {
        currentDisplayedTaskKindOfId = taskTypeId;

        // The list is cleared and refilled in place rather than replaced, so the reference passed
        // to the view stays current. Only the first group whose id matches is copied. With no
        // match, the list stays empty.
        itemTaskList.clear();
        for (MemberTaskEntity item : taskList) {
            if (item.getId() == currentDisplayedTaskKindOfId){
                itemTaskList.addAll(item.getTaskList());
                break;
            }
        }
    }

    /**
     * 更新会员信息缓存数据
     */
    private void updateMemberInfoCache() {
        // The stored JSON includes the appended "more" entry, so requireMemberData's cache path
        // shows the same five-slot layout.
        SpDaoUtils.getInstance().insertCacheToDB(IntentAction.KEY_SQL_MEMBER_INFO, JsonParse.objectToString(infoEntity));
    }

    public MemberInfoEntity getInfoEntity() {
        return infoEntity;
    }

    @Override
    public void requireMemberData() {
        // The fresh request is started first, then the cached copy is read and shown if present.
        // The fresh result reaches the view later through memberInfoSuccess.
        mModel.memberInfo(this);

        String json = SpDaoUtils.getInstance().queryCacheToDB(IntentAction.KEY_SQL_MEMBER_INFO, true);
        if (!StringUtil.isEmpty(json)) {
            MemberInfoEntity entity = JsonParse.stringToObject(json, MemberInfoEntity.class);
            // A cache entry that doesn't parse is skipped without telling the view.
            if (entity == null) return;
            if (mView != null) {
                mView.memberData(entity);
            }
        }
    }

    @Override
    public void requireTaskData(Integer taskTypeId) {
        // When groups are already loaded and an id is given, filtering is local and null is passed
        // for the kind list. Otherwise the full list is fetched with no filter, even if an id was
        // given, and memberTaskSuccess then selects the first group.
        if (taskList.size() > 0 && taskTypeId != null) {
            inTermsOfIdSearchTaskList(taskTypeId);
            if (mView != null) mView.memberTaskData(currentDisplayedTaskKindOfId, itemTaskList, null);
        } else {
            mModel.memberTaskList(null, this);
        }
    }

    @Override
    public void changeTaskStatus(MemberTaskEntity.TaskListBean item) {
        if (item == null) {
            if (mView != null) mView.failed(new SpException(SpError.OTHER_ERROR));
            return;
        }

        // An item not in the currently shown list is ignored with no feedback. Status -1 claims
        // the task and 1 claims the reward. Statuses 0 and 2 report failed(null), and any other
        // value does nothing.
        if (itemTaskList.contains(item)) {
            operatedIndex = itemTaskList.indexOf(item);
            if (item.getTaskStatus() == -1) {
                mModel.getTask(item, this);
            } else if (item.getTaskStatus() == 0) {
                if (mView != null) {
                    mView.failed(null);
                }
            } else if (item.getTaskStatus() == 1) {
                mModel.getAward(item, this);
            } else if (item.getTaskStatus() == 2) {
                if (mView != null) {
                    mView.failed(null);
                }
            }
        }
    }

    @Override
    public void memberInfoSuccess(MemberInfoEntity mie) {
        infoEntity = mie;

        // A null rights list is replaced with an empty one so that the "more" entry can still be
        // appended.
        List<MemberInfoEntity.RightsListBean> rightsList = infoEntity.getRightsList();
        //该列表只保留会员的前四项权益
        if (rightsList == null) {
            rightsList = new ArrayList<>();
            infoEntity.setRightsList(rightsList);
        }
        // Lists of five or more are cut to indices 0 to 3. For example, six rights keep four and
        // become five once "more" is added. A list of exactly four is left as it is and also ends
        // at five.
        if (rightsList.size() >= 5) {
            List<MemberInfoEntity.RightsListBean> list = new ArrayList<>();
            for (int i=0; i<rightsList.size(); i++) {
                if (i == 4) break;
                list.add(rightsList.get(i));
            }
            // The list is cleared and refilled rather than swapped, so infoEntity keeps holding
            // the same list object.
            rightsList.clear();
            rightsList.addAll(list);
        }

        //在前四项权益的基础上，添加一项 更多
        MemberInfoEntity.RightsListBean entity = new MemberInfoEntity.RightsListBean();
        entity.setIcon("");
        entity.setIconRes(R.mipmap.vip_privilege_more_icon);
        entity.setId(-1);
        entity.setName(UI.getString(R.string.more));
        rightsList.add(entity);

        //更新会员信息缓存
        updateMemberInfoCache();

        if (mView != null) {
            mView.memberData(infoEntity);
        }
    }

    @Override
    public void memberTaskSuccess(List<MemberTaskEntity> list) {
        // The model never passes null here, so size() is safe to call directly.
        taskList = list;

        if (taskList.size() > 0) {
            currentDisplayedTaskKindOfId = taskList.get(0).getId();
            inTermsOfIdSearchTaskList(currentDisplayedTaskKindOfId);

            taskKind.clear();
            for (MemberTaskEntity item : taskList) {
                String name = item.getName();
                // Names longer than six characters are cut and given an ellipsis; for example,
                // "ABCDEFGHI" becomes "ABCDEF...".
                if (name.length() > 6) {
                    name = item.getName().substring(0, 6) + "...";
                }
                MemberTaskKindEntity entity = new MemberTaskKindEntity(name, item.getId());
                taskKind.add(entity);
            }

            if (mView != null) {
                mView.memberTaskData(currentDisplayedTaskKindOfId, itemTaskList, taskKind);
            }
        } else {
            if (mView != null) {
                // An empty group list is shown to the view as failed(null).
                mView.failed(null);
            }
        }
    }

    @Override
    public void getTaskSuccess() {
        if (mView != null) {
            mView.gotTask(operatedIndex);
        }
    }

    @Override
    public void getAwardSuccess(GetAwardEntity entity) {
        // Member info is requested again so the view reflects the points the reward granted.
        requireMemberData();    //重新请求会员信息

        StringBuilder build = new StringBuilder();

        List<String> messages = new ArrayList<>();

        // Each credit at its monthly limit adds a "this month" phrase. Otherwise, a credit at its
        // daily limit adds a "today" phrase.
        for (int i=0; i<entity.getCreditsStatus().size(); i++) {
            GetAwardEntity.CreditsStatusBean cs = entity.getCreditsStatus().get(i);
            if (cs.isMonthValue()) {
                messages.add(String.format(UI.getString(R.string.this_month_x), cs.getName()));
            } else if (cs.isDayValue()) {
                messages.add(String.format(UI.getString(R.string.today_x), cs.getName()));
            }
        }
        GetAwardEntity.GrowthStatusBean growthStatusBean = entity.getGrowthStatus();
        if (growthStatusBean.isMonthValue()) {
            //如果月度成长值和日度成长值同时到达上限，则提示只放出 月度 的超过上限提示
            messages.add(String.format(UI.getString(R.string.this_month_x), UI.getString(R.string.grow_up_value)));
        }
        // A daily growth limit is mentioned only when the monthly limit isn't also reached.
        if (growthStatusBean.isDayValue() && !growthStatusBean.isMonthValue()) {
            messages.add(String.format(UI.getString(R.string.today_x), UI.getString(R.string.grow_up_value)));
        }

        // The phrases are joined as you + A、B + and + C + exceed-limit text. Two phrases give you
        // A and B, one gives you A, and none gives an empty string.
        if (messages.size() > 0) {
            build.append(UI.getString(R.string.you));
        }
        for (int i=0; i<messages.size(); i++) {
            if (messages.size() > 1) {
                if (i == messages.size() - 1) {
                    build.append(UI.getString(R.string.and));
                } else if (i > 0) {
                    build.append("、");
                }
            }
            build.append(messages.get(i));
        }
        if (messages.size() > 0) {
            build.append(UI.getString(R.string.exceed_of_the_limit));
        }

        if (mView != null) {
            // operatedIndex still holds the position recorded by the changeTaskStatus call that
            // started this reward.
            mView.gotAward(operatedIndex, build.toString());
        }
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }

    //region 无用接口
    @Override
    public void processing(int what) {

    }

    @Override
    public void requireSuccess(Object o) {

    }
    //endregion
}
