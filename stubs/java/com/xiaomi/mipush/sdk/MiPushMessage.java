// Stand-in for the Xiaomi push SDK: a pushed message (shown as a notification or passed through).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String title;
    private String content;
    private boolean notified;

    public MiPushMessage(String title, String content, boolean notified) {
        this.title = title;
        this.content = content;
        this.notified = notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", content=" + content + ", notified=" + notified + "}";
    }
}
