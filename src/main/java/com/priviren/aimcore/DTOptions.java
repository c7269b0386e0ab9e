/*
 * Client configuration holder whose constructor sets the defaults: auto-login, writing state and
 * ack required are on, debug is off, and appId, baseUrl, host and port are empty. msgPostpone is
 * left at 0. The base URL, host and port setters also write static Constants fields, so those
 * setters shape global connection settings, and the latest call from any instance wins.
 */
package com.priviren.aimcore;

import com.priviren.aimcore.constant.Constants;

public class DTOptions {

    private String appId;
    private boolean autoLogin;
    private boolean debug;
    private boolean writingState;
    private boolean requireAck;
    private String baseUrl;
    private String host;
    private String port;
    private long msgPostpone;

    /**
     * These defaults do not touch Constants; only the setters below write to it.
     */
    public DTOptions() {
        appId = "";
        debug = false;
        autoLogin = true;
        writingState = true;
        requireAck = true;
        baseUrl = "";
        host = "";
        port = "";
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isDebug() {
        return debug;
    }

    public void Debug(boolean debug) {
        this.debug = debug;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isWritingState() {
        return writingState;
    }

    public void setWritingState(boolean writingState) {
        this.writingState = writingState;
    }

    public boolean isRequireAck() {
        return requireAck;
    }

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        // Writes the shared Constants.BASE_SERVER before storing the value locally.
        Constants.BASE_SERVER = baseUrl;
        this.baseUrl = baseUrl;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Constants.SERVER_HOST = host;
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    /**
     * Constants keeps the int, while this object stores its decimal text, so setPort(8080) makes
     * getPort return "8080".
     */
    public void setPort(int port) {
        Constants.SERVER_PORT = port;
        this.port = String.valueOf(port);
    }

    public long getMsgPostpone() {
        return msgPostpone;
    }

    public void setMsgPostpone(long msgPostpone) {
        this.msgPostpone = msgPostpone;
    }

}
