/*
 * Presenter for the My page: requestFormState asks the MyModel it creates itself, passing itself
 * as the callback, and formSuccess forwards the show flag to the view's resultFormState.
 */
package com.lorsalia.sp.pages.fragments.my.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.fragments.my.m.MyModel;
import com.lorsalia.sp.pages.fragments.my.v.MyViewInterface;

public class MyPersenter implements MyPersenterInterface, MyCallBack {
    private MyViewInterface mView;
    private MyModel mModel;

    public MyPersenter(MyViewInterface view) {
        this.mView = view;
        mModel = new MyModel();
    }

    @Override
    public void formSuccess(boolean isShow) {
        if (null != mView)
            mView.resultFormState(isShow);
    }

    @Override
    public void requestFormState() {
        if (null != mModel)
            mModel.modelFormState(this);
    }

    /**
     * Progress, generic success and failure callbacks are ignored here, so only formSuccess ever
     * reaches the view.
     */
    @Override
    public void processing(int current) {

    }

    @Override
    public void requireSuccess(Object object) {

    }

    @Override
    public void requireFailed(SpException e) {

    }
}
