/*
 * Serializes an extension element in the system_delivery namespace whose only content is the uuid
 * given at construction.
 */
package com.priviren.aimcore.xmpp.xmppElement;

import org.jivesoftware.smack.packet.ExtensionElement;

public class DeliveryElement implements ExtensionElement {
	public static final String ELEMENT = "delivery";
	public static final String NAMESPACE = "urn:xmpp:system_delivery";
	private String uuid;
	
	public DeliveryElement(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public CharSequence toXML() {
		StringBuilder buffer = new StringBuilder();
        buffer.append("<").append(getElementName());
        buffer.append(" xmlns='").append(getNamespace()).append("'>");
        // The uuid is appended as raw text with no escaping. A null uuid renders as the text
        // "null".
        buffer.append(uuid);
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
