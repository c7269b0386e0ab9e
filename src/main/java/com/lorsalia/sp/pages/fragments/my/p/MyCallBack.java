/*
 * Callback that adds a form-state result, carried as a show flag, to CommonCallBack's callbacks.
 */
package com.lorsalia.sp.pages.fragments.my.p;

import com.lorsalia.sp.listener.CommonCallBack;

public interface MyCallBack extends CommonCallBack {
    void formSuccess(boolean isShow);
}
