// Stand-in for JsBridge (lzyzsd): a named native handler the page can call.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
