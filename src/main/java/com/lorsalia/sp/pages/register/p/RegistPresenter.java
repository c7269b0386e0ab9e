/*
 * Connects the registration view to RegistModel. It checks the number, remembers it in shared
 * storage and asks the model for a code. As the model's callback, it forwards the success JSON or
 * the error to the view.
 */
package com.lorsalia.sp.pages.register.p;

import android.content.Context;

import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.register.m.RegistModel;
import com.lorsalia.sp.pages.register.v.RegistViewInterface;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;

public class RegistPresenter implements RegistPreInterface, RegistCallBack {
    private Context mContext;
    private RegistViewInterface mView;
    private RegistModel mModel;

    public RegistPresenter(RegistViewInterface view, Context context) {
        mView = view;
        mModel = new RegistModel();
        mContext = context;
    }

    @Override
    public void requireNumCode(String mobile, int type) {
        if (!StringUtil.isMatch(mobile)) {
            // An invalid number never reaches the network; the view gets UNLAWFUL_PARAMETER
            // through the same failure path as a network error.
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        // The number is saved before the request, so the stored value changes even when the
        // request later fails.
        SharedUtils.saveString("KEY_LOGGED_PHONE", mobile);
        if (mModel != null) {
            mModel.modelRegistPhoneCode(mobile, type, this);
        }
    }

    @Override
    public void resultNumberCode(String json) {
        if (mView != null) {
            mView.resultNumberCode(json);
        }
    }

    @Override
    public void requireSuccess(Object data) {

    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }

    @Override
    public void processing(int process) {

    }
}
