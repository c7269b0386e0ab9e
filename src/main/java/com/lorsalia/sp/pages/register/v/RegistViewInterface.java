/*
 * View callbacks for a sent verification code and for an already-bound account.
 */
package com.lorsalia.sp.pages.register.v;

import com.lorsalia.sp.base.BaseInterface;

public interface RegistViewInterface extends BaseInterface {

    /**
     * 验证码返回结果
     */
    void resultNumberCode(String msg);

    void hasBind(String msg);

}
