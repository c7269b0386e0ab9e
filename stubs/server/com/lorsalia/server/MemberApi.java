package com.lorsalia.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * api.app.example/user_center/v1/ 的会员部分：会员信息和权益、任务（按分类、领取、领奖励）、成长值记录、积分记录
 * 状态在 Members 里
 */
public class MemberApi {

    private final State state;

    private final Members members;

    MemberApi(State state) {
        this.state = state;
        this.members = Members.of(state);
    }

    /** 登记会员的路由（Routes 的 user_center/v1/ 段调用） */
    static void register(Router r, State state) {
        MemberApi m = new MemberApi(state);
        String part = "/user_center/v1/";
        r.add(Routes.API, "GET", part + "membership", m.membership);
        r.add(Routes.API, "GET", part + "membership/rights", m.rights);
        r.add(Routes.API, "GET", part + "account_task", m.tasks);
        r.add(Routes.API, "POST", part + "account_task/{id}", m.claim);
        r.add(Routes.API, "POST", part + "account_task/{id}/reward", m.reward);
        r.add(Routes.API, "GET", part + "account_info/growth/value/record", m.growthRecords);
        r.add(Routes.API, "GET", part + "account_info/credits/record/{creditsId}", m.creditRecords);
    }

    /**
     * 会员信息: GET membership
     * data: membershipNum（成长值）, promotionNum（升级要的，最高级 0）, relegationNum（保级要的）,
     * grade, membershipName, icon, colour, validityPeriod, creditsList[{id,name,creditsNum}], rightsList[{id,name,icon,remarks}]
     */
    final Router.Route membership = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String userId = state.requireUser(q.authorization).id;
            int growth = members.growth(userId);
            Members.Level level = members.level(growth);
            Members.Level next = members.nextLevel(level);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("membershipNum", growth);
            data.put("relegationNum", level.keep);
            data.put("promotionNum", next == null ? 0 : next.growth);
            data.put("icon", level.icon);
            data.put("grade", level.grade);
            data.put("membershipName", level.membershipName);
            data.put("colour", level.colour);
            data.put("validityPeriod", members.today().withDayOfYear(1).plusYears(1).minusDays(1) + " 23:59:59");
            List<Map<String, Object>> credits = new ArrayList<>();
            for (Members.Credit credit : members.catalogue.credits) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", credit.id);
                c.put("name", credit.name);
                c.put("creditsNum", members.credits(userId, credit.id));
                credits.add(c);
            }
            data.put("creditsList", credits);
            List<Map<String, Object>> rights = new ArrayList<>();
            for (Members.Right right : members.rights(level.grade)) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", right.id);
                r.put("name", right.name);
                r.put("icon", right.icon);
                r.put("remarks", right.remarks);
                rights.add(r);
            }
            data.put("rightsList", rights);
            return Answer.app(data);
        }
    };

    /**
     * 各等级和它的权益: GET membership/rights
     * data: [{grade, membershipName, rightsList[{name,icon,remarks,receiveWay}]}]
     */
    final Router.Route rights = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Members.Level level : members.catalogue.levels) {
                Map<String, Object> l = new LinkedHashMap<>();
                l.put("grade", level.grade);
                l.put("membershipName", level.membershipName);
                l.put("rightsList", members.rights(level.grade));
                list.add(l);
            }
            return Answer.app(list);
        }
    };

    /**
     * 任务: GET account_task[?taskTypeId=分类id]
     * data: [{id, name, taskList[任务]}]，任务的状态、进度、本周期结束时间按用户算
     */
    final Router.Route tasks = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String userId = state.requireUser(q.authorization).id;
            String kindId = q.query("taskTypeId");
            List<Map<String, Object>> kinds = new ArrayList<>();
            for (Members.TaskKind kind : members.catalogue.taskKinds) {
                if (!kindId.isEmpty() && !kindId.equals(String.valueOf(kind.id))) continue;
                List<Map<String, Object>> taskList = new ArrayList<>();
                for (Members.Task task : kind.tasks) {
                    taskList.add(members.taskView(userId, task));
                }
                Map<String, Object> k = new LinkedHashMap<>();
                k.put("id", kind.id);
                k.put("name", kind.name);
                k.put("taskList", taskList);
                kinds.add(k);
            }
            return Answer.app(kinds);
        }
    };

    /**
     * 领取任务: POST account_task/{id}，data: {endTime}
     * 10001 任务不存在；50037 等级不满足（resp_msg 含 "satisfied"）或本周期已领过
     */
    final Router.Route claim = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String userId = state.requireUser(q.authorization).id;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("endTime", members.claimTask(userId, taskId(q)));
            return Answer.app(data);
        }
    };

    /**
     * 领取奖励: POST account_task/{id}/reward
     * data: {growthStatus{name,dayValue,monthValue}, creditsStatus[...]}，true 为今日/本月已到上限
     */
    final Router.Route reward = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String userId = state.requireUser(q.authorization).id;
            return Answer.app(members.reward(userId, taskId(q)));
        }
    };

    /**
     * 成长值记录: GET account_info/growth/value/record?pageNum=1&pageSize=15，新的在前
     */
    final Router.Route growthRecords = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String userId = state.requireUser(q.authorization).id;
            return Answer.app(page(members.growthRecords(userId), q));
        }
    };

    /**
     * 积分记录: GET account_info/credits/record/{creditsId}?pageNum&pageSize&type（1 收入，2 支出，空为全部）
     */
    final Router.Route creditRecords = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String userId = state.requireUser(q.authorization).id;
            int creditsId = number(q.param("creditsId"), "creditsId");
            if (members.credit(creditsId) == null) {
                throw new Router.Failure(404, "积分类型不存在: " + creditsId);
            }
            return Answer.app(page(members.creditRecords(userId, creditsId, q.query("type")), q));
        }
    };

    private static int taskId(Request q) {
        return number(q.param("id"), "id");
    }

    /** 一页: {records, total, size, current, pages}，pageNum 从 1 起，pageSize 默认 15 */
    private static Map<String, Object> page(List<?> all, Request q) {
        int current = q.hasQuery("pageNum") ? number(q.query("pageNum"), "pageNum") : 1;
        int size = q.hasQuery("pageSize") ? number(q.query("pageSize"), "pageSize") : 15;
        if (current < 1 || size < 1) {
            throw new Router.Failure(400, "pageNum 和 pageSize 应大于 0");
        }
        int from = (int) Math.min((long) (current - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("records", all.subList(from, to));
        page.put("total", all.size());
        page.put("size", size);
        page.put("current", current);
        page.put("pages", (all.size() + size - 1) / size);
        return page;
    }

    private static int number(String s, String name) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Router.Failure(400, "错误的 " + name + ": " + s);
        }
    }
}
