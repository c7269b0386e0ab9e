/*
 * Asks VersionModel for version info and passes itself as the callback. When the info arrives, it
 * decides whether the view should show an update dialog. requireCurrentVersion stores the dialog
 * flag in a field that versionInfoCallBack reads later, so that call must come first. Fetch
 * failures go straight to the view unchanged.
 */
package com.lorsalia.sp.utils.updateVersion.p;

import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.main.v.VersionEntity;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.updateVersion.m.VersionModel;

public class VersionPresenter implements VersionPreInterface, VersionCallBack {

	private VersionViewInterface mView;
	private VersionModel mModel;
	private boolean mAllowShowUpdateDialog;

	public VersionPresenter(VersionViewInterface view){
		mView = view;
		mModel = new VersionModel();
	}

	/**
	 * 获取当前服务器版本信息
	 * @param allowShowUpdateDialog 允许弹出更新对话框,若为false则根据是否为强制更新决定是否弹出更新对话框
	 */
	@Override
	public void requireCurrentVersion(boolean allowShowUpdateDialog) {
		mAllowShowUpdateDialog = allowShowUpdateDialog;
		if(mModel != null){
			mModel.fetchVersionInfo(this);
		}
	}

	@Override
	public void versionInfoCallBack(VersionEntity entity) {
		UI.logE("版本更新信息=" + entity.toString());
		// isForce starts as needUpdateVersion(). A mandatory update keeps it true and skips the
		// stored-flag check below.
		boolean isForce = entity.needUpdateVersion();
		// Records whether an update is needed, before isForce is turned into a show-dialog
		// decision.
		Cache.isNewVersion = isForce;
		//非强制更新时,提示过就不再提示,除非允许弹出更新对话框
		if (isForce && !entity.isForce()) {
			// An optional update that was already prompted reads true here, which gives false and
			// no dialog. mAllowShowUpdateDialog overrides this to true.
			isForce = !SharedUtils.getBoolean("NOT_ENFORCE_UPDATE_WAS_SHOWED", false);
			if (mAllowShowUpdateDialog) {
				isForce = true;
			}
		}

		if(mView != null) {
			// isForce here means "show the dialog", not "mandatory". The flag is saved only when
			// the dialog is shown.
			mView.resultVersionInfo(entity, isForce);
			//保存提示记录
			if (isForce) {
				SharedUtils.saveBoolean("NOT_ENFORCE_UPDATE_WAS_SHOWED", true);
			}
		}
	}

	@Override
	public void versionInfoFailed(SpException e) {
		if(mView!= null){
			mView.versionInfoFailed(e);
		}
	}
}
