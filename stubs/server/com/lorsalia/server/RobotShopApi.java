package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/**
 * api.app.example/robot_platform/v1/ 的机器人商店：商品列表、我的机器人、机器人信息和问题、
 * 我发布的商品（上下架、删除、下架原因）、订单（买到的/卖出的、关闭、删除），
 * 以及 www.app.example/include/ajax.php 的机器人订单付款地址（CMS）
 * 列表的 data: {records, total, size, current, pages}
 */
public class RobotShopApi {

    private static final String BASE = "/robot_platform/v1/";

    private final State state;
    private final RobotShop shop;
    private final Pages pages;

    private RobotShopApi(State state) {
        this.state = state;
        this.shop = RobotShop.of(state);
        this.pages = new Pages(state);
    }

    static void register(Router r, State state) {
        RobotShopApi api = new RobotShopApi(state);
        // knowledge/questions 要在别的 knowledge/{id} 之前
        r.add(Routes.API, "GET", BASE + "knowledge/questions", api.questions);
        r.add(Routes.API, "GET", BASE + "commodity/list", api.shopList);
        r.add(Routes.API, "GET", BASE + "robot/list", api.myRobots);
        r.add(Routes.API, "GET", BASE + "robot/info/{id}", api.robotInfo);
        r.add(Routes.API, "GET", BASE + "commodity", api.myCommodities);
        r.add(Routes.API, "PUT", BASE + "commodity/productStatus", api.productStatus);
        r.add(Routes.API, "DELETE", BASE + "commodity/{id}/robot/{robotId}", api.deleteCommodity);
        r.add(Routes.API, "GET", BASE + "commodity/robot/{robotId}", api.withdrawalReason);
        r.add(Routes.API, "GET", BASE + "order", api.myOrders);
        r.add(Routes.API, "PUT", BASE + "order/{orderNumber}", api.closeOrder);
        r.add(Routes.API, "DELETE", BASE + "order/{orderNumber}", api.deleteOrder);
        r.add(Routes.WWW, "GET", "/include/ajax.php", api.cmsAjax);
    }

    /** 商店的商品: GET commodity/list?keyword=&pageNum=&pageSize=，不用登录 */
    final Router.Route shopList = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            JsonArray all = new JsonArray();
            for (RobotShop.Commodity c : shop.onSale(q.query("keyword"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", String.valueOf(c.id));
                item.addProperty("picture", c.picture);
                item.addProperty("description", c.description);
                item.addProperty("industry", shop.robot(c.robotId).industry);
                item.addProperty("price", c.price);
                all.add(item);
            }
            return Answer.app(page(all, q));
        }
    };

    /** 我的机器人: GET robot/list?pageNum=&pageSize= */
    final Router.Route myRobots = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonArray all = new JsonArray();
            for (RobotShop.Robot robot : shop.robotsOf(user.id)) {
                RobotShop.Commodity c = shop.commodityOfRobot(robot.id);
                JsonObject item = new JsonObject();
                item.addProperty("id", robot.id);
                item.addProperty("commodityId", c == null ? 0 : c.id);
                item.addProperty("robotName", robot.robotName);
                item.addProperty("robotHeadImg", robot.robotHeadImg);
                item.addProperty("scenes", robot.scenes);
                item.addProperty("sellStatus", shop.isSelling(robot.id));
                all.add(item);
            }
            return Answer.app(page(all, q));
        }
    };

    /** 机器人名片: GET robot/info/{id}，不存在时 60006 */
    final Router.Route robotInfo = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            RobotShop.Robot robot = shop.robot(intValue(q.param("id"), "id"));
            RobotShop.Person owner = shop.person(robot.owner);
            JsonObject data = new JsonObject();
            data.addProperty("robotId", String.valueOf(robot.id));
            data.addProperty("robotName", robot.robotName);
            data.addProperty("robotHeadImg", robot.robotHeadImg);
            data.addProperty("industry", robot.industry);
            data.addProperty("scenes", robot.scenes);
            data.addProperty("worth", robot.worth);
            data.addProperty("ownerParallelId", owner.parallelId);
            data.addProperty("ownerNickname", owner.nickname);
            data.addProperty("ownerHeadImg", owner.headImg);
            data.addProperty("productStatus", shop.isSelling(robot.id) ? 1 : 0);
            return Answer.app(data);
        }
    };

    /** 机器人的问题（它的知识，id 是知识的，knowledge/{id} 取回答）: GET knowledge/questions?pageNum=&pageSize=&robotId= */
    final Router.Route questions = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            JsonArray all = new JsonArray();
            for (JsonObject question : shop.questionsOf(intValue(q.query("robotId"), "robotId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", String.valueOf(question.get("id").getAsInt()));
                item.addProperty("question", Knowledge.string(question, "question"));
                item.addProperty("frequency", RobotShop.frequency(question));
                all.add(item);
            }
            return Answer.app(page(all, q));
        }
    };

    /** 我发布的: GET commodity?pageNum=&pageSize=&type=，type 1 上架的，2 下架的 */
    final Router.Route myCommodities = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            int type = intValue(q.query("type"), "type");
            if (type != 1 && type != 2) {
                throw new Router.Failure(400, "type 应为 1 或 2");
            }
            JsonArray all = new JsonArray();
            for (RobotShop.Commodity c : shop.commoditiesOf(user.id, type)) {
                RobotShop.Robot robot = shop.robot(c.robotId);
                JsonObject item = new JsonObject();
                item.addProperty("id", c.id);
                item.addProperty("robotId", String.valueOf(c.robotId));
                item.addProperty("nickname", robot.robotName);
                item.addProperty("robotHeadImg", robot.robotHeadImg);
                item.addProperty("description", c.description);
                item.addProperty("price", c.price);
                item.addProperty("auditStatus", c.auditStatus);
                item.addProperty("auditReason", c.auditReason);
                item.addProperty("updatedTime", c.updatedTime);
                item.addProperty("withdrawalType", c.withdrawalType);
                all.add(item);
            }
            return Answer.app(page(all, q));
        }
    };

    /** 上架/下架: PUT commodity/productStatus {"id":商品,"productStatus":1 上架 2 下架,"robotId":机器人} */
    final Router.Route productStatus = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject body = object(q);
            shop.setProductStatus(user.id, intField(body, "id"), intField(body, "robotId"),
                    intField(body, "productStatus"));
            return Answer.app(Answer.OK, "成功", null);
        }
    };

    /** 删除发布的机器人: DELETE commodity/{id}/robot/{robotId} */
    final Router.Route deleteCommodity = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            shop.deleteCommodity(user.id, intValue(q.param("id"), "id"), intValue(q.param("robotId"), "robotId"));
            return Answer.app(Answer.OK, "删除成功", null);
        }
    };

    /** 下架原因: GET commodity/robot/{robotId}，data 是原因文字 */
    final Router.Route withdrawalReason = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            return Answer.app(shop.withdrawalReason(user.id, intValue(q.param("robotId"), "robotId")));
        }
    };

    /** 订单: GET order?pageNum=&pageSize=&type=，type 1 买到的，2 卖出的；对方是卖家或买家 */
    final Router.Route myOrders = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            int type = intValue(q.query("type"), "type");
            JsonArray all = new JsonArray();
            for (RobotShop.Order order : shop.ordersOf(user.id, type)) {
                RobotShop.Person other = shop.person(type == 1 ? order.seller : order.buyer);
                JsonObject item = new JsonObject();
                item.addProperty("orderNumber", order.orderNumber);
                item.addProperty("businessStatus", order.businessStatus);
                item.addProperty("price", order.price);
                item.addProperty("description", order.description);
                item.addProperty("robotNickname", order.robotNickname);
                item.addProperty("robotHeadImg", order.robotHeadImg);
                item.addProperty("username", other.nickname);
                item.addProperty("userHeadImg", other.headImg);
                item.addProperty("contactPerson", other.parallelId);
                all.add(item);
            }
            return Answer.app(page(all, q));
        }
    };

    /** 关闭订单: PUT order/{orderNumber}，已关闭的 60020 */
    final Router.Route closeOrder = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            shop.closeOrder(user.id, q.param("orderNumber"));
            return Answer.app(Answer.OK, "订单已关闭", null);
        }
    };

    /** 删除订单: DELETE order/{orderNumber}，未关闭未完成的 60020 */
    final Router.Route deleteOrder = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            shop.deleteOrder(user.id, q.param("orderNumber"));
            return Answer.app(Answer.OK, "订单已删除", null);
        }
    };

    /**
     * CMS: GET include/ajax.php?service=member&action=robotOrderPay&paytype=&ordernum=&check=1（不带 token，不带信封）
     * 未付款的订单回 {"state":100,"info":付款页地址}，否则 {"state":101,"info":原因}；付款在付款页里做
     * 其它 action 是普通页面
     */
    final Router.Route cmsAjax = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            if (!"member".equals(q.query("service")) || !"robotOrderPay".equals(q.query("action"))) {
                return pages.page.handle(q);
            }
            RobotShop.Order order = shop.order(q.query("ordernum"));
            JsonObject answer = new JsonObject();
            if (order == null) {
                answer.addProperty("state", 101);
                answer.addProperty("info", "订单不存在");
            } else if (order.businessStatus != 0) {
                answer.addProperty("state", 101);
                answer.addProperty("info", "订单不是待付款状态");
            } else {
                answer.addProperty("state", 100);
                answer.addProperty("info", "http://" + q.host + "/u/robotPay.html?ordernum="
                        + order.orderNumber + "&paytype=" + q.query("paytype") + "&amount=" + order.price);
            }
            return Answer.json(answer);
        }
    };

    /** 按 pageNum（从 1 起）和 pageSize 取一页 */
    private static JsonObject page(JsonArray all, Request q) {
        int pageNum = q.hasQuery("pageNum") ? intValue(q.query("pageNum"), "pageNum") : 1;
        int pageSize = q.hasQuery("pageSize") ? intValue(q.query("pageSize"), "pageSize") : 10;
        if (pageNum < 1 || pageSize < 1) {
            throw new Router.Failure(400, "pageNum 和 pageSize 应大于 0");
        }
        JsonArray records = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < all.size() && i < pageNum * pageSize; i++) {
            records.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        data.addProperty("total", all.size());
        data.addProperty("size", pageSize);
        data.addProperty("current", pageNum);
        data.addProperty("pages", (all.size() + pageSize - 1) / pageSize);
        return data;
    }

    private static JsonObject object(Request q) {
        JsonElement body = q.json();
        if (!body.isJsonObject()) {
            throw new Router.Failure(400, "请求体应为对象");
        }
        return body.getAsJsonObject();
    }

    private static int intField(JsonObject body, String name) {
        try {
            return body.get(name).getAsInt();
        } catch (RuntimeException e) {
            throw new Router.Failure(400, "缺少或错误的 " + name);
        }
    }

    private static int intValue(String value, String name) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Router.Failure(400, "缺少或错误的 " + name);
        }
    }
}
