/*
 * Base for fragments. On each onCreateView it stores the arguments (an empty Bundle when there are
 * none), gets the root view from initViews and then runs initData. initTitle can later insert a
 * 45dp title bar at the top of that root, with a centered title and contact and add buttons on the
 * right. The bar is created lazily and rebuilt for each new view hierarchy. Both buttons report
 * their own ids to a MenuClickListener.
 */
package com.lorsalia.sp.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.config.WrapContentLinearLayoutManager;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

/**
 * Fragment 基类：onCreateView 中依次调用 initViews、initData。
 * initTitle 在根布局顶部加入标题栏（右侧可有通讯录、添加两个按钮）。
 */
public abstract class BaseFragment extends Fragment {

    // getArguments()，没有时为空 Bundle
    protected Bundle arguments;

    /**
     * Root returned by initViews; the title bar is inserted into it.
     */
    private View rootView;

    private RelativeLayout titleBar;
    private TextView titleText;

    /**
     * Must return the fragment's root view. initTitle can add a bar only when this root is a
     * ViewGroup.
     */
    protected abstract View initViews(LayoutInflater inflater);

    protected void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // Cleared on every view creation, because a bar built for a previous root belongs to the
        // old hierarchy. The next initTitle builds a fresh one.
        titleBar = null;
        rootView = initViews(inflater);
        initData();
        return rootView;
    }

    /**
     * 竖向列表的布局管理器，每次新建；wrapContent 为 true 时是 WrapContentLinearLayoutManager
     */
    protected LinearLayoutManager getCycleManager(boolean wrapContent) {
        if (wrapContent) {
            return new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        }
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    public void skipActivity(Class<?> cls) {
        skipActivity(cls, null);
    }

    public void skipActivity(Class<?> cls, Bundle bundle) {
        Context context = getActivity();
        // Returns silently when the fragment is not attached to an activity.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 标题栏：标题为空且两个按钮都不显示时隐藏。
     * 按钮点击回调 listener.menuClick(R.id.img_title_contact / R.id.img_title_add)
     */
    protected void initTitle(String title, boolean showContact, boolean showAdd, final MenuClickListener listener) {
        // The bar is shown when there is a title or either button is wanted.
        boolean display = !StringUtil.isEmpty(title) || showContact || showAdd;
        // Nothing is created when the first call would only hide the bar, or when the root is not
        // a ViewGroup. A later call that needs the bar creates it then.
        if (titleBar == null) {
            if (!display || !(rootView instanceof ViewGroup)) {
                return;
            }
            createTitleBar((ViewGroup) rootView);
        }
        titleBar.setVisibility(display ? View.VISIBLE : View.GONE);
        titleText.setText(title == null ? "" : title);
        setTitleButton(R.id.img_title_contact, showContact, listener);
        setTitleButton(R.id.img_title_add, showAdd, listener);
    }

    public void updateTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    private void setTitleButton(final int id, boolean display, final MenuClickListener listener) {
        // Called only after the bar exists, because findViewById runs on titleBar.
        View button = titleBar.findViewById(id);
        button.setVisibility(display ? View.VISIBLE : View.GONE);
        // A null listener removes any earlier click handler from the button.
        button.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.menuClick(id);
            }
        });
    }

    private void createTitleBar(ViewGroup root) {
        Context context = root.getContext();
        titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(UI.getColor(R.color.white));

        titleText = new TextView(context);
        titleText.setTextColor(UI.getColor(R.color.text_color));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleText, titleParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(createButton(context, R.id.img_title_contact, R.mipmap.contacts_icon_mygroup));
        buttons.addView(createButton(context, R.id.img_title_add, R.mipmap.nav_plus));
        RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(buttons, buttonsParams);

        int height = getResources().getDimensionPixelSize(R.dimen.dimen_45_dp);
        // The bar is inserted at index 0 with a 45dp height. In a LinearLayout root it therefore
        // stacks above the content. In other roots it is only the first child, and where it lands
        // depends on that layout.
        if (root instanceof LinearLayout) {
            root.addView(titleBar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            root.addView(titleBar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Each button is as tall as the bar, with 10dp horizontal padding around a centered icon.
     */
    private ImageView createButton(Context context, int id, int icon) {
        ImageView button = new ImageView(context);
        button.setId(id);
        button.setImageResource(icon);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = UI.dip2px(10);
        button.setPadding(padding, 0, padding, 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }
}
