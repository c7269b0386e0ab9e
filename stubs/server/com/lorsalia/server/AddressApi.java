package com.lorsalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * api.app.example/user_center/v1/address 的接口：收货地址列表（分页）、添加、修改、删除，地区的下一级
 * 错误码：10000 参数不对（收货人、手机号、地区、详细地址），10001 地址不存在
 */
public class AddressApi {

    private final State state;

    private final Addresses addresses;

    AddressApi(State state) {
        this.state = state;
        this.addresses = Addresses.of(state);
    }

    static void register(Router r, State state) {
        AddressApi api = new AddressApi(state);
        String base = "/user_center/v1/address";
        r.add(Routes.API, "GET", base + "/list", api.list);
        r.add(Routes.API, "GET", base + "/subset", api.subset);
        r.add(Routes.API, "POST", base, api.add);
        r.add(Routes.API, "PUT", base, api.edit);
        r.add(Routes.API, "DELETE", base + "/{id}", api.delete);
    }

    /** 我的地址: GET address/list?pageNum=&pageSize=，data: {records, total, current, size} */
    final Router.Route list = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            int page = Math.max(1, number(q.query("pageNum"), 1));
            int size = Math.max(1, number(q.query("pageSize"), 10));
            List<Addresses.Address> all = addresses.list(me.id);
            JsonArray records = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                records.add(addresses.json(all.get(i)));
            }
            JsonObject data = new JsonObject();
            data.add("records", records);
            data.addProperty("total", all.size());
            data.addProperty("current", page);
            data.addProperty("size", size);
            return Answer.app(data);
        }
    };

    /** 地区的下一级: GET address/subset?parentId=（0 为省），data: [{id, areaName, level, parentId}]，没有下一级时 [] */
    final Router.Route subset = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            String parentId = q.query("parentId").trim();
            return Answer.app(addresses.children(parentId.isEmpty() ? "0" : parentId));
        }
    };

    /** 添加: POST address {name, mobile, addressId, address, defaultAddress, streetStatus} */
    final Router.Route add = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            Addresses.Address a = read(AuthApi.object(q), new Addresses.Address());
            return Answer.app(addresses.json(addresses.save(me.id, a)));
        }
    };

    /** 修改: PUT address {id, ...}，只能改自己的 */
    final Router.Route edit = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            JsonObject body = AuthApi.object(q);
            Addresses.Address old = addresses.get(me.id, AuthApi.number(AuthApi.str(body, "id")));
            if (old == null) {
                throw new Router.Failure(10001, "地址不存在");
            }
            Addresses.Address a = new Addresses.Address();
            a.id = old.id;
            return Answer.app(addresses.json(addresses.save(me.id, read(body, a))));
        }
    };

    /** 删除: DELETE address/{id} */
    final Router.Route delete = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User me = state.requireUser(q.authorization);
            if (!addresses.delete(me.id, AuthApi.number(q.param("id")))) {
                throw new Router.Failure(10001, "地址不存在");
            }
            return Answer.app(Answer.OK, "已删除", null);
        }
    };

    /** 请求体的地址，校验同 app：收货人 1-24 个字，手机号，地区存在，详细地址 5-120 个字 */
    private Addresses.Address read(JsonObject body, Addresses.Address a) {
        a.name = AuthApi.str(body, "name").trim();
        a.mobile = AuthApi.str(body, "mobile").trim();
        a.address = AuthApi.str(body, "address").trim();
        a.addressId = AuthApi.str(body, "addressId").trim();
        a.isDefault = AuthApi.number(AuthApi.str(body, "defaultAddress")) == 1;
        if (a.name.isEmpty() || a.name.length() > 24) {
            throw new Router.Failure(10000, "请填写收货人");
        }
        if (!AuthApi.MOBILE.matcher(a.mobile).matches()) {
            throw new Router.Failure(10000, "手机号格式不正确");
        }
        if (addresses.area(a.addressId) == null) {
            throw new Router.Failure(10000, "请选择所在地区");
        }
        if (a.address.length() < 5 || a.address.length() > 120) {
            throw new Router.Failure(10000, "详细地址应为5-120个字");
        }
        return a;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
