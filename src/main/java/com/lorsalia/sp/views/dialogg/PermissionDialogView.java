/*
 * Shows a reusable dialog asking for a permission, with a cancel button and a button that opens
 * the permission settings through PermisionTools. getInstance keeps one static instance per weakly
 * held context and rebuilds it for a different context. show(msg) sets the explanation before the
 * user chooses.
 */
package com.lorsalia.sp.views.dialogg;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.PermisionTools;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.lang.ref.WeakReference;

public class PermissionDialogView extends Dialog implements View.OnClickListener {

    /**
     * Tracks visibility itself and is what isShowing returns.
     */
    private boolean showing;

    private static PermissionDialogView _this;
    private static WeakReference<Context> mContext;

    private TextView tips;

    private PermissionDialogView(@NonNull Context context) {
        super(context);
        mContext = new WeakReference<>(context);

        init();
    }

    /**
     * A different or collected context clears both statics, and the recursion builds a new
     * instance through the first branch.
     */
    public static PermissionDialogView getInstance(Context context) {
        if (mContext == null) {
            _this = new PermissionDialogView(context);
        } else if (mContext.get() != context) {
            mContext = null;
            _this = null;

            return getInstance(context);
        }
        return _this;
    }

    private void init() {
        setContentView(R.layout.dialog_permission);

        tips = findViewById(R.id.tv_content);

        TextView cancel = findViewById(R.id.tv_cancel);
        TextView goTO = findViewById(R.id.tv_go_to);

        cancel.setOnClickListener(this);
        goTO.setOnClickListener(this);

        if (getWindow() == null) return;

        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 1F;
        // 80% of display width, e.g. a 1080 px display gives 864.
        wl.width = (int) (width * 0.8);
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
        show();

        showing = true;

        // An empty message keeps the text from the previous show.
        if (!StringUtil.isEmpty(msg)) {
            tips.setText(msg);
        }
    }

    @Override
    public void hide() {
        showing = false;

        // This dismisses the dialog so its window is detached; show() attaches it again next time.
        dismiss();
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Back dismisses the dialog; both buttons also route through here.
     */
    @Override
    public void onBackPressed() {
        hide();
    }

    @Override
    public void onClick(View view) {
        onBackPressed();

        int id = view.getId();
        if (id == R.id.tv_go_to) {
            // The settings screen opens with the remembered context, which may already have been
            // collected.
            PermisionTools.skipPermissionSetting(mContext.get());
        }
    }
}
