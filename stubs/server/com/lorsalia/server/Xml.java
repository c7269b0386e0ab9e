package com.lorsalia.server;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * XMPP 流里的一个元素（节）：名字、命名空间、属性、文本、子元素
 * 从 XmlPullParser（开启命名空间）读出，toXml() 输出；命名空间与父元素相同时不再写 xmlns
 */
public class Xml {

    public final String name;

    public final String ns;

    private final Map<String, String> attrs = new LinkedHashMap<>();

    private final List<Xml> children = new ArrayList<>();

    private String text = "";

    public Xml(String name, String ns) {
        this.name = name;
        this.ns = ns == null ? "" : ns;
    }

    /** 读出解析器当前 START_TAG 开始的整个元素，停在它的 END_TAG */
    static Xml read(XmlPullParser p) throws XmlPullParserException, IOException {
        Xml e = new Xml(p.getName(), p.getNamespace());
        for (int i = 0; i < p.getAttributeCount(); i++) {
            String attrNs = p.getAttributeNamespace(i);
            if (attrNs == null || attrNs.isEmpty()) {
                e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
            }
        }
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG) {
                e.children.add(read(p));
            } else if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new EOFException("流在 <" + e.name + "> 中结束");
            }
        }
        e.text = e.children.isEmpty() ? text.toString() : text.toString().trim();
        return e;
    }

    /** 浅拷贝：属性可以单独改，子元素共用 */
    public Xml copy() {
        Xml copy = new Xml(name, ns);
        copy.attrs.putAll(attrs);
        copy.children.addAll(children);
        copy.text = text;
        return copy;
    }

    public String attr(String key) {
        return attrs.get(key);
    }

    /** value 为 null 时删除属性 */
    public Xml attr(String key, String value) {
        if (value == null) {
            attrs.remove(key);
        } else {
            attrs.put(key, value);
        }
        return this;
    }

    public String text() {
        return text;
    }

    public Xml text(String value) {
        text = value == null ? "" : value;
        return this;
    }

    public Xml add(Xml child) {
        children.add(child);
        return this;
    }

    /** 新建子元素并返回它 */
    public Xml addChild(String childName, String childNs) {
        Xml child = new Xml(childName, childNs == null ? ns : childNs);
        children.add(child);
        return child;
    }

    public List<Xml> children() {
        return children;
    }

    /** 第一个子元素，没有时 null */
    public Xml first() {
        return children.isEmpty() ? null : children.get(0);
    }

    /** 按名字（和命名空间，null 为任意）找第一个子元素 */
    public Xml child(String childName, String childNs) {
        for (Xml child : children) {
            if (child.name.equals(childName) && (childNs == null || child.ns.equals(childNs))) {
                return child;
            }
        }
        return null;
    }

    /** 子元素的文本，没有该子元素时 null */
    public String childText(String childName, String childNs) {
        Xml child = child(childName, childNs);
        return child == null ? null : child.text;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        write(sb, Xmpp.NS_CLIENT);
        return sb.toString();
    }

    private void write(StringBuilder sb, String parentNs) {
        sb.append('<').append(name);
        if (!ns.isEmpty() && !ns.equals(parentNs)) {
            sb.append(" xmlns='").append(escape(ns)).append('\'');
        }
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            sb.append(' ').append(attr.getKey()).append("='").append(escape(attr.getValue())).append('\'');
        }
        if (children.isEmpty() && text.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>').append(escape(text));
        for (Xml child : children) {
            child.write(sb, ns);
        }
        sb.append("</").append(name).append('>');
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
