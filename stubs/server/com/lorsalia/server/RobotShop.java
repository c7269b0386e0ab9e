package com.lorsalia.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 机器人商店的状态：机器人、发布的商品、订单、机器人的常见问题
 * 商店里别人的机器人、商品和问题来自 seed.json 的 robotShop；用户自己的机器人、发布和订单在运行中产生
 * （发布、审核、下单由 h5 页面和后台做，这里是它们的方法）
 * 机器人在 Robots 里有同 id 的一份（名字、头像、场景以它为准），用户领取的私人助理也是他的机器人；
 * 机器人的问题是它的知识（state.knowledge，带被问次数 frequency），seed 的问题启动时存进去
 */
public class RobotShop {

    /** 交易中的订单（已拍下、已付款）不能下架、删除商品 */
    public static final int COMMODITY_IN_TRADE = 60021;

    /** 订单的状态不允许这个操作（关闭、删除） */
    public static final int ORDER_STATE = 60020;

    /** 机器人不存在 */
    public static final int ROBOT_NOT_EXISTS = 60006;

    /** seed.json 的 robotShop */
    public static class Catalogue {
        public List<Person> people = new ArrayList<>();
        public List<Robot> robots = new ArrayList<>();
        public List<Commodity> commodities = new ArrayList<>();
        public List<Question> questions = new ArrayList<>();
    }

    /** 商店里出现的用户（卖家、买家）的昵称和头像 */
    public static class Person {
        public String parallelId;
        public String nickname;
        public String headImg;
    }

    public static class Robot {
        public int id;
        /** 持有人 parallelId */
        public String owner;
        public String robotName;
        public String robotHeadImg;
        public String industry;
        public String scenes;
        /** 价值，"" 为面议 */
        public String worth;
    }

    /** 发布的机器人商品 */
    public static class Commodity {
        public int id;
        public int robotId;
        public String description;
        public String picture;
        public String price;
        /** 1 上架 2 下架 */
        public int productStatus;
        /** "0" 审核中 "1" 审核通过 "-1" 审核不通过 */
        public String auditStatus;
        public String auditReason;
        /** 下架方式：1 主动下架 2 平台下架，上架中为 0 */
        public int withdrawalType;
        /** 平台下架的原因 */
        public String withdrawalReason;
        public String updatedTime;
    }

    /** 机器人能回答的问题 */
    public static class Question {
        public int id;
        public int robotId;
        public String question;
        public String answer;
        /** 被问次数 */
        public int frequency;
    }

    /** 订单；商品和机器人的信息是下单时的 */
    public static class Order {
        public String orderNumber;
        public int commodityId;
        public int robotId;
        public String buyer;
        public String seller;
        public String description;
        public String price;
        public String robotNickname;
        public String robotHeadImg;
        /** -2 卖家关闭 -1 买家关闭 0 已拍下（未付款） 1 已付款 2 交易完成 */
        public int businessStatus;
        boolean deletedByBuyer;
        boolean deletedBySeller;
    }

    private static final Map<State, RobotShop> SHOPS = new WeakHashMap<>();

    private final List<Person> people;
    private final List<Robot> robots;
    private final List<Commodity> commodities;
    private final Robots assistants;
    private final Knowledge knowledge;
    private final List<Order> orders = new ArrayList<>();
    private int orderSeq = 0;

    private RobotShop(State state) {
        // seed 运行中不变，复制一份来改
        Catalogue seed = state.seed.robotShop;
        Catalogue copy = seed == null ? new Catalogue()
                : Answer.GSON.fromJson(Answer.GSON.toJson(seed), Catalogue.class);
        people = copy.people;
        robots = copy.robots;
        commodities = copy.commodities;
        assistants = state.robots;
        knowledge = state.knowledge;
        for (Robot robot : robots) {
            adopt(robot);
        }
        for (Question question : copy.questions) {
            JsonObject item = new JsonObject();
            item.addProperty("question", question.question);
            item.addProperty("answer", question.answer);
            item.addProperty("frequency", question.frequency);
            knowledge.add(question.robotId, item);
        }
    }

    /** 一个服务器（State）一个商店 */
    public static synchronized RobotShop of(State state) {
        RobotShop shop = SHOPS.get(state);
        if (shop == null) {
            shop = new RobotShop(state);
            SHOPS.put(state, shop);
        }
        return shop;
    }

    // ---- 后台和 h5 页面做的事 ----

    public synchronized Robot addRobot(String owner, String name, String industry, String scenes, String worth) {
        Robot robot = new Robot();
        robot.owner = owner;
        robot.robotName = name;
        robot.robotHeadImg = "";
        robot.industry = industry;
        robot.scenes = scenes;
        robot.worth = worth;
        adopt(robot);
        robots.add(robot);
        return robot;
    }

    /** 发布（或重新发布）自己的机器人，进入审核 */
    public synchronized Commodity publish(String owner, int robotId, String description, String price) {
        Robot robot = ownRobot(owner, robotId);
        Commodity commodity = commodityOfRobot(robotId);
        if (commodity == null) {
            commodity = new Commodity();
            commodity.id = nextCommodityId();
            commodity.robotId = robotId;
            commodities.add(commodity);
        }
        commodity.description = description;
        commodity.price = price;
        commodity.picture = robot.robotHeadImg;
        commodity.productStatus = 1;
        commodity.withdrawalType = 0;
        commodity.auditStatus = "0";
        commodity.auditReason = "";
        commodity.updatedTime = now();
        return commodity;
    }

    /** 平台审核 */
    public synchronized void audit(int commodityId, boolean passed, String reason) {
        Commodity commodity = commodity(commodityId);
        commodity.auditStatus = passed ? "1" : "-1";
        commodity.auditReason = passed ? "" : reason;
        commodity.updatedTime = now();
    }

    /** 平台下架 */
    public synchronized void withdrawByPlatform(int commodityId, String reason) {
        Commodity commodity = commodity(commodityId);
        commodity.productStatus = 2;
        commodity.withdrawalType = 2;
        commodity.withdrawalReason = reason;
        commodity.updatedTime = now();
    }

    /** 买家拍下一个上架且审核通过的商品 */
    public synchronized Order placeOrder(String buyer, int commodityId) {
        Commodity commodity = commodity(commodityId);
        Robot robot = robot(commodity.robotId);
        if (commodity.productStatus != 1 || !"1".equals(commodity.auditStatus)) {
            throw new Router.Failure(400, "商品不在售");
        }
        if (robot.owner.equals(buyer)) {
            throw new Router.Failure(400, "不能购买自己的机器人");
        }
        Order order = new Order();
        orderSeq++;
        order.orderNumber = String.valueOf(20240000 + orderSeq);
        order.commodityId = commodityId;
        order.robotId = robot.id;
        order.buyer = buyer;
        order.seller = robot.owner;
        order.description = commodity.description;
        order.price = commodity.price;
        order.robotNickname = robot.robotName;
        order.robotHeadImg = robot.robotHeadImg;
        order.businessStatus = 0;
        orders.add(order);
        return order;
    }

    // ---- app 的请求 ----

    /** 商店：上架且审核通过的商品，关键词匹配描述、行业或机器人名字，新的在前 */
    public synchronized List<Commodity> onSale(String keyword) {
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<Commodity> list = new ArrayList<>();
        for (Commodity commodity : commodities) {
            if (commodity.productStatus != 1 || !"1".equals(commodity.auditStatus)) continue;
            Robot robot = robot(commodity.robotId);
            if (key.isEmpty() || contains(commodity.description, key) || contains(robot.industry, key)
                    || contains(robot.robotName, key)) {
                list.add(commodity);
            }
        }
        Collections.sort(list, new Comparator<Commodity>() {
            @Override
            public int compare(Commodity a, Commodity b) {
                return b.id - a.id;
            }
        });
        return list;
    }

    /** 用户的机器人（领取的私人助理在最前）：不在售的在前，在售的在后 */
    public synchronized List<Robot> robotsOf(String owner) {
        List<Robot> idle = new ArrayList<>();
        List<Robot> selling = new ArrayList<>();
        Robots.Robot mine = assistants.personal(owner);
        if (mine != null) {
            (isSelling(mine.robotId) ? selling : idle).add(robot(mine.robotId));
        }
        for (Robot robot : robots) {
            if (robot.owner.equals(owner)) {
                (isSelling(robot.id) ? selling : idle).add(settings(robot));
            }
        }
        idle.addAll(selling);
        return idle;
    }

    /** 机器人有上架的商品 */
    public synchronized boolean isSelling(int robotId) {
        Commodity commodity = commodityOfRobot(robotId);
        return commodity != null && commodity.productStatus == 1;
    }

    public synchronized Robot robot(int id) {
        for (Robot robot : robots) {
            if (robot.id == id) return settings(robot);
        }
        // 私人助理：商店里没有存，每次按它现在的设置给出
        Robots.Robot mine = assistants.get(id);
        if (mine == null) {
            throw new Router.Failure(ROBOT_NOT_EXISTS, "机器人不存在");
        }
        Robot robot = new Robot();
        robot.id = id;
        robot.owner = mine.ownerId;
        robot.industry = mine.industry;
        robot.worth = "";
        return settings(robot);
    }

    /** 机器人的商品（每个机器人最多一个），没有时 null */
    public synchronized Commodity commodityOfRobot(int robotId) {
        for (Commodity commodity : commodities) {
            if (commodity.robotId == robotId) return commodity;
        }
        return null;
    }

    /** 用户发布的商品：productStatus 1 上架的，2 下架的 */
    public synchronized List<Commodity> commoditiesOf(String owner, int productStatus) {
        List<Commodity> list = new ArrayList<>();
        for (Commodity commodity : commodities) {
            if (commodity.productStatus == productStatus && robot(commodity.robotId).owner.equals(owner)) {
                list.add(commodity);
            }
        }
        return list;
    }

    /** 上架或下架自己的商品；有交易中的订单时不能下架 */
    public synchronized void setProductStatus(String owner, int commodityId, int robotId, int productStatus) {
        Commodity commodity = ownCommodity(owner, commodityId, robotId);
        if (productStatus == 2) {
            if (hasOpenOrder(commodityId)) {
                throw new Router.Failure(COMMODITY_IN_TRADE, "该商品交易中，无法下架");
            }
            commodity.productStatus = 2;
            commodity.withdrawalType = 1;
        } else if (productStatus == 1) {
            // 平台下架的要重新审核
            if (commodity.withdrawalType == 2) {
                commodity.auditStatus = "0";
            }
            commodity.productStatus = 1;
            commodity.withdrawalType = 0;
        } else {
            throw new Router.Failure(400, "productStatus 应为 1 或 2");
        }
        commodity.updatedTime = now();
    }

    /** 删除自己的商品；有交易中的订单时不能删除 */
    public synchronized void deleteCommodity(String owner, int commodityId, int robotId) {
        Commodity commodity = ownCommodity(owner, commodityId, robotId);
        if (hasOpenOrder(commodityId)) {
            throw new Router.Failure(COMMODITY_IN_TRADE, "该商品交易中，无法删除");
        }
        commodities.remove(commodity);
    }

    /** 自己下架的机器人的下架原因 */
    public synchronized String withdrawalReason(String owner, int robotId) {
        Robot robot = ownRobot(owner, robotId);
        Commodity commodity = commodityOfRobot(robot.id);
        if (commodity == null || commodity.productStatus != 2) {
            throw new Router.Failure(404, "该机器人没有下架");
        }
        if (commodity.withdrawalType == 2) {
            return commodity.withdrawalReason;
        }
        return "你于" + commodity.updatedTime + "主动下架了该机器人";
    }

    /** 机器人的问题（它的知识），被问得多的在前（一样多的按 id，排序是稳定的） */
    public synchronized List<JsonObject> questionsOf(int robotId) {
        robot(robotId);
        List<JsonObject> list = knowledge.list(robotId, "");
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return frequency(b) - frequency(a);
            }
        });
        return list;
    }

    /** 知识被问的次数，没有记过时 0 */
    static int frequency(JsonObject item) {
        return item.has("frequency") ? item.get("frequency").getAsInt() : 0;
    }

    /** 用户的订单：type 1 买到的，2 卖出的；自己删除的不在里面，新的在前 */
    public synchronized List<Order> ordersOf(String user, int type) {
        if (type != 1 && type != 2) {
            throw new Router.Failure(400, "type 应为 1 或 2");
        }
        List<Order> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (type == 1 && order.buyer.equals(user) && !order.deletedByBuyer
                    || type == 2 && order.seller.equals(user) && !order.deletedBySeller) {
                list.add(order);
            }
        }
        return list;
    }

    /** 订单，没有时 null */
    public synchronized Order order(String orderNumber) {
        for (Order order : orders) {
            if (order.orderNumber.equals(orderNumber)) return order;
        }
        return null;
    }

    /** 买家或卖家关闭还没付款的订单 */
    public synchronized void closeOrder(String user, String orderNumber) {
        Order order = partyOrder(user, orderNumber);
        if (order.businessStatus < 0) {
            throw new Router.Failure(ORDER_STATE, "订单已关闭");
        }
        if (order.businessStatus != 0) {
            throw new Router.Failure(400, "订单已付款，不能关闭");
        }
        order.businessStatus = order.buyer.equals(user) ? -1 : -2;
    }

    /** 关闭或完成的订单可以删除，只从删除的一方消失 */
    public synchronized void deleteOrder(String user, String orderNumber) {
        Order order = partyOrder(user, orderNumber);
        if (order.businessStatus == 0 || order.businessStatus == 1) {
            throw new Router.Failure(ORDER_STATE, "当前订单无法删除");
        }
        if (order.buyer.equals(user)) {
            order.deletedByBuyer = true;
        } else {
            order.deletedBySeller = true;
        }
    }

    /** 用户的昵称和头像，商店不认识的用户昵称是 parallelId */
    public synchronized Person person(String parallelId) {
        for (Person person : people) {
            if (person.parallelId.equals(parallelId)) return person;
        }
        Person person = new Person();
        person.parallelId = parallelId;
        person.nickname = parallelId;
        person.headImg = "";
        return person;
    }

    private boolean hasOpenOrder(int commodityId) {
        for (Order order : orders) {
            if (order.commodityId == commodityId && (order.businessStatus == 0 || order.businessStatus == 1)) {
                return true;
            }
        }
        return false;
    }

    private Commodity commodity(int id) {
        for (Commodity commodity : commodities) {
            if (commodity.id == id) return commodity;
        }
        throw new Router.Failure(404, "商品不存在");
    }

    private Robot ownRobot(String owner, int robotId) {
        Robot robot = robot(robotId);
        if (!robot.owner.equals(owner)) {
            throw new Router.Failure(403, "不是你的机器人");
        }
        return robot;
    }

    private Commodity ownCommodity(String owner, int commodityId, int robotId) {
        Commodity commodity = commodity(commodityId);
        if (commodity.robotId != robotId) {
            throw new Router.Failure(404, "商品不存在");
        }
        ownRobot(owner, robotId);
        return commodity;
    }

    private Order partyOrder(String user, String orderNumber) {
        Order order = order(orderNumber);
        if (order == null || !order.buyer.equals(user) && !order.seller.equals(user)) {
            throw new Router.Failure(404, "订单不存在");
        }
        return order;
    }

    /** 商店的机器人在 Robots 里的一份（没有 id 时取新的），名字、头像、场景、行业从商店来 */
    private void adopt(Robot robot) {
        Robots.Robot mine = assistants.add(robot.id, robot.owner);
        robot.id = mine.robotId;
        mine.nickname = robot.robotName;
        mine.avatarUrl = robot.robotHeadImg;
        mine.scenes = robot.scenes;
        mine.industry = robot.industry;
    }

    /** 名字、头像、场景是机器人现在的设置（私人助理的设置页改的是 Robots 里的那份） */
    private Robot settings(Robot robot) {
        Robots.Robot mine = assistants.get(robot.id);
        robot.robotName = mine.nickname;
        robot.robotHeadImg = mine.avatarUrl;
        robot.scenes = mine.scenes;
        return robot;
    }

    private int nextCommodityId() {
        int max = 0;
        for (Commodity commodity : commodities) {
            max = Math.max(max, commodity.id);
        }
        return max + 1;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }
}
