/*
 * Routes an incoming message by the custom "chattype" element in its XML. A "chatroom" message
 * becomes a PMessage posted to the Handler with what = 10, and a "chatgroup" message goes to
 * GroupMsgListener.receiveGroupMsg with the "groupname" text. The part of the sender JID before
 * "/" serves as the room id (parsed as an integer) or the group id. A parse failure, such as a
 * missing element or a non-numeric room id, is logged and the message is dropped.
 */
package com.priviren.aimcore.xmpp;

import android.os.Handler;

import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.DateUtils;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.utils.SharedUtils;

import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 设置聊天室群通道
 */
class ChatRoomAndGroupMsgListener {


    /**
     * 设置聊天室群组通道
     * @param packet 包
     */
    static void setChatRoomMsgListener(Stanza packet, Handler handler){
        // The cast sits outside the try, so a non-Message stanza throws ClassCastException to the
        // caller.
        Message msg = (Message) packet;
        String from = msg.getFrom().toString();
        // For example, from "1024/alice" gives split[0] = "1024"; for a chat room this must parse
        // as an integer, or NumberFormatException ends in the catch.
        String[] split = from.split("/");
        try {
            Document parseText = DocumentHelper.parseText(msg.toXML().toString());
            Element rootElement = parseText.getRootElement();
            String chatType = rootElement.element("chattype").getText();
            if(chatType.equals("chatroom")){
                sendChatRoomMsg(msg,handler,Integer.valueOf(split[0]));
            }else if (chatType.equals("chatgroup")){
                LogUtil.showLog("收到群消息="+msg.getBody());
                String groupId = split[0];
                String groupName = rootElement.element("groupname").getText();
                GroupMsgListener.receiveGroupMsg(msg, groupId,groupName,true);
            }
        }catch (Exception e){
            LogUtil.showLog("解析错误="+e);
        }
    }




    /**
     * 发送聊天室数据
     */
    private static void sendChatRoomMsg(Message msg,Handler handler,int id){
        PMessage message = new PMessage();
        // The body is parsed as JSON into PMessage.Body, and the sender is taken from the body's
        // from field, not from the stanza's from.
        message.setBody((PMessage.Body) JsonUtil.stringToObject(msg.getBody(), PMessage.Body.class));
        message.setMsgTime(DateUtils.getMillisecond());
        message.setTo(SharedUtils.getString(SharedUtils.KEY_LOGGED_USER_NAME));
        message.setId(id);
        message.setSendPerson(SDKStringUtil.removePrefix(message.getBody().getFrom()));
        message.setMessageState(PMessage.MessageState.DELIVERY);
        // isMe is 1 when the sender, with the app id removed, equals the user name stored under
        // KEY_LOGGED_USER_NAME.
        if((SDKStringUtil.removePrefix(message.getBody().getFrom())).equals(message.getTo())){
            message.setIsMe(1);
        }else{
            message.setIsMe(0);
        }
        // The handler gets a map with "list" null, "msg" holding the PMessage and "count" 0.
        HashMap<String,Object> map = new HashMap<>();
        map.put("list",null);
        map.put("msg",message);
        map.put("count",0);
        if (handler != null) {
            // Nothing is posted for the user's own messages whose from_type is "mobile", or when
            // no handler is given; all other room messages are sent with what = 10.
            if (!((message.getBody().getMsg().getFrom_type()).equals("mobile") && message.getIsMe()!=0)) {
                android.os.Message message1 = new android.os.Message();
                message1.what = 10;
                message1.obj = map;
                handler.sendMessage(message1);
                message.getIsMe();
            }
        }
    }



}
