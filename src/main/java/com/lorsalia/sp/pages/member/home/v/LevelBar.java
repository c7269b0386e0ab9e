/*
 * Progress bar view with up to three labels (start, middle, end) and a tip box that shows the
 * current value and slides along above the bar. Callers use updateColor to tint the bar fill, tip
 * box and pointer. They use initValue to set the values, which maps the current value to bar
 * progress in setProgress and measures the tip box. The later onDraw pass reads that progress, the
 * tip width from initValue and the width from onMeasure, then moves the tip box so its right edge
 * sits at the fill point.
 */
package com.lorsalia.sp.pages.member.home.v;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

public class LevelBar extends RelativeLayout {
    private Paint mPaint;
    private Context mContext;
    private TextView maxValueView, midValueView, zeroValueView;
    private TextView tipsView;
    private LinearLayout tipsBox;
    private ImageView sanjiaoView;
    private ProgressBar mPro;

    private float viewWidth, tipsWidth;

    private boolean maxLevel;//是否是最大等级
    private int maxValue;//最大进度值
    private int middleValue;//中间进度值
    private int currentValue;//当前进度值
    private int currentLevel;//当前等级

    public LevelBar(Context context) {
        super(context);
        init(context);
    }

    public LevelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LevelBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A ViewGroup skips onDraw by default; without this line the tip box would never be
        // repositioned.
        setWillNotDraw(false);
        setBackgroundColor(UI.getColor(R.color.transparent));
        mContext = context;
        // The layout is attached to this view, so the returned view is this and the lookups search
        // its children.
        View view = inflate(mContext, R.layout.view_level_bar, this);
        mPro = view.findViewById(R.id.bar);
        tipsBox = view.findViewById(R.id.tips_box);
        sanjiaoView = view.findViewById(R.id.iv_sanjiao);
        maxValueView = view.findViewById(R.id.tv_right);
        midValueView = view.findViewById(R.id.tv_middle);
        zeroValueView = view.findViewById(R.id.tv_left);
        tipsView = view.findViewById(R.id.tv_tips);
        mPaint = new Paint();
    }

    /**
     * baseColor goes through Color.parseColor, which throws IllegalArgumentException for a string
     * it cannot parse.
     */
    public void updateColor(String baseColor) {
        //背景
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(15);
        backgroundDrawable.setColor(getResources().getColor(R.color.eeeeee));
        //进度
        GradientDrawable progressdDrawable = new GradientDrawable();
        progressdDrawable.setCornerRadius(15);
        progressdDrawable.setColor(Color.parseColor(baseColor));
        // The ClipDrawable shows only a share of the colored layer that follows the ProgressBar
        // level. The background and progress ids tell the ProgressBar which layer to clip.
        Drawable[] drawable = new Drawable[]{backgroundDrawable, new ClipDrawable(progressdDrawable, Gravity.START, ClipDrawable.HORIZONTAL)};
        LayerDrawable layerDrawable = new LayerDrawable(drawable);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        mPro.setProgressDrawable(layerDrawable);
        // These casts assume the tip background is a GradientDrawable and the pointer drawable is
        // a LayerDrawable; any other kind throws ClassCastException.
        GradientDrawable drawablebox = (GradientDrawable) tipsView.getBackground();
        drawablebox.setColor(Color.parseColor(baseColor));
        tipsView.setBackground(drawablebox);

        LayerDrawable layerDrawable1 = (LayerDrawable) sanjiaoView.getDrawable();
        // SRC_ATOP paints the base color only over the pointer's opaque pixels, so the triangle
        // keeps its shape.
        layerDrawable1.setColorFilter(Color.parseColor(baseColor), PorterDuff.Mode.SRC_ATOP);
        sanjiaoView.setBackground(layerDrawable1);
    }

    public void initValue(int maxValue, int middleValue, int currentValue, int currentLevel) {
        // Reset before the early return, so after that return onDraw uses a zero tip width while
        // the labels and values from the last call stay.
        tipsWidth = 0;

        if (middleValue == maxValue) {
            return;
        }
        this.currentLevel = currentLevel;
        //最大值
        this.maxValue = maxValue;
        // A non-positive maxValue marks the top level: the end label is left empty.
        maxLevel = this.maxValue <= 0;
        String maxValueStr = maxLevel ? "" : UI.getString(R.string.rise_level) + "\n" + this.maxValue;
        maxValueView.setText(shrinkText(maxValueStr));
        //中间值
        this.middleValue = middleValue;
        String midValueStr = this.middleValue > 0 ? UI.getString(R.string.save_level) + "\n" + this.middleValue : "";
        midValueView.setText(shrinkText(midValueStr));
        //起始值
        SpannableStringBuilder spannableStringBuilder = shrinkText("11\n" + "0");
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00000000")), 0,
                3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        zeroValueView.setText(spannableStringBuilder);
        //当前进度值
        this.currentValue = currentValue;
        // Needs maxValue, middleValue and currentValue assigned first, because setProgress reads
        // all three fields.
        setProgress();
        tipsView.setText(String.valueOf(this.currentValue));

        //测量提示框宽度
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED gives the tip box its natural width for the new text before any layout pass.
        // onDraw subtracts this width.
        tipsBox.measure(widthMeasureSpec, heightMeasureSpec);
        tipsWidth = tipsBox.getMeasuredWidth();
        invalidate();
    }

    /**
     * An empty input returns an empty builder. Any other input gets its first three characters set
     * to 30 px and light grey, so it needs at least three characters, since setSpan rejects a
     * range past the end.
     */
    private SpannableStringBuilder shrinkText(String origin) {
        if (StringUtil.isEmpty(origin)) {
            return new SpannableStringBuilder("");
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(origin);
        //文字大小 文字颜色
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(30), 0,
                3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), 0,
                3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * Without a middle value, max is maxValue and progress is currentValue. Otherwise max is twice
     * middleValue, so the middle mark sits at half. Above the middle, the rest is squeezed by the
     * integer rate maxValue / middleValue: for middle 100, max 400 and current 200, rate is 4 and
     * progress is 100 + 50 = 150 of 200. If maxValue is below middleValue, rate is 0 and the
     * division throws ArithmeticException.
     */
    private void setProgress() {
        int maxPro = 0;
        boolean normalNum = middleValue <= 0;
        maxPro = normalNum ? maxValue : middleValue * 2;
        mPro.setMax(maxPro);

        if (normalNum) {
            mPro.setProgress(currentValue);
        } else {
            if (currentValue < middleValue) {//0-中间值
                mPro.setProgress(currentValue);
            } else if (currentValue == middleValue) {//中间值
                mPro.setProgress(currentValue);
            } else {
                if (maxValue <= 0) {//超出中间值 无最大值
                    mPro.setProgress(maxPro);
                    return;
                }
                int rate = maxValue / middleValue;//最大值 中间值的整数倍
                mPro.setProgress(middleValue + currentValue / rate);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //progress 当前进度 getMax 最大进度值
        int pro = mPro.getProgress();

        // Converts progress to pixels and caps it at the view width: with width 600, max 200 and
        // progress 150 the result is 450. A tip width of 60 then gives a left margin of 390, and a
        // negative result becomes 0.
        int temp = Math.round((viewWidth / mPro.getMax()) * pro);
        temp = temp > viewWidth ? Math.round(viewWidth) : temp;
        LayoutParams layoutParams = (LayoutParams) tipsBox.getLayoutParams();
        temp -= tipsWidth;
        layoutParams.leftMargin = temp < 0 ? 0 : temp;
        // Setting layout params asks for a new layout, so the margin takes effect on the next
        // layout pass, not in this draw.
        tipsBox.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taken from the incoming spec rather than the final measured width, and used by onDraw as
        // the full track length.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }
}
