/*
 * Measures a GridView with an AT_MOST limit far above any real height, so it lays out every row at
 * full height inside a scrolling parent.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * desc : 自定义适应的GridView，主要应对在ScrollView中不能完全展示数据的问题
 */

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The value fits the size bits of a MeasureSpec, whose top two bits hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
