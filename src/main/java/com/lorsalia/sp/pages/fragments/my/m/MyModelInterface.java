/*
 * Contract for fetching the form-filled state through a callback.
 */
package com.lorsalia.sp.pages.fragments.my.m;

import com.lorsalia.sp.pages.fragments.my.p.MyCallBack;

public interface MyModelInterface {

    void modelFormState(MyCallBack callBack);
}
