/*
 * Holds one mutable set of values: a listener, a status code, an exception, two untyped objects
 * and a string array. Each field has a plain getter and setter with no checks, so any field never
 * set reads back as null, and status reads back as 0.
 */
package com.priviren.aimcore.xmpp.callback;

import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.listener.BaseListener;

/**
 * HandleCallBack 发往主线程的数据包：监听、状态、异常及附带对象。
 */
public class CBundle {

    private BaseListener baseListener;
    private DefinedException exception;
    /**
     * 0 成功，1 进度，-1 失败；其余值由各监听自行解释（见 HandleCallBack）。
     */
    private int status;
    /**
     * Untyped payload: the reader must cast it to whatever type the sender stored.
     */
    private Object obj1;
    private Object obj2;
    /**
     * The array reference is stored and returned as is, so later changes to it are seen by both
     * sides.
     */
    private String[] strArray;

    public BaseListener getBaseListener() {
        return baseListener;
    }

    public void setBaseListener(BaseListener baseListener) {
        this.baseListener = baseListener;
    }

    public DefinedException getException() {
        return exception;
    }

    public void setException(DefinedException exception) {
        this.exception = exception;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getObj1() {
        return obj1;
    }

    public void setObj1(Object obj1) {
        this.obj1 = obj1;
    }

    public Object getObj2() {
        return obj2;
    }

    public void setObj2(Object obj2) {
        this.obj2 = obj2;
    }

    public String[] getStrArray() {
        return strArray;
    }

    public void setStrArray(String[] strArray) {
        this.strArray = strArray;
    }
}
