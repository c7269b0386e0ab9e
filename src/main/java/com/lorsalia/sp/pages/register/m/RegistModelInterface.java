/*
 * Model contract for requesting a verification code and reporting the result to a RegistCallBack.
 */
package com.lorsalia.sp.pages.register.m;

import com.lorsalia.sp.pages.register.p.RegistCallBack;

public interface RegistModelInterface {
    void modelRegistPhoneCode(String mobile , int type , RegistCallBack callBack);
}
