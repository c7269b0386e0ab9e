/*
 * Builds two kinds of dialog and returns them without showing them. The first is a confirm dialog
 * whose title and buttons appear only for non-empty texts, and which reports a confirm as
 * CONFIRM_ID through MenuClickListener. The second is a borderless dialog around a View supplied
 * by the caller.
 */
package com.lorsalia.sp.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorsalia.sp.listener.MenuClickListener;

/**
 * 页面弹出的对话框
 */
public class AlertDialogUtil {

    /**
     * 确认对话框的确认按钮，点了会以这个id回调 MenuClickListener.menuClick
     */
    public static final int CONFIRM_ID = 161061265;

    /**
     * 确认对话框：标题为空时不显示标题，按钮文字为空时不显示该按钮；
     * 点确认关闭对话框并回调 listener.menuClick(CONFIRM_ID)，点取消只关闭
     */
    public static Dialog createConfirmDialog(Context context, String title, String msg, String okText,
                                             String cancelText, final MenuClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!StringUtil.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        if (!StringUtil.isEmpty(okText)) {
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses before calling the listener, so this dialog is already closed
                    // while the listener runs.
                    dialog.dismiss();
                    // With a null listener, confirm only closes the dialog.
                    if (listener != null) {
                        listener.menuClick(CONFIRM_ID);
                    }
                }
            });
        }
        // With both texts empty the dialog has no buttons. It can still be closed with the back
        // key, because only outside touches are disabled below.
        if (!StringUtil.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 用自己的布局做对话框，无标题、透明背景；同一个View可以重复使用
     */
    public static Dialog createCustomDialog(Context context, View contentView) {
        // A View can have only one parent, so detaching it first lets the same View be passed in
        // again without setContentView throwing.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        Dialog dialog = new Dialog(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Unlike the confirm dialog, this one closes on a touch outside it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
