/*
 * Requests the current version information and says whether an update dialog may be shown.
 */
package com.lorsalia.sp.utils.updateVersion.p;

public interface VersionPreInterface {

	void requireCurrentVersion(boolean allowShowUpdateDialog);

}
