/*
 * View callback that the presenter calls when the phone change succeeds.
 */
package com.lorsalia.sp.pages.updataPhone.v;

import com.lorsalia.sp.base.BaseInterface;

public interface UpdataBindPhoneViewInterface extends BaseInterface {

    void resultUpdataMobileInfo();

}
