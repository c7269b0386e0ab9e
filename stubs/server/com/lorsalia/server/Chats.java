package com.lorsalia.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 聊天页面的状态（按用户 id）：免打扰的会话
 */
public class Chats {

    /** 用户 id -> 免打扰的会话（对方 id 或群 id） */
    private final Map<String, Set<String>> quiet = new HashMap<>();

    public synchronized void setQuiet(String userId, String chat, boolean on) {
        Set<String> set = quiet.get(userId);
        if (set == null) {
            set = new HashSet<>();
            quiet.put(userId, set);
        }
        if (on) {
            set.add(chat);
        } else {
            set.remove(chat);
        }
    }

    public synchronized boolean isQuiet(String userId, String chat) {
        Set<String> set = quiet.get(userId);
        return set != null && set.contains(chat);
    }
}
