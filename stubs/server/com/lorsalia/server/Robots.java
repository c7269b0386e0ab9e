package com.lorsalia.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 机器人（AI 分身）：每个用户最多领取一个私人助理；设置项是 app 的 AssistInfoEntity 字段
 * 商店的机器人（RobotShop）也在这里，和私人助理共用 id，私人助理的对话、内容库都认它们
 */
public class Robots {

    public static class Robot {

        public final int robotId;

        /** 主人的 parallelId */
        public final String ownerId;

        public String nickname = "";
        public String avatarUrl = "";
        public String welcomes = "";
        /** 1 开启，0 关闭 */
        public int status = 1;
        public int scenesId;
        /** 场景名，scenesId 0 时为 "" */
        public String scenes = "";
        /** "行业,子行业" */
        public String industry = "";
        /** 万能回复：没有匹配的知识时依次用非空的一条 */
        public String answer1 = "";
        public String answer2 = "";
        public String answer3 = "";

        /** 常用技能的开关（没设过的用 seed 的默认） */
        final Map<Integer, Boolean> skills = new HashMap<>();

        /** 用过几次万能回复，轮着用 */
        int misses;

        Robot(int robotId, String ownerId) {
            this.robotId = robotId;
            this.ownerId = ownerId;
        }

        /** app 的 AssistInfoEntity */
        public JsonObject info() {
            JsonObject o = new JsonObject();
            o.addProperty("robotId", robotId);
            o.addProperty("nickname", nickname);
            o.addProperty("avatarUrl", avatarUrl);
            o.addProperty("welcomes", welcomes);
            o.addProperty("status", status);
            o.addProperty("scenes", scenes);
            o.addProperty("industry", industry);
            o.addProperty("answer1", answer1);
            o.addProperty("answer2", answer2);
            o.addProperty("answer3", answer3);
            return o;
        }
    }

    private final Map<Integer, Robot> robots = new LinkedHashMap<>();

    /** parallelId -> 私人助理 */
    private final Map<String, Robot> personal = new HashMap<>();

    private int nextId = 1001;

    /** 领取私人助理；已经有了时返回 null */
    public synchronized Robot claim(String userId) {
        if (personal.containsKey(userId)) {
            return null;
        }
        Robot robot = new Robot(nextId++, userId);
        robots.put(robot.robotId, robot);
        personal.put(userId, robot);
        return robot;
    }

    /** 商店的机器人（seed 的、后台加的）：robotId 0 时取新的 id */
    public synchronized Robot add(int robotId, String ownerId) {
        Robot robot = new Robot(robotId == 0 ? nextId++ : robotId, ownerId);
        robots.put(robot.robotId, robot);
        return robot;
    }

    public synchronized Robot personal(String userId) {
        return personal.get(userId);
    }

    public synchronized Robot get(int robotId) {
        return robots.get(robotId);
    }

    /** 下一条万能回复（answer1..3 里非空的轮着用），都没设时 null */
    public synchronized String nextFallback(Robot robot) {
        String[] all = {robot.answer1, robot.answer2, robot.answer3};
        int n = 0;
        for (String a : all) {
            if (a != null && !a.isEmpty()) n++;
        }
        if (n == 0) {
            return null;
        }
        int pick = robot.misses++ % n;
        for (String a : all) {
            if (a != null && !a.isEmpty() && pick-- == 0) return a;
        }
        return null;
    }

    public synchronized boolean skillOn(Robot robot, AssistantSeed.Skill skill) {
        Boolean on = robot.skills.get(skill.id);
        return on == null ? skill.status : on;
    }

    /** 切换技能开关，返回新的状态 */
    public synchronized boolean toggleSkill(Robot robot, AssistantSeed.Skill skill) {
        boolean on = !skillOn(robot, skill);
        robot.skills.put(skill.id, on);
        return on;
    }
}
