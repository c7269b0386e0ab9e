/*
 * Static helpers built on Gson, with org.json used only for reading the response code. They
 * convert between JSON text and typed objects, typed lists and flat string maps.
 */
package com.lorsalia.sp.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

    /**
     * Shared by stringToObject and objectToString. The other methods make their own Gson each
     * call.
     */
    private static Gson mGson = new Gson();

    /**
     * Returns -1 for empty text, unparsable JSON, or a missing or non-numeric "resp_code", so
     * callers cannot tell these apart from a real code of -1.
     */
    public static int code(String string){
        if (StringUtil.isEmpty(string))
            return -1;
        try {
            JSONObject obj = new JSONObject(string);
            return obj.getInt("resp_code");
        }
        catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Any parse failure is printed to standard output and reported as false rather than thrown.
     */
    public static boolean isGoodJson(String json) {
        try {
            new JsonParser().parse(json);
            return true;
        } catch(Exception e) {
            System.out.println("bad json: "+json);
            return false;
        }
    }

    public static <T> T stringToObject(String string,Class<T> c) {
        T object = mGson.fromJson(string,c);
        return object;
    }

    public static <T> String objectToString(T obj) {
        String string = mGson.toJson(obj);
        return string;
    }

    /**
     * Throws if the top-level value is not an array. Each element is converted separately with
     * clazz, because a List<T> type cannot be named through a Class token.
     */
    public static <T> List<T> stringToList(String string, Class<T> clazz) {
        Gson mGson= new Gson();
        List<T> list = new ArrayList<T>();
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(string).getAsJsonArray();
        for(final JsonElement json : array){
            T obj = mGson.fromJson(json, clazz);
            list.add(obj);
        }
        return list;
    }

    /**
     * Flattens one level. Primitives become their string form, nested objects and arrays their
     * JSON text, and JSON nulls become null; {"a":1,"b":{"c":2}} gives a="1" and b="{"c":2}".
     * Returns null when the text holds no value, and throws when the top level is not an object.
     */
    public static Map<String,String> stringToMap(String string) {
        Gson gson = new Gson();
        JsonElement element = gson.fromJson(string, JsonElement.class);
        if (element == null || element.isJsonNull())
            return null;
        JsonObject obj = element.getAsJsonObject();
        // LinkedHashMap keeps the keys in their order in the JSON text.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            JsonElement value = entry.getValue();
            String text;
            if (value == null || value.isJsonNull())
                text = null;
            else if (value.isJsonPrimitive())
                text = value.getAsString();
            else
                text = value.toString();
            map.put(entry.getKey(), text);
        }
        return map;
    }

    public static String mapToString(Map map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }
}
