package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 内容库的列表和搜索: GET api.app.example/robot_platform/v1/knowledge?robotId=&keyword=&pageNum=&pageSize=
 * 从知识库（Knowledge）里取这个机器人的知识，keyword 非空时只要含它的；只能看自己的机器人（10001）
 * data: {records: [知识，app 的字段名], total, current, size}
 */
public class ContentSearchApi {

    static void register(Router r, final State state) {
        r.add(Routes.API, "GET", "/robot_platform/v1/knowledge", new Router.Route() {
            @Override
            public Answer handle(Request q) {
                State.User me = state.requireUser(q.authorization);
                Robots.Robot robot = state.robots.get(AuthApi.number(q.query("robotId")));
                if (robot == null || !robot.ownerId.equals(me.id)) {
                    throw new Router.Failure(10001, "机器人不存在");
                }
                int page = Math.max(1, AuthApi.number(q.query("pageNum")));
                int size = Math.max(1, AuthApi.number(q.query("pageSize")));
                List<JsonObject> all = state.knowledge.list(robot.robotId, q.query("keyword"));
                JsonArray records = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                    records.add(all.get(i));
                }
                JsonObject data = new JsonObject();
                data.add("records", records);
                data.addProperty("total", all.size());
                data.addProperty("current", page);
                data.addProperty("size", size);
                return Answer.app(data);
            }
        });
    }
}
