package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 知识库：小D（robotId 0，seed 里的）和各机器人的问答
 * 一条知识是 app 字段名的 JSON：id, robotId, question, answer, audioUrl, imgUrl, videoUrl, hyperlinkUrl,
 * application, form, scene, isHighFrequencyQuestion（"1" 为常用语）...；examples 是同一问题的其他问法（字符串数组），也参与匹配
 * 内容库的接口用 add/update/delete/get/list/setCommonWord，问答用 match
 *
 * 匹配：两句都先规范化（全角转半角、小写、去掉标点空白、去掉开头的"请问"和句末的语气词），
 * 相同为 1 分；否则按相邻两字（二元组）的重合度 2*共有/(两边之和) 计分，一句包含另一句（至少两个字）时
 * 至少 0.5 + 0.5*短/长。一条知识的分数取问题和各个问法里最高的。
 */
public class Knowledge {

    /** 小D 的知识 */
    public static final int ASSISTANT = 0;

    /** 达到这个分数就用这条知识回答 */
    public static final double ANSWER_SCORE = 0.5;

    /** 达到这个分数的算候选问题 */
    public static final double CANDIDATE_SCORE = 0.25;

    private static final String[] LEADING = {"请问"};

    private static final String TRAILING = "吗呢吧啊呀哦";

    /** 一次匹配的结果 */
    public static class Match {
        public final JsonObject item;
        public final double score;

        Match(JsonObject item, double score) {
            this.item = item;
            this.score = score;
        }
    }

    private final Map<Integer, JsonObject> items = new LinkedHashMap<>();

    private int nextId = 1;

    Knowledge(List<JsonObject> seed) {
        for (JsonObject item : seed) {
            add(ASSISTANT, item);
        }
    }

    /** 新增，返回带 id 的副本 */
    public synchronized JsonObject add(int robotId, JsonObject item) {
        JsonObject copy = item.deepCopy();
        int id = nextId++;
        copy.addProperty("id", id);
        copy.addProperty("robotId", robotId);
        if (!copy.has("isHighFrequencyQuestion")) {
            copy.addProperty("isHighFrequencyQuestion", "0");
        }
        items.put(id, copy);
        return copy.deepCopy();
    }

    /** 改字段（id 和 robotId 不变），没有这条时返回 null */
    public synchronized JsonObject update(int id, JsonObject fields) {
        JsonObject item = items.get(id);
        if (item == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (!"id".equals(e.getKey()) && !"robotId".equals(e.getKey())) {
                item.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return item.deepCopy();
    }

    public synchronized boolean delete(int id) {
        return items.remove(id) != null;
    }

    /** 副本，没有时 null */
    public synchronized JsonObject get(int id) {
        JsonObject item = items.get(id);
        return item == null ? null : item.deepCopy();
    }

    /** 机器人的知识（按 id 顺序），keyword 非空时只要问题、问法或文字回答里含它的 */
    public synchronized List<JsonObject> list(int robotId, String keyword) {
        String key = normalize(keyword);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items.values()) {
            if (robotIdOf(item) != robotId) continue;
            if (!key.isEmpty() && !containsKeyword(item, key)) continue;
            list.add(item.deepCopy());
        }
        return list;
    }

    /** 设为（或取消）常用语 */
    public synchronized boolean setCommonWord(int id, boolean on) {
        JsonObject item = items.get(id);
        if (item == null) {
            return false;
        }
        item.addProperty("isHighFrequencyQuestion", on ? "1" : "0");
        return true;
    }

    /** 机器人的常用语 */
    public synchronized List<JsonObject> commonWords(int robotId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items.values()) {
            if (robotIdOf(item) == robotId && "1".equals(string(item, "isHighFrequencyQuestion"))) {
                list.add(item.deepCopy());
            }
        }
        return list;
    }

    /** 问题和机器人的知识比，分数不低于 CANDIDATE_SCORE 的，高分在前（同分按 id） */
    public synchronized List<Match> match(int robotId, String question) {
        List<Match> list = new ArrayList<>();
        for (JsonObject item : items.values()) {
            if (robotIdOf(item) != robotId) continue;
            double best = score(question, string(item, "question"));
            for (String example : examples(item)) {
                best = Math.max(best, score(question, example));
            }
            if (best >= CANDIDATE_SCORE) {
                list.add(new Match(item.deepCopy(), best));
            }
        }
        Collections.sort(list, new Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                return Double.compare(b.score, a.score);
            }
        });
        return list;
    }

    /** 最匹配的一条（分数达到 ANSWER_SCORE），没有时 null */
    public JsonObject answer(int robotId, String question) {
        List<Match> matches = match(robotId, question);
        if (matches.isEmpty() || matches.get(0).score < ANSWER_SCORE) {
            return null;
        }
        return matches.get(0).item;
    }

    /** 两句话的相似分，0..1 */
    public static double score(String asked, String stored) {
        String a = normalize(asked);
        String b = normalize(stored);
        if (a.isEmpty() || b.isEmpty()) {
            return 0;
        }
        if (a.equals(b)) {
            return 1;
        }
        List<String> ga = grams(a);
        List<String> gb = grams(b);
        List<String> rest = new ArrayList<>(gb);
        int common = 0;
        for (String g : ga) {
            if (rest.remove(g)) common++;
        }
        double dice = 2.0 * common / (ga.size() + gb.size());
        String shorter = a.length() <= b.length() ? a : b;
        String longer = a.length() <= b.length() ? b : a;
        if (shorter.length() >= 2 && longer.contains(shorter)) {
            dice = Math.max(dice, 0.5 + 0.5 * shorter.length() / longer.length());
        }
        return dice;
    }

    /** 全角转半角、小写、只留文字和数字，去掉开头的"请问"和句末的语气词 */
    public static String normalize(String s) {
        if (s == null) {
            return "";
        }
        String n = Normalizer.normalize(s, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if (Character.isLetterOrDigit(c)) sb.append(c);
        }
        String t = sb.toString();
        for (String lead : LEADING) {
            if (t.startsWith(lead) && t.length() > lead.length()) t = t.substring(lead.length());
        }
        while (t.length() > 1 && TRAILING.indexOf(t.charAt(t.length() - 1)) >= 0) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    /** 相邻两字；一个字时就是它自己 */
    private static List<String> grams(String s) {
        List<String> list = new ArrayList<>();
        if (s.length() == 1) {
            list.add(s);
            return list;
        }
        for (int i = 0; i + 1 < s.length(); i++) {
            list.add(s.substring(i, i + 2));
        }
        return list;
    }

    private static boolean containsKeyword(JsonObject item, String key) {
        if (normalize(string(item, "question")).contains(key) || normalize(string(item, "answer")).contains(key)) {
            return true;
        }
        for (String example : examples(item)) {
            if (normalize(example).contains(key)) return true;
        }
        return false;
    }

    private static List<String> examples(JsonObject item) {
        List<String> list = new ArrayList<>();
        JsonElement e = item.get("examples");
        if (e != null && e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (JsonElement x : array) {
                if (x.isJsonPrimitive()) list.add(x.getAsString());
            }
        }
        return list;
    }

    static int robotIdOf(JsonObject item) {
        JsonElement e = item.get("robotId");
        return e == null || !e.isJsonPrimitive() ? -1 : e.getAsInt();
    }

    static String string(JsonObject item, String name) {
        JsonElement e = item.get(name);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }
}
