/*
 * Carries the outcome of an asynchronous call. It holds either a callback code with a result
 * object, or a callback code with an error code and exception, optionally with the DTListener to
 * notify. Each constructor fills only its own subset of fields and leaves the rest at 0 or null,
 * so readers must know which constructor built the instance.
 */
package com.priviren.aimcore.model;

import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.listener.BaseListener;
import com.priviren.aimcore.listener.DTListener;

public class CallBackData {

    /**
     * Uses -1 as the callback code, so getCallbackCode returns -1 for objects built this way.
     */
    public CallBackData(Object obj) {
        this(-1, obj);
    }

    public CallBackData(int status, DefinedException e, BaseListener listener) {
        this.status = status;
        this.definedException = e;
        this.baseListener = listener;
    }

    public CallBackData(int callbackCode, Object obj) {
        this.callbackCode = callbackCode;
        this.obj = obj;
    }

    public CallBackData(int callbackCode, Object obj, DTListener listener) {
        this.callbackCode = callbackCode;
        this.obj = obj;
        this.listener = listener;
    }

    public DTListener getListener() {
        return listener;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    private int status;
    private DefinedException definedException;
    private BaseListener baseListener;
    private DTListener listener;
    private Object obj;

    private int callbackCode;
    private int errorCode;
    private Exception exception;

    public CallBackData(int callbackCode, int errorCode, Exception exception) {
        this.callbackCode = callbackCode;
        this.errorCode = errorCode;
        this.exception = exception;
    }

    public CallBackData(int callbackCode, int errorCode, Exception exception, DTListener listener) {
        this.callbackCode = callbackCode;
        this.errorCode = errorCode;
        this.exception = exception;
        this.listener = listener;
    }

    public int getCallbackCode() {
        return callbackCode;
    }

    public void setCallbackCode(int callbackCode) {
        this.callbackCode = callbackCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the exception set by an error constructor or replaced through setMsg; it is null for
     * instances built with only a result object.
     */
    public Exception exception() {
        return exception;
    }

    public void setMsg(Exception msg) {
        this.exception = msg;
    }
}
