/*
 * View contract told when logout has finished successfully.
 */
package com.lorsalia.sp.pages.my.setting.v;

import com.lorsalia.sp.base.BaseInterface;

public interface SettingViewInterface extends BaseInterface {

    // 退出登录
    void quited();
}
