/*
 * Sits between a settings screen and either SettingRemarksModel or the DTClient SDK. Each require
 * method checks its input, then starts a model request that passes this presenter as the callback,
 * or an SDK call with an anonymous DTCallBack. The callbacks update the local database or the
 * cached assistant info before telling the view. Profile and assistant edits travel as parallel
 * key and value arrays and return as a HashMap keyed by the KEY_ constants. Remark edits keep the
 * target id and new name in fields so that requireSuccess can persist them later, and group
 * renames also broadcast a command message to the group.
 */
package com.lorsalia.sp.pages.settingRemarks.p;

import android.app.Activity;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.utils.LogUtil;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistPresenter;
import com.lorsalia.sp.pages.personalAssistant.chat.v.AssistInfoEntity;
import com.lorsalia.sp.pages.settingRemarks.m.SettingRemarksModel;
import com.lorsalia.sp.pages.settingRemarks.v.RobotSceneEntity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksInterface;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SettingRemarksPresenter implements SettingPresenterInterface, CommonCallBack<Integer> , ChangedMyInfoCallBack {
    private SettingRemarksInterface mView;
    private SettingRemarksModel mModel;
    /**
     * KEY_MY_INFO_NAME and KEY_PERSONAL_ASSIST_NIKENAME share the value "nickname", so the same
     * map key means the user's name or the assistant's name depending on which callback built the
     * map.
     */
    public static final String KEY_MY_INFO_NAME = "nickname";
    public static final String KEY_MY_INFO_HEAD = "head";
    public static final String KEY_NEW_MESSAGE = "newMessage";
    public static final String KEY_SHOCK = "shock";
    public static final String KEY_VOICE = "voice";
    public static final String KEY_DISPLAY_DETAILS = "displayDetails";
    public static final String KEY_MOBILE_FIND_OR_ADD = "mobileFindOrAdd";
    public static final String KEY_GROUP_ADD = "groupAdd";
    public static final String KEY_QR_CODE_ADD = "qrCodeAdd";
    public static final String KEY_parallelIdFindOrAdd = "parallelIdFindOrAdd";

    public static final String KEY_UNIVERSAL_SCENES_ID = "scenesId";
    public static final String KEY_UNIVERSAL_INDUSTRY = "industry";
    public static final String KEY_UNIVERSAL_ANSWER_ONE = "answer1";
    public static final String KEY_UNIVERSAL_ANSWER_TWO = "answer2";
    public static final String KEY_UNIVERSAL_ANSWER_THREE = "answer3";

    public static final String KEY_PERSONAL_ASSIST_WELCOME = "welcomes";
    public static final String KEY_PERSONAL_ASSIST_STATUS = "status";
    public static final String KEY_PERSONAL_ASSIST_NIKENAME = "nickname";
    public static final String KEY_PERSONAL_ASSIST_AVATAR_URL = "avatarUrl";


    public static final String KEY_ROBOT_ID = "robotId";
    public static final String KEY_SEX = "sex";
    public static final String KEY_AREA = "area";

    /**
     * The presenter creates its own model, while the view is kept for every later callback; each
     * use of the view is guarded by a null check.
     */
    public SettingRemarksPresenter(SettingRemarksInterface view){
        this.mView = view;
        mModel = new SettingRemarksModel();
    }

    @Override
    public void requireSaveMyInfo(String[] keys, Object[] values) {
        // Passing this lets the model answer through the callback methods implemented below.
        if (mModel != null) mModel.motifyMyInfo(keys, values, this);
    }

    @Override
    public void requirePersonalAssistInfo(String[] keys, Object[] values) {
        if (mModel != null) mModel.motifyAssistInfo(keys, values, this);
    }

    @Override
    public void requireRobotSceneList() {
        if (mModel != null) mModel.motifySceneList(this);
    }

    @Override
    public void requireIndustryList() {
        if (mModel != null) mModel.motifyIndustryList(this);
    }

    @Override
    public void updatePersonalAssistHeadImg(String filePath) {
        File file = new File(filePath);
        // A missing path, or a path that names a directory, is reported as THE_PICTURES_NOT_EXIST
        // before any upload starts.
        if (file.exists() && file.isFile()){
            if (mModel != null) {
                AssistInfoEntity robotInfo = PersonalAssistPresenter.getRobotInfo();
                // When no assistant info is cached, no upload is sent and the view gets no
                // callback; otherwise the robot id is sent as a string along with the path.
                if (robotInfo != null)
                    mModel.modifyPersonalAssistHeadImg(filePath, String.valueOf(robotInfo.getRobotId()), this);
            }
        } else {
            requireFailed(new SpException(SpError.THE_PICTURES_NOT_EXIST));
        }
    }

    @Override
    public void requireUpdateRemarks(String newPersonName, int parallelId) {
        // These are stored before the request because requireSuccess takes only an Integer and
        // reads the id and name from these fields.
        this.parallelId = parallelId;
        this.newPersonName = newPersonName;
        if (mModel != null) mModel.requireUpdateName(newPersonName, parallelId, this);
    }

    /**
     * 修改群聊名称
     * @param oldName
     * @param updateName
     * @param groupId
     */
    @Override
    public void requireUpdateGroupName(String oldName, String updateName, String groupId) {
        // A blank new name or group id fails at once; oldName is not checked here and is only
        // compared in onSuccess.
        if (StringUtil.isEmpty(updateName) || StringUtil.isEmpty(groupId)){
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
        } else {
            DTClient.getInstance().groupManager().changeGroupName(groupId, updateName, new DTCallBack() {
                @Override
                public void onSuccess() {
                    // If the name is unchanged, the database write and the broadcast are skipped,
                    // yet the view is still told of success.
                    if (!oldName.equals(updateName)){
                        //修改成功之后,更新数据库并发送一条透传信息,更新聊天界面的群名称
                        SpDaoUtils.getInstance().updateGroupNameToDB(groupId, updateName);
                        sendNotice(groupId, updateName, Status.CMD_TYPE.UPDATE_GROUP_NAME);
                    }
                    if (mView != null) mView.updataGroupNameSuccess();
                }

                @Override
                public void onError(DefinedException e) {
                    requireFailed(new SpException(e.getErrorCode(), e.getDescription()));
                }

                @Override
                public void onProgress(int i) {
                }
            });
        }
    }


    /**
     * 发送群透传指令并更新当前聊天界面
     * @param groupId
     * @param newGroupName
     * @param cmdType
     */
    private void sendNotice(String groupId, String newGroupName, int cmdType){
        // Builds a group command message carrying cmd_type, the sender's display name, the user id
        // and the new group name; the display name falls back to the user id when no profile is
        // cached.
        DTMessage message = DTMessage.createCmdMessage(true, groupId);
        message.setChatType(DTConstant.ChatType.GROUP);
        message.setAttribute("cmd_type", cmdType);
        message.setAttribute("nickname", Cache.userData == null ?
                Cache.currentUser : Cache.userData.getNickname());
        message.setAttribute("username", Cache.currentUser);
        message.setAttribute("newgroupname", newGroupName);

        message.setLucency(true);
        message.setDirect(DTConstant.Direct.SEND);
        // No status callback is attached, so this method never learns whether the send succeeded.
        message.setMessageStatusCallBack(null);
        DTClient.getInstance().msgManage().sendMessage(message);
        //刷新当前聊天界面群名称
        ChatActivity chatActivity = getChatActivity();
        if (chatActivity != null){
            // The same message object is handed to the open chat screen's presenter as if it had
            // been received, so that screen refreshes its group name.
            chatActivity.presenter.onMessageReceived(message);
        }
    }

    private ChatActivity getChatActivity(){
        // Returns the cached activity only when it really is a ChatActivity; null means there is
        // no chat screen to refresh.
        Activity act = Cache.getAct(ChatActivity.class);
        if (act instanceof ChatActivity){
            return (ChatActivity) act;
        } else {
            return null;
        }
    }

    @Override
    public void requireUpdateGroupMyNike(String groupId, String nickname) {
        if (StringUtil.isEmpty(groupId) && StringUtil.isEmpty(nickname)){
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
        } else {
            // Renames the current user (Cache.currentUser) inside the group, and in this SDK call
            // the nickname argument comes first.
            DTClient.getInstance().groupManager().alterNameOfGroupMember(nickname, Cache.currentUser,
                    groupId, new DTCallBack() {
                @Override
                public void onSuccess() {
                    //修改成功更改界面
                    if (mView != null){
                        LogUtil.printLog("修改昵称成功");
                        mView.updataGroupMyNickSuccess();
                    }
                }

                @Override
                public void onError(DefinedException e) {
                    if (mView != null){
                        mView.failed(new SpException(e.getErrorCode(), e.getDescription()));
                    }
                }

                @Override
                public void onProgress(int i) {

                }
            });
        }
    }

    @Override
    public void resultRobotSceneList(List<RobotSceneEntity> list) {
        // Prepends a "nothing" entry with id 0 unless the first name already contains the marker
        // character, so [A, B] becomes [nothing, A, B] and an empty list becomes [nothing]. The
        // list is changed in place, so it must be mutable.
        if (list.size() == 0 || !list.get(0).getName().contains("无")){
            RobotSceneEntity entity = new RobotSceneEntity();
            entity.setName(UI.getString(R.string.nothing));
            entity.setId(0);
            list.add(0, entity);
        }

        if (mView != null) mView.resultRobotScene(list);
    }

    @Override
    public void resultIndustryList(List<RobotSceneEntity> list) {
        if (mView != null) mView.resultRobotIndustry(list);
    }

    @Override
    public void personalAssistHeadImg(String avatarUrl) {
        // The cached assistant is updated so that later getRobotInfo callers see the new URL, and
        // the view is then told through the same assistInfoSuccess path that personalAssistInfo
        // uses.
        AssistInfoEntity robotInfo = PersonalAssistPresenter.getRobotInfo();
        if (robotInfo != null){
            robotInfo.setAvatarUrl(avatarUrl);
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_PERSONAL_ASSIST_AVATAR_URL, avatarUrl);
        if (mView != null) mView.assistInfoSuccess(map);
    }

 //**********************以下修改昵称、备注************************************

    private String newPersonName;
    /**
     * These fields hold the target id and new remark from the latest requireUpdateRemarks. A
     * second call made before the first one is answered overwrites them, and before any call they
     * are null and 0.
     */
    private int parallelId;

    @Override
    public void requireSuccess(Integer integer) {
        // The id becomes a string key for the database write, the Integer result is ignored, and
        // the view receives an empty string.
        SpDaoUtils.getInstance().updateUserNickname(parallelId + "", newPersonName);
        if (mView != null) mView.updataRemarksSuccess("");
    }

    @Override
    public void processing(int progress) {

    }

    @Override
    public void requireFailed(SpException e) {
        // This is the single failure route to the view, shared by local validation and
        // group-rename SDK errors.
        if (mView != null) mView.failed(e);
    }

    @Override
    public void myInfo(String[] keys, Object[] values){
        HashMap<String, Object> results = new HashMap<>();
        // keys and values are parallel, so values must be at least as long as keys or the loop
        // throws. Every pair goes into the result map, but only name, area and sex are also stored
        // for the current user.
        for (int i = 0; i < keys.length; i++) {
            results.put(keys[i], values[i]);
            switch (keys[i]){
                case KEY_MY_INFO_NAME:
                    SpDaoUtils.getInstance().updateUserNickname(Cache.currentUser, values[i].toString());
                    break;
                case KEY_AREA:
                    SpDaoUtils.getInstance().updateMyArea(Cache.currentUser, values[i].toString());
                    break;
                case KEY_SEX:
                    // Sex is parsed from its string form, so both 1 and "1" give 1, and a
                    // non-numeric value throws NumberFormatException.
                    SpDaoUtils.getInstance().updateMySex(Cache.currentUser, Integer.valueOf(values[i].toString()));
                    break;
            }
        }
        if (mView != null) mView.myInfoSuccess(results);
    }

    @Override
    public void personalAssistInfo(String[] keys, Object[] values){
        HashMap<String, Object> results = new HashMap<>();
        AssistInfoEntity robotInfo = PersonalAssistPresenter.getRobotInfo();
        // With no cached assistant the loop is skipped, and the view receives an empty map rather
        // than a failure.
        if (robotInfo != null){
            for (int i = 0; i < keys.length; i++) {
                results.put(keys[i], values[i]);
                switch (keys[i]){
                    case KEY_PERSONAL_ASSIST_WELCOME:
                        robotInfo.setWelcomes(values[i].toString());
                        break;
                    case KEY_PERSONAL_ASSIST_STATUS:
                        // Status is cast directly, so it must already be an Integer; a String such
                        // as "1" throws ClassCastException.
                        robotInfo.setStatus((Integer) values[i]);
                        break;
                    case KEY_PERSONAL_ASSIST_NIKENAME:
                        robotInfo.setNickname(values[i].toString());
                        break;
                }
            }
        }

        if (mView != null) mView.assistInfoSuccess(results);
    }
}
