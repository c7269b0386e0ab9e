/*
 * Wraps one shared Gson instance, built with HTML escaping disabled, to convert between JSON text
 * and Java objects, lists and maps. It also uses org.json to check validity and to read a
 * top-level "code" field. stringToMapObj is the most involved path: it patches empty values to
 * null and parses the text into a HashMap through stringToMap. It then walks the result with
 * unwrapJson, so string values holding JSON objects become nested maps.
 */
package com.priviren.aimcore.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialize and deserialize the JSON.
 */
public class JsonUtil {

    /**
     * disableHtmlEscaping writes characters such as <, > and & literally instead of as Unicode
     * escapes.
     */
    private static Gson mGson = new GsonBuilder().disableHtmlEscaping()
            .create();

    public static Object stringToObject(String jsonString, Class cla) {
        return mGson.fromJson(jsonString, cla);
    }

    public static <T> String objectToString(T obj) {
        return mGson.toJson(obj);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> stringToList(String jsonArray, Class<T> cla) {
        List<T> mList = new ArrayList<>();
        JsonParser parser = new JsonParser();
        // getAsJsonArray throws if the text is not a JSON array; otherwise each element is
        // converted separately to cla.
        JsonArray Array = parser.parse(jsonArray).getAsJsonArray();
        for (JsonElement agent : Array) {
            T t = mGson.fromJson(agent, cla);
            mList.add(t);
        }
        return mList;
    }

    public static HashMap<String, Object> stringToMapObj(String str) {
        try {
            // Turns empty values such as {"a":,"b":} into {"a":null,"b":null} so Gson can parse
            // them. Any exception here or later yields an empty map.
            String mstr = str.replace(":,", ":null,").replace(":}", ":null}");
            LogUtil.showLog("字符stringToMapObj=" + mstr);
            HashMap<String, Object> map = stringToMap(mstr);
            unwrapJson(map);
            return map;
        } catch (Exception e) {
            LogUtil.showLog("解析自定义消息错误stringToMapObj=" + e.toString());
            return new HashMap<String, Object>();
        }
    }

    @SuppressWarnings("unchecked")
    private static Object unwrapJson(Object value) {
        if (value instanceof String) {
            String s = (String) value;
            if (s.startsWith("{") && s.endsWith("}")) {
                try {
                    return unwrapJson(mGson.fromJson(s, Object.class));
                } catch (Exception e) {
                    return value;
                }
            }
        } else if (value instanceof Map) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                entry.setValue(unwrapJson(entry.getValue()));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, unwrapJson(list.get(i)));
            }
        }
        return value;
    }

    /**
     * Only JSON objects pass, so an array such as [1] fails; failing text is printed to standard
     * output.
     */
    public static boolean isGoodJson(String json) {
        try {
            new JSONObject(json);
            return true;
        } catch (Exception e) {
            System.out.println("bad json: " + json);
            return false;
        }
    }

    public static HashMap<String, Object> stringToMap(String jsonStr) {
        return mGson.fromJson(jsonStr, HashMap.class);
    }

    /** Get status code. */
    public static int code(String jsonStr) {
        // Returns -1 for empty text, for text that is not a JSON object, and when "code" is
        // missing or cannot be read as an int.
        if (SDKStringUtil.isEmpty(jsonStr))
            return -1;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            int code = obj.getInt("code");
            return code;
        } catch (JSONException e) {
            return -1;
        }
    }

}
