/*
 * Link handling for TextViews. Down and up touches are consumed only when findLink finds a
 * ClickableSpan under the finger. The link is highlighted on down and opened on up only if the
 * press was shorter than the long-press timeout. Touches elsewhere return false, so the view's own
 * long press still works. A single shared instance keeps the down time used by up.
 */
package com.lorsalia.sp.config;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.lorsalia.sp.config.https.CustomUrlSpan;

/**
 * 超链接点击处理: only a touch on a link is consumed, so the bubble's long press still works on
 * the rest of the text; a long press on a link does not open it.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

    /**
     * One instance for every TextView, so downTime belongs to whichever link was pressed last.
     */
    private static MyLinkMovementMethod sInstance;

    private long downTime;

    public static MyLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new MyLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Move events fall through to the final false, so only down and up are matched against
        // links.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            ClickableSpan link = findLink(widget, buffer, event);
            if (link != null) {
                if (action == MotionEvent.ACTION_DOWN) {
                    downTime = event.getEventTime();
                    Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link));
                } else {
                    // 长按不算点击
                    if (event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                        link.onClick(widget);
                    }
                    Selection.removeSelection(buffer);
                }
                return true;
            }
            Selection.removeSelection(buffer);
            return false;
        }
        // A cancelled gesture drops the highlight without opening anything.
        if (action == MotionEvent.ACTION_CANCEL) {
            Selection.removeSelection(buffer);
        }
        return false;
    }

    /**
     * The span under the touch point; a CustomUrlSpan wins over a plain URLSpan on the same text.
     */
    private ClickableSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
        // The touch point is shifted into layout coordinates by removing padding and adding the
        // current scroll.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

        Layout layout = widget.getLayout();
        if (layout == null) return null;
        int line = layout.getLineForVertical(y);
        // 点在行尾空白处不算点到链接
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null;
        int off = layout.getOffsetForHorizontal(line, x);

        // Returns every clickable span covering that character. With none, the touch is treated as
        // outside any link.
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length == 0) return null;
        for (ClickableSpan span : links) {
            if (span instanceof CustomUrlSpan) return span;
        }
        // With no CustomUrlSpan present, the first span returned is used.
        return links[0];
    }
}
