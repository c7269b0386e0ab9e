/*
 * A clickable row with an icon, a title and an optional tips line, filled from styled attributes
 * by the attribute constructor; the icon hides for resource -1 and the tips line hides when its
 * text is empty.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.StringUtil;

public class TwoLineTipsClickView extends RelativeLayout{

    private ImageView icon;
    private TextView title;
    private TextView tips;

    public TwoLineTipsClickView(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public TwoLineTipsClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_add_contact_bt, this, true);

        icon = (ImageView)findViewById(R.id.iv_icon);
        title = (TextView)findViewById(R.id.tv_title);
        tips = (TextView)findViewById(R.id.tv_tips);

        // Read by position: 0 background, defaulting to the click selector, 1 icon, 2 tips, 3
        // title.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TwoLineTipsClickView);

        if (ta != null) {
            setBackgroundResource(ta.getResourceId(0,
                    R.drawable.line_click_view_selector));

            // -1 is the missing-attribute default, which setIcon treats as no icon.
            setIcon(ta.getResourceId(1, -1));

            setTitleText(ta.getString(3));
            setTipsText(ta.getString(2));
            ta.recycle();
        }
    }

    public void setTipsText(String t){
        if (StringUtil.isEmpty(t)) {
            tips.setVisibility(GONE);
        } else {
            tips.setVisibility(VISIBLE);
            tips.setText(t);
        }
    }

    public void setTitleText(String t){
        // Unlike the tips line, the title stays visible even for empty or null text.
        title.setText(t);
    }

    public void setIcon(int res) {
        if (res == -1) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(res);
        }
    }

    public void setIcon(String url) {

    }
}
