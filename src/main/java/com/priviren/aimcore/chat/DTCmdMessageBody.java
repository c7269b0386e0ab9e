/*
 * Holds a command message as a string-keyed map of arbitrary values, next to the extend map
 * inherited from DTMessageBody, and reads typed values out of it with fallbacks. Each getter looks
 * up a key and converts the value: strings via JSON serialization, numbers by casting or parsing,
 * objects by JSON-parsing the value's toString. writeToParcel writes the command map and then the
 * extend map, and the private Parcel constructor reached through CREATOR reads them back in that
 * same order.
 */
package com.priviren.aimcore.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.utils.SDKStringUtil;

import java.util.HashMap;

/**
 * 命令消息
 */

public class DTCmdMessageBody extends DTMessageBody implements Parcelable {

    /**
     * Starts as an empty map, so the getters and setObjectHashMap never meet a null map.
     */
    private HashMap<String, Object> objectHashMap = new HashMap<>();

    public DTCmdMessageBody() {
    }

    /**
     * A null or empty argument leaves the default empty map in place. Otherwise the caller's map
     * object itself is stored, so later changes made through either reference show in both.
     */
    public DTCmdMessageBody(HashMap<String, Object> objectHashMap) {
        if (objectHashMap != null && objectHashMap.size() >= 1) {
            this.objectHashMap = objectHashMap;
        }
    }

    /**
     * Returns the live map, not a copy, so callers can change the command data directly.
     */
    public HashMap<String, Object> getObjectHashMap() {
        return objectHashMap;
    }

    public void setObjectHashMap(String key, Object value) {
        this.objectHashMap.put(key, value);
    }

    /**
     * JSON-serializes the value first. If the result is not valid JSON, it falls back to
     * String.valueOf. An empty result, a missing key or any exception gives defaultValue.
     */
    public String getStringAttribute(String key, String defaultValue) {
        Object obj = objectHashMap.get(key);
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
     * A stored String goes through Boolean.valueOf, which is true only for "true" in any case. So
     * "yes" returns false, not defaultValue.
     */
    public Boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object obj = objectHashMap.get(key);
        if(obj instanceof Boolean) {
            return (boolean)obj;
        }
        if(obj instanceof String) {
            return  Boolean.valueOf((String) obj);
        }
        return defaultValue;
    }

    /**
     * Float and Double are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2. A String like
     * "2.5" fails to parse and gives defaultValue, as does a stored Long.
     */
    public int getIntegerAttribute(String key, int defaultValue) {
        Object obj = objectHashMap.get(key);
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
                return Integer.valueOf((String) obj);
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Has no default parameter. A missing key, an unparsable string or any non-Long number,
     * including an Integer, returns 0.
     */
    public long getLongAttribute(String key) {
        Object obj = objectHashMap.get(key);
        if(obj instanceof Long) {
            return (long)obj;
        }
        if(obj instanceof String) {
            try {
                return Long.valueOf((String)obj);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public Object getObjectExtendMsg(String key, Class cls) {
        Object obj = objectHashMap.get(key);
        if (obj == null) {
            return null;
        }
        try {
            return JsonUtil.stringToObject(obj.toString(), cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Field initializers run before this body, so readMap fills the already-created maps in place.
     */
    private DTCmdMessageBody(Parcel in) {
        in.readMap(objectHashMap, HashMap.class.getClassLoader());
        in.readMap(getExtendMsgMap(), getClass().getClassLoader());
    }

    /**
     * Android calls this to rebuild a body from a Parcel written by writeToParcel.
     */
    public static final Creator<DTCmdMessageBody> CREATOR = new Creator<DTCmdMessageBody>() {
        @Override
        public DTCmdMessageBody createFromParcel(Parcel in) {
            return new DTCmdMessageBody(in);
        }

        @Override
        public DTCmdMessageBody[] newArray(int size) {
            return new DTCmdMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The command map, then the superclass extend map.
        dest.writeMap(objectHashMap);
        dest.writeMap(getExtendMsgMap());
    }

    @Override
    public String toString() {
        return "DTCmdMessageBody{" +
                "objectHashMap=" + objectHashMap +
                ", extendmsg=" + super.toString() +
                '}';
    }
}
