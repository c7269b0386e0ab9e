/*
 * Turns chat-room IQ notifications into Android Handler messages. dataPress unwraps the IQ's child
 * XML with press and picks the action by searching the full IQ XML for keywords. For most actions
 * it acts only when the admin is someone other than the logged-in user. It then posts a message
 * with what 15 carrying a CallBackData code and display text.
 */
package com.priviren.aimcore.xmpp;

import android.os.Handler;
import android.os.Message;

import com.priviren.aimcore.constant.CallBackCode;
import com.priviren.aimcore.model.CallBackData;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.utils.SharedUtils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

/**
 * IQ拓展包 群，禁言，管理员通知处理
 */
public class IQDataListener {

    public static final int ACTION_USER_JOINED_CHAT_ROOM = 1000;//有人加入聊天室
    public static final int ACTION_USER_LEAVED_CHAT_ROOM = 1001;//有人离开聊天室

    public static void dataPress(Stanza packet, final Handler handler) {
        IQ iq = (IQ) packet;
        // The full XML is used only for keyword matching; the fields are read from the unwrapped
        // element returned by press.
        String data = iq.toXML().toString();
        Message msg = Message.obtain();
        // Every message posted from this method uses what 15; receivers tell the actions apart by
        // the CallBackData code in obj.
        msg.what = 15;
        try {
            String special = press(iq);
            Document doc = DocumentHelper.parseText(special);
            Element rootElement = doc.getRootElement();
            // The tests use substring matching, so longer keywords must come first:
            // "add_chat_member_mute" also contains "add_chat_member", "delete_chat_member_mute"
            // contains "delete_chat_member", and "remove_chat_member_admin" contains
            // "remove_chat_member".
            if (data.contains("add_chat_member_mute")) {//禁言
                String from = rootElement.element("admin").getText();
                // The admin is compared with the logged-in name after addPrefix, so actions by the
                // current user produce no message.
                if (from.equals(SDKStringUtil.addPrefix(SharedUtils.getString("KEY_LOGGED_USER_NAME_SB")))) {
                } else {
                    String roomName = rootElement.element("room_name").getText();
                    if (handler != null) {
                        msg.obj = new CallBackData(CallBackCode.CODE_MUTE_CHAT_ROOM, roomName + "\t房间:你被禁言");
                        handler.sendMessage(msg);
                    }
                }
            } else if (data.contains("delete_chat_member_mute")) {//解除禁言
                String from = rootElement.element("admin").getText();
                if (from.equals(SDKStringUtil.addPrefix(SharedUtils.getString("KEY_LOGGED_USER_NAME_SB")))) {
                } else {
                    String roomName = rootElement.element("room_name").getText();
                    if (handler != null) {
                        msg.obj = new CallBackData(CallBackCode.CODE_DELEGE_MUTE_CHAT_ROOM, roomName + "\t房间:你被解除禁言");
                        handler.sendMessage(msg);
                    }
                }
            } else if (data.contains("delete_chat_room")) {
                String from = rootElement.element("admin").getText();
                if (from.equals(SDKStringUtil.addPrefix(SharedUtils.getString("KEY_LOGGED_USER_NAME_SB")))) {
                } else {
                    String roomName = rootElement.element("room_name").getText();
                    if (handler != null) {
                        msg.obj = new CallBackData(CallBackCode.DISSOLUTION, "房主已解散\t" + roomName + "\t群");
                        handler.sendMessage(msg);
                    }
                }
            } else if (data.contains("delete_chat_member")) {
                String username = SDKStringUtil.removePrefix(rootElement.element("username").getText());
            } else if (data.contains("add_chat_member_admin")) {
                String from = rootElement.element("admin").getText();
                if (from.equals(SDKStringUtil.addPrefix(SharedUtils.getString("KEY_LOGGED_USER_NAME_SB")))) {
                } else {
                    String roomName = rootElement.element("room_name").getText();
                    if (handler != null) {
                        msg.obj = new CallBackData(CallBackCode.CODE_ADD_ADMIN_CHAT_ROOM, "你已成为\t" + roomName + "\t房间的管理员");
                        handler.sendMessage(msg);
                    }
                }
            } else if (data.contains("add_chat_member")) {
                SDKStringUtil.removePrefix(rootElement.element("username").getText());
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            } else if (data.contains("remove_chat_member_admin")) {
                String from = rootElement.element("admin").getText();
                if (from.equals(SDKStringUtil.addPrefix(SharedUtils.getString("KEY_LOGGED_USER_NAME_SB")))) {
                } else {
                    String roomName = rootElement.element("room_name").getText();
                    if (handler != null) {
                        msg.obj = new CallBackData(CallBackCode.CODE_DELETE_ADMIN_CHAT_ROOM, "你被取消\t" + roomName + "\t房间的管理员");
                        handler.sendMessage(msg);
                    }
                }
            } else if (data.contains("remove_chat_member") || data.contains("add_chat_blacklist")) {
                String from = rootElement.element("admin").getText();
                if (from.equals(SDKStringUtil.addPrefix(SharedUtils.getString("KEY_LOGGED_USER_NAME_SB")))) {
                } else {
                    String roomName = rootElement.element("room_name").getText();
                    if (handler != null) {
                        msg.obj = new CallBackData(CallBackCode.BE_KICKED_OUT, "你被管理员移出\t" + roomName + "\t群");
                        handler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the escaped &lt;, &apos; and &gt; entities, then removes the outer element's start
     * and end tags. For "<x><a>1</a></x>", the first "<" at or after index 2 is at 3, so the first
     * delete leaves "<a>1</a></x>". Deleting from the last "<" then leaves "<a>1</a>".
     */
    public static String press(IQ packet) {
        StringBuilder str = new StringBuilder();
        str.append(packet.getChildElementXML().toString().replaceAll("&lt;", "<").replaceAll("&apos;", "'").replaceAll("&gt;", ">"));
        str.delete(0, str.indexOf("<", 2));
        str.delete(str.lastIndexOf("<"), str.length());
        return str.toString();
    }

}
