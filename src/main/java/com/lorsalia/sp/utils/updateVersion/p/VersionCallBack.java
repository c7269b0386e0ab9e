/*
 * Carries the result of a version-info fetch: the fetched entity or the failure exception.
 */
package com.lorsalia.sp.utils.updateVersion.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.main.v.VersionEntity;

public interface VersionCallBack {

	void versionInfoCallBack(VersionEntity entity);
	
	void versionInfoFailed(SpException e);

}
