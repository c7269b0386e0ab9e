/*
 * Serializes a chat-states-namespace reddot element whose text is the jid and whose type attribute
 * tells one-to-one chat from group chat.
 */
package com.priviren.aimcore.xmpp.xmppElement;

import org.jivesoftware.smack.packet.ExtensionElement;

public class RedDotElement implements ExtensionElement {
	public static final String ELEMENT = "reddot";
	public static final String NAMESPACE = "http://jabber.org/protocol/chatstates";
	private String id;
	private String type;
	
	public RedDotElement(String jid, String type) {
		this.id = jid;
		// Only the exact string "SINGLE" maps to chat, so "single" or any other value becomes
		// group_chat. A null type throws here, since equals is called on it.
		this.type = type.equals("SINGLE") ? "chat" : "group_chat";
	}

	@Override
	public CharSequence toXML() {
		StringBuilder buffer = new StringBuilder();
        buffer.append("<").append(getElementName()).append(" xmlns='").append(NAMESPACE).append("'");
        buffer.append(" type").append("=").append("'").append(type).append("'>");
        buffer.append(id);
        buffer.append("</").append(getElementName()).append(">");
        return buffer.toString();
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

}
