/*
 * Presenter contract with one call that asks for the current form state.
 */
package com.lorsalia.sp.pages.fragments.my.p;

public interface MyPersenterInterface {
    void requestFormState();
}
