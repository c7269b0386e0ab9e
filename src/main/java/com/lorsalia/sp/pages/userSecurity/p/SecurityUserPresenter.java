/*
 * Mediates between the security screen and SecurityUserModel. It checks input and forwards each
 * request to the model with itself as the callback. It then maps the action string of each success
 * to the matching view method. Failures from local checks and from the network all go through
 * requireFailed to view.failed.
 */
package com.lorsalia.sp.pages.userSecurity.p;

import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.BindingThirdPartyCallBack;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.lorsalia.sp.pages.userSecurity.m.SecurityUserModel;
import com.lorsalia.sp.pages.userSecurity.v.SecurityUserViewInterface;
import com.lorsalia.sp.utils.StringUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Implements both callback interfaces so the model can report success, failure and an
 * already-bound account to one object.
 */
public class SecurityUserPresenter implements SecurityUserPreInterface,CommonCallBack<String>,BindingThirdPartyCallBack {

    private SecurityUserModel mModel;
    private SecurityUserViewInterface mView;
    @Override
    public void requireSendTokenCode(String authToken, int type) {
        if(mModel!=null){
            mModel.securitySendCodeModel(authToken,type,this);
        }
    }

    @Override
    public void requireCheckCode(String verifyCode, int type) {
        // An empty code fails locally with UNLAWFUL_PARAMETER and no request is sent; the view
        // sees it the same way as a server error.
        if(StringUtil.isEmpty(verifyCode)) {
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        if(mModel!=null){
            mModel.securityCheckedModel(verifyCode,type,this);
        }
    }

    @Override
    public void requireBindNewMobile(String verifyCode, String mobile) {
        // Only the mobile is checked here; the verification code is passed on unchecked.
        if(!StringUtil.isMatch(mobile)) {
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }

        if(mModel!=null){
            mModel.securityUpdataPhoneModel(verifyCode,mobile,this);
        }
    }

    @Override
    public void clientAuthorized(ThirdPartyLoginEntity loginInfo, SHARE_MEDIA platform) {
        if(mModel!=null)
            mModel.clientAuthorized(loginInfo,platform,this,this);
    }

    @Override
    public void unclientAuthorized(int type) {
        if(mModel!=null)
            mModel.unclientAuthorized(type,this);
    }

    public SecurityUserPresenter(SecurityUserViewInterface securityActivity){
        this.mView= securityActivity;
        // The model is created with the presenter, so it reads the stored secret key at this
        // moment.
        mModel = new SecurityUserModel();
    }

    @Override
    public void requireSuccess(String action) {
        // Actions not listed here are ignored, so a new model action needs a branch here to reach
        // the view.
        if(IntentAction.CAST_MSG_WITHDREW_HANDLE.equals(action)){
            mView.resultCheckCode();
        }else if(IntentAction.TOKEN_SEND_CODE.equals(action)){
            mView.resultTokenSendCode();
        }else if(IntentAction.UPDATA_NEWMOBILE_BIND.equals(action)){
            mView.resultBindNewMobile();
        }else if(IntentAction.ACTION_BINDING_QQ.equals(action)||IntentAction.ACTION_BINDING_WECHAT.equals(action)){
            mView.clientAuthorized(action);
        }else if(IntentAction.ACTION_UNBINDING_QQ.equals(action)||IntentAction.ACTION_UNBINDING_WECHAT.equals(action)){
            mView.unclientAuthorized(action);
        }
    }

    @Override
    public void processing(int length) {

    }

    @Override
    public void requireFailed(SpException value) {
        if(mView!=null)
            mView.failed(value);
    }

    @Override
    public void hasBind(String type) {
        if(mView!=null)
            mView.hasBind(type);
    }
}
