package com.priviren.aimcore.listener;

/**
 * Sdk callback
 */
public interface DTListener {

    /**
     * The success of the response
     *
     * @param callbackCode
     * @param object
     */
    void success(int callbackCode, Object object);

    /**
     * The failure of the response callback
     *
     * @param callbackCode
     * @param msgCode msgCode
     * @param exception Exception message
     */
    void failed(int callbackCode, int msgCode, Exception exception);
}
