/*
 * Presenter contract for requesting a code for a mobile number and an integer type.
 */
package com.lorsalia.sp.pages.register.p;

public interface RegistPreInterface {
    void requireNumCode(String mobile , int state);
}
