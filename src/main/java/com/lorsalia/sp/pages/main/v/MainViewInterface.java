/*
 * Callbacks a view gets for version results, login and connection state, and forced logout.
 */
package com.lorsalia.sp.pages.main.v;

public interface MainViewInterface {

    void resultVersionInfo(VersionEntity enity, boolean needUpdate);//更新版本

    void logged();//登录成功

    void reConnecting();

    void notNet();

    void kickedOffline();//被踢下线
}
