/*
 * Static helpers convert between JSON text and Java objects with Gson. Each call builds a new Gson
 * instance, so no parser state is shared between calls. The encode overloads differ in null
 * handling, and decode either fills a given class or returns a generic string-keyed map wrapped in
 * a StringMap.
 */
package com.priviren.aimcore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.utils.StringMap;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * json 和 对象转化
 */
public final class Json {

    private Json() {
    }

    public static String encode(StringMap map) {
        // Serializes the map returned by map(). Default Gson leaves out null values, so entries
        // whose value is null are dropped from the output.
        return new Gson().toJson(map.map());
    }

    public static String encode(Object object) {
        // serializeNulls keeps null fields as explicit JSON nulls, unlike the StringMap overload.
        return new GsonBuilder().serializeNulls().create().toJson(object);
    }

    public static <T> T decode(String data, Class<T> c) {
        return new Gson().fromJson(data, c);
    }

    public static StringMap decode(String data) {
        // The anonymous TypeToken subclass carries the generic type Map<String, Object> at runtime
        // for Gson.
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        // With an Object value type, Gson's default handling turns JSON numbers into Double, so
        // {"n":1} yields 1.0.
        Map map = new Gson().fromJson(data, type);
        return new StringMap(map);
    }
}
