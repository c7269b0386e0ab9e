// Stand-in for JVerification (JiGuang one-click login): a plain request callback.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {

    void onResult(int code, T content);
}
