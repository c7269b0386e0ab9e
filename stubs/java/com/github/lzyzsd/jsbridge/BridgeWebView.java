// Stand-in for JsBridge (lzyzsd): a WebView that keeps native handlers by name. There is no page
// script here, so a test plays the page: callFromPage runs a handler and records its answers;
// callHandler/send keep the calls to the page, and answerFromPage answers one of them.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    // 页面收到的回答
    private List<String> answersToPage = new ArrayList<>();
    // 发给页面的调用 {handlerName, data} 及其回调
    private List<String[]> callsToPage = new ArrayList<>();
    private List<CallBackFunction> callsToPageCallbacks = new ArrayList<>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        callsToPage.add(new String[]{handlerName, data});
        callsToPageCallbacks.add(callBack);
    }

    public void send(String data) {
        send(data, null);
    }

    public void send(String data, CallBackFunction callBack) {
        callHandler(null, data, callBack);
    }

    /**
     * The page calls a native handler (the default one for an unknown name). Returns the answer
     * given at once, or null when the handler answers later or not at all; every answer is kept in
     * getAnswersToPage.
     */
    public String callFromPage(String handlerName, String data) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        final String[] answer = new String[1];
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String response) {
                answer[0] = response;
                answersToPage.add(response);
            }
        });
        return answer[0];
    }

    public List<String> getAnswersToPage() {
        return answersToPage;
    }

    public List<String[]> getCallsToPage() {
        return callsToPage;
    }

    /**
     * The page answers the call number index of getCallsToPage.
     */
    public void answerFromPage(int index, String data) {
        CallBackFunction callBack = callsToPageCallbacks.get(index);
        if (callBack != null) {
            callBack.onCallBack(data);
        }
    }
}
