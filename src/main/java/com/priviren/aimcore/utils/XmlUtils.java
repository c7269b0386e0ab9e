/*
 * Reads values from dom4j elements and Smack messages: child-text lookup with an empty default,
 * extraction of the custom "uuid" element from a message's serialized XML, and checks for receipt,
 * delivery and friend-added extensions by element name and namespace. Lookup failures are logged
 * and replaced with "" or a fresh UUID instead of being thrown.
 */
package com.priviren.aimcore.utils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.Message;

public class XmlUtils {

    public static String getElementValue(Element element, String elementName) {
        try {
            // A missing child makes element(...) return null, and the resulting exception is
            // caught, so an absent element yields "" and both names are logged.
            return element.element(elementName).getText();
        } catch (Exception e) {
            LogUtil.showLog("XmlUtils.getElementValue.error="+e.getMessage());
            LogUtil.showLog("elementName="+elementName);
            return "";
        }
    }

    /**
     * 处理消息id,把message转换成dom4j xml,并读取message里面的messageId，message.MessageId为空
     *
     * @param message 消息包
     * @return 处理好的messageID
     */
    public static String handleMessageIdAsMessageIdElement(Message message) {
        String uuid;
        try {
            // The message is serialized and parsed again so that its uuid child can be read. If
            // the child is missing or parsing fails, a new UUID ending in "-android" is returned,
            // so the result is never null.
            String messageBody = message.toXML().toString();
            Document parseText = DocumentHelper.parseText(messageBody);
            Element messageRootElement = parseText.getRootElement();
            uuid = messageRootElement.element("uuid").getText();
        } catch (Exception e) {
            LogUtil.showLog("handleMessageIdAsMessageIdElement error= " + e.getMessage());
            uuid = SDKStringUtil.getUUid();
        }
        return uuid;
    }

    public static boolean isExistRequestElement(Message message){
        // Each check matches the element name and the namespace; "request" and "received" share
        // the urn:xmpp:receipts namespace.
        return message.hasExtension("request","urn:xmpp:receipts");
    }


    public static boolean isExistDeliveryElement(Message message){
        return message.hasExtension("delivery","urn:xmpp:system_delivery");
    }

    public static boolean isExistBothElement(Message message){
        return message.hasExtension("both","urn:xmpp:added_friend");
    }

    public static boolean isExistReceiveElement(Message message){
        return message.hasExtension("received","urn:xmpp:receipts");
    }



}
