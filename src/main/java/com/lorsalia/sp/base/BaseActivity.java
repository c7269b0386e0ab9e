/*
 * Base for pages. It wraps every content view under a title bar built in code and keeps the page
 * in the Cache page stack from onCreate (re-added on each onResume) until onDestroy. Subclasses
 * call setContentView before super.onCreate. That builds the bar hidden; onCreate then records the
 * screen size and runs initViews and initData. The bar becomes visible on the first initTitle,
 * unless displayTitleBar decided first. Later calls change its parts: back and close buttons,
 * centered title, right menu and bottom line. Shared helpers cover loading, page jumps, keyboard
 * height and navigation bar changes.
 */
package com.lorsalia.sp.base;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.listener.NavigationBarDisplayListener;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

/**
 * 页面基类。子类在 super.onCreate 之前 setContentView，onCreate 中依次调用 initViews、initData。
 * 布局外包一层公共标题栏（默认隐藏，第一次 initTitle 时显示），页面创建时加入 Cache 的页面栈，销毁时移除。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Screen size in pixels from the default display, excluding the navigation bar. Set in
     * onCreate and again whenever huaweiNaviShowOrHideCallBack sees the navigation bar change.
     */
    protected int displayWidth;
    protected int displayHeight;

    // 导航栏高度，没有或已隐藏时为 0
    protected int navigationBarHeight;

    // 竖向列表的布局管理器
    protected LinearLayoutManager cycleManager;

    /**
     * Title bar views. They are created only by setContentView, so they stay null for a page that
     * never sets content, and every updater below checks for null first.
     */
    private LinearLayout titleBar;
    private RelativeLayout titleRow;
    private ImageView goBack;
    private ImageView close;
    private TextView titleText;
    private LinearLayout rightMenu;
    private TextView menuText;
    private ImageView menuIcon;
    private View titleLine;

    /**
     * Read at click time, so each initTitle call replaces the handler used by the right menu.
     */
    private MenuClickListener menuClickListener;

    // 已由 initTitle 或 displayTitleBar 决定过标题栏显隐
    private boolean titleBarDecided;

    /**
     * Runs in onCreate after the screen size fields are filled and the content view already
     * exists.
     */
    protected abstract void initViews();

    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before initViews so a page can already be found in the stack while it builds
        // itself.
        Cache.addAct(this);
        // Must precede initViews and initData so subclasses read real displayWidth, displayHeight
        // and navigationBarHeight values instead of 0.
        updateDisplaySize();
        cycleManager = new LinearLayoutManager(this);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 被 Cache.removeAct 移出栈后回到前台时重新加入（已在栈中时不变）
        Cache.addAct(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the stack never holds a page that is being torn down.
        Cache.removeAct(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with the holder as parent but not attaching lets the layout root's XML width
        // and height become FrameLayout.LayoutParams; inflating without a parent would drop them.
        FrameLayout holder = new FrameLayout(this);
        View content = getLayoutInflater().inflate(layoutResID, holder, false);
        super.setContentView(wrap(holder, content));
    }

    @Override
    public void setContentView(View view) {
        // A view passed in directly is placed in a new holder; without layout params of its own it
        // fills the holder.
        super.setContentView(wrap(new FrameLayout(this), view));
    }

    /**
     * 竖向：标题栏 + 内容。内容放在 FrameLayout 中，布局根仍是 FrameLayout.LayoutParams
     */
    private View wrap(FrameLayout holder, View content) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createTitleBar(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (content.getLayoutParams() == null) {
            holder.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            holder.addView(content);
        }
        root.addView(holder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Builds the bar as a vertical stack: a 45dp row, then a 1px divider. The row holds back at
     * the left, close just right of back, the title centered and the menu at the right. The bar
     * starts GONE and is shown later by initTitle or displayTitleBar.
     */
    private View createTitleBar() {
        titleBar = new LinearLayout(this);
        // The ids on back and close are what onClick checks to finish the page.
        titleBar.setId(R.id.title_bar);
        titleBar.setOrientation(LinearLayout.VERTICAL);
        titleBar.setBackgroundColor(UI.getColor(R.color.white));
        titleBar.setVisibility(View.GONE);

        titleRow = new RelativeLayout(this);
        titleBar.addView(titleRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dimen_45_dp)));

        int padding = UI.dip2px(12);
        goBack = new ImageView(this);
        goBack.setId(R.id.titlebar_go_back);
        goBack.setImageResource(R.mipmap.nav_new_icon_back);
        goBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        goBack.setPadding(padding, 0, padding, 0);
        goBack.setOnClickListener(this);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleRow.addView(goBack, backParams);

        close = new ImageView(this);
        close.setId(R.id.titlebar_close);
        close.setImageResource(R.mipmap.nav_new_icon_close);
        close.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        close.setPadding(0, 0, padding, 0);
        close.setVisibility(View.GONE);
        close.setOnClickListener(this);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeParams.addRule(RelativeLayout.RIGHT_OF, R.id.titlebar_go_back);
        titleRow.addView(close, closeParams);

        titleText = new TextView(this);
        titleText.setTextColor(UI.getColor(R.color.text_color));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // Uses the resource metrics rather than displayWidth, because this runs inside
        // setContentView before onCreate has filled displayWidth. Example: 1080px wide gives a
        // 648px maximum, and longer titles are cut with an ellipsis.
        titleText.setMaxWidth(displayWidthNow() * 3 / 5);
        titleText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleRow.addView(titleText, titleParams);

        rightMenu = new LinearLayout(this);
        rightMenu.setId(R.id.lin_right);
        rightMenu.setOrientation(LinearLayout.HORIZONTAL);
        rightMenu.setGravity(Gravity.CENTER_VERTICAL);
        rightMenu.setPadding(padding, 0, padding, 0);
        rightMenu.setVisibility(View.GONE);
        // The menu always reports R.id.lin_right, whether it currently shows text or an icon.
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.menuClick(R.id.lin_right);
                }
            }
        });
        menuText = new TextView(this);
        menuText.setTextColor(UI.getColor(R.color.text_color));
        menuText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightMenu.addView(menuText);
        menuIcon = new ImageView(this);
        rightMenu.addView(menuIcon);
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleRow.addView(rightMenu, menuParams);

        titleLine = new View(this);
        titleLine.setBackgroundColor(UI.getColor(R.color.line_color));
        titleBar.addView(titleLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return titleBar;
    }

    /**
     * 设置标题栏并显示（只在第一次时改变显隐）
     *
     * @param showBack 是否显示返回键
     * @param backIcon 返回键图标，-1 为默认
     * @param title    标题
     * @param menu     右侧菜单：String 为文字，Integer 为图标，null 或空串不显示
     * @param listener 右侧菜单点击，回调 R.id.lin_right
     */
    protected void initTitle(boolean showBack, int backIcon, String title, Object menu, MenuClickListener listener) {
        if (titleBar == null) {
            return;
        }
        // Only the first call forces the bar visible. After displayTitleBar has decided, initTitle
        // leaves visibility alone, so a page that hid the bar stays bar-less.
        if (!titleBarDecided) {
            titleBarDecided = true;
            titleBar.setVisibility(View.VISIBLE);
        }
        goBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        // Both -1 and 0 fall back to the default back icon.
        goBack.setImageResource(backIcon == -1 || backIcon == 0 ? R.mipmap.nav_new_icon_back : backIcon);
        titleText.setText(title == null ? "" : title);
        menuClickListener = listener;
        // An Integer is taken as a drawable resource. A non-empty CharSequence is shown as text.
        // Anything else, including an empty string, hides the whole menu.
        if (menu instanceof Integer) {
            menuIcon.setImageResource((Integer) menu);
            menuIcon.setVisibility(View.VISIBLE);
            menuText.setVisibility(View.GONE);
            rightMenu.setVisibility(View.VISIBLE);
        } else if (menu instanceof CharSequence && ((CharSequence) menu).length() > 0) {
            menuText.setText((CharSequence) menu);
            menuText.setVisibility(View.VISIBLE);
            menuIcon.setVisibility(View.GONE);
            rightMenu.setVisibility(View.VISIBLE);
        } else {
            rightMenu.setVisibility(View.GONE);
        }
    }

    /**
     * 更新标题，text 为 "-1" 时不改文字，color 为 0 时不改颜色
     */
    public void updateTitleText(String text, int color) {
        if (titleText == null) {
            return;
        }
        // Both null and "-1" leave the current title text unchanged.
        if (text != null && !"-1".equals(text)) {
            titleText.setText(text);
        }
        // Because 0 means "keep the color", fully transparent black cannot be set through this
        // method.
        if (color != 0) {
            titleText.setTextColor(color);
        }
    }

    /**
     * 免打扰时标题后显示免打扰图标
     */
    protected void setDisturbing(boolean disturbing) {
        if (titleText == null) {
            return;
        }
        // Passing false sets the right drawable to 0, which removes the icon again. The padding
        // stays set either way.
        titleText.setCompoundDrawablePadding(UI.dip2px(4));
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, disturbing ? R.mipmap.chat_notify_icon_notify : 0, 0);
    }

    protected void updateTitleBarColor(int color) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(color);
        }
    }

    /**
     * Always switches the menu to text mode and makes it visible, even if initTitle had hidden it.
     * It does not touch the title bar's own visibility.
     */
    protected void updateMenuText(String text) {
        if (rightMenu == null) {
            return;
        }
        menuText.setText(text);
        menuText.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.GONE);
        rightMenu.setVisibility(View.VISIBLE);
    }

    protected void updateMenuTextColor(int color) {
        if (menuText != null) {
            menuText.setTextColor(color);
        }
    }

    protected void updateGoBackIcon(int res) {
        if (goBack != null) {
            goBack.setImageResource(res);
        }
    }

    /**
     * 隐藏右上角更多按钮（标题栏右侧菜单，以及页面自己的 R.id.more）
     */
    protected void hideMoreBotton() {
        setMoreVisibility(View.GONE);
    }

    protected void showMoreBotton() {
        setMoreVisibility(View.VISIBLE);
    }

    /**
     * Applies to both the title bar menu and any view with id R.id.more in the page layout,
     * whichever exists.
     */
    private void setMoreVisibility(int visibility) {
        if (rightMenu != null) {
            rightMenu.setVisibility(visibility);
        }
        View more = findViewById(R.id.more);
        if (more != null) {
            more.setVisibility(visibility);
        }
    }

    /**
     * 标题栏下方分割线：-1 隐藏，0 为 1 像素，大于 0 为 mode dp
     */
    protected void titleLineHeightMode(int mode) {
        if (titleLine == null) {
            return;
        }
        if (mode < 0) {
            titleLine.setVisibility(View.GONE);
            return;
        }
        // These are the LinearLayout.LayoutParams set in createTitleBar; changing height and
        // setting them back triggers a relayout.
        ViewGroup.LayoutParams params = titleLine.getLayoutParams();
        params.height = mode == 0 ? 1 : UI.dip2px(mode);
        titleLine.setLayoutParams(params);
        titleLine.setVisibility(View.VISIBLE);
    }

    protected void displayClose(boolean display) {
        if (close != null) {
            close.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    protected void displayTitleBar(boolean display) {
        // Marks the decision even when no bar exists, so a later initTitle will not override an
        // explicit hide.
        titleBarDecided = true;
        if (titleBar != null) {
            titleBar.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示或隐藏标题栏和系统状态栏（隐藏时全屏）
     */
    protected void displayTitleBarAndState(boolean display) {
        displayTitleBar(display);
        if (display) {
            // Adding FLAG_FULLSCREEN also hides the status bar; clearing it brings the bar back.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showLoading() {
        // Uses the LoadingView instance for this activity; hideLoading goes through the same
        // getInstance call.
        LoadingView.getInstance(this).show();
    }

    public void hideLoading() {
        LoadingView.getInstance(this).hide();
    }

    public void skipActivity(Class<?> cls) {
        skipActivity(cls, null);
    }

    public void skipActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle simply starts the page without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void skipActivityForResult(Class<?> cls, int requestCode) {
        skipActivityForResult(cls, null, requestCode);
    }

    public void skipActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    protected LinearLayoutManager createVerticalLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    protected LinearLayoutManager createHorizontalLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * 标题栏的返回和关闭
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_go_back || id == R.id.titlebar_close) {
            UI.hideKeyboard(v);
            finish();
        }
    }

    /**
     * 当前软键盘高度；键盘未弹出时返回上次保存的高度（没有时取屏幕高度的 2/5）
     */
    protected int getKeyBoardHeight(View root) {
        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        int height = root.getRootView().getHeight() - rect.bottom - currentNavigationBarHeight();
        if (height > 200) {
            SharedUtils.saveInt(SharedUtils.KEY_KEYBOARD_HEIGHT, height);
            return height;
        }
        int saved = SharedUtils.getInt(SharedUtils.KEY_KEYBOARD_HEIGHT);
        return saved > 0 ? saved : displayHeight * 2 / 5;
    }

    /**
     * 导航栏（华为等可隐藏）显示或隐藏时回调，同时更新 displayWidth/displayHeight
     */
    protected void huaweiNaviShowOrHideCallBack(final NavigationBarDisplayListener listener) {
        if (listener == null) {
            return;
        }
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout always reports the current state; after that the
            // listener fires only when the navigation bar height changes.
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                int navigation = currentNavigationBarHeight();
                if (navigation == lastHeight) {
                    return;
                }
                lastHeight = navigation;
                updateDisplaySize();
                listener.display(navigation > 0);
            }
        });
    }

    /**
     * Difference between the full display height and the app's usable height. Example: real 2340,
     * usable 2214 gives 126. It never goes below 0.
     */
    private int currentNavigationBarHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return Math.max(0, real.heightPixels - metrics.heightPixels);
    }

    private void updateDisplaySize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        navigationBarHeight = currentNavigationBarHeight();
    }

    /**
     * Reads the resources' metrics directly, so it works before onCreate has set displayWidth.
     */
    private int displayWidthNow() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
