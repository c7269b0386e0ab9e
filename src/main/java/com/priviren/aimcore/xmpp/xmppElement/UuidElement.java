/*
 * Serializes a receipts-namespace uuid element whose content is the id passed to the constructor.
 */
package com.priviren.aimcore.xmpp.xmppElement;

import org.jivesoftware.smack.packet.ExtensionElement;

public class UuidElement implements ExtensionElement {
	public static final String ELEMENT = "uuid";
	public static final String NAMESPACE = "urn:xmpp:receipts";
	private String id;
	
	public UuidElement(String id){
		this.id = id;
	}

	@Override
	public CharSequence toXML() {
		StringBuilder buffer = new StringBuilder();
        buffer.append("<").append(getElementName());
        buffer.append(" xmlns='").append(getNamespace()).append("'>");
        // The id goes in as unescaped text. A null id renders as "null".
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
