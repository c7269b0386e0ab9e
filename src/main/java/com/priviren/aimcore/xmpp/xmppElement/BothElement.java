/*
 * Serializes an empty extension element in the added_friend namespace, as an opening and closing
 * tag with no attributes or content. It holds no state, so every instance produces identical XML.
 */
package com.priviren.aimcore.xmpp.xmppElement;

import org.jivesoftware.smack.packet.ExtensionElement;

public class BothElement implements ExtensionElement {
	public static final String ELEMENT = "both";
	public static final String NAMESPACE = "urn:xmpp:added_friend";
	
	@Override
	public CharSequence toXML() {
		StringBuilder buffer = new StringBuilder();
        buffer.append("<").append(getElementName());
        buffer.append(" xmlns='").append(getNamespace()).append("'>");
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
