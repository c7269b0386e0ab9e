package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * api.app.example/cms/v1/ : 分站轮播、首页应用模块
 */
public class CmsApi {

    private final State state;

    CmsApi(State state) {
        this.state = state;
    }

    /**
     * 轮播和所在分站: GET adv_list?levelOne=省&levelTwo=市&levelThree=区
     * data: 分站字段（name, parentName, province, latitude, longitude, domain）+ advList
     */
    final Router.Route bannerList = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            Seed.Station station = findStation(q.query("levelTwo"), q.query("levelThree"));
            JsonArray advList = new JsonArray();
            for (Seed.Banner banner : state.seed.banners) {
                if (isEmpty(banner.city) || banner.city.equals(station.parentName)) {
                    JsonObject item = Answer.GSON.toJsonTree(banner).getAsJsonObject();
                    item.remove("city");
                    advList.add(item);
                }
            }
            JsonObject data = Answer.GSON.toJsonTree(station).getAsJsonObject();
            data.add("advList", advList);
            return Answer.app(data);
        }
    };

    /**
     * 首页的应用: GET site_module/home，登录了是用户保存的，否则默认的
     */
    final Router.Route homeModules = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.optionalUser(q.authorization);
            return Answer.app(modules(state.homeModules(user)));
        }
    };

    /**
     * 全部应用: GET site_module/list
     * 第0组是我的应用，后面每个分类一组（只含不在我的应用里的，可以为空）
     */
    final Router.Route allModules = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.optionalUser(q.authorization);
            List<Integer> mine = state.homeModules(user);
            JsonArray groups = new JsonArray();
            groups.add(group(0, "我的应用", modules(mine)));
            for (Seed.Classify classify : state.seed.classifies) {
                List<Seed.Module> rest = new ArrayList<>();
                for (Seed.Module module : state.seed.modules) {
                    if (module.classifyId == classify.id && !mine.contains(module.id)) {
                        rest.add(module);
                    }
                }
                groups.add(group(classify.id, classify.name, rest));
            }
            return Answer.app(groups);
        }
    };

    /**
     * 保存我的应用: POST site_module  [{"moduleId":5,"type":0}, ...]，按顺序，要登录
     */
    final Router.Route saveModules = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonElement body = q.json();
            if (!body.isJsonArray()) {
                throw new Router.Failure(400, "请求体应为数组");
            }
            List<Integer> ids = new ArrayList<>();
            for (JsonElement element : body.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    throw new Router.Failure(400, "数组元素应为对象");
                }
                JsonObject item = element.getAsJsonObject();
                int id = intField(item, "moduleId");
                Seed.Module module = state.seed.module(id);
                if (module == null) {
                    throw new Router.Failure(400, "应用不存在: " + id);
                }
                if (item.has("type") && intField(item, "type") != module.type) {
                    throw new Router.Failure(400, "应用类型不符: " + id);
                }
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            state.saveHomeModules(user, ids);
            return Answer.app(Answer.OK, "保存成功", modules(ids));
        }
    };

    /** 省份不参与：先按 市+区，再按 市，都没有时用第一个分站 */
    private Seed.Station findStation(String city, String district) {
        List<Seed.Station> stations = state.seed.stations;
        if (stations.isEmpty()) {
            throw new Router.Failure(404, "没有分站");
        }
        for (Seed.Station station : stations) {
            if (station.parentName.equals(city) && station.name.equals(district)) {
                return station;
            }
        }
        for (Seed.Station station : stations) {
            if (station.parentName.equals(city)) {
                return station;
            }
        }
        return stations.get(0);
    }

    private List<Seed.Module> modules(List<Integer> ids) {
        List<Seed.Module> list = new ArrayList<>();
        for (Integer id : ids) {
            Seed.Module module = state.seed.module(id);
            if (module != null) {
                list.add(module);
            }
        }
        return list;
    }

    private static JsonObject group(int id, String name, List<Seed.Module> modules) {
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("name", name);
        group.add("moduleList", Answer.GSON.toJsonTree(modules));
        return group;
    }

    private static int intField(JsonObject item, String name) {
        try {
            return item.get(name).getAsInt();
        } catch (RuntimeException e) {
            throw new Router.Failure(400, "缺少或错误的 " + name);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
