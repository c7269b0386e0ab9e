/*
 * Lays out children in rows from left to right and wraps to a new row when the next child would
 * pass the available width. onMeasure works out each child's rectangle once, with margins, padding
 * and spacing, and stores it in childBounds. onLayout only places children at those rectangles, so
 * it needs a measure pass to have run first. A child that is gone, or that comes after the first
 * child that does not fit, gets a null entry and is laid out at zero size. The layout-param
 * overrides give every child margin params, so margins are always read.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行布局: children are placed left to right and wrap onto a new line when the row is full.
 * Without setAllowNextLine(true) only one line is shown; setMaxLines caps the lines, children
 * that do not fit are not shown.
 */
public class AutoNextLineView extends ViewGroup {

    private int horizontalSpace;
    private int verticalSpace;
    private boolean allowNextLine = false;
    private int maxLines = Integer.MAX_VALUE;

    /**
     * Child bounds worked out in onMeasure; null for a child that is not shown.
     */
    private final List<Rect> childBounds = new ArrayList<>();

    public AutoNextLineView(Context context) {
        this(context, null);
    }

    public AutoNextLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoNextLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param horizontal space between two items of a line, px
     * @param vertical   space between two lines, px
     */
    public void setSpacePadding(int horizontal, int vertical) {
        this.horizontalSpace = horizontal;
        this.verticalSpace = vertical;
        requestLayout();
    }

    public void setAllowNextLine(boolean allow) {
        this.allowNextLine = allow;
        requestLayout();
    }

    public void setMaxLines(int lines) {
        // Zero or a negative count means no limit.
        this.maxLines = lines > 0 ? lines : Integer.MAX_VALUE;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        // An UNSPECIFIED width gives no limit, so every child stays on the first line.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - paddingH;

        childBounds.clear();
        // Starts at 1 because the first placed child always opens the first line.
        int lineCount = 1;
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int maxRight = 0;
        boolean full = false;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Once full is set, every later child is hidden too, even one small enough to fit;
            // placement does not resume.
            if (child.getVisibility() == GONE || full) {
                childBounds.add(null);
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int ml = 0, mt = 0, mr = 0, mb = 0;
            if (child.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                ml = lp.leftMargin;
                mt = lp.topMargin;
                mr = lp.rightMargin;
                mb = lp.bottomMargin;
            }
            int w = child.getMeasuredWidth() + ml + mr;
            int h = child.getMeasuredHeight() + mt + mb;

            // Spacing goes only between items on a line: with horizontalSpace 8, a first child 50
            // wide leaves x at 50, so the second child starts at 58.
            int start = x == 0 ? 0 : x + horizontalSpace;
            // The x > 0 test keeps a child wider than the whole row on an empty line instead of
            // wrapping it again. A wrap that is not allowed, or one past maxLines, marks the view
            // full.
            if (x > 0 && start + w > available) {
                // 换行
                if (!allowNextLine || lineCount >= maxLines) {
                    full = true;
                    childBounds.add(null);
                    continue;
                }
                lineCount++;
                // The next line starts below the tallest child of the previous line, plus
                // verticalSpace.
                y += lineHeight + verticalSpace;
                lineHeight = 0;
                start = 0;
            }
            // The rect covers the child without its margins: it is shifted by the left and top
            // margins and is only as wide and tall as the measured child.
            int left = getPaddingLeft() + start + ml;
            int top = getPaddingTop() + y + mt;
            childBounds.add(new Rect(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight()));
            x = start + w;
            lineHeight = Math.max(lineHeight, h);
            // maxRight is the widest line's right edge in content coordinates, without padding,
            // and only feeds the non-EXACTLY width.
            maxRight = Math.max(maxRight, x);
        }

        // Top of the last line plus its height; with no placed children this is 0, so the height
        // is padding only.
        int contentHeight = y + lineHeight;
        // An EXACTLY width is taken as given. Otherwise the width is the widest line plus padding,
        // and AT_MOST then caps it at the spec size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : maxRight + paddingH;
        if (widthMode == MeasureSpec.AT_MOST) width = Math.min(width, widthSize);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Guards children added after the last measure pass; they get zero bounds until the
            // next measure.
            Rect rect = i < childBounds.size() ? childBounds.get(i) : null;
            if (rect == null) {
                // 放不下的不显示
                child.layout(0, 0, 0, 0);
            } else {
                child.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only margin params are accepted, so measureChildWithMargins and the margin reads in
        // onMeasure always find them.
        return p instanceof MarginLayoutParams;
    }
}
