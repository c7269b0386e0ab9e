/*
 * Handles one-to-one chat messages passed in by the stanza router: typing-state changes go to the
 * client listener at once, while content messages are queued and stored in batches.
 * ReceiveMessage.add hands each stanza to pushInputState, which reports composing or paused state,
 * with a one-second timer that turns composing back to not typing, or calls initTask to queue the
 * message and restart a 200 ms timer. When that timer fires, updateSingleChatAsChats inserts the
 * whole queue, dispatches receipts, own-sent and received messages to the listener, then clears
 * the queue. flush runs the same batch at once, and all state is static and shared.
 */
package com.priviren.aimcore.xmpp;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageListener;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.utils.SharedUtils;
import com.priviren.aimcore.utils.XmlUtils;
import com.priviren.aimcore.xmpp.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.dom4j.DocumentHelper;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

class MessageListener {

    /**
     * Created lazily by getInstance with a double check under the class lock; volatile so other
     * threads see a fully built instance.
     */
    private static volatile ReceiveMessage receiveMessage;
    /**
     * timer drives batch storing and sendStateTimer drives the typing-state reset; each is
     * replaced with a new Timer after cancel, since a cancelled Timer cannot schedule again.
     */
    private static Timer timer, sendStateTimer;
    private static TimerTask task, sendStateTask;
    /**
     * True while updateSingleChatAsChats runs, so initTask does not cancel the task that is
     * storing the current batch.
     */
    private static boolean inSide;
    /**
     * Messages waiting for the next batch store; initTask appends to it and
     * updateSingleChatAsChats clears it after dispatching.
     */
    private static ArrayList<Message> msgLooper = new ArrayList<>();
    private static DTMessageListener aimMessageListener;

    private static ArrayList<Message> getMsgLooper() {
        return msgLooper;
    }

    public static ReceiveMessage getInstance() {
        // Refreshed on every call, even when the singleton already exists, so later callbacks use
        // the listener currently set on the connection.
        aimMessageListener = MXMPPConnection.getInstance().getMessageListener();
        if (receiveMessage == null) {
            synchronized (MessageListener.class) {
                if (receiveMessage == null) {
                    receiveMessage = new ReceiveMessage();
                }
            }
        }
        return receiveMessage;
    }

    static class ReceiveMessage {

        /**
         * 单聊消息监听
         *
         * @param nonza 消息体
         */
        public void add(Stanza nonza) {
            LogUtil.showLog("收到单聊消息=" + nonza.toXML());
            pushInputState((Message) nonza);
        }
    }

    /**
     * Stops any pending typing-state reset; the timer must be recreated before anything is
     * scheduled again.
     */
    private static void cancelDelay(){
        if (sendStateTimer != null) {
            sendStateTimer.cancel();
        }
        if (sendStateTask != null) {
            sendStateTask.cancel();
        }
    }

    private static TimerTask getSendStateTask(final Message message, final boolean inputState){
        sendStateTask = new TimerTask() {
            @Override
            public void run() {
                sendInputHandle(message,inputState);
            }
        };
        return sendStateTask;
    }
    /**
     * 收到输入状态给客户端
     *
     * @param stanza Message
     */
    private static void pushInputState(Message stanza) {
        boolean inputState = false;
        // Messages with a delivery element produce neither a typing update nor a queued entry.
        if (XmlUtils.isExistDeliveryElement(stanza))return;

        try {
            // Without a chat-state extension getExtension yields null and this line throws, so the
            // catch queues the stanza as an ordinary message.
            String extensionElement = stanza.getExtension("http://jabber.org/protocol/chatstates").getElementName();
            switch (extensionElement) {
                case "reddot":
                    return;
                case "paused":
                    //停止输入
                    cancelDelay();
                    break;
                case "composing":
                    //输入中，1秒后自动恢复为未输入
                    inputState = true;
                    cancelDelay();
                    sendStateTimer = new Timer();
                    // Example: composing at 0 ms sends true at once and false at 1000 ms; another
                    // composing at 600 ms cancels that and moves the false to 1600 ms.
                    sendStateTimer.schedule(getSendStateTask(stanza, false), 1000);
                    break;
                case "active":
                    //推送成功
                    initTask(stanza);
                    cancelDelay();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            initTask(stanza);
        }
        // Reached for every case except reddot and the delivery early return, including the
        // exception path.
        sendInputHandle(stanza,inputState);
    }

    private static void sendInputHandle(Message stanza, boolean inputState){
        // Sender name is the bare JID part before '@', passed through removePrefix.
        String fromName= SDKStringUtil.removePrefix(stanza.getFrom().asBareJid().toString().split("@")[0]);
        String currentChatUserName= Constants.getCurrentChatUserName();
        // Sent with codes 23 and 6 only when the writing-state option is on and either no chat is
        // open or the open chat is with the sender.
        if ((fromName.equals(currentChatUserName)|| SDKStringUtil.isEmpty(currentChatUserName))&&Constants.getAimOptions().isWritingState()) {
            HandleCallBack.getInstance().sendMessage(23, 6, inputState,fromName,aimMessageListener);
        }
    }

    private static void syncMsgCount(Message nonza){
        try {
            // Reads the reddot element's text as the uuid; any missing element or parse failure is
            // only logged.
            String uuid = DocumentHelper.parseText(nonza.toXML().toString()).getRootElement().element("reddot").getText();
            AimDaoUtils.getInstance().clearUserColumnByChatListRecycle(uuid);
            Thread.sleep(500);
        }catch (Exception e){
            LogUtil.showLog("MessageListener.syncMsgCount.error="+e);
        }
    }

    /**
     * 创建任务执行器，开始检查状态
     *
     * @param stanza Message
     */
    private synchronized static void initTask(Message stanza) {
        // Same class lock as updateSingleChatAsChats, so new messages wait while a batch is being
        // stored.
        if (msgLooper == null) msgLooper = new ArrayList<>();
        msgLooper.add(stanza);
        // Each arrival restarts the 200 ms window, so a burst is stored together: messages at 0,
        // 150 and 300 ms are stored once at about 500 ms.
        if (task != null && !inSide) task.cancel();
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(getTask(), 200);
    }

    /**
     * 立即存下排队中的消息：撤回在收到时马上处理，它撤回的消息可能还在队列里（如离线消息一起到达时）
     */
    static void flush() {
        // Cancels the pending timer and stores the queue on the caller's thread.
        if (timer != null) timer.cancel();
        if (!getMsgLooper().isEmpty()) updateSingleChatAsChats();
    }

    private static TimerTask getTask() {
        task = new TimerTask() {
            public void run() {
                updateSingleChatAsChats();
            }
        };
        return task;
    }


    /**
     * 批量存单聊消息
     */
    private synchronized static void updateSingleChatAsChats() {

        inSide = true;
        // The whole queue is stored before dispatch, so a receipt lookup by uuid below can find a
        // message stored in this same batch.
        AimDaoUtils.getInstance().insertMutiMessage(getMsgLooper());
        String currentChatUserName=Constants.getCurrentChatUserName();
        boolean isCurrentChatUserNameEmpty= SDKStringUtil.isEmpty(currentChatUserName);
        // Logged-in user's name, used to tell own messages from others'.
        String userName= SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
        for (Message stanza : getMsgLooper()) {
            try {
                boolean receiptSwitch = XmlUtils.isExistRequestElement(stanza);
                boolean receivedSwitch = XmlUtils.isExistReceiveElement(stanza);
                //反序列化解析消息内容
                PMessage pMessage=new PMessage();
                PMessage.Body body=(PMessage.Body) JsonUtil.stringToObject(stanza.getBody(),PMessage.Body.class);
                pMessage.setBody(body);
                String uuid=pMessage.getBody().getMsg().getUuid();
                String fromName=SDKStringUtil.removePrefix(stanza.getFrom().asBareJid().toString().split("@")[0]);
                String toName=SDKStringUtil.removePrefix(stanza.getTo().asBareJid().toString().split("@")[0]);

                pMessage.setFrom(fromName);
                // A missing timestamp becomes 0 so parseLong does not fail.
                String timestamp=SDKStringUtil.isEmpty(pMessage.getBody().getMsg().getTimestamp())?"0":pMessage.getBody().getMsg().getTimestamp();
                pMessage.setMsgTime(Long.parseLong(timestamp));//接收时间
                pMessage.setMsgId(uuid);
                pMessage.setSendPerson(fromName);
                pMessage.setReceivePerson(toName);
                DTMessage dtMessage = pMessage.newDTMessage("SINGLE");
                // A receive element without a request element marks a receipt: the stored original
                // is looked up by uuid, reported with code 3, and not treated as a new message.
                if (!receiptSwitch && receivedSwitch) {
                    dtMessage =AimDaoUtils.getInstance().searchMsgWithUUID(uuid).newDTMessage("SINGLE");
                    LogUtil.showLog("收到消息回执=" + dtMessage.toString());
                    if (isCurrentChatUserNameEmpty || currentChatUserName.equals(fromName)) {
                        HandleCallBack.getInstance().sendMessage(23, 3, dtMessage,aimMessageListener);
                    }
                    //标记已读
                    continue;
                }
                // Own messages from another session: with an empty or "mobile" from_type they are
                // reported with code 4 and skipped, otherwise they fall through to code 2 as sent.
                if(fromName.equals(userName)){
                   //自己发的
                    dtMessage.setDirect(DTConstant.Direct.SEND);
                    dtMessage.setMessageState(DTConstant.MessageState.SENT);
                    if (SDKStringUtil.isEmpty(pMessage.getBody().getMsg().getFrom_type())||pMessage.getBody().getMsg().getFrom_type().equals("mobile")) {
                        HandleCallBack.getInstance().sendMessage(23, 4, dtMessage, aimMessageListener);
                        continue;
                    }

                }else{
                    //别人发的
                    dtMessage.setDirect(DTConstant.Direct.RECEIVE);
                    dtMessage.setMessageState(DTConstant.MessageState.DELIVERY);
                }

                //如果当前在聊天页面
                LogUtil.showLog("收到的消息="+dtMessage.toString());
                // Code 2 is sent when no chat is open or the open chat is with either the sender
                // or the receiver.
                if (isCurrentChatUserNameEmpty || currentChatUserName.equals(fromName)||currentChatUserName.equals(toName)) {
                    HandleCallBack.getInstance().sendMessage(23, 2, dtMessage,aimMessageListener);
                }
            } catch (Exception e) {
                // A failing message is only logged; the rest of the batch still dispatches.
                LogUtil.showLog("updateSingleChatAsChats.error = " + e);
            }
        }
        // Cleared only after dispatch, so every queued message is handled once per batch.
        getMsgLooper().clear();
        inSide = false;
    }
}
