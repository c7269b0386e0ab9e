/*
 * Builds and parses a receipts-namespace received element. Serializing always stamps a newly
 * generated id attribute, and the nested Provider turns an incoming received element back into a
 * stateless instance.
 */
package com.priviren.aimcore.xmpp.xmppElement;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class ReceivedElement implements ExtensionElement {
	public static final String ELEMENT = "received";
	public static final String NAMESPACE = "urn:xmpp:receipts";

	@Override
	public CharSequence toXML() {
		StringBuilder buffer = new StringBuilder();
		// A new stanza id is generated on every call, so serializing the same instance twice gives
		// two different ids.
		buffer.append("<").append(getElementName()).append(" id").append("="+"'"+StanzaIdUtil.newStanzaId()+"'");
		buffer.append(" xmlns='").append(getNamespace()).append("'/>");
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
	
	public static class Provider extends EmbeddedExtensionProvider<ReceivedElement>{

		@Override
		protected ReceivedElement createReturnExtension(String s, String s1,
				Map<String, String> map, List<? extends ExtensionElement> list) {
			// The element name, namespace, attributes map and nested extensions are all discarded,
			// so no incoming id survives parsing.
			return new ReceivedElement();
		}
		
	}

}
