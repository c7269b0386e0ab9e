/*
 * Draws the trail of area names picked so far, each as text above an underline segment that ends
 * in a dot. A prompt item stays at the end while more levels remain. addData inserts names ahead
 * of the prompt and marks the newest item as current. onDraw lays the items out left to right,
 * each segment no wider than a quarter of the screen width less 35dp. The underline's y position
 * grows to fit the tallest wrapped text, and a redraw is requested when it grows.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class GoodsSelectView extends View {

    private Context mContext;
    private List<String> texts;//选择
    private Paint mPaint;//画线和圆形和文字
    private TextPaint mTextPaint;//画文字
    private Rect rect;
    /**
     * Also used as the y of the underline. It only grows, to the tallest text layout plus 10dp.
     */
    public int displayHeight = 0;//当前控件的高度
    public int displayWidth = 0;//屏幕宽度

    /**
     * Index of the highlighted item, which addData always sets to the last item.
     */
    private int currentIndex = 0;//当前选中下标

    public GoodsSelectView(Context context) {
        super(context);
        init(context);
    }

    public GoodsSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoodsSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        texts = new ArrayList<>();
        texts.add(UI.getString(R.string.please_choose));//初始化
        // The context must be an Activity, or this cast throws ClassCastException.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        rect = new Rect();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//消除锯齿
        mPaint.setColor(UI.getColor(R.color.theme_color));
        mPaint.setTextSize(UI.dip2px(16));
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(UI.dip2px(16));
        invalidate();
    }

    public void addData(String name) {
        if (StringUtil.isEmpty(name)) return;
        // Inserting at size minus 1 keeps the prompt last. For example, adding A to [prompt] gives
        // [A, prompt] with currentIndex 1.
        texts.add(texts.size() - 1, name);//指定位置插入元素
        currentIndex = texts.size() - 1;//计算当前选中下标
        // With four names plus the prompt the size is 5, so the prompt at index 4 is dropped and
        // currentIndex becomes 3, the last name.
        if (texts.size() == 5) {//超过四项时移除末尾的提示项
            texts.remove(4);
            currentIndex = texts.size() - 1;
        }
        invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (texts.size() == 0) return;
        // Four segments share the screen width less 35dp. For example, with displayWidth 1080 and
        // dip2px(35) giving 105, each segment is at most 243 px.
        int textMaxWidth = (displayWidth - UI.dip2px(35)) / 4;
        if (rect == null) rect = new Rect();
        int padding = UI.dip2px(20);//间隔
        int widthFront = 0;//上一个线宽
        boolean isInvalidate = false;//此次绘制是否需要重绘
        for (int i = 0; i < texts.size(); i++) {
            String content = texts.get(i);//每行内容
            //初始化文字的宽高
            mPaint.getTextBounds(content, 0, content.length(), rect);
            int width = rect.width();//文字宽度（必须小于等于最大宽度）
            int start = widthFront;//线条起点
            int maxWidth = 0;//文本框最大宽度
            int width_back = 0;//线条用宽度
            // The first item has no leading gap, so its text box and its segment both use the text
            // width plus 3, capped at textMaxWidth.
            if (i == 0) {
                if (width > textMaxWidth) {
                    maxWidth = textMaxWidth;
                    width = textMaxWidth;
                } else {
                    maxWidth = width + 3;
                    width = maxWidth;
                }
                width_back = width;
            } else {
                // Later items reserve padding before the text. With a 243 px limit and 60 px
                // padding, text 100 px wide gets a 103 px box and a 163 px segment. Text 200 px
                // wide exceeds the limit once padding is added, so it gets a 183 px box and a 243
                // px segment.
                if (width > textMaxWidth) {
                    maxWidth = textMaxWidth - padding;
                    width = textMaxWidth;
                } else {
                    if (width + padding <= textMaxWidth) {
                        maxWidth = width + 3;
                        width = maxWidth + padding;
                    } else {
                        maxWidth = textMaxWidth - padding;
                        width = textMaxWidth;
                    }
                }
                width_back = width;
            }
            //单选
            if (currentIndex == i) {
                // The current item's text uses theme_color and its dot is hollow, except when four
                // real names are shown, when the dot is filled to mark the last level. Other items
                // use tips_color with filled dots.
                mTextPaint.setColor(UI.getColor(R.color.theme_color));
                if (texts.size() == 4 && !texts.get(3).equals(UI.getString(R.string.please_choose))) {
                    //已选择到最后一级
                    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    mPaint.setStyle(Paint.Style.STROKE);
                }
            } else {
                mTextPaint.setColor(UI.getColor(R.color.tips_color));
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }

            canvas.save();
            // Text for later items starts after the padding gap, so it sits over the right part of
            // its segment.
            if (i > 0) {
                canvas.translate(widthFront + padding, 0);
            } else {
                canvas.translate(widthFront, 0);
            }
            // StaticLayout wraps the name within maxWidth, so a long name takes several lines
            // instead of running into the next item.
            StaticLayout layout = new StaticLayout(content, mTextPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            layout.draw(canvas);
            canvas.restore();

            int height = layout.getHeight();
            layout.getWidth();
            // Items drawn earlier in this pass used the smaller height, so growth triggers another
            // redraw. Because displayHeight never shrinks, the redraws stop once it fits the
            // tallest text.
            if (height > displayHeight) {
                displayHeight = height;
                displayHeight += UI.dip2px(10);
                isInvalidate = true;
            }
            mPaint.setStrokeWidth(4);//设置线的粗细
            // The segment runs from the previous end to that end plus this item's width. A dot of
            // radius 10 marks its right end, hollow or filled by the paint style set above.
            canvas.drawLine(start, displayHeight, widthFront + width_back, displayHeight, mPaint);
            widthFront += width_back;
            canvas.drawCircle(widthFront, displayHeight, 10, mPaint);
        }
        if (isInvalidate) invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //不做测量处理，使用drawText的宽度
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
