package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能助理小D 和私人助理：
 * user_center/v1/accounts/properties、accounts/robot/state；cms/v1/site_module/assistant/list；
 * search/v1/chat、sendMessage/slotValue、personal/assistant/chat/search；
 * robot_platform/v1/personal_assistant（领取、修改、信息）、robot/chat、knowledge/common/words、
 * robot/scenes、robot/industry、files/avatar/{robotId}、skills
 */
public class AssistantApi {

    /** 领取失败（领取开关关着） */
    static final int CLAIM_FAILED = 60001;
    /** 机器人不存在 */
    static final int NO_ROBOT = 60006;
    /** 已经领取过 */
    static final int ALREADY_CLAIMED = 60007;
    /** 设置的内容不合格 */
    static final int BAD_VALUE = 10000;

    static final int MAX_NICKNAME = 15;
    static final int MAX_WELCOME = 30;
    static final int MAX_ANSWER = 100;

    private final State state;

    private final AssistantSeed seed;

    AssistantApi(State state) {
        this.state = state;
        this.seed = state.seed.assistant;
    }

    static void register(Router r, State state) {
        AssistantApi a = new AssistantApi(state);
        String api = Routes.API;
        r.add(api, "GET", "/user_center/v1/accounts/properties", a.properties);
        r.add(api, "GET", "/user_center/v1/accounts/robot/state", a.robotState);
        r.add(api, "GET", "/cms/v1/site_module/assistant/list", a.modules);
        r.add(api, "GET", "/search/v1/chat", a.chat);
        r.add(api, "GET", "/search/v1/sendMessage/slotValue", a.slotValues);
        r.add(api, "GET", "/search/v1/personal/assistant/chat/search", a.nextPage);
        r.add(api, "GET", "/robot_platform/v1/personal_assistant", a.claim);
        r.add(api, "PUT", "/robot_platform/v1/personal_assistant", a.update);
        r.add(api, "GET", "/robot_platform/v1/personal_assistant/info/{robotId}", a.infoByRobot);
        r.add(api, "GET", "/robot_platform/v1/personal_assistant/{parallelId}", a.infoByUser);
        r.add(api, "POST", "/robot_platform/v1/robot/chat", a.robotChat);
        r.add(api, "GET", "/robot_platform/v1/knowledge/common/words", a.commonWords);
        r.add(api, "GET", "/robot_platform/v1/robot/scenes", a.scenes);
        r.add(api, "GET", "/robot_platform/v1/robot/industry", a.industry);
        r.add(api, "POST", "/robot_platform/v1/files/avatar/{robotId}", a.avatar);
        r.add(api, "GET", "/robot_platform/v1/skills/list", a.skills);
        r.add(api, "PUT", "/robot_platform/v1/skills/{id}", a.toggleSkill);
    }

    // ---------------- 小D ----------------

    /** 小D 的配置（名字、欢迎语、头像、私人助理领取开关和提示），值都是字符串 */
    final Router.Route properties = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.optionalUser(q.authorization);
            return Answer.app(seed.config);
        }
    };

    /** 是否已领取私人助理 */
    final Router.Route robotState = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            return Answer.app(state.robots.personal(user.id) != null);
        }
    };

    /** 小D 首条消息里的分类入口 */
    final Router.Route modules = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            List<Seed.Module> list = new ArrayList<>();
            for (Integer id : seed.modules) {
                Seed.Module module = state.seed.module(id);
                if (module != null) list.add(module);
            }
            return Answer.app(list);
        }
    };

    /**
     * 小D 问答: GET chat?pageNum&pageSize&query&uuid&address
     * query 是上一页回答里的 query（JSON）时翻页；否则先找知识（{say, skill, slotName}），
     * 再看是不是搜索（{mark, say, result:{total, pageNum, pageSize, query, content}}），都不是时回 fallback
     */
    final Router.Route chat = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String query = q.query("query").trim();
            int pageNum = Math.max(1, intQuery(q, "pageNum", 1));
            int pageSize = Math.max(1, intQuery(q, "pageSize", 5));
            if (query.startsWith("{")) {
                return Answer.app(searchAnswer(parseQuery(query), pageNum, pageSize));
            }
            JsonObject item = state.knowledge.answer(Knowledge.ASSISTANT, query);
            if (item != null) {
                return Answer.app(say(Knowledge.string(item, "answer"),
                        Knowledge.string(item, "skill"), Knowledge.string(item, "slotName")));
            }
            Search search = parseSearch(query);
            if (search != null) {
                return Answer.app(searchAnswer(search, 1, pageSize));
            }
            return Answer.app(say(seed.fallback, "", ""));
        }
    };

    /**
     * 词槽候选值: GET sendMessage/slotValue?pageNo&pageSize&skill&slotName
     * skill 是回答里 skill 的最后一段；data: [{result:{totalCount, slotValues:[{slotValue}]}}]
     */
    final Router.Route slotValues = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String skill = q.query("skill");
            String slotName = q.query("slotName");
            List<String> values = new ArrayList<>();
            for (AssistantSeed.Slot slot : seed.slots) {
                String[] parts = slot.skill.split("_");
                if (parts[parts.length - 1].equals(skill) && slot.slotName.equals(slotName)) {
                    values.addAll(slot.values);
                }
            }
            int pageNo = Math.max(1, intQuery(q, "pageNo", 1));
            int pageSize = Math.max(1, intQuery(q, "pageSize", 10));
            JsonArray page = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i < values.size() && i < pageNo * pageSize; i++) {
                JsonObject v = new JsonObject();
                v.addProperty("slotValue", values.get(i));
                page.add(v);
            }
            JsonObject result = new JsonObject();
            result.addProperty("totalCount", values.size());
            result.add("slotValues", page);
            JsonObject item = new JsonObject();
            item.add("result", result);
            JsonArray data = new JsonArray();
            data.add(item);
            return Answer.app(data);
        }
    };

    // ---------------- 私人助理 ----------------

    /** 领取私人助理，data 是机器人 id */
    final Router.Route claim = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            if (!"true".equals(seed.config.get("personalAssistantPickupSwitchStatus"))) {
                throw new Router.Failure(CLAIM_FAILED, "暂时不能领取私人助理");
            }
            Robots.Robot robot = state.robots.claim(user.id);
            if (robot == null) {
                throw new Router.Failure(ALREADY_CLAIMED, "已经领取过私人助理");
            }
            return Answer.app(robot.robotId);
        }
    };

    /**
     * 修改设置: PUT {"robotId":1001, 字段...}，只有主人能改
     * 字段: nickname(1-15字), welcomes(1-30字), status(0/1), scenesId, industry, answer1..3(最多100字)
     */
    final Router.Route update = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonElement body = q.json();
            if (!body.isJsonObject()) {
                throw new Router.Failure(400, "请求体应为对象");
            }
            JsonObject o = body.getAsJsonObject();
            Robots.Robot robot = ownRobot(user, intField(o, "robotId"));
            synchronized (state.robots) {
                // 先检查全部，再一起改
                String nickname = text(o, "nickname", 1, MAX_NICKNAME, "请输入正确的昵称");
                String welcomes = text(o, "welcomes", 1, MAX_WELCOME, "请输入正确的欢迎语");
                String answer1 = text(o, "answer1", 0, MAX_ANSWER, "请输入正确的万能答案");
                String answer2 = text(o, "answer2", 0, MAX_ANSWER, "请输入正确的万能答案");
                String answer3 = text(o, "answer3", 0, MAX_ANSWER, "请输入正确的万能答案");
                Integer status = o.has("status") ? intField(o, "status") : null;
                if (status != null && status != 0 && status != 1) {
                    throw new Router.Failure(BAD_VALUE, "状态只能是0或1");
                }
                AssistantSeed.Scene scene = null;
                if (o.has("scenesId")) {
                    int scenesId = intField(o, "scenesId");
                    scene = scenesId == 0 ? new AssistantSeed.Scene() : seed.scene(scenesId);
                    if (scene == null) {
                        throw new Router.Failure(BAD_VALUE, "场景不存在");
                    }
                }
                String industry = o.has("industry") ? industry(Knowledge.string(o, "industry")) : null;
                if (nickname != null) robot.nickname = nickname;
                if (welcomes != null) robot.welcomes = welcomes;
                if (answer1 != null) robot.answer1 = answer1;
                if (answer2 != null) robot.answer2 = answer2;
                if (answer3 != null) robot.answer3 = answer3;
                if (status != null) robot.status = status;
                if (scene != null) {
                    robot.scenesId = scene.id;
                    robot.scenes = scene.id == 0 ? "" : scene.name;
                }
                if (industry != null) robot.industry = industry;
                return Answer.app(Answer.OK, "修改成功", robot.info());
            }
        }
    };

    /** 按机器人 id 的信息（登录用户都能看） */
    final Router.Route infoByRobot = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            Robots.Robot robot = robot(intParam(q, "robotId"));
            synchronized (state.robots) {
                return Answer.app(robot.info());
            }
        }
    };

    /** 用户（parallelId）的私人助理信息 */
    final Router.Route infoByUser = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            Robots.Robot robot = state.robots.personal(q.param("parallelId"));
            if (robot == null) {
                throw new Router.Failure(NO_ROBOT, "机器人不存在");
            }
            synchronized (state.robots) {
                return Answer.app(robot.info());
            }
        }
    };

    /**
     * 和机器人聊: POST {"question","robotId","uuid","address","candidateId","knowledgeId"}
     * 匹配到知识时回它的回答（id, answer, audioUrl, imgUrl, videoUrl, hyperlinkUrl, application, form），
     * 是搜索时回第一页结果，都不是时回万能回复；都带 searchedTransUsers 和候选问题 candidateKnowledgeList
     */
    final Router.Route robotChat = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            JsonElement body = q.json();
            if (!body.isJsonObject()) {
                throw new Router.Failure(400, "请求体应为对象");
            }
            JsonObject o = body.getAsJsonObject();
            Robots.Robot robot = robot(intField(o, "robotId"));
            String question = Knowledge.string(o, "question");
            int pageSize = 5;

            List<Knowledge.Match> matches = state.knowledge.match(robot.robotId, question);
            JsonObject best = !matches.isEmpty() && matches.get(0).score >= Knowledge.ANSWER_SCORE
                    ? matches.get(0).item : null;
            JsonObject data = new JsonObject();
            Search search = best == null ? parseSearch(question) : null;
            JsonObject found = search == null ? emptyPage() : page(search, 1, pageSize);
            if (best != null) {
                data.addProperty("id", best.get("id").getAsInt());
                data.addProperty("answer", Knowledge.string(best, "answer"));
            } else if (search != null) {
                data.addProperty("answer", foundText(found.get("total").getAsInt()));
            } else {
                String fallback = state.robots.nextFallback(robot);
                data.addProperty("answer", fallback == null ? seed.personalFallback : fallback);
            }
            for (String name : new String[]{"audioUrl", "imgUrl", "videoUrl", "hyperlinkUrl"}) {
                data.addProperty(name, best == null ? "" : Knowledge.string(best, name));
            }
            if (best != null && best.has("application") && best.get("application").isJsonObject()) {
                data.add("application", application(best.getAsJsonObject("application"), robot));
            }
            if (best != null && best.has("form") && best.get("form").isJsonObject()) {
                data.add("form", best.get("form"));
            }
            JsonArray candidates = new JsonArray();
            for (Knowledge.Match m : matches) {
                if (m.item == best || candidates.size() >= 5) continue;
                JsonObject c = new JsonObject();
                c.addProperty("id", m.item.get("id").getAsInt());
                c.addProperty("name", Knowledge.string(m.item, "question"));
                candidates.add(c);
            }
            data.add("searchedTransUsers", found);
            data.add("candidateKnowledgeList", candidates);
            return Answer.app(data);
        }
    };

    /** 私人助理的搜索翻页: GET personal/assistant/chat/search?pageNum&pageSize&query */
    final Router.Route nextPage = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            return Answer.app(page(parseQuery(q.query("query")),
                    Math.max(1, intQuery(q, "pageNum", 1)), Math.max(1, intQuery(q, "pageSize", 5))));
        }
    };

    /** 常用语: GET knowledge/common/words?pageNum&pageSize&robotId，data: {records:[{id, question}], total, pageNum, pageSize} */
    final Router.Route commonWords = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            Robots.Robot robot = robot(intQuery(q, "robotId", -1));
            List<JsonObject> all = state.knowledge.commonWords(robot.robotId);
            int pageNum = Math.max(1, intQuery(q, "pageNum", 1));
            int pageSize = Math.max(1, intQuery(q, "pageSize", 10));
            JsonArray records = new JsonArray();
            for (int i = (pageNum - 1) * pageSize; i < all.size() && i < pageNum * pageSize; i++) {
                JsonObject r = new JsonObject();
                r.addProperty("id", all.get(i).get("id").getAsInt());
                r.addProperty("question", Knowledge.string(all.get(i), "question"));
                records.add(r);
            }
            JsonObject data = new JsonObject();
            data.add("records", records);
            data.addProperty("total", all.size());
            data.addProperty("pageNum", pageNum);
            data.addProperty("pageSize", pageSize);
            return Answer.app(data);
        }
    };

    final Router.Route scenes = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            return Answer.app(seed.scenes);
        }
    };

    /** 行业: data: {industry:[{id, name, children:[{name}]}]} */
    final Router.Route industry = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            JsonObject data = new JsonObject();
            data.add("industry", Answer.GSON.toJsonTree(seed.industries));
            return Answer.app(data);
        }
    };

    /** 上传头像: POST multipart（字段 file），存为机器人头像，data: {urls:[地址]} */
    final Router.Route avatar = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Robots.Robot robot = ownRobot(user, intParam(q, "robotId"));
            if (!q.body.contains("name=\"file\"")) {
                throw new Router.Failure(400, "没有文件");
            }
            String url = "http://" + Routes.PICTURE + "/robot/avatar/" + robot.robotId + "-"
                    + Integer.toHexString(q.body.hashCode()) + ".png";
            synchronized (state.robots) {
                robot.avatarUrl = url;
            }
            JsonArray urls = new JsonArray();
            urls.add(url);
            JsonObject data = new JsonObject();
            data.add("urls", urls);
            return Answer.app(data);
        }
    };

    /** 私人助理的常用技能: data: {records:[{id, name, icon, status}], total} */
    final Router.Route skills = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            Robots.Robot robot = personalRobot(state.requireUser(q.authorization));
            JsonArray records = new JsonArray();
            for (AssistantSeed.Skill skill : seed.skills) {
                JsonObject s = Answer.GSON.toJsonTree(skill).getAsJsonObject();
                s.addProperty("status", state.robots.skillOn(robot, skill));
                records.add(s);
            }
            JsonObject data = new JsonObject();
            data.add("records", records);
            data.addProperty("total", records.size());
            return Answer.app(data);
        }
    };

    /** 切换一个技能的开关: PUT skills/{id}（无请求体），data 是新的状态 */
    final Router.Route toggleSkill = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            Robots.Robot robot = personalRobot(state.requireUser(q.authorization));
            AssistantSeed.Skill skill = seed.skill(intParam(q, "id"));
            if (skill == null) {
                throw new Router.Failure(404, "技能不存在");
            }
            return Answer.app(state.robots.toggleSkill(robot, skill));
        }
    };

    // ---------------- 搜索 ----------------

    /** 一次垂直搜索：意图和关键词（翻页时整个放在 query 里来回传） */
    static class Search {
        String intent;
        String keyword;
    }

    /** 问题里有某个意图的关键字时是搜索（按 seed 的顺序找）；去掉这个意图的关键字和停用词后剩下的是筛选词 */
    Search parseSearch(String question) {
        String text = Knowledge.normalize(question);
        for (AssistantSeed.Intent intent : seed.intents) {
            boolean found = false;
            String rest = text;
            for (String key : intent.keywords) {
                found |= rest.contains(key);
                rest = rest.replace(key, "");
            }
            if (!found) continue;
            for (String stop : seed.stopWords) {
                rest = rest.replace(stop, "");
            }
            Search s = new Search();
            s.intent = intent.intent;
            s.keyword = rest;
            return s;
        }
        return null;
    }

    /** 翻页时的 query: {"intent":..., "keyword":...} */
    private Search parseQuery(String query) {
        try {
            JsonObject o = JsonParser.parseString(query).getAsJsonObject();
            Search s = new Search();
            s.intent = Knowledge.string(o, "intent");
            s.keyword = Knowledge.string(o, "keyword");
            if (intent(s.intent) == null) {
                throw new Router.Failure(400, "query 错误");
            }
            return s;
        } catch (JsonParseException | IllegalStateException e) {
            throw new Router.Failure(400, "query 错误");
        }
    }

    private AssistantSeed.Intent intent(String name) {
        for (AssistantSeed.Intent intent : seed.intents) {
            if (intent.intent.equals(name)) return intent;
        }
        return null;
    }

    /** 意图模块里的内容；有筛选词时要内容里出现筛选词的某两个相邻字（一个字时就是它） */
    private List<JsonObject> find(Search s) {
        AssistantSeed.Intent intent = intent(s.intent);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject content : seed.contents) {
            if (!intent.module.equals(Knowledge.string(content, "module"))) continue;
            if (!s.keyword.isEmpty() && !mentions(content, s.keyword)) continue;
            list.add(content);
        }
        return list;
    }

    private static boolean mentions(JsonObject content, String keyword) {
        StringBuilder sb = new StringBuilder();
        for (String name : new String[]{"title", "name", "region", "category", "label", "houseType", "type",
                "companyName", "workPlace"}) {
            sb.append(Knowledge.string(content, name)).append(' ');
        }
        String text = Knowledge.normalize(sb.toString());
        if (keyword.length() == 1) {
            return text.contains(keyword);
        }
        for (int i = 0; i + 1 < keyword.length(); i++) {
            if (text.contains(keyword.substring(i, i + 2))) return true;
        }
        return false;
    }

    /** 一页结果: {total, pageNum, pageSize, query, content} */
    private JsonObject page(Search s, int pageNum, int pageSize) {
        List<JsonObject> all = find(s);
        JsonArray content = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < all.size() && i < pageNum * pageSize; i++) {
            content.add(all.get(i));
        }
        JsonObject query = new JsonObject();
        query.addProperty("intent", s.intent);
        query.addProperty("keyword", s.keyword);
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.addProperty("pageNum", pageNum);
        page.addProperty("pageSize", pageSize);
        page.addProperty("query", query.toString());
        page.add("content", content);
        return page;
    }

    private static JsonObject emptyPage() {
        JsonObject page = new JsonObject();
        page.addProperty("total", 0);
        page.addProperty("pageNum", 1);
        page.addProperty("query", "");
        page.add("content", new JsonArray());
        return page;
    }

    /** 小D 的搜索回答 */
    private JsonObject searchAnswer(Search s, int pageNum, int pageSize) {
        JsonObject result = page(s, pageNum, pageSize);
        JsonObject data = new JsonObject();
        data.addProperty("mark", "VERTICAL_SEARCH");
        data.addProperty("say", pageNum == 1 ? foundText(result.get("total").getAsInt()) : "");
        data.add("result", result);
        return data;
    }

    private static String foundText(int total) {
        return total == 0 ? "没有找到相关的内容" : "为你找到" + total + "条相关内容：";
    }

    private static JsonObject say(String say, String skill, String slotName) {
        JsonObject data = new JsonObject();
        data.addProperty("say", say);
        data.addProperty("skill", skill);
        data.addProperty("slotName", slotName);
        return data;
    }

    /** 知识里的应用 -> 回答里的应用：value 是电话或金额，userId 是机器人主人 */
    private static JsonObject application(JsonObject app, Robots.Robot robot) {
        JsonObject o = new JsonObject();
        o.addProperty("name", Knowledge.string(app, "name"));
        o.addProperty("description", Knowledge.string(app, "description"));
        String identifier = Knowledge.string(app, "identifier");
        o.addProperty("identifier", identifier);
        String value = Knowledge.string(app, "value");
        if ("call".equals(identifier) && app.has("mobile")) value = Knowledge.string(app, "mobile");
        if ("collection".equals(identifier) && app.has("price")) value = Knowledge.string(app, "price");
        o.addProperty("value", value);
        o.addProperty("userId", robot.ownerId);
        o.addProperty("status", true);
        return o;
    }

    // ---------------- 检查 ----------------

    private Robots.Robot robot(int robotId) {
        Robots.Robot robot = state.robots.get(robotId);
        if (robot == null) {
            throw new Router.Failure(NO_ROBOT, "机器人不存在");
        }
        return robot;
    }

    private Robots.Robot ownRobot(State.User user, int robotId) {
        Robots.Robot robot = robot(robotId);
        if (!robot.ownerId.equals(user.id)) {
            throw new Router.Failure(403, "不是你的机器人");
        }
        return robot;
    }

    private Robots.Robot personalRobot(State.User user) {
        Robots.Robot robot = state.robots.personal(user.id);
        if (robot == null) {
            throw new Router.Failure(NO_ROBOT, "机器人不存在");
        }
        return robot;
    }

    /** "行业,子行业"，都要在 seed 的行业里 */
    private String industry(String value) {
        String[] parts = value.split(",", -1);
        if (parts.length == 2) {
            for (AssistantSeed.Industry industry : seed.industries) {
                if (!industry.name.equals(parts[0])) continue;
                for (AssistantSeed.Scene child : industry.children) {
                    if (child.name.equals(parts[1])) return value;
                }
            }
        }
        throw new Router.Failure(BAD_VALUE, "行业不存在");
    }

    /** 有这个字段时检查长度（去掉首尾空白后），没有时 null */
    private static String text(JsonObject o, String name, int min, int max, String msg) {
        if (!o.has(name)) {
            return null;
        }
        String value = Knowledge.string(o, name).trim();
        if (value.length() < min || value.length() > max) {
            throw new Router.Failure(BAD_VALUE, msg);
        }
        return value;
    }

    private static int intField(JsonObject o, String name) {
        try {
            return o.get(name).getAsInt();
        } catch (RuntimeException e) {
            throw new Router.Failure(400, "缺少或错误的 " + name);
        }
    }

    private static int intParam(Request q, String name) {
        try {
            return Integer.parseInt(q.param(name));
        } catch (NumberFormatException e) {
            throw new Router.Failure(400, "错误的 " + name);
        }
    }

    private static int intQuery(Request q, String name, int def) {
        if (q.query(name).isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(q.query(name));
        } catch (NumberFormatException e) {
            throw new Router.Failure(400, "错误的 " + name);
        }
    }
}
