package com.lorsalia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 举报：类型（seed 的 reportTypes，两级：原因和内容）和提交的举报，以及 api.app.example/user_center/v1/report 的接口
 * GET report（?parentId=）列出一级或某原因下的二级类型；POST report 提交，typeId 要是二级类型，被举报的用户要存在
 * 错误码：10000 参数不对，10001 被举报的用户不存在
 */
public class Reports {

    /** 举报说明最多的字数 */
    public static final int MAX_CONTEXT = 200;

    private static final Map<State, Reports> ALL = new WeakHashMap<>();

    public static synchronized Reports of(State state) {
        Reports reports = ALL.get(state);
        if (reports == null) {
            reports = new Reports(state);
            ALL.put(state, reports);
        }
        return reports;
    }

    /** 举报类型（seed 的 reportTypes），一级的 parentId 为 0 */
    public static class Type {
        public int id;
        public String name;
        public int parentId;
    }

    /** 一次举报 */
    public static class Report {
        public String reporter;
        public String reportedId;
        public int reportedType;
        public int typeId;
        public String context;
        public List<String> reportMaterial = new ArrayList<>();
    }

    private final State state;
    private final List<Report> reports = new ArrayList<>();

    private Reports(State state) {
        this.state = state;
    }

    static void register(Router r, State state) {
        final Reports reports = of(state);
        r.add(Routes.API, "GET", "/user_center/v1/report", new Router.Route() {
            @Override
            public Answer handle(Request q) {
                return Answer.app(reports.types(q.hasQuery("parentId") ? AuthApi.number(q.query("parentId")) : 0));
            }
        });
        r.add(Routes.API, "POST", "/user_center/v1/report", new Router.Route() {
            @Override
            public Answer handle(Request q) {
                State.User me = reports.state.requireUser(q.authorization);
                reports.submit(me, AuthApi.object(q));
                return Answer.app(Answer.OK, "举报已提交", null);
            }
        });
    }

    /** 某一级的类型: [{id, name}] */
    List<JsonObject> types(int parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (Type type : state.seed.reportTypes) {
            if (type.parentId == parentId) {
                JsonObject o = new JsonObject();
                o.addProperty("id", type.id);
                o.addProperty("name", type.name);
                list.add(o);
            }
        }
        return list;
    }

    /** 提交 {context, reportedId, reportedType, typeId, reportMaterial?} */
    void submit(State.User me, JsonObject body) {
        Report report = new Report();
        report.reporter = me.id;
        report.reportedId = AuthApi.str(body, "reportedId").trim();
        report.reportedType = AuthApi.number(AuthApi.str(body, "reportedType"));
        report.typeId = AuthApi.number(AuthApi.str(body, "typeId"));
        report.context = AuthApi.str(body, "context").trim();
        if (body.has("reportMaterial") && body.get("reportMaterial").isJsonArray()) {
            for (JsonElement url : body.getAsJsonArray("reportMaterial")) {
                report.reportMaterial.add(url.getAsString());
            }
        }
        Type type = null;
        for (Type t : state.seed.reportTypes) {
            if (t.id == report.typeId && t.parentId != 0) type = t;
        }
        if (type == null) {
            throw new Router.Failure(10000, "请选择举报内容");
        }
        if (report.context.length() > MAX_CONTEXT) {
            throw new Router.Failure(10000, "举报说明最多" + MAX_CONTEXT + "个字");
        }
        if (report.reportedId.isEmpty() || state.user(report.reportedId) == null) {
            throw new Router.Failure(10001, "被举报的用户不存在");
        }
        synchronized (this) {
            reports.add(report);
        }
    }

    /** 提交过的举报，旧的在前 */
    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }
}
