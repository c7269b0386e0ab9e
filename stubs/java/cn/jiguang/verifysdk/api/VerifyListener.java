// Stand-in for JVerification (JiGuang one-click login): the login result callback.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {

    void onResult(int code, String content, String operator);
}
