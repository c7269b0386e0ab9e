package com.lorsalia.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * seed.json 的 "assistant"：小D（智能助理）和私人助理用的目录数据
 */
public class AssistantSeed {

    /** accounts/properties 的内容，值都是字符串（app 按 Map&lt;String,String&gt; 读） */
    public Map<String, String> config = new LinkedHashMap<>();

    /** 小D 没有匹配的知识、也不是搜索时的回答 */
    public String fallback = "";

    /** 私人助理没有匹配的知识、也没设万能回复时的回答 */
    public String personalFallback = "";

    /** 小D 的分类入口：seed.modules 的 id */
    public List<Integer> modules = new ArrayList<>();

    /** 小D 的知识（robotId 0），字段同 Knowledge 的一条，可带 examples、skill、slotName */
    public List<JsonObject> knowledge = new ArrayList<>();

    /** 回答带的词槽：skill + slotName 的候选值，点了就是问这句 */
    public List<Slot> slots = new ArrayList<>();

    /** 垂直搜索的意图：问题里有 keywords 之一时，在 module 的内容里找 */
    public List<Intent> intents = new ArrayList<>();

    /** 搜索时从问题里去掉的词 */
    public List<String> stopWords = new ArrayList<>();

    /** 垂直搜索的内容（app 的 ContentEntity 字段） */
    public List<JsonObject> contents = new ArrayList<>();

    /** 机器人场景 */
    public List<Scene> scenes = new ArrayList<>();

    /** 机器人行业（两级） */
    public List<Industry> industries = new ArrayList<>();

    /** 私人助理的常用技能，status 是默认开关 */
    public List<Skill> skills = new ArrayList<>();

    public static class Slot {
        public String skill;
        public String slotName;
        public List<String> values = new ArrayList<>();
    }

    public static class Intent {
        public String intent;
        public String module;
        public List<String> keywords = new ArrayList<>();
    }

    public static class Scene {
        public int id;
        public String name;
    }

    public static class Industry {
        public int id;
        public String name;
        public List<Scene> children = new ArrayList<>();
    }

    public static class Skill {
        public int id;
        public String name;
        public String icon;
        public boolean status;
    }

    public Scene scene(int id) {
        for (Scene scene : scenes) {
            if (scene.id == id) return scene;
        }
        return null;
    }

    public Skill skill(int id) {
        for (Skill skill : skills) {
            if (skill.id == id) return skill;
        }
        return null;
    }
}
