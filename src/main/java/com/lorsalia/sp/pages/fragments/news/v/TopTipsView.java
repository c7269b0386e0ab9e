/*
 * Shows a one-line tip banner in one of two modes: no network, with an alert icon and text, or a
 * prompt to turn on notifications, with a close button. setMode picks the look and visibility; any
 * other mode hides the banner, and the constructors start it hidden. Clicks on the close button or
 * on the banner itself come back to onClick, which either hides the banner for the rest of this
 * view's life or opens the notification settings.
 */
package com.lorsalia.sp.pages.fragments.news.v;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.PermisionTools;
import com.lorsalia.sp.utils.UI;

/**
 *  通知开启提示 TopTipsView
 */

public class TopTipsView extends RelativeLayout implements View.OnClickListener{
    public static final int MODE_NOTICE_VIEW = 2;
    public static final int MODE_NOT_NET = 1;
    public static final int MODE_DO_NOT_DISPLAY = -1;
    private ImageView tipsIcon;
    private TextView tipsText;
    private ImageView closeNotifyView;

    private Context mContext;
    /**
     * Cleared by the close button; while false, notice mode stays hidden on every later setMode
     * call.
     */
    private boolean showThis = true;
    private int mode = MODE_DO_NOT_DISPLAY;
    public TopTipsView(Context context) {
        this(context,null);
    }

    public TopTipsView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TopTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_news_top_tips,this,true);
        tipsIcon = (ImageView) findViewById(R.id.iv_tips);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        tipsText.setGravity(Gravity.CENTER_VERTICAL);
        closeNotifyView = (ImageView) findViewById(R.id.iv_close);
        setMode(mode);
    }

    public void setMode(int mode){
        // Made visible first, then hidden again by any branch that has nothing to show.
        setVisibility(VISIBLE);
        this.mode = mode;
        if (mode == MODE_NOT_NET){
            tipsIcon.setImageResource(R.mipmap.chat_notify_icon_alert);
            tipsText.setText(UI.getString(R.string.not_net));
            tipsText.setTextColor(UI.getColor(R.color.color_f6060b));
            closeNotifyView.setVisibility(GONE);
        }else if (mode == MODE_NOTICE_VIEW) {
            // Notice mode only shows when PermisionTools.notifyOpen reports notifications off and
            // the user has not closed the banner.
            if (!PermisionTools.notifyOpen(mContext) && showThis){
                tipsIcon.setImageResource(R.mipmap.chat_notify_icon_notify);
                tipsText.setText(UI.getString(R.string.open_notify));
                tipsText.setTextColor(UI.getColor(R.color.text_color));
                closeNotifyView.setVisibility(VISIBLE);
                closeNotifyView.setOnClickListener(this);
                // The whole banner becomes clickable, so tapping anywhere on it opens the
                // settings.
                setOnClickListener(this);
                setGravity(Gravity.CENTER_VERTICAL);
            }else {
                setVisibility(GONE);
            }
        }else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close){
            setVisibility(GONE);
            showThis = false;
        }else if (id == this.getId()){
            // Listeners set in notice mode remain after a switch to no-network mode, so banner
            // clicks are ignored unless the mode is still notice mode.
            if (mode != MODE_NOTICE_VIEW)return;
            PermisionTools.skipNoticePermissionSetting(mContext);
        }
    }
}
