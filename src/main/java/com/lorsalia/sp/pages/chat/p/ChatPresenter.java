/*
 * Drives one chat screen: it pages stored messages out of the client's conversation, turns each
 * stored message into one or more list entities, and sends, retries, deletes, recalls and marks
 * messages as read, pushing the result to the view. The in-memory messageList is the shared state:
 * its positions are the indices the view is told to refresh, so loaders, senders and client
 * callbacks all add to it or search it by message id. Robot-answer command messages are split into
 * separate text, voice, image, video, application, form, link and search-result entities that
 * share the command's id. Send status callbacks go through updateMsg, which finds the entity by id
 * on the UI thread and has a handler refresh that row. The constructor registers a message
 * listener and a broadcast receiver that destroy removes again, so destroy must be called once the
 * screen ends.
 */
package com.lorsalia.sp.pages.chat.p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageListener;
import com.priviren.aimcore.DTMessageStatusCallBack;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.priviren.aimcore.chat.DTTextMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.App;
import com.lorsalia.sp.config.MsgWithDrewBroadCast;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.assistant.v.AssistMessage;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.chat.m.ChatModel;
import com.lorsalia.sp.pages.chat.shopChatList.v.ShopChatListActivity;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.chat.v.ChatViewInterface;
import com.lorsalia.sp.pages.chat.v.ChattingAdapter;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.fragments.news.p.NewsPresenter;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistAnswerEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The presenter is itself the status callback for batch sends and retries, the client's message
 * listener for live traffic, and the receiver of robot candidate lists requested through
 * ChatModel.
 */
public class ChatPresenter implements ChatPreInterface, DTMessageStatusCallBack, DTMessageListener, RobotChatCallBack {

    private static final String TAG = "ChatPresenter";
    private ChatViewInterface mView;
    /**
     * Handler message code posted by updateMsg; MyHandler.handleMessage only reacts to this value,
     * so both sides must use this constant.
     */
    private static final int update_msg_state_what = 21;
    /**
     * Ordered oldest first: older pages are inserted at index 0 and sent or received messages are
     * appended at the end. Several entities can share one message id when a robot answer has
     * several parts.
     */
    private List<ChatMessageEntity> messageList;
    /**
     * pageSize is the page length passed to conversation.getMessage. currentPage starts at 1 in
     * firstMsgs and is raised by requireNextMsgs and locationToHistoryMessage before each older
     * page is fetched.
     */
    private int pageSize = 15, chatType, currentPage;
    /**
     * isLoading stops a second page load from starting while one is running; hasMoreData set to
     * false makes requireNextMsgs return without fetching.
     */
    private boolean isShopChat = false, hasMoreData = true, isLoading = false;
    public boolean isShopChat() {
        return isShopChat;
    }

    public void setShopChat(boolean shopChat) {
        isShopChat = shopChat;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    private Context mContext;
    /**
     * Random UUID with its hyphens stripped, so a 36-character UUID becomes 32 characters; every
     * robot chat request from this screen passes the same value.
     */
    private String windowUuid;

    /**
     * Newest timestamp among received messages seen by updateLastTime; the send callback compares
     * it with the current time to decide whether to ask the robot to answer.
     */
    private long fromLastMsgTime;
    private MsgWithDrewBroadCast msgWithDrewBroadCast;

    private DTConversation conversation;
    /**
     * Image and video messages in the order they were parsed or sent, without withdrawn ones;
     * recalls remove entries on a background thread.
     */
    private List<DTMessage> mediaMsgList;
    public List<DTMessage> getMediaMsgList() {return mediaMsgList;}

    private ChatModel mModel;
    private MyHandler mHandler;
    /**
     * conversation may be null after the lookup; every method that uses it either checks it first
     * or is reached only after such a check.
     */
    public ChatPresenter(Context context, ChatViewInterface view, String chatUserName, int chatType) {
        mView = view;
        this.mContext = context;
        messageList = new ArrayList<>();
        mediaMsgList = new ArrayList<>();
        this.chatType = chatType;
        mHandler = new MyHandler(this);
        mModel = new ChatModel();
        // Computed once per presenter, so the id stays fixed for the life of this screen.
        windowUuid = AssistMessage.getUUID().replaceAll("-", "");
        conversation = DTClient.getInstance().msgManage().getConversation(chatUserName, chatType);
        // The same listener instance is removed in destroy; until then onMessageReceived gets
        // messages for every conversation and filters by name.
        DTClient.getInstance().msgManage().addMessageListener(this);
        // Unread reset and at-me removal need a conversation. removeAtMe also checks it before
        // use.
        if (conversation != null) {
            // Opening the screen resets the unread count and drops the cached at-me flag of this
            // group conversation.
            conversation.clearChatMsgCountToZero();
            removeAtMe(chatType, chatUserName);
        }

        // Listens for the same action that onMessageReCalled broadcasts; it is registered on
        // mContext, and destroy must unregister it on that same context.
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentAction.CAST_MSG_WITHDREW_HANDLE);
        msgWithDrewBroadCast = new MsgWithDrewBroadCast();
        this.mContext.registerReceiver(msgWithDrewBroadCast, filter);
    }

    @Override
    public void pause() {
        // Resets the unread count again so messages that arrived while the screen was open are not
        // left counted as unread.
        if (conversation != null) {
            conversation.clearChatMsgCountToZero();
        }
    }

    @Override
    public void destroy() {
        // Before tearing down, resumes the presenter of whichever list screen is cached,
        // preferring the shop chat list over the main activity's news fragment, so that list
        // reloads its state.
        Activity act = Cache.getAct(ShopChatListActivity.class);
        if (act instanceof ShopChatListActivity) {
            ((ShopChatListActivity) act).listPresenter.onResume();
        } else {
            act = Cache.getAct(MainActivity.class);
            if (act instanceof MainActivity) {
                ((MainActivity) act).newsFragment.presenter.resume();
            }
        }
        if (msgWithDrewBroadCast != null) {
            mContext.unregisterReceiver(msgWithDrewBroadCast);
        }
        // Without this the client would keep calling onMessageReceived on a presenter whose view
        // is gone.
        DTClient.getInstance().msgManage().removeMessageListener(this);
    }

    @Override
    public void firstMsgs() {
        // Reloads from page 1, replacing the list. hasMoreData is true when the first page
        // produced at least pageSize entities: 15 stored messages give true, 9 give false.
        if (isLoading) {
            return;
        }
        isLoading = true;
        currentPage = 1;
        messageList.clear();
        mediaMsgList.clear();
        if (conversation == null) {
            return;
        }
        List<ChatMessageEntity> list = searchList();
        messageList.addAll(list);
        hasMoreData = messageList.size() >= pageSize;
        isLoading = false;
        if (mView != null) {
            // The view gets the page number, the number of entities now in the list, and the list
            // itself.
            mView.nextPageMessage(currentPage, messageList.size(), messageList);
        }
    }

    /**
     * Runs the scan on a pool thread. For each form command in the list whose parsed form id
     * equals formId, the parsed form bean is flagged as submitted and a refresh of that row is
     * posted to the UI thread. formId must be a decimal integer string, since Integer.valueOf
     * throws NumberFormatException otherwise.
     */
    public void updateFormStatus(final String formId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < messageList.size(); i++) {
                    // Copies the loop index into an effectively final array so the posted Runnable
                    // can read the value this iteration had.
                    final int[] indexHolder = {i};
                    DTMessage msg = messageList.get(i).getMessage();
                    if (msg == null || msg.getMessageType() != DTConstant.MessageType.CMD) {
                        continue;
                    }
                    DTCmdMessageBody body = (DTCmdMessageBody) msg.getMessageBody();
                    int cmdType = body.getIntegerAttribute("cmd_type", 0);
                    if (cmdType == Status.CMD_TYPE.FORM_MESSAGE) {
                        PersonalAssistAnswerEntity.FormBean f = (PersonalAssistAnswerEntity.FormBean) body.getObjectExtendMsg("data", PersonalAssistAnswerEntity.FormBean.class);
                        if (Integer.valueOf(formId).equals(f.getFormId())) {
                            f.setFormStatus(true);
                            UI.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mView != null) {
                                        mView.updateItem(indexHolder[0], false);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(task);

    }

    /**
     * Scrolls the view to a message by id. If it is already loaded, the view moves to it at once.
     * Otherwise older pages are fetched until one holds it or a short page shows none remain.
     * Example: with pages 1 and 2 loaded and the target on page 4, pages 3 and 4 are fetched, put
     * ahead of the list, and the target's new index is sent to the view.
     */
    @Override
    public void locationToHistoryMessage(final DTMessage message) {
        UI.logE("数据");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    return;
                }
                String msgId = message.getMsgId();
                if (StringUtil.isEmpty(msgId)) {
                    return;
                }
                // One-element array so the posted Runnables can read and, in the second case, set
                // the index.
                final int[] locationIndex = {-1};
                if (conversation == null) {
                    return;
                }
                for (ChatMessageEntity i : messageList) {
                    if (msgId.equals(i.getMessage().getMsgId())) {
                        locationIndex[0] = messageList.indexOf(i);
                        isLoading = false;
                        break;
                    }
                }
                if (locationIndex[0] != -1) {
                    UI.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                mView.moveToIndex(locationIndex[0]);
                            }
                        }
                    });
                    return;
                }
                final List<ChatMessageEntity> older = new ArrayList<>();
                ChatMessageEntity found = null;
                do {
                    // Each round collects one older page; they are prepended on the UI thread and
                    // the index is taken afterwards, so it is a position in the whole list.
                    currentPage++;
                    List<ChatMessageEntity> list = searchList();
                    // A page with fewer than pageSize entities ends the search: 15 entities
                    // continue to the next page, 7 stop it.
                    hasMoreData = list.size() >= pageSize;
                    // Inserting each newer-fetched page at index 0 keeps the collected pages in
                    // oldest-first order, matching messageList.
                    older.addAll(0, list);
                    for (ChatMessageEntity i : list) {
                        if (msgId.equals(i.getMessage().getMsgId())) {
                            found = i;
                            break;
                        }
                    }
                } while (found == null && hasMoreData);
                isLoading = false;
                final ChatMessageEntity target = found;
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        // The pages are put into messageList only on the UI thread, and the target
                        // is looked up there, so the index counts the whole list; when the target
                        // was not found, -1 is still passed to the view.
                        messageList.addAll(0, older);
                        locationIndex[0] = target == null ? -1 : messageList.indexOf(target);
                        if (mView != null) {
                            mView.moveToIndex(locationIndex[0]);
                        }
                    }
                });
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(task);
    }

    /**
     * Loads one older page and puts it ahead of the list. hasMoreData compares the total with
     * pageSize times currentPage: loading page 2 with 15 entities gives 30 >= 30, true; with 10
     * entities it gives 25 < 30, false.
     */
    @Override
    public void requireNextMsgs() {
        if (!hasMoreData) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        currentPage++;
        if (conversation == null) {
            return;
        }
        List<ChatMessageEntity> list = searchList();
        messageList.addAll(0, list);
        hasMoreData = messageList.size() >= pageSize * currentPage;
        isLoading = false;
        if (mView != null) {
            // The count passed here is only the number of entities just prepended, unlike
            // firstMsgs, which passes the whole list size.
            mView.nextPageMessage(currentPage, list.size(), messageList);
        }
    }

    /**
     * Fetches page currentPage of the conversation and converts each message. A message with no
     * local DB record yields no entity, because parseCmdRobotMsg returns an empty list for a null
     * entity. Candidates are never requested for history.
     */
    private List<ChatMessageEntity> searchList() {
        List<ChatMessageEntity> list = new ArrayList<>();
        List<DTMessage> dtMsg = conversation.getMessage(currentPage, pageSize);
        for (DTMessage m : dtMsg) {
            ChatMessageEntity queryEntity = SpDaoUtils.getInstance().queryMsgToDB(m.getMsgId());
            list.addAll(parseCmdRobotMsg(m, queryEntity, false));
        }
        return list;
    }
    
    /**
     * Converts one stored message into list entities. It returns nothing when there is no local
     * record or no current user. A robot-chat command is rebuilt from its JSON data into one
     * synthetic message per non-empty answer part. Any other command or plain message is kept as
     * the record's own message. reqCandidate asks the model for candidate words, and only
     * onMessageReceived passes true.
     */
    private List<ChatMessageEntity> parseCmdRobotMsg(DTMessage cmdMessage, ChatMessageEntity cmdChatMessageEntity, boolean reqCandidate) {
        List<ChatMessageEntity> megList = new ArrayList<>();
        if (cmdChatMessageEntity == null) {
            return megList;
        }
        long millisecond = cmdMessage.getTimestamp();
        if (StringUtil.isEmpty(Cache.currentUser)) {
            return megList;
        }
		
        if (cmdMessage.getMessageType() == DTConstant.MessageType.CMD) {
            DTCmdMessageBody cmdMessageBody = (DTCmdMessageBody) cmdMessage.getMessageBody();
            // The default of -1 sends a command without cmd_type to the generic branch.
            int cmdType = cmdMessageBody.getIntegerAttribute("cmd_type", -1);
            if (cmdType == Status.CMD_TYPE.ROBOT_CHAT) {
                try {
                    // The robot avatar is kept in a static adapter field; a failure reading it is
                    // ignored so the answer is still parsed.
                    ChattingAdapter.myRobotImg = cmdMessageBody.getStringAttribute("robotImg", "");
                } catch (Exception ignored) {

                }

                String data = cmdMessageBody.getStringAttribute("data", ""); //返回信息
                if (!StringUtil.isEmpty(data)) {
                    PersonalAssistAnswerEntity robotAnswer = JsonParse.stringToObject(data, PersonalAssistAnswerEntity.class);
                    // Data that does not parse into an answer yields no entities, so the message
                    // disappears from the list.
                    if (robotAnswer == null) {
                        return megList;
                    }

                    String source = cmdMessageBody.getStringAttribute("source", "");
                    // When the answer's source is the current user, its parts are shown as
                    // received; otherwise they are shown as sent.
                    boolean me = source.equals(Cache.currentUser); //来源源头是否是我
                    int tDirat = me ? DTConstant.Direct.RECEIVE : DTConstant.Direct.SEND;

                    // Candidate words are requested only for live answers whose source is the
                    // current user; the result comes back through resultChatCandidateList.
                    if (me && mModel != null && reqCandidate) {
                        mModel.robotCandidateWords(String.valueOf(robotAnswer.getId()), conversation.getChatUserName(), this);
                    }

                    String answer = robotAnswer.getAnswer();
                    if (!StringUtil.isEmpty(answer)) {
                        // Each synthetic part copies the command's timestamp and msgId and is
                        // marked READ, so all parts share one id; delMessage uses that id to find
                        // the stored command and strip only the deleted part.
                        DTMessage msg = DTMessage.createTxtMessage(answer, Cache.currentUser);
                        msg.setDirect(tDirat);
                        msg.setMessageState(DTConstant.MessageState.READ);
                        msg.setTimestamp(millisecond);
                        msg.setFromChatUserName(source);
                        msg.setMsgId(cmdMessage.getMsgId());
                        ChatMessageEntity entity = new ChatMessageEntity(msg);
                        entity.setRobot(true);
                        megList.add(entity);
                    }

                    String audioUrl = robotAnswer.getAudioUrl();
                    if (!StringUtil.isEmpty(audioUrl)) {
                        // Voice parts are created with a length of 0.
                        DTMessage audioMsg = DTMessage.createVoiceMessage(audioUrl, 0, Cache.currentUser);
                        audioMsg.setDirect(tDirat);
                        audioMsg.setMessageState(DTConstant.MessageState.READ);
                        audioMsg.setTimestamp(millisecond);
                        audioMsg.setFromChatUserName(source);
                        audioMsg.setMsgId(cmdMessage.getMsgId());
                        ChatMessageEntity audioEntity = new ChatMessageEntity(audioMsg);
                        audioEntity.setRobot(true);
                        megList.add(audioEntity);
                    }

                    String imgUrl = robotAnswer.getImgUrl();
                    if (!StringUtil.isEmpty(imgUrl)) {
                        DTMessage imgMsg = DTMessage.createImageMessage(imgUrl, Cache.currentUser);
                        imgMsg.setDirect(tDirat);
                        imgMsg.setMessageState(DTConstant.MessageState.READ);
                        imgMsg.setTimestamp(millisecond);
                        imgMsg.setFromChatUserName(source);
                        imgMsg.setMsgId(cmdMessage.getMsgId());
                        ChatMessageEntity imgEntity = new ChatMessageEntity(imgMsg);
                        imgEntity.setRobot(true);
                        megList.add(imgEntity);

                        // Only image and video parts are added to mediaMsgList; text, voice and
                        // command parts are not.
                        mediaMsgList.add(imgMsg);
                    }

                    String videoUrl = robotAnswer.getVideoUrl();
                    if (!StringUtil.isEmpty(videoUrl)) {
                        DTMessage videoMsg = DTMessage.createVideoMessage(videoUrl, "" + DateUtils.getMillisecond(), 0, Cache.currentUser);
                        videoMsg.setDirect(tDirat);
                        videoMsg.setMessageState(DTConstant.MessageState.READ);
                        videoMsg.setTimestamp(millisecond);
                        videoMsg.setFromChatUserName(source);
                        videoMsg.setMsgId(cmdMessage.getMsgId());
                        ChatMessageEntity videoEntity = new ChatMessageEntity(videoMsg);
                        videoEntity.setRobot(true);
                        megList.add(videoEntity);

                        mediaMsgList.add(videoMsg);
                    }

                    //有申请
                    PersonalAssistAnswerEntity.ApplicationBean application = robotAnswer.getApplication();
                    if (application != null) {
                        // The answer id is written into the application bean before it is
                        // serialised into the new command's data.
                        application.setKnowledgeId(robotAnswer.getId() + "");
                        // Wrapping the application in a command with its own cmd_type lets
                        // updateRobotMsg tell it apart from a form when the part is deleted.
                        DTMessage appMessage = DTMessage.createCmdMessage(true, Cache.currentUser);
                        appMessage.setAttribute("data", JsonParse.objectToString(application));
                        appMessage.setAttribute("cmd_type", Status.CMD_TYPE.APPLICATION_MESSAGE);
                        appMessage.setDirect(tDirat);
                        appMessage.setMessageState(DTConstant.MessageState.READ);
                        appMessage.setTimestamp(millisecond);
                        appMessage.setMsgId(cmdMessage.getMsgId());
                        appMessage.setFromChatUserName(source);
                        ChatMessageEntity appEntity = new ChatMessageEntity(appMessage);
                        appEntity.setRobot(true);
                        megList.add(appEntity);
                    }

                    //有表单
                    PersonalAssistAnswerEntity.FormBean form = robotAnswer.getForm();
                    if (form != null) {
                        DTMessage applicationMsg = DTMessage.createCmdMessage(true, Cache.currentUser);
                        applicationMsg.setAttribute("data", JsonParse.objectToString(form));
                        applicationMsg.setAttribute("cmd_type", Status.CMD_TYPE.FORM_MESSAGE);
                        applicationMsg.setMessageState(DTConstant.MessageState.READ);
                        applicationMsg.setTimestamp(millisecond);
                        applicationMsg.setDirect(tDirat);
                        applicationMsg.setFromChatUserName(source);
                        applicationMsg.setMsgId(cmdMessage.getMsgId());
                        ChatMessageEntity formChatMsg = new ChatMessageEntity(applicationMsg);
                        formChatMsg.setRobot(true);
                        megList.add(formChatMsg);
                    }

                    // The link is shown as a plain text message; updateRobotMsg tells it from the
                    // answer text by comparing contents.
                    String hyperlinkUrl = robotAnswer.getHyperlinkUrl();
                    if (!StringUtil.isEmpty(hyperlinkUrl)) {
                        DTMessage hyperLinkMsg = DTMessage.createTxtMessage(hyperlinkUrl, Cache.currentUser);
                        hyperLinkMsg.setDirect(tDirat);
                        hyperLinkMsg.setMessageState(DTConstant.MessageState.READ);
                        hyperLinkMsg.setTimestamp(millisecond);
                        hyperLinkMsg.setFromChatUserName(source);
                        hyperLinkMsg.setMsgId(cmdMessage.getMsgId());
                        ChatMessageEntity hyperlinkMsgEntity = new ChatMessageEntity(hyperLinkMsg);
                        hyperlinkMsgEntity.setRobot(true);
                        megList.add(hyperlinkMsgEntity);
                    }

                    PersonalAssistAnswerEntity.SearchResultBean searchResult = robotAnswer.getSearchResult();
                    if (searchResult != null) {
                        List<ContentEntity> content = searchResult.getContent();

                        // A search result gets an entity only when its content list is non-empty.
                        if (!(content == null || content.size() == 0)) {
                            DTMessage verResultMsg = DTMessage.createCmdMessage(true, Cache.currentUser);
                            verResultMsg.setAttribute("data", JsonParse.objectToString(searchResult));
                            verResultMsg.setAttribute("cmd_type", Status.CMD_TYPE.VER_RESULT_MESSAGE);
                            verResultMsg.setMessageState(DTConstant.MessageState.READ);
                            verResultMsg.setTimestamp(millisecond);
                            verResultMsg.setDirect(tDirat);
                            verResultMsg.setFromChatUserName(source);
                            verResultMsg.setMsgId(cmdMessage.getMsgId());
                            ChatMessageEntity versionChatMsg = new ChatMessageEntity(verResultMsg);
                            versionChatMsg.setRobot(true);
                            megList.add(versionChatMsg);
                        }
                    }
                }
            } else {                                            //其他消息
                // Only this branch and the plain-message branch update fromLastMsgTime; robot
                // answers never move it.
                updateLastTime(cmdMessage);
                cmdChatMessageEntity.setMessage(cmdMessage);
                megList.add(cmdChatMessageEntity);
            }
        } else {                                                //非命令消息
            updateLastTime(cmdMessage);
            cmdChatMessageEntity.setMessage(cmdMessage);
            // Plain image and video messages join mediaMsgList here unless they were withdrawn.
            addMediaMsg2List(cmdMessage);
            megList.add(cmdChatMessageEntity);
        }
        return megList;
    }

    /**
     * Keeps the newest timestamp among received messages only: receiving 1000 and then 900 leaves
     * 1000, and sent messages are ignored.
     */
    private void updateLastTime(DTMessage cmdMessage) {
        if (cmdMessage.getDirect() == DTConstant.Direct.RECEIVE  && cmdMessage.getTimestamp() > fromLastMsgTime) {
            fromLastMsgTime = cmdMessage.getTimestamp();
        }
    }

    /**
     * Sends a batch. The candidate list is cleared first by handing the view an empty list. Each
     * message gets the chat type, this presenter as status callback and the extension payload, and
     * is stored in the DB with progress 0, appended and shown before the send decision. Only the
     * first entity decides whether the whole batch is sent.
     */
    @Override
    public void sendMessage(List<ChatMessageEntity> entity) {
        resultChatCandidateList(new ArrayList<CandidateKnowledgeRobotEntity>());
        List<DTMessage> list = new ArrayList<>();
        for (ChatMessageEntity chatMsg : entity) {
            DTMessage dm = chatMsg.getMessage();
            dm.setChatType(chatType);
            dm.setMessageStatusCallBack(this);
            addExtendMessage(dm);
            list.add(dm);
            SpDaoUtils.getInstance().insertMsgToDB(dm.getMsgId(), chatMsg.getLocalFilePath(), 0);
            messageList.add(chatMsg);
            if (mView != null) {
                mView.msgChanged(messageList.size() - 1, chatMsg);
            }
            addMediaMsg2List(dm);
        }
        // An empty batch stops here, after clearing candidates; the check below reads list.get(0),
        // so it needs a non-empty list.
        if (list.size() == 0) {
            return;
        }
        // Sends directly unless this is a single chat to another user; in that case judgeShip must
        // allow it, and when it refuses it shows the failure and a tip itself.
        if (!(chatType == DTConstant.ChatType.SINGLE && !list.get(0).getToChatUserName().equals(Cache.currentUser))
                || judgeShip(entity.get(0), true)) {
            DTClient.getInstance().msgManage().sendMessage(list);
        }
    }

    /**
     * Attaches sender details and, under key sp_aps, a JSON string holding title, content and
     * forcedPush false. Single chat: the title is the recipient's local remark, falling back to
     * the sender's nickname (or user id) when it is empty or numeric. Group chat: the title is the
     * group name or a default string, and the content is prefixed with the sender's name, so nick
     * Ann and text hi give content Ann:hi. Other chat types get nothing.
     */
    private void addExtendMessage(DTMessage msg) {
        String nick, msgShowText;
        String groupName;
        HashMap<String, Object> p = new HashMap<>();
        if (chatType == DTConstant.ChatType.SINGLE) {
            nick = msg.getToChatUserName();
            ContactListEntity queryUser = SpDaoUtils.getInstance().queryUserInfo(nick);
            if (queryUser != null) {
                nick = queryUser.getOtherRemarks();
            }
            if (StringUtil.isEmpty(nick) || StringUtil.isNumber(nick)) {
                nick = Cache.userData == null ? Cache.currentUser : Cache.userData.getNickname();
            }
            msgShowText = StringUtil.pressChatMsg(msg);
            msg.addExtendMessage("nickname", Cache.userData.getNickname());
        } else if (chatType == DTConstant.ChatType.GROUP) {
            String groupId = msg.getToChatUserName();
            groupName = SpDaoUtils.getInstance().queryGroup(groupId).getGroupName();
            if (StringUtil.isEmpty(groupName)) {
                groupName = UI.getString(R.string.group_mesage_text);
            }
            ContactListEntity queryUser = SpDaoUtils.getInstance().queryMemberByGroupId(groupId, Cache.currentUser);
            // getNickname prefers the group nickname, then the member nickname, then the current
            // user's own nickname or id.
            nick = getNickname(queryUser);
            msgShowText = StringUtil.pressChatMsg(msg);
            msgShowText = nick + ":" + msgShowText;
            nick = groupName;
            // The nickname extension uses the member's own nickname when set, else the cached
            // user's nickname, else the user id.
            msg.addExtendMessage("nickname", queryUser.getNickname() == null ?
                    Cache.userData == null ?
                            Cache.currentUser : Cache.userData.getNickname()
                    : queryUser.getNickname());
            msg.addExtendMessage("group_nickname", queryUser.getGroupNick());
            msg.addExtendMessage("username", Cache.currentUser);
        } else {
            return;
        }
        HashMap<String, Object> p2 = new HashMap<>();
        p2.put("title", nick);
        p2.put("content", msgShowText);
        p2.put("forcedPush", false);
        p.put("sp_aps", JsonParse.mapToString(p2));
        msg.addExtendMessages(p);
    }

    /**
     * Sends one message, optionally with @ mentions. Entries other than the all-members key are
     * copied into the map given to addAtUsers; a null map adds no mentions. The custom callback
     * forwards status to this presenter and may then ask the robot to reply.
     */
    @Override
    public void sendMessage(final ChatMessageEntity entity, HashMap<String, String> atUserIdsMap) {
        resultChatCandidateList(new ArrayList<CandidateKnowledgeRobotEntity>());
        final DTMessage dtMessage = entity.getMessage();
        dtMessage.setChatType(chatType);
        dtMessage.setMessageState(DTConstant.MessageState.SENDING);
        if (atUserIdsMap != null) {
            Set<Map.Entry<String, String>> entries = atUserIdsMap.entrySet();
            HashMap<String, String> map = new HashMap<>();
            for (Map.Entry<String, String> i : entries) {
                // "-1" 表示 @所有人
                if (i.getKey().equals("-1")) {
                    dtMessage.setAtAll(true);
                    dtMessage.setAtCurrent(true);
                    continue;
                }
                map.put(i.getKey(), i.getValue());
            }
            dtMessage.addAtUsers(map);
        }
        addExtendMessage(dtMessage);
        dtMessage.setMessageStatusCallBack(new DTMessageStatusCallBack() {
            @Override
            public void onSuccess(String msgId) {
                ChatPresenter.this.onSuccess(msgId);
                // Robot replies are considered only for text in a single chat with someone other
                // than the current user.
                if (chatType == DTConstant.ChatType.SINGLE && dtMessage.getMessageType() == DTConstant.MessageType.TXT) {
                    if (!entity.getMessage().getToChatUserName().equals(Cache.currentUser)) {
                        DTTextMessageBody body = (DTTextMessageBody) dtMessage.getMessageBody();
                        // Stays false when the list is empty, so no robot request is made.
                        boolean gtThreeMin = false;
                        if (messageList.size() > 0) {
                            long newStamp = DateUtils.getMillisecond();
                            // Short texts (under 60 characters) trigger the robot when the last
                            // received message is older than 180 s, or 60 s in debug builds.
                            // Example: last received at t, sent at t+200 s with 10 characters,
                            // 200000 > 180000, so modelRobotChat runs.
                            gtThreeMin = body.getTxtContent().length() < 60 && (newStamp - fromLastMsgTime) > (App.isDebug ? 60 * 1000 : 180 * 1000);
                        }
                        UI.logE("是否大于三分钟=" + gtThreeMin);
                        if (gtThreeMin) {
                            mModel.modelRobotChat(entity, conversation.getChatUserName(), windowUuid, null);
                        }
                    }
                }
            }

            @Override
            public void onProgress(int i, String s) {
                ChatPresenter.this.onProgress(i, s);
            }

            @Override
            public void onError(DefinedException e, String s) {
                ChatPresenter.this.onError(e, s);
            }
        });
        // Unlike the batch send, the entity is stored, appended and shown only after it is
        // allowed; when judgeShip refuses, it appends the failed entity itself.
        if (!(chatType == DTConstant.ChatType.SINGLE && !entity.getMessage().getToChatUserName().equals(Cache.currentUser))
                || judgeShip(entity, true)) {
            DTClient.getInstance().msgManage().sendMessage(dtMessage);
            SpDaoUtils.getInstance().insertMsgToDB(dtMessage.getMsgId(), entity.getLocalFilePath(), 0);
            messageList.add(entity);
            if (mView != null) {
                mView.msgChanged(messageList.size() - 1, entity);
            }
            addMediaMsg2List(dtMessage);
        }
    }

    private String getNickname(ContactListEntity queryUser) {
        String nick;
        if (queryUser != null) {
            nick = queryUser.getGroupNick();
            if (!StringUtil.isEmpty(nick)) {
                return nick;
            }
            nick = queryUser.getNickname();
            if (!StringUtil.isEmpty(nick)) {
                return nick;
            }
        }
        nick = Cache.userData == null ? Cache.currentUser : Cache.userData.getNickname();
        return nick;
    }

    /**
     * Plain send without mentions; the null map skips the @ handling.
     */
    @Override
    public void sendMessage(ChatMessageEntity entity) {
        sendMessage(entity, null);
    }

    @Override
    public void retrySendMsg(ChatMessageEntity entity) {
        UI.logE("消息重发=" + entity.getMessage().toString());
        // The relationship is checked again, since it may have changed since the first attempt.
        if (!(chatType == DTConstant.ChatType.SINGLE && !entity.getMessage().getToChatUserName().equals(Cache.currentUser))
                || judgeShip(entity, true)) {
            // The retried entity is moved to the end: for a list of 10 with it at 3, the view gets
            // updateItem(3, true), then updateItem(9, false) after it is appended.
            entity.getMessage().updateTimestamp();
            entity.getMessage().setMessageStatusCallBack(this);
            // Extension data is added again on each retry.
            addExtendMessage(entity.getMessage());
            int indexOf = messageList.indexOf(entity);
            messageList.remove(entity);
            if (mView != null) {
                mView.updateItem(indexOf, true);
            }
            messageList.add(entity);
            if (mView != null) {
                mView.updateItem(messageList.size() - 1, false);
            }
            DTClient.getInstance().msgManage().sendMessage(entity.getMessage());
        }
    }

    /**
     * Decides whether a single-chat message may go out, from the recipient's local contact record.
     * Blocking by the user, a blacklist relation, or a one-sided friendship produce a tip command
     * of the matching type and a false result; otherwise the result is true. A recipient missing
     * from local contacts gives false with no tip and no change to the list. Every call in this
     * class passes userFall true.
     */
    private boolean judgeShip(ChatMessageEntity entity, boolean userFall) {
        DTMessage dtMessage = entity.getMessage();
        dtMessage.setChatType(chatType);
        String toChatUserId = dtMessage.getToChatUserName();
        ContactListEntity queryUser = SpDaoUtils.getInstance().queryUserInfo(toChatUserId);
        boolean sendOut = false;
        if (queryUser == null) {
            return false;
        }

        UI.logE("本地的用户=" + queryUser.toString());

        // The tip is addressed to the recipient id so it is stored in this conversation when
        // imported.
        DTMessage tipsMsg = DTMessage.createCmdMessage(true, toChatUserId);
        if (queryUser.isBlacked()) {
            tipsMsg.setAttribute("cmd_type", Status.CMD_TYPE.BLACKED);
        } else if (queryUser.isBlacklistRelation()) {
            tipsMsg.setAttribute("cmd_type", Status.CMD_TYPE.BE_BLACKED);
        } else if (queryUser.isFriended() && !queryUser.isFriendRelation()) {
            tipsMsg.setAttribute("cmd_type", Status.CMD_TYPE.NOTHING_BUT_SINGLE_FRIEND);
        } else {
            sendOut = true;
        }

        if (!sendOut) {
            // On refusal the message is marked failed and, with userFall, imported into the
            // client's store so it stays in history.
            dtMessage.setMessageState(DTConstant.MessageState.SEND_ERROR);
            if (userFall) {
                DTClient.getInstance().msgManage().inportMessage(dtMessage, true);
                // The contains check avoids a duplicate row in the batch path, which has already
                // appended its entities.
                if (!messageList.contains(entity)) {
                    messageList.add(entity);
                }
                if (mView != null) {
                    mView.msgChanged(messageList.size() - 1, entity);
                }
            }
            // The tip is imported and appended after the failed message, so it is shown right
            // below it.
            DTClient.getInstance().msgManage().inportMessage(tipsMsg, true);
            ChatMessageEntity tipsEntity = new ChatMessageEntity(tipsMsg);
            messageList.add(tipsEntity);
            if (mView != null) {
                mView.msgChanged(messageList.size() - 1, tipsEntity);
            }
        }

        return sendOut;
    }

    @Override
    public void resultRobotChat(boolean getData, ChatMessageEntity entity) {

    }

    @Override
    public void resultChatCandidateList(List<CandidateKnowledgeRobotEntity> list) {
        // An empty list, as passed by every send, clears the candidate suggestions in the view.
        if (mView != null) {
            mView.candidateList(list);
        }
    }

    @Override
    public void onSuccess(String msgId) {
        updateMsg(msgId, DTConstant.MessageState.SENT, 100);
        SpDaoUtils.getInstance().updateMsgProcess(msgId, 100);
    }

    @Override
    public void onProgress(int i, String msgId) {
        updateMsg(msgId, DTConstant.MessageState.SENDING, i);
        SpDaoUtils.getInstance().updateMsgProcess(msgId, i);
    }

    @Override
    public void onError(DefinedException e, String msgId) {
        updateMsg(msgId, DTConstant.MessageState.SEND_ERROR, 0);
    }

    /**
     * Deletes one entity. When the stored message with that id is a robot-chat command, only the
     * matching part is removed from the stored command; otherwise the message is removed from the
     * conversation and the DB. The entity then leaves the list, and the view gets its old index,
     * or -1 when it was not in the list.
     */
    @Override
    public void delMessage(ChatMessageEntity entity) {
        if (conversation == null) {
            return;
        }
        String msgId = entity.getMessage().getMsgId();
        DTMessage en = entity.getMessage();
        DTMessage ctMsg = conversation.getMessage(msgId);
        if (ctMsg != null && ctMsg.getMessageType() == DTConstant.MessageType.CMD) {
            DTCmdMessageBody body = (DTCmdMessageBody) ctMsg.getMessageBody();
            int cmdType = body.getIntegerAttribute("cmd_type", 0);
            if (cmdType == Status.CMD_TYPE.ROBOT_CHAT) {
                updateRobotMsg(en, ctMsg);
            } else {
                commonDelMessage(msgId);
            }
        } else {
            commonDelMessage(msgId);
        }
        int indexOf = -1;
        if (messageList.contains(entity)) {
            indexOf = messageList.indexOf(entity);
            messageList.remove(entity);
        }
        if (mView != null) {
            mView.removedMessage(indexOf);
        }
    }

    /**
     * An empty id is ignored; otherwise the message is dropped from the conversation and the DB
     * record is deleted.
     */
    private void commonDelMessage(String msgId) {
        if (StringUtil.isEmpty(msgId)) {
            return;
        }
        conversation.removeMessage(msgId);
        SpDaoUtils.getInstance().delMsgToDB(msgId);
    }

    /**
     * Clears the deleted part from the stored answer. For text, the link field is cleared when the
     * text equals the link but not the answer; otherwise the answer is cleared. If any part
     * remains, the command's data is rewritten and re-imported; otherwise the whole command is
     * deleted. Example: answer hello plus an image, delete the text, and the command is rewritten
     * with only the image.
     */
    private void updateRobotMsg(DTMessage m, DTMessage ctMsg) {
        int msgType = m.getMessageType();
        DTCmdMessageBody body = (DTCmdMessageBody) ctMsg.getMessageBody();
        String data = body.getStringAttribute("data", "");
        PersonalAssistAnswerEntity robotAnswerEntity = null;
        if (!StringUtil.isEmpty(data)) {
            robotAnswerEntity = JsonParse.stringToObject(data, PersonalAssistAnswerEntity.class);
        }
        if (robotAnswerEntity == null) {
            return;
        }
        if (msgType == DTConstant.MessageType.TXT) {
            String txt = ((DTTextMessageBody) m.getMessageBody()).getTxtContent();
            // When the answer and the link have the same text, the answer is the one cleared.
            if (txt != null && txt.equals(robotAnswerEntity.getHyperlinkUrl()) && !txt.equals(robotAnswerEntity.getAnswer())) {
                robotAnswerEntity.setHyperlinkUrl("");
            } else {
                robotAnswerEntity.setAnswer("");
            }
        } else if (msgType == DTConstant.MessageType.IMG) {
            robotAnswerEntity.setImgUrl("");
        } else if (msgType == DTConstant.MessageType.VOICE) {
            robotAnswerEntity.setAudioUrl("");
        } else if (msgType == DTConstant.MessageType.VIDEO) {
            robotAnswerEntity.setVideoUrl("");
        } else if (msgType == DTConstant.MessageType.CMD) {
            body = (DTCmdMessageBody) m.getMessageBody();
            int cmdType = body.getIntegerAttribute("cmd_type", 0);
            if (cmdType == Status.CMD_TYPE.FORM_MESSAGE) {
                robotAnswerEntity.setForm(null);
            } else if (cmdType == Status.CMD_TYPE.APPLICATION_MESSAGE) {
                robotAnswerEntity.setApplication(null);
            }
        }
        if (robotMessageHasData(robotAnswerEntity)) {
            body = (DTCmdMessageBody) ctMsg.getMessageBody();
            body.setObjectHashMap("data", JsonParse.objectToString(robotAnswerEntity));
            DTClient.getInstance().msgManage().inportMessage(ctMsg, false);
        } else {
            commonDelMessage(ctMsg.getMsgId());
        }
    }

    /**
     * Counts answer text, image, audio, video, application and form as remaining data. An answer
     * left with only a link or a search result counts as empty, so its command is deleted whole.
     */
    private boolean robotMessageHasData(PersonalAssistAnswerEntity robotAnswerEntity) {
        if (robotAnswerEntity == null) {
            return false;
        }
        if (!StringUtil.isEmpty(robotAnswerEntity.getAnswer())) {
            return true;
        }
        if (!StringUtil.isEmpty(robotAnswerEntity.getImgUrl())) {
            return true;
        }
        if (!StringUtil.isEmpty(robotAnswerEntity.getAudioUrl())) {
            return true;
        }
        if (!StringUtil.isEmpty(robotAnswerEntity.getVideoUrl())) {
            return true;
        }
        if (robotAnswerEntity.getApplication() != null) {
            return true;
        }
        if (robotAnswerEntity.getForm() != null) {
            return true;
        }
        return false;
    }

    /**
     * Marks the message read in the conversation, then sets the list entity to READ and refreshes
     * its row.
     */
    @Override
    public void remarkRead(ChatMessageEntity entity) {
        if (conversation == null) {
            return;
        }
        conversation.markMessageAsRead(entity.getMessage().getMsgId());
        int indexOf = messageList.indexOf(entity);
        ChatMessageEntity chatEntity = messageList.get(indexOf);
        if (chatEntity == null) {
            return;
        }
        chatEntity.getMessage().setMessageState(DTConstant.MessageState.READ);
        if (mView != null) {
            mView.updateItem(indexOf, false);
        }
    }

    /**
     * Recalls a message. A null entity is reported to the view as an illegal parameter. The
     * callback installed here replaces the previous one; success sets MYSELF_WITHDRAW through
     * updateMsg, errors are shown with the client's code and description, and progress is ignored.
     */
    @Override
    public void withDrawMessage(final ChatMessageEntity entity) {
        if (entity == null) {
            if (mView != null) {
                mView.failed(new SpException(SpError.UNLAWFUL_PARAMETER));
            }
            return;
        }
        entity.getMessage().setMessageStatusCallBack(new DTMessageStatusCallBack() {
            @Override
            public void onSuccess(String s) {
                updateMsg(s, DTConstant.MessageState.MYSELF_WITHDRAW, 100);
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(DefinedException e, String s) {
                if (mView != null) {
                    mView.failed(new SpException(e.getErrorCode(), e.getDescription()));
                }
            }
        });
        DTClient.getInstance().msgManage().recallMessage(entity.getMessage());
    }


    /**
     * Handles every live message from the client. Messages that NewsPresenter.handleOthersNotice
     * rejects are dropped. The others get a DB record so later paging finds them, and are matched
     * to a conversation name: the sender for received single chats, the target for received group
     * chats and for sent messages. Messages in other directions are ignored.
     */
    @Override
    public void onMessageReceived(DTMessage message) {
        UI.logE("收到消息=" + message.toString());
        if (!NewsPresenter.handleOthersNotice(message)) {
            return;
        }
        boolean handleNotice = NewsPresenter.handleNotice(message);
        ChatMessageEntity entity = new ChatMessageEntity(message);
        SpDaoUtils.getInstance().insertMsgToDB(message.getMsgId());
        String chatUserName;
        if (message.getDirect() == DTConstant.Direct.RECEIVE) {
            if (message.getChatType() == DTConstant.ChatType.SINGLE) {
                chatUserName = message.getFromChatUserName();
            } else {
                chatUserName = message.getToChatUserName();
            }
        } else if (message.getDirect() == DTConstant.Direct.SEND) {
            chatUserName = message.getToChatUserName();
        } else {
            return;
        }

        removeAtMe(message.getChatType(), chatUserName);
        // Notices for another conversation, or arriving with no open conversation, are handed to
        // NewsPresenter.mind instead of being shown here.
        if (handleNotice && (conversation == null || !chatUserName.equals(conversation.getChatUserName()))) {
            NewsPresenter.mind(message);
        }
        if (conversation == null) {
            return;
        }

        //收到了添加好友的提醒
        if (message.getMessageType() == DTConstant.MessageType.CMD) {
            DTCmdMessageBody body = (DTCmdMessageBody) message.getMessageBody();
            int cmdType = body.getIntegerAttribute("cmd_type", -1);
            // Add-friend commands never join the list; they go to NewsPresenter.mind only when
            // they belong to this conversation.
            if (cmdType == Status.CMD_TYPE.ADD_FRIEND) {
                if (chatUserName.equals(conversation.getChatUserName())) {
                    NewsPresenter.mind(message);
                }
                return;
            }
        }

        if (chatUserName.equals(conversation.getChatUserName())) {
            // Live parsing passes true, so robot answers from the current user trigger a candidate
            // request.
            List<ChatMessageEntity> msgEntities = parseCmdRobotMsg(message, entity, true);
            messageList.addAll(msgEntities);
            if (mView != null) {
                if (msgEntities.size() > 0) {
                    entity = msgEntities.get(0);
                }
                // The view gets the index of the first new entity and the last new entity. When
                // parsing produced nothing, the unlisted original entity is passed with index -1.
                int indexOf = messageList.indexOf(entity);
                int moreMsgNum = msgEntities.size();
                mView.msgChanged(indexOf, moreMsgNum > 0 ? msgEntities.get(msgEntities.size() - 1) : entity);
            }
        }
    }

    /**
     * Only for group chats matching the open conversation: the cached at-me flag under the prefix
     * plus the group name is removed, so group g1 clears key KEY_SQL_HAS_AT_ME_KEY_g1.
     */
    private void removeAtMe(int chatType, String userName) {
        if (chatType == DTConstant.ChatType.GROUP) {
            if (conversation != null && conversation.getChatUserName().equals(userName)) {
                String key = "KEY_SQL_HAS_AT_ME_KEY_" + userName;
                SpDaoUtils.getInstance().removeOneCache(key);
            }
        }
    }

    /**
     * Applies a recall: updates at-me state, sets the list entity to the message's new state,
     * drops it from mediaMsgList, and broadcasts the message under key info with the action this
     * presenter's receiver listens for.
     */
    @Override
    public void onMessageReCalled(DTMessage message) {
        NewsPresenter.atMeMsgReCalled(message);
        updateMsg(message.getMsgId(), message.getMessageState(), 0);
        removeMediaMsgs(message);
        Intent intent = new Intent();
        intent.setAction(IntentAction.CAST_MSG_WITHDREW_HANDLE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", message);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onMessageDelivered(DTMessage message) {
        // A delivery receipt sets the same SENT state and full progress as a successful send.
        UI.logE("收到送达" + message.toString());
        updateMsg(message.getMsgId(), DTConstant.MessageState.SENT, 100);
    }

    @Override
    public void onMessageChanged(boolean changed, String s) {

    }

    @Override
    public void onMessageRead(DTMessage message) {

    }

    /**
     * Only image and video messages are collected, and messages withdrawn by either side are
     * skipped.
     */
    private void addMediaMsg2List(DTMessage msg) {
        int msgType = msg.getMessageType();
        if (msgType == DTConstant.MessageType.IMG || msgType == DTConstant.MessageType.VIDEO) {
            int messageState = msg.getMessageState();
            if (messageState == DTConstant.MessageState.MYSELF_WITHDRAW || messageState == DTConstant.MessageState.NEITHER_WITHDRAW) {
                return;
            }
            mediaMsgList.add(msg);
        }
    }

    /**
     * Works on a new thread over a snapshot copy of mediaMsgList, so the loop does not read the
     * live list; only the first entry with a matching id is removed.
     */
    private void removeMediaMsgs(final DTMessage dtMessage) {
        int msgType = dtMessage.getMessageType();
        if (msgType == DTConstant.MessageType.IMG || msgType == DTConstant.MessageType.VIDEO) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    List<DTMessage> msgList = new ArrayList<>(mediaMsgList);
                    for (int i = 0; i < msgList.size(); i++) {
                        String s = msgList.get(i).getMsgId();
                        if (!StringUtil.isEmpty(s)) {
                            if (s.equals(dtMessage.getMsgId())) {
                                mediaMsgList.remove(msgList.get(i));
                                return;
                            }
                        }
                    }
                }
            };
            new Thread(task).start();
        }
    }

    /**
     * @param mid           消息Id
     * @param messageState  消息最新状态
     * @param sendingState  发送进度
     */
    private void updateMsg(final String mid, final int messageState, final int sendingState) {
        // The scan runs on the UI thread through UI.post; only the first entity with a matching id
        // changes. Progress is stored only for SENDING, so onProgress(40, id) gives state SENDING
        // with progress 40. The row refresh is then queued to mHandler with the index and entity.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < messageList.size(); i++) {
                    String s = messageList.get(i).getMessage().getMsgId();
                    if (StringUtil.isEmpty(s) || !s.equals(mid)) {
                        continue;
                    }
                    ChatMessageEntity entity = messageList.get(i);
                    messageList.get(i).getMessage().setMessageState(messageState);
                    if (messageState == DTConstant.MessageState.SENDING) {
                        messageList.get(i).setSendingProgress(sendingState);
                    }
                    Message msg = Message.obtain();
                    msg.what = update_msg_state_what;
                    msg.arg1 = i;
                    msg.obj = entity;
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        };
        UI.post(task);
    }

    /**
     * Static nested handler holding the presenter in a plain field; created by the constructor
     * with the no-argument Handler constructor, so it runs on the looper of the thread that built
     * the presenter. It ignores any message code other than update_msg_state_what.
     */
    private static class MyHandler extends Handler {
        private ChatPresenter pre;
        private MyHandler(ChatPresenter pre) {
            this.pre = pre;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pre == null) {
                return;
            }
            if (msg.what == update_msg_state_what) {
                if (pre.mView != null) {
                    int index = msg.arg1;
                    // The index in arg1 is the position found by updateMsg; the list may change
                    // between posting and handling.
                    UI.logE("更新消息=" + index + ";状态=" + ((ChatMessageEntity)msg.obj).getMessage().getMessageState());
                    pre.mView.updateItem(index, false);
                }
            }
        }
    }

}
