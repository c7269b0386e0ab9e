package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 主页面打开时的请求：用户资料、好友名册、批量用户信息、可能认识的人、机器人身价排行、表单红点
 */
public class MainPageApi {

    /** 用户资料里的会员图标（普通会员 1 级） */
    static final String LEVEL_ICON = "http://picture.app.example/member/level1.png";

    /** 排行最多回这么多个 */
    private static final int RANK_SIZE = 10;

    /** 可能认识的人最多回这么多个 */
    private static final int REFER_SIZE = 10;

    private final State state;

    /** 有新的表单反馈的用户 id（表单被人填写时记下，用户看过后清掉） */
    private final Set<String> formFeedback = new HashSet<>();

    MainPageApi(State state) {
        this.state = state;
    }

    /** 某人的表单有了新反馈（填表的接口调用） */
    public synchronized void formFilled(String userId) {
        formFeedback.add(userId);
    }

    /** 用户看过了表单反馈 */
    public synchronized void formSeen(String userId) {
        formFeedback.remove(userId);
    }

    /**
     * 可能认识的人: GET user_center/v1/accounts/refer_friend
     * 好友的好友（不含自己、已是好友的、黑名单里的，任一方拉黑都不算），共同好友多的在前
     */
    final Router.Route referFriend = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            final Map<State.User, Integer> mutual = new LinkedHashMap<>();
            synchronized (state) {
                for (State.User friend : state.friends(user)) {
                    for (State.User other : state.friends(friend)) {
                        if (other == user || state.areFriends(user, other)
                                || state.blacklisted(user, other) || state.blacklisted(other, user)) {
                            continue;
                        }
                        Integer count = mutual.get(other);
                        mutual.put(other, count == null ? 1 : count + 1);
                    }
                }
            }
            List<State.User> people = new ArrayList<>(mutual.keySet());
            Collections.sort(people, new Comparator<State.User>() {
                @Override
                public int compare(State.User a, State.User b) {
                    return mutual.get(b) - mutual.get(a);
                }
            });
            JsonArray list = new JsonArray();
            for (State.User other : people.subList(0, Math.min(REFER_SIZE, people.size()))) {
                list.add(brief(other));
            }
            return Answer.app(list);
        }
    };

    /**
     * 机器人身价排行: GET robot_platform/v1/robot/rank，身价高的在前
     */
    final Router.Route robotRank = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.optionalUser(q.authorization);
            List<Seed.RankRobot> robots = new ArrayList<>(state.seed.rankRobots);
            Collections.sort(robots, new Comparator<Seed.RankRobot>() {
                @Override
                public int compare(Seed.RankRobot a, Seed.RankRobot b) {
                    return Double.compare(b.robotValue, a.robotValue);
                }
            });
            return Answer.app(robots.subList(0, Math.min(RANK_SIZE, robots.size())));
        }
    };

    /**
     * 表单有没有新反馈（我的页面的红点）: GET robot_platform/v1/form/feedback/state  {"state": true}
     */
    final Router.Route formState = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject data = new JsonObject();
            synchronized (MainPageApi.this) {
                data.addProperty("state", formFeedback.contains(user.id));
            }
            return Answer.app(data);
        }
    };

    /** 列表里的一个用户：id、昵称、头像、地区、性别、会员图标 */
    private JsonObject brief(State.User user) {
        JsonObject item = new JsonObject();
        item.addProperty("parallelId", user.id);
        synchronized (state) {
            item.addProperty("nickname", user.displayName());
        }
        item.addProperty("headImg", "");
        item.addProperty("area", "");
        item.addProperty("sex", 0);
        item.addProperty("membershipIcon", LEVEL_ICON);
        return item;
    }
}
