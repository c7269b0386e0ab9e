package com.lorsalia.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 聊天页面的状态（按用户 id）：免打扰的会话
 */
public class Chats {

    private static final Map<State, Chats> ALL = new WeakHashMap<>();

    /** 用户 id -> 免打扰的会话（对方 id 或群 id） */
    private final Map<String, Set<String>> quiet = new HashMap<>();

    public static synchronized Chats of(State state) {
        Chats chats = ALL.get(state);
        if (chats == null) {
            chats = new Chats();
            ALL.put(state, chats);
        }
        return chats;
    }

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
