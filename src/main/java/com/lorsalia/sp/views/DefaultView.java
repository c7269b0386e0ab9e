/*
 * Provides an empty-state placeholder with an icon and tip text inside box, shown only when the
 * data given to updateData is null or empty. When built with an Activity context it fills its
 * parent, starts GONE on the bg_f6 background and places box one fifth of the screen height down.
 * With any other context those steps are skipped. initContent fills or hides the icon and tip,
 * then positions box through setDisplayWeight.
 */
package com.lorsalia.sp.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class DefaultView extends RelativeLayout {

  public static final int CENTER = 1;
  public static final int CENTER_TOP = 2;

  private ImageView icon;
  private TextView tips;
  private LinearLayout box;
  /**
   * Holds the screen height in pixels, read only for an Activity context; otherwise it stays 0,
   * which makes the CENTER_TOP margin 0.
   */
  public int displayHeight = 0;

  public DefaultView(Context context) {
    super(context);
    init(context);
  }

  public DefaultView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public DefaultView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_default, this, true);
    box = findViewById(R.id.box);
    icon = findViewById(R.id.iv_icon);
    tips = findViewById(R.id.tv_tips);

    // The inflate and view lookups above run for any context, while the sizing, hiding and
    // background below need an Activity.
    if (context == null) return;
    if (!(context instanceof Activity)) return;

    displayHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setVisibility(GONE);
    setDisplayWeight(CENTER_TOP);

    setBackgroundColor(ContextCompat.getColor(context, R.color.bg_f6));
  }

  public void initContent(int iconRes, String tipStr, int type) {
    // -1 marks a missing icon and an empty tipStr marks a missing tip, and each missing part is
    // set GONE.
    boolean hasIcon = iconRes != -1;
    boolean hasTip = !StringUtil.isEmpty(tipStr);

    if (hasIcon) icon.setImageResource(iconRes);
    else icon.setVisibility(GONE);
    if (hasTip) tips.setText(tipStr);
    else tips.setVisibility(GONE);
    setDisplayWeight(type);
  }

  public void initContent(int iconRes, int tipStrId) {
    boolean hasIcon = iconRes != -1;
    // Works like the String form, but the tip is a string resource id with -1 for none, and box
    // always goes to CENTER_TOP.
    boolean hasTip = tipStrId != -1;

    if (hasIcon) icon.setImageResource(iconRes);
    else icon.setVisibility(GONE);
    if (hasTip) tips.setText(UI.getString(tipStrId));
    else tips.setVisibility(GONE);
    setDisplayWeight(CENTER_TOP);
  }

  public void updateTipText(int tipStrId) {
    // Ids of 0 or below are ignored and leave the current text in place.
    if (tipStrId > 0) {
      tips.setText(UI.getString(tipStrId));
    }
  }

  public void setDisplayWeight(int type) {
    // box must sit inside a RelativeLayout. addRule adds to the earlier rules, so CENTER_TOP
    // clears CENTER_IN_PARENT before applying its own rule.
    LayoutParams params = (LayoutParams) box.getLayoutParams();

    if (type == CENTER) {
      params.topMargin = 0;
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
    } else if (type == CENTER_TOP) {
      // For example, with displayHeight 1920 the box sits 384 px from the top, centered
      // horizontally.
      params.topMargin = displayHeight / 5;
      params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    } else {
      // Any other type only logs and returns, leaving box's layout params unchanged.
      UI.logE("com.lorsalia.sp.views.DefaultView.setDisplayWeight中，参数不是指定的参数");
      return;
    }
    box.setLayoutParams(params);
  }

  public <T> void updateData(List<T> data) {
    // Any item hides the placeholder, while null or size 0 makes it VISIBLE.
    if (data != null && data.size() > 0) setVisibility(GONE);
    else setVisibility(VISIBLE);
  }

  public void hide() {
    setVisibility(GONE);
  }
}
