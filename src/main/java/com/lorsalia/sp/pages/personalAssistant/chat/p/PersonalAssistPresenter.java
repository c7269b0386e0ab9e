/*
 * Drives the personal-assistant chat: it keeps the message rows the view draws, sends questions
 * and page requests to PersonalAssistModel, and receives the results as that model's callback. A
 * question row is shown at once; 200 ms later MyHandler adds a "..." placeholder row with a fresh
 * uuid and asks the model for an answer tagged with that uuid. When replies arrive, wanted types
 * are appended, and the first reply is matched by uuid against existing rows so the placeholder
 * takes on its message. Robot configuration sits in a static field shared by all instances;
 * resultConfig sets it, and no answer is requested while it is null. Common phrases are paged
 * separately, with their own page counter and loading flags.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.p;

import android.os.Handler;
import android.os.Message;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.addContent.v.FormListEntity;
import com.lorsalia.sp.pages.assistant.v.AssistMessage;
import com.lorsalia.sp.pages.assistant.v.AssistMessageEntity;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.assistant.v.FormRobotEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.m.PersonalAssistModel;
import com.lorsalia.sp.pages.personalAssistant.chat.v.AssistInfoEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.CommonLanguageEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistMenuEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistViewInterface;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class PersonalAssistPresenter implements PersonalAssistPreInterface, PersonalAssistCallback {

    private PersonalAssistModel mModel;
    private PersonalAssistViewInterface mView;
    /**
     * Conversation rows in display order; this same list object is handed to the view in initData,
     * so the indices passed to the view are indices into it.
     */
    private List<AssistMessageEntity> mList;
    /**
     * Built without a Looper argument, so it runs on the Looper of the thread that created this
     * presenter; updateFormStatus and searchIndex post their scans here.
     */
    private MyHandler myHandler;
    private List<CommonLanguageEntity> commonLanguageEntities;
    /**
     * Last common-phrase page requested; requireFirstCommonLanguageList resets it to 0 and the
     * following request raises it to 1.
     */
    private int currentCommonLanguagePage = 1;
    private int commonLanguagePageSize = 5;

    /**
     * Keeps requireNextPageDate from queuing a second page request until resultAnswer or
     * requireFailed clears it.
     */
    private boolean isLoadingData = false;
    private boolean isLoadingCommonLanguageData = false;
    /**
     * Becomes false once a page comes back shorter than commonLanguagePageSize, ending next-page
     * requests until the first page is asked for again.
     */
    private boolean hasCommonLanguageData = true;

    /**
     * Static, so every presenter sees the same robot, and onDestroy on any instance clears it for
     * all.
     */
    private static AssistInfoEntity robotInfo;

    public static final int SPECIAL_TYPE_WRITE_FORM = 10;

    private boolean showClassfyMenu = true;

    public PersonalAssistPresenter(PersonalAssistViewInterface mView) {
        this.mView = mView;
        mModel = new PersonalAssistModel();
        mList = new ArrayList<>();
        myHandler = new MyHandler(this);
        commonLanguageEntities = new ArrayList<>();
        // Generated once per presenter with hyphens stripped, and sent with every answer request.
        windowUuid = AssistMessage.getUUID().replaceAll("-","");
    }

    public static AssistInfoEntity getRobotInfo() {
        return robotInfo;
    }

    public AssistInfoEntity getRobotInf() {
        return robotInfo;
    }

    public static void setRobotInfo(AssistInfoEntity robotInfo) {
        PersonalAssistPresenter.robotInfo = robotInfo;
    }

    public boolean isShowClassfyMenu() {
        return showClassfyMenu;
    }

    public void setShowClassfyMenu(boolean showClassfyMenu) {
        this.showClassfyMenu = showClassfyMenu;
    }

    private String windowUuid;

    /**
     * Marks the first form row (content type 7) whose form id matches as submitted, then redraws
     * that row on the UI thread. The scan is posted to the handler so it runs after messages
     * already queued there; the one-element array carries the matched index into the inner
     * Runnable.
     */
    public void updateFormStatus(String formId) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                final int[] l = new int[1];
                for (int i = 0; i < mList.size(); i++) {
                    l[0] = i;
                    AssistMessageEntity entity = mList.get(i);
                    // 7: 表单类型
                    if (entity.getContentType() == 7) {
                        FormRobotEntity robotForm = entity.getRobotForm();
                        if (formId.equals(robotForm.getFormId())) {
                            robotForm.setFormStatus(true);
                            UI.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mView != null)
                                        mView.updateItem(l[0]);

                                }
                            });
                            break;
                        }
                    }
                }
            }
        };

        myHandler.post(r);
    }

    /**
     * Appends a locally built received message with its own fresh question uuid and redraws it at
     * the last index.
     */
    public void addAnswer(String answer) {
        AssistMessageEntity entity = new AssistMessageEntity();
        AssistMessage message = new AssistMessage(answer, DTConstant.Direct.RECEIVE);
        message.setQuestionUuid(AssistMessage.getUUID());
        entity.setAssistMessage(message);
        mList.add(entity);
        if (mView != null) {
            mView.questionReply(mList.size() - 1);
        }
    }

    /**
     * Both init paths call the same model method with this presenter as callback; the flag is
     * false for a parallel id and true for a robot id.
     */
    @Override
    public void fetchInitDataByParallelId(String parallelId) {
        if (StringUtil.isEmpty(parallelId))
            return;
        if (mModel != null)
            mModel.modelConfigWelcome(parallelId, false, this);
    }

    @Override
    public void fetchInitDataByRobotId(String robotId) {

        UI.logE("ffsdfsdfsfsd"+robotId);
        if (StringUtil.isEmpty(robotId))
            return;
        if (mModel != null)
            mModel.modelConfigWelcome(robotId, true, this);
    }

    /**
     * Adds the question row and redraws it at once, then defers the placeholder and the real
     * request by 200 ms through a postpone_request message carrying the question text. Empty input
     * is ignored.
     */
    @Override
    public void fetchAnswer(String str) {
        if (StringUtil.isEmpty(str))
            return;
        Message message = new Message();
        //添加问题到消息列表中
        AssistMessageEntity entity = new AssistMessageEntity();
        entity.setAssistMessage(new AssistMessage(str, DTConstant.Direct.SEND));
        mList.add(entity);
        message.obj = str;
        if (mView != null) {
            mView.questionReply(mList.size() - 1);
        }
        message.what = myHandler.postpone_request;
        myHandler.sendMessageDelayed(message, 200);

    }

    /**
     * Queues a next_page message 200 ms later; isLoadingData stops repeated calls from queuing
     * more until a result or failure arrives.
     */
    @Override
    public void requireNextPageDate() {
        if (isLoadingData)
            return;
        isLoadingData = true;
        Message message = new Message();
        message.what = myHandler.next_page;
        myHandler.sendMessageDelayed(message, 200);
    }

    @Override
    public void requireFirstCommonLanguageList(int type) {
        hasCommonLanguageData = true;
        // Set to 0 because requireNextCommonLanguageList increments before requesting, so the
        // first request asks for page 1 and resultCommonLanguage then replaces the old phrases.
        currentCommonLanguagePage = 0;
        requireNextCommonLanguageList(type);
    }

    @Override
    public void requireNextCommonLanguageList(int type) {
        // Skipped while a request is in flight or after a short page; the page number is raised
        // before the call and rolled back by requireFailed if the call fails.
        if (!isLoadingCommonLanguageData && hasCommonLanguageData) {
            currentCommonLanguagePage++;
            isLoadingCommonLanguageData = true;
            if (mModel != null)
                mModel.modelCommonLanguage(currentCommonLanguagePage, commonLanguagePageSize, type, this);
        }
    }

    @Override
    public void requireKnowledgeDetails(int id) {
        if (mModel != null) {
            mModel.modelknowledgeIsExist(id, this);
        }
    }

    @Override
    public void resultConfig(AssistInfoEntity robotInfo) {
        // Starts a fresh conversation: earlier rows are dropped and the welcome row becomes row 0.
        mList.clear();
        setRobotInfo(robotInfo);
        AssistMessageEntity entity = new AssistMessageEntity();
        entity.setContentType(1);
        // Falls back to a stock greeting when the robot has no welcome text.
        String content = StringUtil.isEmpty(robotInfo.getWelcomes()) ? UI.getString(R.string.personal_assistant_for_you) : robotInfo.getWelcomes();
        AssistMessage message = new AssistMessage(content, DTConstant.Direct.RECEIVE);
        message.setQuestionUuid(AssistMessage.getUUID());
        message.setAnswerType(DTConstant.MessageType.TXT);
        entity.setAssistMessage(message);

        // Four menu entries, ids 1 to 4, are attached to the welcome row itself rather than added
        // as rows.
        if (isShowClassfyMenu()) {
            List<PersonalAssistMenuEntity> menuList = new ArrayList<>();
            PersonalAssistMenuEntity menu_1 = new PersonalAssistMenuEntity();
            menu_1.setId(1);
            menu_1.setImgRes(R.mipmap.pac_icon_settings);
            menu_1.setText(UI.getString(R.string.setting_assist));
            menuList.add(menu_1);
            PersonalAssistMenuEntity menu_2 = new PersonalAssistMenuEntity();
            menu_2.setId(2);
            menu_2.setImgRes(R.mipmap.pac_icon_contentlibrary);
            menu_2.setText(UI.getString(R.string.practice_skill));
            menuList.add(menu_2);
            PersonalAssistMenuEntity menu_3 = new PersonalAssistMenuEntity();
            menu_3.setId(3);
            menu_3.setImgRes(R.mipmap.pac_icon_myform);
            menu_3.setText(UI.getString(R.string.my_form));
            menuList.add(menu_3);
            PersonalAssistMenuEntity menu_4 = new PersonalAssistMenuEntity();
            menu_4.setId(4);
            menu_4.setImgRes(R.mipmap.pac_icon_skill);
            menu_4.setText(UI.getString(R.string.common_skill));
            menuList.add(menu_4);

            entity.setMenuEntityList(menuList);
        }
        mList.add(entity);
        if (mView != null) {
            mView.initData(robotInfo.getNickname(), robotInfo.getAvatarUrl(), mList);
        }
    }


    @Override
    public void resultAnswer(List<AssistMessageEntity> list) {

        // An empty reply changes nothing.
        if (list.size() == 0)
            return;
        isLoadingData = false;
        boolean showAnswer = false;
        // Rows of types 1, 2, 7 and 8 are appended; other types are dropped. Example: a reply of
        // [type 1 echoing the placeholder uuid, type 2] appends only the type 2 row, and
        // searchIndex then moves the type 1 message into the placeholder row.
        for (int i = 0; i < list.size(); i++) {
            AssistMessageEntity entity = list.get(i);
            int contentType = entity.getContentType();
            // 只显示类型为 2、8、7(表单)、1 的消息
            if (contentType == 2
                    || contentType == 8
                    || contentType == 7
                    || contentType == 1) {
                if (contentType == 1) {
                    AssistMessage message = entity.getAssistMessage();
                    // Type-1 entries with no message are skipped.
                    if (message == null)
                        continue;
                    // A type-1 reply to the current placeholder is not appended as a new row; when
                    // it is the first reply, searchIndex puts its message into the placeholder row
                    // instead.
                    if (message.getQuestionUuid().equals(myHandler.loadingMessageUuid)) {
                        continue;
                    }
                    mList.add(entity);
                } else {
                    mList.add(entity);
                }
                showAnswer = true;
            }
        }
        // Runs on the first reply even when nothing was appended, so a matching existing row is
        // updated either way.
        searchIndex(list.get(0), showAnswer);
        if (!showAnswer)
            return;

        // -1 is passed here rather than a single row index, since several rows may have been
        // appended.
        if (mView != null)
            mView.questionReply(-1);
    }


    @Override
    public void resultCommonLanguage(List<CommonLanguageEntity> list) {
        isLoadingCommonLanguageData = false;
        // A full page (5 or more items) means more may follow; for example 3 items sets
        // hasCommonLanguageData to false.
        hasCommonLanguageData = list.size() >= commonLanguagePageSize;
        // Page 1 replaces the held phrases, later pages are appended, and the whole accumulated
        // list goes to the view with the page number.
        if (currentCommonLanguagePage == 1)
            commonLanguageEntities.clear();
        commonLanguageEntities.addAll(list);
        if (mView != null)
            mView.commonLanguage(commonLanguageEntities, currentCommonLanguagePage);
    }

    @Override
    public void resultknowledgeDetails(ContentLibraryEntity entity) {
        if (mView != null)
            mView.knowledgeDetail(entity);
    }

    /**
     * Runs on the handler's thread. It finds the first row whose question uuid matches the reply and
     * gives that row the reply's message.
     */
    private void searchIndex(final AssistMessageEntity reply, final boolean showAnswer) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Stays -1 when no row shares the reply's question uuid.
                int index = -1;
                for (int i = 0; i < mList.size(); i++) {
                    AssistMessageEntity entity = mList.get(i);

                    // A row with no message, such as one emptied below, throws here and is skipped
                    // so the scan continues.
                    try {
                        String questionUuid = entity.getAssistMessage().getQuestionUuid();
                        if (reply.getAssistMessage().getQuestionUuid().equals(questionUuid)) {
                            entity.setAssistMessage(reply.getAssistMessage());
                            index = i;
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
                // A matched reply whose content is empty leaves that row with no message at all.
                if (reply.getAssistMessage() != null && StringUtil.isEmpty(reply.getAssistMessage().getContent()) && index != -1) {
                    mList.get(index).setAssistMessage(null);
                }
                // When nothing was appended, the matched index (or -1) goes back through the
                // handler as update_reply, which calls questionReply with it.
                if (!showAnswer) {
                    Message message = new Message();
                    message.obj = index;
                    message.what = myHandler.update_reply;
                    myHandler.sendMessage(message);
                } else if (index != -1 && mView != null) {
                    // The list was refreshed before this ran, so the matched row is redrawn.
                    mView.updateItem(index);
                }

            }
        };
        myHandler.post(r);

    }

    @Override
    public void resultCandidateList(List<CandidateKnowledgeRobotEntity> list) {
        if (mView!=null)
            mView.candidateList(list);

    }

    @Override
    public void requireFailed(SpException e) {
        // Rolls back the page number raised in requireNextCommonLanguageList so a retry asks for
        // the same page; both loading flags are reset and paging is allowed again.
        if (isLoadingCommonLanguageData)
            currentCommonLanguagePage--;
        isLoadingCommonLanguageData = false;
        hasCommonLanguageData = true;
        isLoadingData = false;
        if (mView != null)
            mView.failed(e);
    }

    @Override
    public void onDestroy() {
        // Clears the shared robot for every presenter; a later question still gets a placeholder
        // row but no model request.
        robotInfo = null;
    }

    /**
     * These callbacks from the inherited interfaces do nothing here; failures reach the view
     * through requireFailed.
     */
    @Override
    public void failed(SpException e) {

    }

    @Override
    public void knowledgeDetails(ContentLibraryEntity entity) {

    }

    @Override
    public void processing(int i) {

    }

    @Override
    public void requireSuccess(Object o) {

    }

    @Override
    public void rusultSceneList(List<String> list) {

    }

    @Override
    public void rusultApplicationInfo(List<String> list) {

    }

    @Override
    public void rusultWordSoltInfo(List<String> list) {

    }

    @Override
    public void rusultFormList(List<FormListEntity> list, int i) {

    }

    @Override
    public void rusultAddAllContent() {

    }

    /**
     * Static nested class that reaches the presenter through pre; its message codes are
     * postpone_request 2, update_reply 3 and next_page 4.
     */
    private static class MyHandler extends Handler {
        /**
         * Uuid of the newest placeholder row; each postpone_request or next_page overwrites it, so
         * resultAnswer filters echoes of the latest placeholder only.
         */
        String loadingMessageUuid = "";
        int postpone_request = 2;
        int update_reply = 3;
        int next_page = 4;
        private PersonalAssistPresenter pre;

        private MyHandler(PersonalAssistPresenter pre) {
            this.pre = pre;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pre == null)
                return;

            if (msg.what == postpone_request) {
                // The deferred question gets no placeholder and no request if no view is attached
                // by now.
                if (pre.mView != null) {
                    //添加加载中消息到消息列表中，并请求回答
                    String str = (String) msg.obj;
                    AssistMessageEntity entity = new AssistMessageEntity();
                    AssistMessage message = new AssistMessage("...", DTConstant.Direct.RECEIVE);
                    loadingMessageUuid = AssistMessage.getUUID();
                    message.setQuestionUuid(loadingMessageUuid);
                    entity.setAssistMessage(message);
                    pre.mList.add(entity);
                    if (pre.mView != null) {
                        pre.mView.questionReply(pre.mList.size() - 1);
                    }
                    // The placeholder uuid is sent with the question so the reply can be matched
                    // back to this row in searchIndex.
                    if (pre.mModel != null && robotInfo != null)
                        pre.mModel.modelAnswer(str, loadingMessageUuid, String.valueOf(robotInfo.getRobotId()), "北京", 0, 0, pre.windowUuid, pre);
                }
            } else if (msg.what == update_reply) {
                // Boxed Integer from searchIndex; it may be -1 when no row matched.
                int index = (int) msg.obj;
                if (pre.mView != null)
                    pre.mView.questionReply(index);
            } else if (msg.what == next_page) {
                // Unlike postpone_request, this adds its placeholder even with no view attached.
                AssistMessageEntity entity = new AssistMessageEntity();
                AssistMessage message = new AssistMessage("...", DTConstant.Direct.RECEIVE);
                loadingMessageUuid = AssistMessage.getUUID();
                message.setQuestionUuid(loadingMessageUuid);
                entity.setAssistMessage(message);
                pre.mList.add(entity);
                if (pre.mView != null) {
                    pre.mView.questionReply(pre.mList.size() - 1);
                }
                // The placeholder uuid is passed with the page request, and this presenter is the
                // callback for its result.
                if (pre.mModel != null)
                    pre.mModel.modelNextPage(message.getQuestionUuid(), pre);
            }
        }
    }
}
