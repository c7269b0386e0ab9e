/*
 * Shows a bottom sheet of text rows over the screen, and each tap on a row reports an id and an
 * attached object to a listener. setData supplies the row texts, the row color and the optional
 * cancel row. show(ids, obj) then binds a fresh Adapter and makes the view visible, matching ids
 * to texts by position. Row taps go to itemClickListener with ids[i] and the obj from the latest
 * show. The cancel row always hides the view, while taps on the dialog_del area hide it only while
 * clickOutSideIsHide is true.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.Arrays;
import java.util.List;

public class BottomListView extends RelativeLayout implements View.OnClickListener {

  private ListView mLv;
  private TextView mCancel;
  private View mCancelAboveLine;
  /**
   * Held per BottomListView; each show() call replaces it for this view only.
   */
  private Object obj;
  private ItemClickListener itemClickListener;
  private boolean clickOutSideIsHide = true;

  private Context mContext;

  public BottomListView(Context context) {
    this(context, null);
  }

  @SuppressLint("NewApi")
  public BottomListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;

    LayoutInflater.from(context).inflate(R.layout.view_bottom_dialog, this, true);
    final RelativeLayout dialogLayout = findViewById(R.id.dialog_del);
    final LinearLayout parentLayout = findViewById(R.id.parent);
    mLv = findViewById(R.id.lv);
    mCancelAboveLine = findViewById(R.id.line);
    mCancel = findViewById(R.id.tv_cancel);

    // Styleable index 0 is the cancel text and index 1 is its color, which defaults to tips_color;
    // an absent or empty text hides the cancel row and its divider line.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomListView);
    if (typedArray != null) {
      setBottomText(typedArray.getString(0));
      setBottomTextColor(typedArray.getColor(1, UI.getColor(R.color.tips_color)));
      typedArray.recycle();
    }
    dialogLayout.setOnClickListener(this);
    // parent gets its own listener, whose branch in onClick does nothing, so taps on it do not
    // hide the view the way dialog_del taps can.
    parentLayout.setOnClickListener(this);
    mCancel.setOnClickListener(this);

    // The view starts GONE, and only show makes it visible.
    hide();
  }

  public void setBottomText(String txt) {
    if (StringUtil.isEmpty(txt)) {
      hideCancel();
    } else {
      mCancelAboveLine.setVisibility(VISIBLE);
      mCancel.setVisibility(VISIBLE);
      mCancel.setText(txt);
    }
  }

  public void setBottomTextColor(int color) {
    mCancel.setTextColor(color);
  }

  public void setOnItemClickListener(ItemClickListener listener) {
    this.itemClickListener = listener;
  }

  /**
   * The listener receives null as the object for rows shown through this form.
   */
  public void show(int[] ids) {
    show(ids, null);
  }

  /**
   * setData must have run first, because the new Adapter reads texts in getCount; ids needs at
   * least as many entries as texts, since row i reports ids[i].
   */
  public void show(int[] ids, Object obj) {
    this.ids = ids;
    Adapter mAdapter = new Adapter();
    mLv.setAdapter(mAdapter);
    setVisibility(VISIBLE);
    this.obj = obj;
  }

  public void hide() {
    this.setVisibility(GONE);
  }

  private int[] ids;
  private int topTextColor;
  private List<String> texts;

  /**
   * txts is wrapped by Arrays.asList and read by position, and the bottom text goes through
   * setBottomText, so an empty bottomTxt hides the cancel row.
   */
  public void setData(String[] txts, int topTxtColor, String bottomTxt, int bottomTxtColor) {
    this.topTextColor = topTxtColor;
    this.texts = Arrays.asList(txts);
    setBottomText(bottomTxt);
    setBottomTextColor(bottomTxtColor);
  }

  public void hideCancel() {
    mCancelAboveLine.setVisibility(GONE);
    mCancel.setVisibility(GONE);
  }

  public void setClickOutSideIsHide(boolean clickOutSideIsHide) {
    this.clickOutSideIsHide = clickOutSideIsHide;
  }

  class Adapter extends BaseAdapter {

    @Override
    public int getCount() {
      return texts.size();
    }

    @Override
    public Object getItem(int i) {
      return texts.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

      // A new TextView is built on every call and the passed-in view is not reused; each row is 50
      // dp tall with centered 16 sp text in topTextColor.
      TextView txt = new TextView(mContext);
      txt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UI.dip2px(50)));
      txt.setTextColor(topTextColor);
      txt.setTextSize(16);
      txt.setText(texts.get(i));
      txt.setGravity(Gravity.CENTER);
      txt.setBackgroundResource(R.drawable.line_click_view_selector);
      txt.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // Nothing happens when no listener has been set.
          if (itemClickListener != null) itemClickListener.itemClick(ids[i], obj);
        }
      });

      return txt;
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // The parent case returns without hiding, so a tap on the panel itself keeps the sheet open.
    if (id == R.id.parent) {
      return;
    } else if (id == R.id.tv_cancel) {
      hide();
    } else if (id == R.id.dialog_del) {
      if (clickOutSideIsHide) hide();
    }
  }
}
