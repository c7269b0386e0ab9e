/*
 * Shows a small square loading dialog with an animated GIF and optional text, one instance per
 * context. getInstance first hides any current instance. hide clears the stored context, so the
 * next getInstance builds a fresh dialog. show records the host activity as owner, and hide
 * dismisses only when an owner is set. onStart and onStop start and stop the GIF animation.
 */
package com.lorsalia.sp.views.dialogg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;

import java.lang.ref.WeakReference;

public class LoadingView extends Dialog {

    private static LoadingView _this;
    private static WeakReference<Context> mContext;

    private TextView tips;

    private boolean canBack = true;

    private LoadingView(@NonNull Context context) {
        super(context);
        mContext = new WeakReference<>(context);

        init();
    }

    /**
     * When the stored context differs, the statics are cleared and the recursion builds a new
     * instance in the first branch.
     */
    public static LoadingView getInstance(Context context) {
        if (_this != null) _this.hide();
        if (mContext == null) {
            _this = new LoadingView(context);
        } else if (mContext.get() != context) {
            mContext = null;
            _this = null;

            return getInstance(context);
        }
        return _this;
    }

    private void init() {
        setContentView(R.layout.view_loading);

        tips = this.findViewById(R.id.tv_text);

        ImageView iv = this.findViewById(R.id.iv_loading);

        GlideUtil.getInstance().glideLoadGif(R.mipmap.loadingnew, iv);

        if (getWindow() == null) return;
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 1F;
        // Square window one sixth of the display width, e.g. a 1080 px wide display gives 180 ×
        // 180.
        wl.width = width / 6;
        wl.height = wl.width;
        getWindow().setAttributes(wl);
        getWindow().setBackgroundDrawableResource(R.drawable.shape_transparent_bg);
        getWindow().setDimAmount(0F); // 黑暗度
        setCanceledOnTouchOutside(false); // 外部是否可以点击

    }

    /**
     * One flag governs both touch-outside and back-button dismissal.
     */
    public LoadingView isCanceledOnTouchOutside(boolean b) {
        canBack = b;
        setCanceledOnTouchOutside(b);
        return _this;
    }

    /**
     * show() hides the text first, so an empty message leaves it hidden.
     */
    public void show(String msg) {
        show();
        if (!StringUtil.isEmpty(msg)) {
            tips.setText(msg);
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
    }

    @Override
    public void hide() {
        if (_this.getOwnerActivity() == null) return;
        if (mContext != null && mContext.get() != null) {
            super.dismiss();
            mContext = null;
        }
    }

    @Override
    public void show() {
        // An owner activity is set only after a successful show, so a repeat call on the same
        // instance returns here; the context must be an Activity for the cast below.
        if (_this.getOwnerActivity() != null) return;
        if (this.isShowing()) this.hide();
        try {
            if (tips != null) tips.setVisibility(View.GONE);
            super.show();
            _this.setOwnerActivity((Activity) mContext.get());
        } catch (Exception ignored) {
            hide();
        }
    }

    @Override
    public void onBackPressed() {
        if (canBack) {
            hide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Skipped once the context is cleared. Errors from the animation are ignored.
        if (mContext == null) return;

        try {
            ImageView iv = findViewById(R.id.iv_loading);
            if (iv.getDrawable() instanceof Animatable) ((Animatable) iv.getDrawable()).stop();
        } catch (Exception ignore) {}
    }

    @Override
    protected void onStart() {
        super.onStart();
        ImageView iv = findViewById(R.id.iv_loading);
        if (iv != null && iv.getDrawable() instanceof Animatable) ((Animatable) iv.getDrawable()).start();
    }

}
