/*
 * A settings row with a left icon, a title and a Switch, built from a layout and styled attributes
 * by the attribute constructor. User toggles reach the ItemClickListener as itemClick with the id
 * of the switch's container and the new state. setChecked changes the state without a callback by
 * detaching this listener around the change.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

public class SwitchClickView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {

    private ImageView icon;
    private TextView title;
    private Switch tab;

    private int parentId;

    private ItemClickListener mListener;

    public SwitchClickView(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public SwitchClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_switch_line, this, true);

        icon = (ImageView)findViewById(R.id.left_icon);
        title = (TextView)findViewById(R.id.tv_title);
        tab = (Switch)findViewById(R.id.sw);
        // The listener gets the container's id, not the switch's, which tells rows apart.
        parentId = ((ViewGroup)tab.getParent()).getId();

        // Read by position: 0 background, 1 side padding, 2 icon right margin, 3 checked state, 4
        // icon, 5 icon size, 6 title.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchClickView);

        if (ta != null) {
            setBackgroundResource(ta.getResourceId(0, R.color.white));
            setTitleText(ta.getString(6));

            int pdd = (int)ta.getDimension(1, UI.getDimens(R.dimen.dimen_12_dp));
            setPadding(pdd, 0, pdd, 0);

            // Defaults to checked and goes through setChecked, so it fires no callback.
            setChecked(ta.getBoolean(3, true));

            setLeftIcon(ta.getResourceId(4, 0));

            int rm = (int)ta.getDimension(2, UI.getDimens(R.dimen.dimen_12_dp));
            int icon_s = (int)ta.getDimension(5, 0);

            setPadding(pdd, 0, pdd, 0);

            RelativeLayout.LayoutParams params = (LayoutParams)icon.getLayoutParams();
            params.rightMargin = rm;

            // A size of 0 keeps the layout's icon size; any other value makes a square.
            if (icon_s != 0) {
                params.width = params.height = icon_s;
            }

            icon.setLayoutParams(params);

            ta.recycle();
        }
    }

    /**
     * setChecked already attaches this view as the switch listener; this call stores the listener
     * it forwards to.
     */
    public void setSwitchClickListener(ItemClickListener listener) {
        mListener = listener;

        if (tab != null) {
            tab.setOnCheckedChangeListener(this);
        }
    }

    public void setTitleText(String titleText) {
        // An empty title is ignored, keeping the earlier text.
        if (StringUtil.isEmpty(titleText)) {
            return;
        }

        title.setText(titleText);
    }

    public void setLeftIcon(int res) {
        if (res == 0) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(res);
        }
    }

    public void setLeftIcon(String url) {
        if (StringUtil.isEmpty(url)) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);

            Glide.with(getContext()).load(url).into(icon);
        }
    }

    public boolean isChecked() {
        return tab.isChecked();
    }

    public void setChecked(boolean value) {
        tab.setOnCheckedChangeListener(null);
        tab.setChecked(value);
        tab.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mListener != null) {
            mListener.itemClick(parentId, isChecked);
        }
    }
}
