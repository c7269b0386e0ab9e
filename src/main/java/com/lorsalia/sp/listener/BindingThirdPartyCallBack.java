/*
 * Callback that receives an icon string when a third-party account binds.
 */
package com.lorsalia.sp.listener;

/**
 *  第三方账号绑定的回调
 */
public interface BindingThirdPartyCallBack {
    void hasBind(String mHeadIcon);
}
