package com.lorsalia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * 一个回答：HTTP 状态、信封里的 code、内容
 * app 接口: {"resp_code":200, "resp_msg":"...", "data":...}，200 为成功
 * IM SDK 接口: {"code":200, "msg":"...", "datas":...}，200 为成功
 */
public class Answer {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static final int OK = 200;

    public final int status;

    /** 信封里的 code，没有信封时等于 status */
    public final int code;

    public final String contentType;

    public final byte[] body;

    private Answer(int status, int code, String contentType, byte[] body) {
        this.status = status;
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    /** app 接口成功，data 可以是对象、列表或 JsonElement */
    public static Answer app(Object data) {
        return app(OK, "成功", data);
    }

    public static Answer appError(int code, String msg) {
        return app(code, msg, null);
    }

    public static Answer app(int code, String msg, Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("resp_code", code);
        envelope.addProperty("resp_msg", msg);
        if (data != null) {
            envelope.add("data", tree(data));
        }
        return new Answer(statusOf(code), code, "application/json; charset=utf-8", utf8(GSON.toJson(envelope)));
    }

    /** IM SDK 接口成功 */
    public static Answer im(Object datas) {
        return im(OK, "成功", datas);
    }

    public static Answer imError(int code, String msg) {
        return im(code, msg, null);
    }

    public static Answer im(int code, String msg, Object datas) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        if (datas != null) {
            envelope.add("datas", tree(datas));
        }
        return new Answer(statusOf(code), code, "application/json; charset=utf-8", utf8(GSON.toJson(envelope)));
    }

    /** 不带信封的 JSON（如 appConfig.json） */
    public static Answer json(Object content) {
        return json(OK, content);
    }

    /** 不带信封的 JSON，HTTP 状态为 status（如七牛的错误 {"error": ...}） */
    public static Answer json(int status, Object content) {
        return new Answer(status, status, "application/json; charset=utf-8", utf8(GSON.toJson(tree(content))));
    }

    public static Answer html(String html) {
        return new Answer(OK, OK, "text/html; charset=utf-8", utf8(html));
    }

    public static Answer bytes(String contentType, byte[] body) {
        return new Answer(OK, OK, contentType, body);
    }

    private static JsonElement tree(Object data) {
        return data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
    }

    /** 业务码不是 HTTP 状态码时（如 10001）用 200 */
    private static int statusOf(int code) {
        return code >= 100 && code <= 599 ? code : OK;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
