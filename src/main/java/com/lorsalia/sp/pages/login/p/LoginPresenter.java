/*
 * Drives the login screen's requests. It checks phone and password input, then sends password,
 * code, token-refresh, third-party and one-click logins to LoginModel, with itself as the
 * callback. It turns the results into view calls: success arrives through resultLoginSuccess and
 * reaches the view's loginSuccess. Failures pass through requireFailed, where a 401 code becomes a
 * token refresh instead of an error. withinTimeLogin shares state through Cache, filling the
 * token, user data and current parallel ID from the local database before asking the model for
 * fresh user info.
 */
package com.lorsalia.sp.pages.login.p;

import android.os.Build;

import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.BindingThirdPartyCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.login.m.LoginModel;
import com.lorsalia.sp.pages.login.v.LoginViewInterface;
import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;

public class LoginPresenter implements LoginPreInterface, LoginCallBack, BindingThirdPartyCallBack {

    private LoginModel mModel;
    private LoginViewInterface mView;

    /**
     * token 有效期 7 天
     */
    public final static long TOKEN_AVAILABLE_TIME = 1000 * 3600 * 24 * 7;

    public LoginPresenter(LoginViewInterface view) {
        mModel = new LoginModel();
        mView = view;
    }

    @Override
    public void requireSuccess(Object result) {

    }

    @Override
    public void processing(int process) {

    }

    @Override
    public void psdLogin(String phone, String password, boolean isFinishLogin) {
        // A true result from regularPassWord counts as a rejected password, the same reading the
        // activity's loginButtonStyle uses. Rejected input goes to requireFailed and never reaches
        // the model.
        if (!StringUtil.isMatch(phone) || StringUtil.regularPassWord(password)) {
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        if (mModel != null) {
            mModel.login(phone, password, Status.LOGIN_TYPE.PASSWORD_LOGIN, isFinishLogin, this);
        }
    }

    @Override
    public void codeLogin(String phone, String code, boolean isFinishLogin) {
        if (!StringUtil.isMatch(phone)) {
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        if (mModel != null) {
            mModel.login(phone, code, Status.LOGIN_TYPE.PROVING_CODE_LOGIN, isFinishLogin, this);
        }
    }

    @Override
    public void refreshTokenLogin() {
        if (mModel != null) {
            mModel.refreshToken(this);
        }
    }

    @Override
    public void withinTimeLogin(String token) {
        long tokenLastTime = SharedUtils.getLong("KEY_TOKEN_LAST_TIME");
        long currentTime = DateUtils.getMillisecond();
        // The token is reused while the last saved refresh time is under 7 days old. For example,
        // 3 days ago gives 259,200,000 < 604,800,000; older tokens take the refresh path.
        if (currentTime - tokenLastTime < TOKEN_AVAILABLE_TIME) {
            Cache.token = token;
            String phone = SharedUtils.getString("KEY_LOGGED_PHONE");
            ContactListEntity cacheEntity = SpDaoUtils.getInstance().queryLoggedParallelId(phone);
            if (cacheEntity != null) {
                parseUserData(cacheEntity);
                Cache.currentUser = cacheEntity.getParallelId();
            }
            if (mModel != null) {
                mModel.fetchUserInfo(this);
            }
        } else {
            // 刷新token
            refreshTokenLogin();
        }
    }

    @Override
    public void requireThirdPartyLogin(ThirdPartyLoginEntity entity) {
        loginDetails(entity);
        if (mModel != null) {
            // The presenter is passed twice: as the login callback and as the binding callback
            // whose hasBind reports an already-bound account.
            mModel.modelThirdPartyLogin(entity, this, this);
        }
    }

    /**
     * Overwrites any existing details on the entity with the device model and device ID before it
     * is sent.
     */
    private void loginDetails(ThirdPartyLoginEntity entity) {
        ThirdPartyLoginEntity.DetailsBean bean = new ThirdPartyLoginEntity.DetailsBean();
        bean.setMobileName(Build.MODEL);
        bean.setMobileNumber(StringUtil.getDeviceId());
        entity.setDetails(bean);
    }

    @Override
    public void requireJgOnClickLogin(ThirdPartyLoginEntity entity) {
        loginDetails(entity);
        if (mModel != null) {
            mModel.modelJgClickLogin(entity, this);
        }
    }

    private void parseUserData(ContactListEntity cacheEntity) {
        UserData userData = new UserData();
        userData.setHeadImg(cacheEntity.getHeadImg());
        userData.setNickname(cacheEntity.getNickname());
        userData.setArea(cacheEntity.getArea());
        userData.setParallelId(cacheEntity.getParallelId());
        userData.setSex(cacheEntity.getSex());
        Cache.userData = userData;
    }

    @Override
    public void resultLoginSuccess() {
        if (mView != null) {
            mView.loginSuccess();
        }
    }

    @Override
    public void requireFailed(SpException e) {
        if (e == null) return;
        // A 401 never reaches the view; it starts refreshTokenLogin, whose result comes back
        // through these same callbacks.
        if (e.getErrorCode() == 401) {
            refreshTokenLogin();
        } else {
            if (mView != null) {
                mView.failed(e);
            }
        }
    }

    @Override
    public void hasBind(String type) {
        if (mView != null) {
            mView.hasBind(type);
        }
    }
}
