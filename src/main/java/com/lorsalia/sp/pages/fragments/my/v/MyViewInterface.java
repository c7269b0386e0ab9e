/*
 * View callback through which the presenter reports the form's new-item state.
 */
package com.lorsalia.sp.pages.fragments.my.v;

public interface MyViewInterface {

    void resultFormState(boolean isNew);

}
