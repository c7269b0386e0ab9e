/*
 * Routes every incoming stanza by kind: presence to FriendsPacketListener, IQ to the connection's
 * iqNotify, and messages by their type. Chat messages with a chattype element go to the group
 * listener; the others are parsed for uuid and sender, acknowledged through toSystemOneNotice and
 * passed to MessageListener, while recall requests flush that queue and go to the withdraw
 * handler. Groupchat messages go to the chat-room listener with the stored Handler, and normal
 * ones to GroupMsgListener.notifyListener.
 */
package com.priviren.aimcore.xmpp;

import android.os.Handler;

import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.SDKStringUtil;

import org.dom4j.DocumentHelper;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

public class PackageIntentFilter implements StanzaListener {
    /**
     * Static, so each new instance replaces the Handler used by every instance.
     */
    private static Handler mHandler;
    PackageIntentFilter(Handler handler){
        mHandler=handler;
    }
    @Override
    public void processStanza(Stanza nonza) {
        if (nonza instanceof Presence) {
            FriendsPacketListener.add(nonza);
        } else if (nonza instanceof IQ) {
            MXMPPConnection.getInstance().iqNotify(nonza);
        } else if (nonza instanceof Message) {
            switch (((Message) nonza).getType().toString()) {
                case "chat":
                    try {
                        // Used as a test: with no chattype element, element returns null and
                        // getText throws, so the stanza falls to the catch and is handled as a
                        // one-to-one message.
                        DocumentHelper.parseText(((Message) nonza).toXML().toString()).getRootElement().element("chattype").getText();
                        // Catching group-listener errors here keeps them from reaching the outer
                        // catch, which would wrongly treat a group message as one-to-one.
                        try {
                            GroupMsgListener.msgListener((Message) nonza);
                        }catch (Exception ge){
                            LogUtil.showLog("PackageIntentFilter.group.error=" + ge);
                        }
                    }catch (Exception e){
                        String stanzaId=((Message) nonza).getStanzaId();
                        //消息断路器
                        String uuid="",fromName="";
                        try {
                            PMessage pMessage=new PMessage();
                            PMessage.Body body=(PMessage.Body) JsonUtil.stringToObject(((Message) nonza).getBody(),PMessage.Body.class);
                            pMessage.setBody(body);
                            uuid=pMessage.getBody().getMsg().getUuid();
                            fromName=SDKStringUtil.removePrefix(((Message) nonza).getFrom().asBareJid().toString().split("@")[0]);
                            // Recall requests go to the withdraw handler and are neither stored
                            // nor acknowledged; the messages queued before it are stored first.
                            if("recall_user_message".equals(pMessage.getBody().getMsg().getMsg())){
                                // Stores queued messages first, so a recalled message that arrived
                                // in the same burst is already in the database when the withdraw
                                // runs.
                                MessageListener.flush();
                                try {
                                    GroupMsgListener.handleMsgWithDraw((Message) nonza);
                                }catch (Exception we){
                                    LogUtil.showLog("PackageIntentFilter.withdraw.error=" + we);
                                }
                                return;
                            }
                        }catch (Exception e1){
                            // If the body cannot be parsed, no acknowledgment is sent but the
                            // stanza is still queued below.
                            uuid="";
                            fromName="";
                        }
                        // The acknowledgment needs both the sender and the message uuid.
                        if (!SDKStringUtil.isEmpty(fromName)&&!SDKStringUtil.isEmpty(uuid)) {
                            MXMPPConnection.getInstance().toSystemOneNotice(fromName,false,stanzaId,uuid);
                        }
                        MessageListener.getInstance().add(nonza);
                    }
                    break;
                case "groupchat":
                    ChatRoomAndGroupMsgListener.setChatRoomMsgListener(nonza, mHandler);
                    break;
                case "normal":
                    GroupMsgListener.notifyListener(nonza);
                    break;
                default:
                    break;
            }
        }
    }
}
