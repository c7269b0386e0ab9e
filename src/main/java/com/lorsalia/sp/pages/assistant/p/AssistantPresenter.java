/*
 * Drives the assistant chat screen: it keeps the ordered row list shown by the view, sends
 * questions to AssistantModel and merges the callbacks back into that list. Row 0 is a fixed
 * entity that receives the robot welcome message and the category list, and fetchInitData starts a
 * chain from the model's robot data through discoveryPresenter's local categories to
 * mView.initData. Each question goes through MyHandler with a 200 ms delay, which adds a "..."
 * placeholder row and passes its questionUuid to the model so a returned answer can be swapped
 * into that row. Page number, the last result query and a loading flag are shared between
 * fetchAnswer and resultAnswer to support next-page requests.
 */
package com.lorsalia.sp.pages.assistant.p;

import android.os.Handler;
import android.os.Message;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.assistant.m.AssistantModel;
import com.lorsalia.sp.pages.assistant.v.AssistMessage;
import com.lorsalia.sp.pages.assistant.v.AssistMessageEntity;
import com.lorsalia.sp.pages.assistant.v.AssistantViewInterface;
import com.lorsalia.sp.pages.assistant.v.Dictionaries;
import com.lorsalia.sp.pages.fragments.discovery.p.DiscoveryPresenter;
import com.lorsalia.sp.pages.fragments.discovery.v.ClassifyEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.DiscoveryViewInterface;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistPresenter;
import com.lorsalia.sp.pages.personalAssistant.chat.v.AssistInfoEntity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.bannerView.BannerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssistantPresenter implements AssistantPreInterface, DiscoveryViewInterface, AssistantCallback {

    private AssistantModel mModel;
    private AssistantViewInterface mView;
    private DiscoveryPresenter discoveryPresenter;

    /**
     * Rows in display order; index 0 is always initEntity, and every index passed to the view
     * points into this list.
     */
    private List<AssistMessageEntity> mList;
    private MyHandler myHandler;
    /**
     * Set once per presenter with an "android-" prefix and sent with every answer request.
     */
    private String windowUuid;
    /**
     * Query string returned by the last answer; a non-empty value enables the next-page path in
     * fetchAnswer.
     */
    private String resultQuery;
    private int pageNum = 0;//新问题时为1，下一页时递增

    /**
     * Cleared only by a non-empty resultAnswer; while it is true, next-page requests are dropped.
     */
    private boolean isNextPageLoading = false;//是否正在下一页加载，一次只能一个加载

    private Map<String, String> configs;      //robot数据结果
    private AssistMessageEntity initEntity;   //存储robot数据

    private String roboName;
    private String roboHead;

    /**
     * Latest type-5 row added by resultPersonalAssistStatus, kept so resultGetPersonalAssist can
     * disable it and find its index.
     */
    private AssistMessageEntity personalAssistObject;   //储存获取个人助理的信息

    public static final int SPECIAL_TYPE_ASSISTANT_RENZHENG = 1;       //助理认证
    public static final int SPECIAL_TYPE_ASSISTANT_SUBMIT_HOUSE_INFO = 2;       //助理上传楼盘

    public AssistantPresenter(final AssistantViewInterface callback) {
        this.mView = callback;
        this.mModel = new AssistantModel();
        this.mList = new ArrayList<>();
        this.discoveryPresenter = new DiscoveryPresenter(this);
        this.initEntity = new AssistMessageEntity();
        // Added before any other row, so the welcome message and categories always sit at index 0.
        this.mList.add(this.initEntity);
        this.myHandler = new MyHandler(this);
        this.windowUuid = "android-" + AssistMessage.getUUID();
        this.resultQuery = "";
        this.configs = new HashMap<>();
    }

    /**
     * With resultQuery empty, the next "next page" text is sent as an ordinary new question.
     */
    public void clearResultQuery() {
        this.resultQuery = "";
    }

    public String getRoboName() {
        return roboName;
    }

    public String getRoboHead() {
        return roboHead;
    }

    @Override
    public void fetchInitData() {
        // Starts the init chain: the model answers through resultRoboData, which then asks
        // discoveryPresenter for categories.
        if (this.mModel != null) {
            mModel.modelWelcome(this);         //获取robot数据
        }
    }

    @Override
    public void fetchAnswer(String question) {
        if (StringUtil.isEmpty(question)) {
            return;
        }

        Message msg = new Message();
        // Next-page path only when the text equals the localized next-page string and a previous
        // result query exists; otherwise even that text is treated as a new question.
        if (question.equals(UI.getString(R.string.next_page)) && !StringUtil.isEmpty(resultQuery)) { //下一页
            // Drops the request while a page is in flight. Example: pageNum 2 and two quick taps
            // give one increment to 3, the second tap is ignored.
            if (isNextPageLoading) {
                return;
            }
            pageNum++;
            isNextPageLoading = true;

            msg.obj = resultQuery;
        } else {  //新问题
            // A new question restarts paging at 1 and shows the user's row before the request is
            // sent.
            pageNum = 1;
            //加入问题
            AssistMessageEntity entity1 = new AssistMessageEntity();
            entity1.setAssistMessage(new AssistMessage(question, DTConstant.Direct.SEND));
            mList.add(entity1);

            msg.obj = question;
            if (mView != null) {
                mView.questionReply(mList.size() - 1, false);
            }
        }
        // Both paths only queue the request; MyHandler adds the placeholder row and calls the
        // model after 200 ms.
        msg.what = myHandler.postpone_request;
        myHandler.sendMessageDelayed(msg, 200);   //延时200ms
    }

    /**
     * Appends a received text row with a fresh questionUuid and refreshes the view at the new last
     * index.
     */
    public void addAnswer(String msg) {
        //加入答案
        AssistMessageEntity entity2 = new AssistMessageEntity();
        AssistMessage msg2 = new AssistMessage(msg, DTConstant.Direct.RECEIVE);
        msg2.setQuestionUuid(AssistMessage.getUUID());
        entity2.setAssistMessage(msg2);
        mList.add(entity2);
        if (mView != null) {
            mView.questionReply(mList.size() - 1, false);
        }
    }

    @Override
    public void classifyList(List<ClassifyEntity> classifyList) {
        //查询出首页cateList，存入initEntity即可
        initEntity.setClassifyEntityList(classifyList);
        if (mView != null) {
            mView.initData(roboName, mList);
        }
    }

    @Override
    public void failed(SpException exception) {
        if (mView != null) {
            mView.failed(exception);
        }
    }

    @Override
    public void bannerList(List<BannerEntity> list, boolean isClassifyNext) {
    }

    @Override
    public void locateCity(String city) {
    }

    @Override
    public void searchedData() {

    }

    @Override
    public void contentFetched() {
        //不做处理
    }

    @Override
    public void processing(int persent) {

    }

    @Override
    public void requireSuccess(Object url) {
    }

    @Override
    public void resultRoboData(Map<String, String> data) {
        // The map is kept as given; a map without these keys leaves roboName and roboHead null.
        configs = data;
        roboName = configs.get("robotName");
        roboHead = configs.get("robotAvatar");
        String welcome = configs.get("robotWelcome");
        AssistMessage inMsg = new AssistMessage();
        inMsg.setAnswerType(DTConstant.MessageType.TXT);
        // Falls back to the bundled default text when the welcome is null or empty.
        if (!StringUtil.isEmpty(welcome)) {
            inMsg.setContent(welcome, DTConstant.Direct.RECEIVE);
        } else {
            inMsg.setContent(UI.getString(R.string.robot_default_welcome), DTConstant.Direct.RECEIVE);
        }
        inMsg.setQuestionUuid(AssistMessage.getUUID());
        initEntity.setAssistMessage(inMsg);
        // Categories arrive later through classifyList, which performs the initial view update.
        discoveryPresenter.requireLocalClassify();
    }

    @Override
    public void resultAnswer(List<AssistMessageEntity> list, String result) {
        // Stored before the empty check, so even an empty answer updates the next-page query.
        resultQuery = result;
        if (list.size() == 0) {
            return;
        }
        isNextPageLoading = false;

        AssistMessageEntity reply = null;
        boolean isEmpty = false;
        for (int i = 0; i < list.size(); i++) {
            AssistMessageEntity msg = list.get(i);
            int type = msg.getContentType();
            // Only entities with content type 2, 3, 4, 9 or 10 become rows; reply keeps the first
            // of them and isEmpty turns true once any is added.
            if (type == 2 || type == 4 || type == 3 || type == 10 || type == 9) {
                mList.add(msg);
                if (reply == null) {
                    reply = msg;
                }
                isEmpty = true;
            }
        }

        // The first entity, added or not, carries the questionUuid matched against the placeholder
        // row and any special operation.
        AssistMessageEntity specialReply = list.get(0);
        searchIndex(specialReply, isEmpty);
        //处理特殊操作入口
        if (mView != null && specialReply.getSpecialOperate() != null) {
            String code = specialReply.getSpecialOperate().getType();
            String url = h5Url.getH5Domain() + specialReply.getSpecialOperate().getOperation();
            // Code "1" maps to SPECIAL_TYPE_ASSISTANT_RENZHENG and "3" to
            // SPECIAL_TYPE_ASSISTANT_SUBMIT_HOUSE_INFO; other codes do nothing. The url is the H5
            // domain followed by the operation path.
            switch (code) {
                case "1": //助理认证
                    mView.specialReply(SPECIAL_TYPE_ASSISTANT_RENZHENG, url);
                    break;
                case "3": //提交楼盘资料
                    mView.specialReply(SPECIAL_TYPE_ASSISTANT_SUBMIT_HOUSE_INFO, url);
                    break;
            }
        }

        if (!isEmpty) {
            return;
        }

        // Refresh starts at the row before the first added reply. Example: reply appended at index
        // 7 gives y = 6; an index of 0 would give -1, raised to 0.
        int y = mList.indexOf(reply) - 1;
        if (y < 0) {
            y += 1;
        }
        if (mView != null) {
            mView.questionReply(y, true);
        }
    }

    /**
     * Runs on the handler thread. It finds the row whose questionUuid equals the reply's and swaps in
     * the reply message. Rows without a message throw and are skipped. An empty reply content
     * clears the matched row. If no visible rows were added, it posts the matched index (-1 when
     * none) to the handler thread.
     */
    private void searchIndex(final AssistMessageEntity specialReply, final boolean isEmpty) {
        Runnable commonRunnable = new Runnable() {
            @Override
            public void run() {
                int x = -1;
                for (int i = 0; i < mList.size(); i++) {
                    AssistMessageEntity listItem = mList.get(i);
                    try {
                        String questionUuid = listItem.getAssistMessage().getQuestionUuid();
                        // A match stops the scan, so only the first row with that uuid takes the
                        // reply's message object.
                        if (specialReply.getAssistMessage().getQuestionUuid().equals(questionUuid)) {
                            x = i;
                            listItem.setAssistMessage(specialReply.getAssistMessage());
                            break;
                        }
                    } catch (Exception e) {
                        //skip
                    }
                }

                if (StringUtil.isEmpty(specialReply.getAssistMessage().getContent())) {
                    if (x != -1) {
                        mList.get(x).setAssistMessage(null);
                    }
                }
                if (!isEmpty) { //没有可显示的回答时，刷新匹配到的那一条
                    Message msg = new Message();
                    msg.obj = x;
                    msg.what = myHandler.update_reply;
                    myHandler.sendMessage(msg);
                } else if (x != -1 && mView != null) {
                    // The list was refreshed before this ran, so it is refreshed again.
                    mView.questionReply(x, true);
                }
            }
        };
        // The runnable runs later from the handler's queue, not within this call.
        myHandler.post(commonRunnable);
    }

    @Override
    public void resultDictionary(List<Dictionaries> list) {
        if (mView != null) {
            mView.dictionaryList(list);
        }
    }

    @Override
    public void getPersonalAssist() {
        if (mModel != null) {
            // The model reports back to this presenter, which it receives as its callback.
            mModel.getPersonalAssist(this);
        }
    }

    @Override
    public void resultPersonalAssistStatus(final String msg, final boolean allowFetchData) {
        // A true flag does nothing; false adds the message and a type-5 fetch row. Calling again
        // adds another pair, and personalAssistObject then points to the newest row.
        if (allowFetchData == false) {
            addAnswer(msg);
            personalAssistObject = new AssistMessageEntity();
            personalAssistObject.setContentType(5);       //5表示领取个人助理
            personalAssistObject.setAllowFetchPerAssist(true);  //允许用户点击领取助理
            mList.add(personalAssistObject);
            // Only a refresh: the adapter is built by classifyList, once the categories are in
            // row 0; building it here first would leave them out for good.
            if (mView != null) {
                mView.questionReply(mList.size() - 1, true);     //显示领取个人助理条
            }
        }
    }

    @Override
    public void resultGetPersonalAssist(int robotId) {
        // Adds two text rows, then a type-6 settings row, before notifying the view once.
        addAnswer(UI.getString(R.string.successful_collection_personal_assistant));
        addAnswer(UI.getString(R.string.custom_settings_personal_assist));

        AssistMessageEntity entity1 = new AssistMessageEntity();
        entity1.setContentType(6);       //6表示自定义添加个人助理条
        entity1.setSettingPerAssist(true);
        mList.add(entity1);

        AssistInfoEntity localObj = new AssistInfoEntity();    //处理一个个人助理
        localObj.setRobotId(robotId);
        localObj.setNickname(UI.getString(R.string.personal_assistant));
        localObj.setAvatarUrl("");      //url置空
        localObj.setWelcomes(UI.getString(R.string.personal_assistant_for_you));
        // Stores the new assistant as a generic profile with an empty avatar through
        // PersonalAssistPresenter's static setter.
        PersonalAssistPresenter.setRobotInfo(localObj);

        // Stays -1 when no fetch row was added earlier, and the view receives that -1 unchanged.
        int index = -1;
        if (personalAssistObject != null) {
            personalAssistObject.setAllowFetchPerAssist(false);    //禁止再次拉取个人助理
            index = mList.indexOf(personalAssistObject);
        }

        if (mView != null) {
            mView.personalAssistReceived(index, robotId);
        }
    }

    @Override
    public void requireFailed(SpException exception) {
        if (mView != null) {
            mView.failed(exception);
        }
    }

    private static class MyHandler extends Handler {
        /**
         * Message codes for msg.what; they are instance fields, read through myHandler by the
         * presenter.
         */
        int postpone_request = 2;
        int update_reply = 3;
        /**
         * Strong reference set in the constructor, so the null check below does not fire for the
         * handler built by the presenter.
         */
        private AssistantPresenter pre;

        private MyHandler(final AssistantPresenter p) {
            this.pre = p;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (pre == null) {
                return;
            }
            // When the view is gone, nothing happens, not even the placeholder row or the request.
            if (msg.what == postpone_request) {
                if (pre.mView != null) {
                    String query = (String) msg.obj;

                    AssistMessageEntity msgListItem = new AssistMessageEntity();
                    // The placeholder's fresh questionUuid goes with the request, which lets
                    // searchIndex find this row when the answer returns.
                    AssistMessage msgObj = new AssistMessage("...", DTConstant.Direct.RECEIVE);
                    msgObj.setQuestionUuid(AssistMessage.getUUID());
                    msgListItem.setAssistMessage(msgObj);
                    pre.mList.add(msgListItem);

                    if (pre.mView != null) {
                        pre.mView.questionReply(pre.mList.size() - 1, false);
                    }

                    if (pre.mModel != null) {
                        // Uses the pageNum current when the delayed message runs, with a fixed
                        // first argument.
                        pre.mModel.modelAnswer("北京", query, msgObj.getQuestionUuid(), pre.windowUuid, pre.pageNum, pre);
                    }
                }
            } else if (msg.what == update_reply) {
                // Index from searchIndex, -1 when no row matched, passed to the view as is.
                int index = (int) msg.obj;
                if (pre.mView != null) {
                    pre.mView.questionReply(index, false);
                }
            }
        }
    }
}
