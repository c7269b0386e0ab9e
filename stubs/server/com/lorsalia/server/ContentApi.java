package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 内容库（robot_platform/v1/）：knowledge 的列表、详情、新增、修改、删除、范例、常用语开关，
 * knowledge_share 的共享开关、列表、详情、点赞，application/list、form/list/robot；
 * search/v1/intention/association（场景），user_center/v1/files/token（七牛上传 token），
 * 以及表单页（form 主机）提交填写: POST /api/form/{formId}/fill
 * 列表的 data: {records, total, pageNum, pageSize}
 */
public class ContentApi {

    private static final String BASE = "/robot_platform/v1/";

    /** 内容不合格 */
    static final int BAD_VALUE = 10000;
    /** 知识或共享不存在 */
    static final int NOT_EXIST = 60005;
    /** 机器人不存在 */
    static final int NO_ROBOT = 60006;
    /** 表单不存在 */
    static final int NO_FORM = 61001;

    private final State state;
    private final Content content;
    private final MainPageApi main;

    private ContentApi(State state, MainPageApi main) {
        this.state = state;
        this.content = Content.of(state);
        this.main = main;
    }

    /** 要登记在 RobotShopApi 之后（它的 knowledge/questions 先匹配） */
    static void register(Router r, State state, MainPageApi main) {
        ContentApi a = new ContentApi(state, main);
        String api = Routes.API;
        r.add(api, "GET", BASE + "knowledge", a.list);
        r.add(api, "POST", BASE + "knowledge", a.save);
        r.add(api, "PUT", BASE + "knowledge", a.save);
        r.add(api, "GET", BASE + "knowledge/{robotId}/example", a.examples);
        r.add(api, "DELETE", BASE + "knowledge/{id}/{robotId}/example", a.deleteExample);
        r.add(api, "PUT", BASE + "knowledge/common/words/{robotId}/{id}/{type}", a.commonWord);
        r.add(api, "GET", BASE + "knowledge/{id}", a.get);
        r.add(api, "DELETE", BASE + "knowledge/{id}/{robotId}", a.delete);
        r.add(api, "GET", BASE + "knowledge_share/list", a.shareList);
        r.add(api, "POST", BASE + "knowledge_share/{id}/praise", a.praise);
        r.add(api, "GET", BASE + "knowledge_share/{id}", a.shareDetails);
        r.add(api, "POST", BASE + "knowledge_share/{id}/{robotId}", a.toggleShare);
        r.add(api, "GET", BASE + "application/list", a.applications);
        r.add(api, "GET", BASE + "form/list/robot", a.forms);
        r.add(api, "GET", "/search/v1/intention/association", a.scenes);
        r.add(api, "GET", "/user_center/v1/files/token", a.uploadToken);
        for (String host : new String[]{"form.app.example", "form.app-test.example"}) {
            r.add(host, "POST", "/api/form/{formId}/fill", a.fill);
        }
    }

    /** 我的机器人的知识: GET knowledge?keyword&pageNum&pageSize&robotId，新的在前 */
    final Router.Route list = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Robots.Robot robot = ownRobot(user, intQuery(q, "robotId", -1));
            List<JsonObject> all = state.knowledge.list(robot.robotId, q.query("keyword"));
            Collections.reverse(all);
            JsonArray array = new JsonArray();
            for (JsonObject item : all) {
                array.add(view(item));
            }
            return Answer.app(page(array, q));
        }
    };

    /** 一条知识（编辑、机器人名片的问题都用），登录就能看 */
    final Router.Route get = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            return Answer.app(view(item(intParam(q, "id"))));
        }
    };

    /**
     * 新增（POST）或修改（PUT，带 id）: AddContentLibraryEntity 的字段
     * 问题不能空，至少要有一种回答；source 1 用了范例（范例不再出现），2 引用了共享（引用数加一）
     */
    final Router.Route save = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject o = object(q);
            boolean add = "POST".equals(q.method);
            JsonObject old = add ? null : item(intField(o, "id"));
            Robots.Robot robot = ownRobot(user, add ? intField(o, "robotId") : Knowledge.robotIdOf(old));
            JsonObject item = new JsonObject();
            String question = Knowledge.string(o, "question").trim();
            if (question.isEmpty()) {
                throw new Router.Failure(BAD_VALUE, "请输入问题");
            }
            item.addProperty("question", question);
            boolean answered = false;
            for (String name : new String[]{"answer", "imgUrl", "videoUrl", "audioUrl", "hyperlinkUrl"}) {
                String value = Knowledge.string(o, name).trim();
                item.addProperty(name, value);
                answered |= !value.isEmpty();
            }
            JsonElement app = application(o.get("applicationKnowledgeDTO"));
            JsonElement form = form(o);
            answered |= app.isJsonObject() || form.isJsonObject();
            if (!answered) {
                throw new Router.Failure(BAD_VALUE, "请添加回答");
            }
            item.add("application", app);
            item.add("form", form);
            item.addProperty("scene", sceneName(o.has("sceneId") ? intField(o, "sceneId") : 0));
            Content.Share cited = null;
            if (add && o.has("source") && o.has("sourceId")) {
                int source = intField(o, "source");
                int sourceId = intField(o, "sourceId");
                if (source == 1) {
                    content.dropExample(robot.robotId, sourceId);
                } else if (source == 2) {
                    cited = content.shareById(sourceId);
                    if (cited == null) {
                        throw new Router.Failure(NOT_EXIST, "共享已取消");
                    }
                }
            }
            JsonObject saved = add ? state.knowledge.add(robot.robotId, item)
                    : state.knowledge.update(intField(o, "id"), item);
            if (cited != null) {
                content.cited(cited);
            }
            return Answer.app(view(saved));
        }
    };

    final Router.Route delete = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject item = item(intParam(q, "id"));
            ownRobot(user, Knowledge.robotIdOf(item));
            int id = item.get("id").getAsInt();
            state.knowledge.delete(id);
            content.unshare(id);
            return Answer.app(true);
        }
    };

    /** 范例: GET knowledge/{robotId}/example */
    final Router.Route examples = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Robots.Robot robot = ownRobot(user, intParam(q, "robotId"));
            return Answer.app(content.examples(robot.robotId));
        }
    };

    final Router.Route deleteExample = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Robots.Robot robot = ownRobot(user, intParam(q, "robotId"));
            if (!content.dropExample(robot.robotId, intParam(q, "id"))) {
                throw new Router.Failure(NOT_EXIST, "范例不存在");
            }
            return Answer.app(true);
        }
    };

    /** 常用语开关: PUT knowledge/common/words/{robotId}/{id}/{type}，type 1 设为常用语，0 取消 */
    final Router.Route commonWord = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject item = item(intParam(q, "id"));
            ownRobot(user, Knowledge.robotIdOf(item));
            int type = intParam(q, "type");
            if (type != 0 && type != 1) {
                throw new Router.Failure(BAD_VALUE, "type 应为 0 或 1");
            }
            state.knowledge.setCommonWord(item.get("id").getAsInt(), type == 1);
            return Answer.app(type == 1);
        }
    };

    /** 共享或取消共享: POST knowledge_share/{knowledgeId}/{robotId}；共享后待审核 */
    final Router.Route toggleShare = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject item = item(intParam(q, "id"));
            Robots.Robot robot = ownRobot(user, intParam(q, "robotId"));
            if (Knowledge.robotIdOf(item) != robot.robotId) {
                throw new Router.Failure(NOT_EXIST, "知识不存在");
            }
            int id = item.get("id").getAsInt();
            if (content.shareOf(id) != null) {
                content.unshare(id);
                return Answer.app(false);
            }
            content.share(id);
            return Answer.app(true);
        }
    };

    /** 共享库: GET knowledge_share/list?keyword&pageNum&pageSize，审核通过的，新的在前 */
    final Router.Route shareList = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            String key = Knowledge.normalize(q.query("keyword"));
            JsonArray array = new JsonArray();
            for (Content.Share share : content.passedShares()) {
                JsonObject item = state.knowledge.get(share.knowledgeId);
                if (item == null) continue;
                if (!key.isEmpty() && !Knowledge.normalize(Knowledge.string(item, "question")).contains(key)
                        && !Knowledge.normalize(Knowledge.string(item, "answer")).contains(key)) continue;
                JsonObject o = shareHead(share, item, user);
                o.addProperty("id", share.shareId);
                o.addProperty("question", Knowledge.string(item, "question"));
                int type = answerType(item);
                o.addProperty("answerType", type);
                o.addProperty("answer", type == 6 ? Knowledge.string(item, "hyperlinkUrl") : Knowledge.string(item, "answer"));
                JsonElement app = item.get("application");
                o.addProperty("identifier", app != null && app.isJsonObject()
                        ? Knowledge.string(app.getAsJsonObject(), "identifier") : "");
                o.addProperty("robotId", String.valueOf(Knowledge.robotIdOf(item)));
                array.add(o);
            }
            return Answer.app(page(array, q));
        }
    };

    /** 共享详情: GET knowledge_share/{shareId}，form 总在（没有表单时 formId 0） */
    final Router.Route shareDetails = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Content.Share share = passedShare(intParam(q, "id"));
            JsonObject item = item(share.knowledgeId);
            JsonObject o = view(item);
            for (java.util.Map.Entry<String, JsonElement> e : shareHead(share, item, user).entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            o.addProperty("shareId", share.shareId);
            if (!o.has("form") || !o.get("form").isJsonObject()) {
                JsonObject none = new JsonObject();
                none.addProperty("formId", 0);
                none.addProperty("jump", "");
                o.add("form", none);
            }
            return Answer.app(o);
        }
    };

    /** 点赞或取消: POST knowledge_share/{shareId}/praise */
    final Router.Route praise = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            return Answer.app(content.praise(passedShare(intParam(q, "id")), user.id));
        }
    };

    /** 应用（收款、添加好友、打电话） */
    final Router.Route applications = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            return Answer.app(content.catalogue.applications);
        }
    };

    final Router.Route scenes = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            return Answer.app(state.seed.assistant.scenes);
        }
    };

    /** 表单: GET form/list/robot?pageNum&pageSize&type，type 0 我做的，1 系统的 */
    final Router.Route forms = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            int type = intQuery(q, "type", 0);
            if (type != 0 && type != 1) {
                throw new Router.Failure(BAD_VALUE, "type 应为 0 或 1");
            }
            JsonArray array = new JsonArray();
            for (Content.Form f : content.forms(user.id, type)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", f.id);
                o.addProperty("title", f.title);
                o.addProperty("remarks", f.remarks);
                o.addProperty("image", f.jump());
                o.addProperty("createdTime", f.createdTime);
                o.addProperty("updatedTime", f.createdTime);
                o.addProperty("disabledState", false);
                array.add(o);
            }
            return Answer.app(page(array, q));
        }
    };

    /** 七牛上传 token（app 服务器的空间，上传本身在七牛的替身 Qiniu）；不要登录：找回账号的申诉也上传证件照 */
    final Router.Route uploadToken = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            JsonObject o = new JsonObject();
            o.addProperty("uploadToken", Qiniu.of(state).uploadToken());
            return Answer.app(o);
        }
    };

    /** 表单页提交了填写：记下填写的人，表单主人的"我的"页亮红点 */
    final Router.Route fill = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Content.Form form = content.form(intParam(q, "formId"));
            if (form == null) {
                throw new Router.Failure(NO_FORM, "表单不存在");
            }
            content.fill(form, user.id);
            if (!form.owner.isEmpty()) {
                main.formFilled(form.owner);
            }
            return Answer.app(true);
        }
    };

    // ---------------- 组装 ----------------

    /** 列表和详情里的一条：知识加共享状态 */
    private JsonObject view(JsonObject item) {
        JsonObject o = item.deepCopy();
        o.remove("examples");
        Content.Share share = content.shareOf(item.get("id").getAsInt());
        o.addProperty("shareStatus", share != null);
        if (share != null) {
            o.addProperty("shareId", share.shareId);
            o.addProperty("auditState", share.auditState);
            o.addProperty("auditTime", share.auditTime);
            o.addProperty("cause", share.cause);
        }
        return o;
    }

    private JsonObject shareHead(Content.Share share, JsonObject item, State.User user) {
        String[] robot = content.robotOf(share, Knowledge.robotIdOf(item));
        JsonObject o = new JsonObject();
        o.addProperty("robotName", robot[0]);
        if (robot[1] != null && !robot[1].isEmpty()) o.addProperty("robotIcon", robot[1]);
        o.addProperty("praiseNum", share.praiseNum());
        o.addProperty("praiseState", content.praised(share, user.id));
        o.addProperty("citeNum", share.citeNum);
        return o;
    }

    /** 共享列表的回答类型: 0 文字 1 应用 2 语音 3 图片 4 视频 5 表单 6 链接 */
    private static int answerType(JsonObject item) {
        if (!Knowledge.string(item, "answer").isEmpty()) return 0;
        JsonElement app = item.get("application");
        if (app != null && app.isJsonObject()) return 1;
        if (!Knowledge.string(item, "audioUrl").isEmpty()) return 2;
        if (!Knowledge.string(item, "imgUrl").isEmpty()) return 3;
        if (!Knowledge.string(item, "videoUrl").isEmpty()) return 4;
        JsonElement form = item.get("form");
        if (form != null && form.isJsonObject()) return 5;
        return 6;
    }

    /** applicationKnowledgeDTO -> 知识里的 application；robotApplicationId 是应用的 id */
    private JsonElement application(JsonElement dto) {
        if (dto == null || !dto.isJsonObject()) {
            return JsonNull.INSTANCE;
        }
        JsonObject d = dto.getAsJsonObject();
        int id = intField(d, "robotApplicationId");
        for (JsonObject app : content.catalogue.applications) {
            if (app.get("id").getAsInt() != id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("applicationId", id);
            o.addProperty("name", Knowledge.string(app, "name"));
            o.addProperty("identifier", Knowledge.string(app, "identifier"));
            o.addProperty("description", Knowledge.string(d, "description"));
            String identifier = Knowledge.string(app, "identifier");
            if ("call".equals(identifier)) {
                String mobile = Knowledge.string(d, "mobile");
                if (!mobile.matches("\\d{5,20}")) throw new Router.Failure(BAD_VALUE, "请输入正确的电话号码");
                o.addProperty("mobile", mobile);
            } else if ("collection".equals(identifier)) {
                String price = Knowledge.string(d, "price");
                if (!price.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(price) <= 0) {
                    throw new Router.Failure(BAD_VALUE, "请输入正确的金额");
                }
                o.addProperty("price", price);
            }
            return o;
        }
        throw new Router.Failure(BAD_VALUE, "应用不存在");
    }

    /** formId -> 知识里的 form */
    private JsonElement form(JsonObject o) {
        if (!o.has("formId") || o.get("formId").isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        Content.Form f = content.form(intField(o, "formId"));
        if (f == null) {
            throw new Router.Failure(NO_FORM, "表单不存在");
        }
        JsonObject form = new JsonObject();
        form.addProperty("formId", f.id);
        form.addProperty("jump", f.jump());
        form.addProperty("title", f.title);
        form.addProperty("remarks", f.remarks);
        form.addProperty("formStatus", false);
        form.addProperty("formType", o.has("formType") ? intField(o, "formType") : 0);
        return form;
    }

    private String sceneName(int id) {
        AssistantSeed.Scene scene = state.seed.assistant.scene(id);
        return scene == null ? "" : scene.name;
    }

    private static JsonObject page(JsonArray all, Request q) {
        int pageNum = Math.max(1, intQuery(q, "pageNum", 1));
        int pageSize = Math.max(1, intQuery(q, "pageSize", 20));
        JsonArray records = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < all.size() && i < pageNum * pageSize; i++) {
            records.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        data.addProperty("total", all.size());
        data.addProperty("pageNum", pageNum);
        data.addProperty("pageSize", pageSize);
        return data;
    }

    // ---------------- 检查 ----------------

    private JsonObject item(int id) {
        JsonObject item = state.knowledge.get(id);
        if (item == null) {
            throw new Router.Failure(NOT_EXIST, "知识不存在");
        }
        return item;
    }

    private Content.Share passedShare(int shareId) {
        Content.Share share = content.shareById(shareId);
        if (share == null || !Content.PASSED.equals(share.auditState)
                || state.knowledge.get(share.knowledgeId) == null) {
            throw new Router.Failure(NOT_EXIST, "共享不存在");
        }
        return share;
    }

    private Robots.Robot ownRobot(State.User user, int robotId) {
        Robots.Robot robot = state.robots.get(robotId);
        if (robot == null) {
            throw new Router.Failure(NO_ROBOT, "机器人不存在");
        }
        if (!robot.ownerId.equals(user.id)) {
            throw new Router.Failure(403, "不是你的机器人");
        }
        return robot;
    }

    private static JsonObject object(Request q) {
        JsonElement body = q.json();
        if (!body.isJsonObject()) {
            throw new Router.Failure(400, "请求体应为对象");
        }
        return body.getAsJsonObject();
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
