/*
 * Contract for loading version-update information asynchronously into a callback.
 */
package com.lorsalia.sp.utils.updateVersion.m;

import com.lorsalia.sp.utils.updateVersion.p.VersionCallBack;

public interface VersionModelInterface {

    void fetchVersionInfo(VersionCallBack callBack);

}
