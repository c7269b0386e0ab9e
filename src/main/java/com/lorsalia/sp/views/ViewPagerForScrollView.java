/*
 * A ViewPager whose height follows its content, not its parent. By default it measures every child
 * with unbounded height and keeps the tallest value seen; after enabledRunHeight it measures only
 * the child at the index last given to resetHeight. The chosen height is then forced on the pager
 * as an exact spec.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ViewPagerForScrollView extends ViewPager{

    /**
     * In default mode it only grows, as it is compared against the stored value and never reset.
     */
    private int height = 0;
    private boolean runHeight = false;
    private int current;

    public ViewPagerForScrollView(@NonNull Context context) {
        super(context);
    }

    public ViewPagerForScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (runHeight) {
            // An out-of-range index reuses the previous height.
            if (getChildCount() > current) {
                View child = getChildAt(current);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
            }
        } else {
            for(int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();

                if (h > height) {
                    height = h;
                }
            }
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void enabledRunHeight() {
        runHeight = true;
    }

    /**
     * The layout params must be LinearLayout params or the cast fails. It applies the last
     * measured height, and setLayoutParams triggers a new measure for the new index.
     */
    public void resetHeight(int index) {
        current = index;

        if (getChildCount() > current) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            } else {
                params.height = height;
            }

            setLayoutParams(params);
        }
    }
}
