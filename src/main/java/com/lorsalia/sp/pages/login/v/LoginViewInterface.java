/*
 * View contract for login: success navigation and the notice for an already-bound third-party
 * account.
 */
package com.lorsalia.sp.pages.login.v;

import com.lorsalia.sp.base.BaseInterface;

public interface LoginViewInterface extends BaseInterface {

    void loginSuccess();

    void hasBind(String type);
}
