/*
 * Extends CommonCallBack with a result that carries the code-request response JSON.
 */
package com.lorsalia.sp.pages.register.p;

import com.lorsalia.sp.listener.CommonCallBack;

public interface RegistCallBack extends CommonCallBack {
    void resultNumberCode(String json);
}
