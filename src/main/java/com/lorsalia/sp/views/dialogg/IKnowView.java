/*
 * Shows one reusable message dialog per context, with a confirm button and an optional cancel
 * button, and reports the tap to an ItemClickListener. getInstance keeps one static instance tied
 * to a weakly held context and rebuilds it when a different context is passed. The chained setters
 * configure that instance before show(msg). A confirm tap reports either the default ID or an id
 * given through setRequest, together with the object from setObject.
 */
package com.lorsalia.sp.views.dialogg;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.lang.ref.WeakReference;

public class IKnowView extends Dialog implements View.OnClickListener{

    /**
     * Tracks visibility itself; isShowing returns this flag, not the dialog's own state.
     */
    private boolean showing;

    private static IKnowView _this;
    private static WeakReference<Context> mContext;

    private TextView tips;
    private TextView know;
    private TextView cancel;

    private Object object;

    private int diyId = 0; // 0表示点击知道了 设定每个实例的业务id 由回调中返回实例执行对象object 需搭配自己请求的id

    public static final int ID = 5592130;
    public static final int ID_CANCEL = 5592131;

    private IKnowView(@NonNull Context context) {
        super(context);
        mContext = new WeakReference<>(context);

        init();
    }

    /**
     * If the remembered context differs, including after it has been collected, both statics are
     * cleared and the recursive call takes the first branch, so it recurses only once.
     */
    public static IKnowView getInstance(Context context) {
        if (mContext == null) {
            _this = new IKnowView(context);
        } else if (mContext.get() != context) {
            mContext = null;
            _this = null;

            return getInstance(context);
        }
        return _this;
    }

    private void init() {
        setContentView(R.layout.view_i_know);

        tips = findViewById(R.id.tv_tips);
        know = findViewById(R.id.tv_i_know);
        know.setOnClickListener(this);
        cancel = findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this);

        if (getWindow() == null) return;

        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 1F;
        wl.width = (int) (width * 0.9);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wl);
        getWindow().setDimAmount(0.4F);
        getWindow().setBackgroundDrawable(UI.getDrawable(R.drawable.shape_white_radius_not_padding_bg));
        setCanceledOnTouchOutside(false);
    }


    public void show(String msg) {
        if (isShowing()) {
            hide();
        }

        if (mContext == null || mContext.get() == null) return;

        super.show();

        showing = true;

        // An empty message keeps the text from the previous show, since the instance is reused.
        if (!StringUtil.isEmpty(msg)) {
            tips.setText(msg);
        }
    }

    @Override
    public void hide() {
        showing = false;

        super.dismiss();
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onBackPressed() {}

    private ItemClickListener listener;
    public IKnowView setKnowClickListener(ItemClickListener clickListener) {
        this.listener = clickListener;
        return _this;
    }

    public IKnowView setBtText(String text) {
        if (text == null) return _this;
        // null leaves the button unchanged, while an empty string hides it.
        know.setVisibility(StringUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
        know.setText(text);
        return _this;
    }

    public IKnowView setObject(Object obj) {
        this.object = obj;
        return _this;
    }

    public IKnowView setCancelText(String text) {
        if (text == null) return _this;
        cancel.setVisibility(StringUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
        cancel.setText(text);
        return _this;
    }

    /**
     * Ids of zero or below are ignored, so the confirm tap keeps reporting ID; an id once set
     * stays on the shared instance for later shows.
     */
    public IKnowView setRequest(int id) {
        if (id <= 0) return _this;
        diyId = id;

        return _this;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener is called; cancel reports ID_CANCEL with no
        // object.
        hide();
        int vId = v.getId();
        if (vId == R.id.tv_cancel) {
            if (listener != null) {
                listener.itemClick(ID_CANCEL, null);
            }
        } else if (vId == R.id.tv_i_know) {
            if (listener != null) {
                listener.itemClick(diyId == 0 ? ID : diyId, object);
            }
        }
    }

}
