/*
 * Shows a pop-up with one task's details and a status button, kept as one shared instance per
 * Context. getInstance returns the cached dialog while the same Context is passed, and builds a
 * new one when the Context differs or after hide has cleared it. Callers chain setClickListener
 * and then call show with a TaskListBean, which fills the icon, title, reward text, description
 * and button. The close icon, back key and button all go through hide; the button then reports ID
 * and the shown bean to the listener.
 */
package com.lorsalia.sp.pages.member.home.v;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.lang.ref.WeakReference;
import java.util.List;

public class TaskDetailsView extends Dialog implements View.OnClickListener {

    /**
     * Action code passed to the listener when the status button is tapped.
     */
    public static final int ID = 5592130;


    /**
     * Static so getInstance can compare the caller's Context with the one the cached dialog was
     * built for.
     */
    private static WeakReference<Context> mContext;
    private static TaskDetailsView instance;
    /**
     * Own visibility flag; isShowing returns it instead of the Dialog state, and show(entity)
     * checks it before showing again.
     */
    private boolean showing;
    private ItemClickListener listener;
    private ImageView icon;
    private TextView title, awardContent, desc, bt;
    /**
     * The bean last passed to show; it is kept after hide so the button click can still report it.
     */
    private MemberTaskEntity.TaskListBean clickedEntity;

    private TaskDetailsView(@NonNull Context context) {
        super(context);

        mContext = new WeakReference<>(context);

        init();
    }

    /**
     * Three cases: no stored Context builds a new dialog; the same Context object, compared by
     * identity, returns the cached one; a different or collected Context clears both statics and
     * recurses once into the first case.
     */
    public static TaskDetailsView getInstance(Context c) {

        if (mContext == null) {

            instance = new TaskDetailsView(c);
            return instance;
        }

        if (mContext.get() == c) return instance;

        mContext = null;
        instance = null;

        return getInstance(c);
    }

    /**
     * Binds the layout views, wires the close icon and the button to onClick, then sizes the
     * window; the window steps are skipped when getWindow() is null.
     */
    private void init() {

        setContentView(R.layout.view_member_task_details);

        ImageView close = findViewById(R.id.iv_close);
        icon = findViewById(R.id.iv_img);
        close.setOnClickListener(this);

        title = findViewById(R.id.tv_title);
        awardContent = findViewById(R.id.tv_award_content);
        desc = findViewById(R.id.tv_description);
        bt = findViewById(R.id.tv_bt);
        bt.setOnClickListener(this);

        if (getWindow() == null) return;
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1F;
            // Width is 90% of the display width, e.g. 1080 px gives 972 px; height wraps the
            // content.
            lp.width = (int) (0.9 * screenWidth);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
            getWindow().setDimAmount(0.4f);
            getWindow().setBackgroundDrawable(UI.getDrawable(R.drawable.shape_white_radius_not_padding_bg));
            // Taps outside don't close the dialog, so only the close icon, back key or button end
            // it.
            setCanceledOnTouchOutside(false);
    }

    public void show(MemberTaskEntity.TaskListBean clickedEntity) {

        if (isShowing()) super.hide();
        // Does nothing once the Context has been cleared by hide or collected; a fresh instance
        // must be fetched through getInstance.
        if (mContext == null || mContext.get() == null) return;

        this.clickedEntity = clickedEntity;
        if (this.clickedEntity == null) return;

        // The dialog is shown before its views are filled, and showing is set right after because
        // isShowing reads it.
        show();
        showing = true;

        if (StringUtil.isEmpty(clickedEntity.getIcon())) GlideUtil.getInstance().glideLoadRes(R.mipmap.aboutus_pic_logo, icon);
        else GlideUtil.getInstance().glideLoad(clickedEntity.getIcon(), icon, -1);
        if (!StringUtil.isEmpty(clickedEntity.getIcon())) Glide.with(mContext.get()).load(clickedEntity.getIcon()).into(icon);
        title.setText(clickedEntity.getName());
        awardContent.setText(getRewardText(clickedEntity.getMembershipNum(), clickedEntity.getTaskReward()));
        desc.setText(String.format(UI.getString(R.string.task_desc), clickedEntity.getDescription()));

        // Same four statuses as the list rows, but with detail-sized backgrounds, and the
        // award-pending and not-finished cases use different drawables than the adapter.
        if (clickedEntity.getTaskStatus() == MemberTaskEntity.TASK_STATUS_NO_GET_TASK) {

            bt.setBackgroundResource(R.drawable.selector_member_get_task_details_view_bg);
            bt.setTextColor(UI.getColor(R.color.white));
            bt.setText(UI.getString(R.string.get_task));

        } else if (clickedEntity.getTaskStatus() == MemberTaskEntity.TASK_STATUS_NO_FINISH) {

            bt.setBackgroundResource(R.drawable.selector_member_go_setting_details_view_bg);
            bt.setTextColor(UI.getColor(R.color.bg_5277ff));
            bt.setText(clickedEntity.getTaskButton());

        } else if (clickedEntity.getTaskStatus() == MemberTaskEntity.TASK_STATUS_NO_GET_AWARD) {

            bt.setBackgroundResource(R.drawable.selector_new_friend_accept_view_bg);
            bt.setTextColor(UI.getColor(R.color.white));
            bt.setText(UI.getString(R.string.get_award));

        } else if (clickedEntity.getTaskStatus() == MemberTaskEntity.TASK_STATUS_FINISHED) {

            bt.setBackgroundResource(R.drawable.shape_gray_bg_5_radius_style);
            bt.setTextColor(UI.getColor(R.color.text_color_6));
            bt.setText(UI.getString(R.string.finished));
        }
    }

    /**
     * Same reward HTML as the adapter builds, but with two tabs before every reward and no line
     * breaks, and the result always goes through Html.fromHtml, even when empty.
     */
    private CharSequence getRewardText(int memberScore, List<MemberTaskEntity.TaskListBean.TaskRewardBean> rewardBean) {

        StringBuilder sb = new StringBuilder();

        if (memberScore > 0) {
            sb.append(StringUtil.toHtmlTextStr("+", UI.getString(R.string.color_5277FF)));
            sb.append(StringUtil.toHtmlTextStr(memberScore + "", UI.getString(R.string.color_5277FF)));
            sb.append(StringUtil.toHtmlTextStr(UI.getString(R.string.grow_up_value), UI.getString(R.string.color_5277FF)));
        }

        for (int i=0; i<rewardBean.size(); i++) {

            MemberTaskEntity.TaskListBean.TaskRewardBean bean = rewardBean.get(i);
            sb.append("\t\t");

            sb.append(StringUtil.toHtmlTextStr("+", UI.getString(R.string.theme_color)));
            sb.append(StringUtil.toHtmlTextStr(bean.getNum() + "", UI.getString(R.string.theme_color)));
            sb.append(StringUtil.toHtmlTextStr(bean.getName(), UI.getString(R.string.theme_color)));
        }

        return Html.fromHtml(sb.toString());
    }

    /**
     * Closes the dialog and drops the shared instance, so it does not keep the screen that opened
     * it; the next getInstance builds a new one.
     */
    @Override
    public void hide() {
        showing = false;
        super.dismiss();
        if (instance == this) {
            instance = null;
            mContext = null;
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Returns the static instance so the call can sit between getInstance and show, e.g.
     * getInstance(c).setClickListener(l).show(bean).
     */
    TaskDetailsView setClickListener(ItemClickListener listener) {

        this.listener = listener;
        return instance;
    }

    /**
     * Closes through hide() instead of the default cancel.
     */
    @Override
    public void onBackPressed() {

        hide();
    }

    @Override
    public void onClick(View v) {

        // The button hides the dialog before reporting, so the listener runs with showing already
        // false; clickedEntity is still set after hide.
        switch (v.getId()) {

            case R.id.iv_close:
                hide();
                break;

            case R.id.tv_bt:
                hide();
                if (listener != null) listener.itemClick(ID, clickedEntity);
                break;
        }
    }
}
