/*
 * Draws a single divider line inside a white RelativeLayout by inflating view_line. Its left and
 * right margins, thickness and color come from styled attributes, with defaults of 12 dp, 12 dp, 1
 * dp and line_color. onMeasure then forces the view's own height to match the line's height.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.UI;

/**
 * 分割线视图
 */

public class LineView extends RelativeLayout {

    private View line;

	/**
	 * This constructor does not inflate, so line stays null and onMeasure falls back to 1 dp.
	 */
	public LineView(Context context) {
		super(context);
	}

    @SuppressLint("NewApi")
	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_line,this,true);
        line = findViewById(R.id.line_vie);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LineView);

        if(array!=null){
            // Indexes are positions within R.styleable.LineView; 0 is the color, 1 the left
            // margin, 2 the height and 3 the right margin.
            int leftMargin = (int) array.getDimension(1,UI.getDimens(R.dimen.dimen_12_dp));
            int rightMargin = (int)array.getDimension(3,UI.getDimens(R.dimen.dimen_12_dp));
            int height = (int)array.getDimension(2,UI.dip2px(1));

            LayoutParams params = (LayoutParams) line.getLayoutParams();
            params.rightMargin = rightMargin;
            params.leftMargin = leftMargin;
            params.height = height;
            line.setLayoutParams(params);

            line.setBackgroundColor(array.getColor(0,UI.getColor(R.color.line_color)));
            array.recycle();
        }

        setBackgroundColor(UI.getColor(R.color.white));
        // Sets its own match-parent width; a parent that adds the view with other params replaces
        // these.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height follows the line's configured height, or 1 dp when none is set. Only
        // the width follows the parent spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = line != null && line.getLayoutParams().height > 0 ? line.getLayoutParams().height : UI.dip2px(1);
        setMeasuredDimension(width,height);
    }
}
