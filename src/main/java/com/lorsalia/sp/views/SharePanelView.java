/*
 * A share panel that puts itself in a Dialog docked to the bottom of the screen as soon as it is
 * constructed. Each share entry maps its view id to one of the TIPS_ constants, which is passed to
 * ItemClickListener.itemClick with null data. Any click on a listened view, including the cancel
 * button, then dismisses the dialog. isAllSharePanel switches between the full layout and a
 * reduced one without the pxrFriend and pxrGroup entries and their dividers, and shareViewDismiss
 * closes the dialog from outside.
 */
package com.lorsalia.sp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;

/**
 * 分享控件
 */
public class SharePanelView extends RelativeLayout implements View.OnClickListener{

    /**
     * Codes handed to itemClick to identify the tapped entry; each of the nine entries has its own
     * value.
     */
    public static final int TIPS_BROWSER_OPEN = 0x11128;
    public static final int TIPS_COPY_LINK = 0x11129;
    public static final int TIPS_REFRESH = 0x11130;

    public static final int TIPS_PXR_FRIEND = 0x11122;
    public static final int TIPS_PXR_GROUP = 0x11123;
    public static final int TIPS_WECHAT = 0x11124;
    public static final int TIPS_QQ = 0x11125;
    public static final int TIPS_WECHAT_MOMENTS = 0x11126;
    public static final int TIPS_QQ_ZONE = 0x11127;

    /**
     * Owns the window that shows this panel; it is created in init, shown by showSharePanel, and
     * dismissed after every handled click or by shareViewDismiss.
     */
    private Dialog mDialog;

    private TextView pxrFriend,pxrGroup,wechat,qq,wechat_moments,qq_zone,browserOpen
            ,copyLink,refresh,mShareTitle;
    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private View lineView;
    private LinearLayout topLine;


    public SharePanelView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 是否是全部的分享框
     */
    public void isAllSharePanel(Boolean isAllSharePanel){
        // Hides or shows the pxrFriend and pxrGroup entries together with lineView and topLine,
        // and sets the matching title string; it takes effect on the dialog that the constructor
        // has already shown.
        if (!isAllSharePanel){
            pxrFriend.setVisibility(GONE);
            pxrGroup.setVisibility(GONE);
            lineView.setVisibility(GONE);
            topLine.setVisibility(GONE);
            mShareTitle.setText(UI.getString(R.string.please_select_a_sharing_platform));
        }else {
            pxrFriend.setVisibility(VISIBLE);
            pxrGroup.setVisibility(VISIBLE);
            lineView.setVisibility(VISIBLE);
            topLine.setVisibility(VISIBLE);
            mShareTitle.setText(UI.getString(R.string.shared_with));
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the returned view is this panel itself, so view.findViewById and
        // findViewById search the same tree.
        View view = inflater.inflate(R.layout.view_share_panel,this,true);
        pxrFriend = view.findViewById(R.id.pxr_friend);
        pxrGroup = view.findViewById(R.id.pxr_group);
        wechat = view.findViewById(R.id.wechat);
        wechat_moments = view.findViewById(R.id.wechat_moments);
        qq = view.findViewById(R.id.qq);
        qq_zone = view.findViewById(R.id.qq_zone);
        browserOpen = view.findViewById(R.id.browser_open);
        copyLink = view.findViewById(R.id.copy_link);
        refresh = view.findViewById(R.id.refresh);
        mShareTitle = view.findViewById(R.id.share_title);
        // The cancel button has no case in onClick; it falls through to default and only dismisses
        // the dialog.
        TextView share_cancel_btn = view.findViewById(R.id.share_cancel_btn);

        lineView = findViewById(R.id.line_view);
        topLine = findViewById(R.id.top_line);
        pxrFriend.setOnClickListener(this);
        pxrGroup.setOnClickListener(this);
        wechat.setOnClickListener(this);
        wechat_moments.setOnClickListener(this);
        qq.setOnClickListener(this);
        qq_zone.setOnClickListener(this);
        browserOpen.setOnClickListener(this);
        copyLink.setOnClickListener(this);
        refresh.setOnClickListener(this);
        share_cancel_btn.setOnClickListener(this);

        // The panel becomes the dialog's content view, and the constructor ends by showing it, so
        // creating a SharePanelView opens the dialog at once.
        mDialog = new Dialog(context,R.style.DialogTheme);

        mDialog.setContentView(view);

        showSharePanel();
    }

    public void showSharePanel() {
        // show runs before the window is adjusted; the decor padding is zeroed and the width set
        // to MATCH_PARENT with bottom gravity, so the panel spans the full width along the bottom
        // edge.
        mDialog.show();
        Window window = mDialog.getWindow();
        View dialogView = window.getDecorView();
        dialogView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pxr_friend:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(TIPS_PXR_FRIEND,null);
                }
                break;
            case R.id.pxr_group:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(TIPS_PXR_GROUP,null);
                }
                break;
            case R.id.wechat:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(TIPS_WECHAT,null);
                }
                break;
            case R.id.wechat_moments:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(TIPS_WECHAT_MOMENTS,null);
                }
                break;
            case R.id.qq:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(TIPS_QQ,null);
                }
                break;
            case R.id.qq_zone:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(TIPS_QQ_ZONE,null);
                }
                break;
            case R.id.browser_open:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(TIPS_BROWSER_OPEN,null);
                }
                break;
            case R.id.copy_link:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(TIPS_COPY_LINK,null);
                }
                break;
            case R.id.refresh:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(TIPS_REFRESH,null);
                }
                break;
            default:
                break;
        }
        // Runs after every case, so any tap on a listened view closes the panel whether or not a
        // listener is set.
        mDialog.dismiss();
    }
    /**
     * 关闭分享面板
     */
    public void shareViewDismiss(){
        mDialog.dismiss();

    }
}
