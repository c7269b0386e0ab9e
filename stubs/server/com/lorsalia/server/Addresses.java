package com.lorsalia.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 收货地址的状态：每个用户的地址（按添加顺序），一个用户最多一个默认地址
 * 地区目录（省 1、市 2、区县 3、街道 4）是 seed 的 areas；地址只存选到的最后一级地区的 id（app 的 addressId），
 * 省市区街道的名字和 id 由它往上找出来
 */
public class Addresses {

    private static final Map<State, Addresses> ALL = new WeakHashMap<>();

    public static synchronized Addresses of(State state) {
        Addresses addresses = ALL.get(state);
        if (addresses == null) {
            addresses = new Addresses(state);
            ALL.put(state, addresses);
        }
        return addresses;
    }

    /** 一个地区（seed 的 areas） */
    public static class Area {
        public String id;
        /** 上一级的 id，省的为 "0" */
        public String parentId;
        public String areaName;
        /** 1 省，2 市，3 区县，4 街道 */
        public int level;
    }

    /** 一个收货地址 */
    public static class Address {
        public int id;
        public String name;
        public String mobile;
        /** 详细地址 */
        public String address;
        /** 选到的最后一级地区 */
        public String addressId;
        public boolean isDefault;
    }

    private final State state;
    /** 用户 id -> 地址 id -> 地址 */
    private final Map<String, Map<Integer, Address>> byUser = new LinkedHashMap<>();
    private int nextId = 1;

    private Addresses(State state) {
        this.state = state;
    }

    /** 地区，没有时 null */
    public Area area(String id) {
        for (Area area : state.seed.areas) {
            if (area.id.equals(id)) return area;
        }
        return null;
    }

    /** 某地区的下一级（"0" 为省），按 seed 的顺序 */
    public List<Area> children(String parentId) {
        List<Area> list = new ArrayList<>();
        for (Area area : state.seed.areas) {
            if (area.parentId.equals(parentId)) list.add(area);
        }
        return list;
    }

    /** 用户的地址，按添加顺序 */
    public synchronized List<Address> list(String userId) {
        return new ArrayList<>(mine(userId).values());
    }

    public synchronized Address get(String userId, int id) {
        return mine(userId).get(id);
    }

    /** 新地址或改过的地址存下；设为默认时其他地址不再是默认 */
    public synchronized Address save(String userId, Address address) {
        Map<Integer, Address> mine = mine(userId);
        if (address.id == 0) {
            address.id = nextId++;
        }
        if (address.isDefault) {
            for (Address other : mine.values()) {
                other.isDefault = false;
            }
        }
        mine.put(address.id, address);
        return address;
    }

    public synchronized boolean delete(String userId, int id) {
        return mine(userId).remove(id) != null;
    }

    /** app 的 GoodsAddressEntity：省市区街道的名字和 id 由 addressId 往上找 */
    JsonObject json(Address a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("mobile", a.mobile);
        o.addProperty("address", a.address);
        o.addProperty("addressId", a.addressId);
        o.addProperty("defaultAddress", a.isDefault ? 1 : 0);
        String[] names = {"province", "city", "area", "street"};
        Area area = area(a.addressId);
        o.addProperty("streetStatus", area != null && area.level == 4 ? 1 : 0);
        while (area != null) {
            if (area.level >= 1 && area.level <= 4) {
                o.addProperty(names[area.level - 1], area.areaName);
                o.addProperty(names[area.level - 1] + "Id", Integer.parseInt(area.id));
            }
            area = area(area.parentId);
        }
        return o;
    }

    private Map<Integer, Address> mine(String userId) {
        Map<Integer, Address> mine = byUser.get(userId);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            byUser.put(userId, mine);
        }
        return mine;
    }
}
