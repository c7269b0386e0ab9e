/*
 * The version check's view side: it gets the entity with a show-dialog flag, or the failure.
 */
package com.lorsalia.sp.utils.updateVersion.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.main.v.VersionEntity;

public interface VersionViewInterface {

	void resultVersionInfo(VersionEntity entity, boolean isForce);
	void versionInfoFailed(SpException e);

}
