/*
 * Draws a row of count dots. The dot at selectedIndex is a wider rounded bar in the selected
 * color, and the rest are circles in the default color. initData sets the count and colors and
 * requests layout and redraw. onMeasure sizes the view from count and radius, and draw places each
 * dot in a slot 6R wide.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.UI;

public class AlterPointView extends View {

    private Context mContext;
    private Paint mPaint;
    private RectF rect;

    private int count = 0;
    /**
     * Defaults are read through UI.getColor at construction. initData and setPointSelectedColor
     * can replace them.
     */
    private int defaultPointColor = UI.getColor(R.color.tips_color);
    private int selectedPointColor = UI.getColor(R.color.red);
    /**
     * Defaults to 0, so the first dot is highlighted until selectedIndex is called. An index
     * outside 0..count-1 highlights no dot.
     */
    private int selectedIndex;
    /**
     * Used directly as pixels in canvas coordinates. Width, height and spacing all derive from it.
     */
    private int radius = 7;

    public AlterPointView(Context context) {
        super(context);
        init(context);
    }

    public AlterPointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlterPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        mPaint = new Paint();
        //设置默认颜色和抗锯齿
        mPaint.setColor(defaultPointColor);
        mPaint.setAntiAlias(true);
        rect = new RectF();
    }

    /**
     * 初始化视图数据
     * @param count 数量
     * @param selectedPointColor 被选中点颜色
     * @param defaultPointColor 默认点颜色
     */
    public void initData(int count,int selectedPointColor,int defaultPointColor){
        this.count = count;
        this.selectedPointColor = selectedPointColor;
        this.defaultPointColor = defaultPointColor;
        //更新视图
        requestLayout();
        invalidate();
    }

    /**
     * 初始化数据
     * @param count 数量
     * @param selectedPointColor 被选中点颜色
     */
    public void initData(int count,int selectedPointColor){
        initData(count,selectedPointColor,defaultPointColor);
    }

    /**
     * 初始化数据
     * @param count 数量
     */
    public void initData(int count){
        // Keeps both current colors and changes only the count.
        initData(count,selectedPointColor, defaultPointColor);
    }

    /**
     * 设置被点亮点的颜色
     * @param color 颜色值
     */
    public void setPointSelectedColor(int color){
        // Requests no redraw, so the new color appears on the next draw.
        this.selectedPointColor = color;
    }

    /**
     * 设置选中的点
     * @param index 选中点的下标
     */
    public void selectedIndex(int index){
        this.selectedIndex = index;
        // Triggers a redraw so the highlight moves to the new index.
        requestLayout();
        invalidate();
    }

    public int getPointCount() {
        return count;
    }

    @Override
    public void draw(Canvas canvas){
        super.draw(canvas);
        // Slot i starts at x = 6R*i. The selected bar fills 4R of the slot, and a circle is
        // centred 2R in. With R=7, dot 2 is centred at x=98, or as a bar spans 84 to 112.
        for(int i=0;i<count;i++){
            if(i == selectedIndex){
                //长椭设置为实心点颜色
                mPaint.setColor(selectedPointColor);
                //矩形左边
                rect.left = radius * i * 6;
                //矩形上边
                rect.top = 0;
                //右边,宽4R
                rect.right = radius * i * 6 + 4 * radius;
                //底边2R
                rect.bottom = 2 * radius;
                //绘制实心点
                canvas.drawRoundRect(rect, radius, radius,mPaint);
            }else{
                //圆心X轴
                int x = 2 * radius + radius * i * 6;
                //圆心Y轴
                int y = radius;
                //半径为R
                int r = radius;
                //设置为默认颜色
                mPaint.setColor(defaultPointColor);
                //绘制圆点
                canvas.drawCircle(x, y, r, mPaint);
            }
        }
    }

    /**
     * Width is count slots of 4R plus count-1 gaps of 2R; count 3 with R 7 gives 84+28=112. That
     * matches the right edge of a bar at the last index. The parent's measure specs are ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //宽度为每个点所占宽度4R之和,加上点之间的间隔2R
        int width = count == 0?0 : count * 4 * radius + (count - 1) * radius * 2;
        int height = radius * 2;
        setMeasuredDimension(width, height);
    }
}
