/*
 * Draws a vertical strip of index labels and turns touches on it into a position lookup.
 * updateArray takes an ordered label-to-position map, keeps its non-empty keys upper-cased as
 * labels, sizes one slot from the text bounds of "w" and asks for a new layout. onMeasure and
 * onDraw give each label one row. dispatchTouchEvent maps the touch height to a label, looks its
 * position up in the same map, tells the listener and shows the label in the optional dialog
 * TextView.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.LinkedHashMap;

public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int position);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    /**
     * Labels in drawing order; ends in null slots when the map had empty keys.
     */
    private String[] A_Z = new String[]{};

    private LinkedHashMap<String, Integer> wordIndex = new LinkedHashMap<>();

    private TextView mTextDialog;

    /**
     * -1 means nothing is highlighted; lifting resets it, so a new touch on the same label reports
     * again.
     */
    private int choose = -1;//choose是上次触摸的字符下标
    private Paint paint = new Paint();//声明画笔

    private int singleHeight;//单个字符的高度
    private int singleWidth;//宽

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }


    /**
     * Returns at once while there are no labels, so the constructor calls leave both slot sizes at
     * zero until updateArray runs it. If "w" measured 20 by 22 px at size 30, a slot would be 70
     * wide and 42 high.
     */
    private void init() {
        if (A_Z.length == 0) {
            return;
        }

        Rect rect = new Rect();//获取文本相关信息
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setTextSize(30);
        paint.getTextBounds("w", 0, 1, rect);
        singleHeight = rect.height() + 20;      //测量单个字符高
        singleWidth = rect.width() + 50;        //测量字符串宽
    }

    /**
     * The map is kept for touch lookups even when null; a null map leaves the old labels, and an
     * empty one skips the relayout.
     */
    public void updateArray(LinkedHashMap<String, Integer> wordIndex) {
        this.wordIndex = wordIndex;
        if (this.wordIndex == null) {
            return;
        }

        // Sized to the whole map but filled only with non-empty keys, so skipped keys leave null
        // entries at the end that still add to the measured height.
        String[] keys = new String[this.wordIndex.size()];
        int i = 0;
        for (String key : this.wordIndex.keySet()) {
            if (!StringUtil.isEmpty(key)) {
                keys[i] = key.toUpperCase();
                i++;
            }
        }

        A_Z = keys;

        if (A_Z.length == 0) {
            return;
        }

        init();

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: e.g. 26 labels in 42 px slots give 1092 px.
        setMeasuredDimension(singleWidth, singleHeight * A_Z.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < A_Z.length; i++) {
            if (StringUtil.isEmpty(A_Z[i])) {
                continue;
            }

            paint.setColor(UI.getColor(R.color.text_color));

            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(30);
            //选中的状态
            if (i == choose) {
                paint.setColor(UI.getColor(R.color.theme_color));
                paint.setFakeBoldText(true);
            }
            //x坐标等于中间-字符串宽度的一半.
            float xPos = singleWidth / 2 - paint.measureText(A_Z[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(A_Z[i], xPos, yPos, paint);
            // The reset clears color, typeface and bold, so each pass sets them again.
            paint.reset();//重置画笔
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();//点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // With a 520 px view and 26 labels, y = 130 gives 6.5, cut to 6. The cast truncates toward
        // zero, so y = -10 still gives 0.
        final int index = (int) (y / getHeight() * A_Z.length);

        switch (action) {
            // Only ACTION_UP and ACTION_CANCEL clear the background, highlight and dialog. Every
            // other action takes the default branch.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.drawable.shape_search_view_bg);
                // Only a move onto a different label reports, so dragging within one slot fires
                // once.
                if (oldChoose != index) {
                    if (index >= 0 && index < A_Z.length) {
                        if (StringUtil.isEmpty(A_Z[index])) {
                            return true;
                        }

                        if (listener != null && wordIndex != null) {
                            // Labels are upper-cased copies of the keys, so both cases are tried;
                            // a mixed-case key matches neither and the listener gets -1.
                            Integer value = wordIndex.get(A_Z[index].toLowerCase());
                            if (value == null) {
                                value = wordIndex.get(A_Z[index].toUpperCase());
                            }

                            listener.onTouchingLetterChanged(value != null ? value : -1);
                        }

                        if (mTextDialog != null) {
                            mTextDialog.setText(A_Z[index]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }

                        choose = index;
                        invalidate();
                    }
                }

                break;
        }

        // Every event is consumed here.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }
}
