/*
 * Base for every message body: it owns a string-keyed extend map of custom fields and typed
 * getters that convert stored values or return a caller-given default. Subclasses write and read
 * this map last in their Parcel methods via getExtendMsgMap, and append super.toString to their
 * own toString. Each getter accepts either its exact boxed type or a String to parse. Any other
 * type gives the default instead of being widened.
 */
package com.priviren.aimcore.chat;

import android.os.Parcelable;

import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.utils.SDKStringUtil;

import java.util.HashMap;

/**
 * 消息实体
 */

public abstract class DTMessageBody implements Parcelable {

    /**
     * Never null: the initializer, the map constructor and setExtendMsg(HashMap) all refuse to
     * store null.
     */
    private HashMap<String, Object> extendMsgMap = new HashMap<>();

    protected DTMessageBody() {}

    /**
     * A null or empty argument keeps the fresh empty map. Otherwise the caller's map object is
     * shared, not copied.
     */
    protected DTMessageBody(HashMap<String, Object> extendMsgMap) {
        if (extendMsgMap != null && extendMsgMap.size() >= 1) {
            this.extendMsgMap = extendMsgMap;
        }
    }

    /**
     * Returns the live map. Subclass Parcel constructors fill it in place with readMap.
     */
    public HashMap<String, Object> getExtendMsgMap() {
        return extendMsgMap;
    }

    /**
     * 设置自定义扩展字段
     */
    public void setExtendMsg(String key, Object value) {
        // A null value is dropped, so an existing entry under that key keeps its old value instead
        // of being removed.
        if (value == null) {
            return;
        }
        this.extendMsgMap.put(key, value);
    }

    /**
     * 设置自定义扩展字段
     */
    public void setExtendMsg(HashMap<String, Object> extendMsgMap) {
        if (extendMsgMap == null) {
            return;
        }
        // Replaces the whole map with the caller's instance. Unlike the constructor, this also
        // accepts an empty map.
        this.extendMsgMap = extendMsgMap;
    }

    /**
     * 获取扩展字段 extendmsg 对应的值，并将其转换为 String 类型
     */
    public String getStringExtendMsg(String key, String defaultValue) {
        Object obj = extendMsgMap.get(key);
        if (obj != null) {
            try {
                String srt = JsonUtil.objectToString(obj);//先尝试将对象转化成字符串
                if (!JsonUtil.isGoodJson(srt)) { //转化失败，则使用简单方法
                    srt = String.valueOf(obj);
                }
                return SDKStringUtil.isEmpty(srt) ? defaultValue: srt;
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * 获取扩展字段 extendmsg 对应的值，并将其转换为 Boolean 类型
     */
    public Boolean getBooleanExtendMsg(String key, boolean defaultValue) {
        Object obj = extendMsgMap.get(key);
        if(obj instanceof Boolean) {
            return (boolean)obj;
        }
        if(obj instanceof String) {
            try {
                Boolean booleanValue = Boolean.valueOf((String) obj);
                return booleanValue;
            }catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * 获取扩展字段 extendmsg 对应的值，并将其转换为 Integer 类型
     */
    public int getIntegerExtendMsg(String key, int defaultValue) {
        Object obj = extendMsgMap.get(key);
        if(obj instanceof Integer) {
            return (int)obj;
        }
        if(obj instanceof Float) {
            return (int)(float)obj;
        }
        if(obj instanceof Double) {
            return (int)(double)obj;
        }
        if(obj instanceof String) {
            try {
                int intValue = Integer.valueOf((String) obj);
                return intValue;
            } catch (Exception e) {
                //可能是Number Format error
            }
        }
        return defaultValue;
    }

    /**
     * 获取扩展字段 extendmsg 对应的值，并将其转换为 Double 类型
     */
    public double getDoubleExtendMsg(String key, double defaultValue) {
        Object obj = extendMsgMap.get(key);
        if(obj instanceof Double) {
            return (double)obj;
        }
        if(obj instanceof String) {
            try {
                double doubleValue = Double.valueOf((String) obj);
                return doubleValue;
            } catch (Exception e) {
                //可能是Number Format error
            }
        }
        return defaultValue;
    }

    /**
     * 获取扩展字段 extendmsg 对应的值，并将其转换为 Long 类型
     */
    public long getLongExtendMsg(String key, long defaultValue) {
        Object obj = extendMsgMap.get(key);
        if(obj instanceof Long) {
            return (long)obj;
        }
        if(obj instanceof String) {
            try {
                long longValue = Long.valueOf((String) obj);
                return longValue;
            } catch (Exception e) {
                //可能是Number Format error
            }
        }
        return defaultValue;
    }

    /**
     * 获取扩展字段 extendmsg 对应的值，并将其转换为 对象 类型
     */
    public Object getObjectExtendMsg(String key, Class cls) {
        Object obj = extendMsgMap.get(key);
        if (obj == null) {
            return null;
        }
        try {
            return JsonUtil.stringToObject(obj.toString(), cls);
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public String toString() {
        return extendMsgMap+"";
    }

}
