/*
 * Draws a full-screen recording overlay with a centre box half the display width, and switches its
 * icons and hint text as a press-to-talk recording changes state. The caller uses changeIconState
 * to start, enter cancel-pending, resume or end a recording. While recording, it calls recordVolme
 * to pick a volume image and, near the end, to show a countdown hint. Both calls share isRecording
 * and isDownCount, so the countdown appears only while recording and survives a resume.
 */
package com.lorsalia.sp.views.chatBottomView;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.UI;

public class VoiceDialog extends RelativeLayout implements View.OnClickListener{

    /**
     * Held as an Activity because init casts the context; any other Context fails there with a
     * ClassCastException.
     */
    private Activity hostActivity;

    private ImageView icon, voice_icon, voiceCancel;
    private LinearLayout box;
    private TextView tips;

    private boolean isRecording;
    /**
     * Set by recordVolme while the countdown text is on screen, so state 3 does not overwrite it
     * with the plain hint.
     */
    private boolean isDownCount;

    public VoiceDialog(Context context) {
        super(context);
        init(context);
    }

    public VoiceDialog(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceDialog(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.hostActivity = (Activity) context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_voice_dialog, this, true);
        box = (LinearLayout)findViewById(R.id.rl_box);
        icon = (ImageView)findViewById(R.id.iv_cording_icon);
        tips = (TextView)findViewById(R.id.tv_tips);
        voice_icon = (ImageView)findViewById(R.id.iv_voice_icon);
        voiceCancel = (ImageView)findViewById(R.id.iv_voice_cancel);

        tips.setText(UI.getString(R.string.slide_up_cancel_send));

        WindowManager wm = hostActivity.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams p = box.getLayoutParams();
        p.width = width / 2;
        p.height = LayoutParams.WRAP_CONTENT;
        box.setLayoutParams(p);

        // Having a click listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching views underneath; onClick itself does nothing.
        this.setOnClickListener(this);

        this.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    /**
     * type 1 starts a recording: it stops playback and shows the overlay and mic icons. type 2
     * hides the whole overlay. type 0 is cancel-pending and swaps the icons for the cancel image.
     * type 3 returns from cancel-pending to recording without touching the overlay's own
     * visibility. Other values do nothing.
     */
    public void changeIconState(int type) {
        if (type == 1) {
            SoundRecordUtil.getInstance(hostActivity).stopPlay();

            icon.setVisibility(View.VISIBLE);
            voice_icon.setVisibility(View.VISIBLE);
            this.setVisibility(View.VISIBLE);

            isRecording = true;
            voiceCancel.setVisibility(View.GONE);
            tips.setText(UI.getString(R.string.finger_move_up_send_cancel));
        } else if (type == 2) {
            this.setVisibility(View.GONE);

            isRecording = false;
            tips.setText(UI.getString(R.string.finger_move_up_send_cancel));
            voiceCancel.setVisibility(View.GONE);
        } else if (type == 0) {
            isRecording = false;
            tips.setText(UI.getString(R.string.unpressed_finger_send_cancel));
            voiceCancel.setVisibility(View.VISIBLE);
            voice_icon.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
        } else if (type == 3) {
            icon.setVisibility(View.VISIBLE);
            voice_icon.setVisibility(View.VISIBLE);

            voiceCancel.setVisibility(View.GONE);

            if (!isDownCount) tips.setText(UI.getString(R.string.finger_move_up_send_cancel));

            isRecording = true;
        }
    }

    public void recordVolme(final int volume, final int currentSize) {
        // Posted to the UI thread because views change here, so the caller may report from another
        // thread.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Volume maps to images in steps: up to 4 gives step two, 5 step three, 6–7 step
                // four, 8 step five, 9–10 step six, 11–12 step seven and 13 step eight; above 13
                // the icon keeps its last image.
                if (volume <= 3) {
                    icon.setImageResource(R.mipmap.voice_step_two);
                } else if (volume <= 4) {
                    icon.setImageResource(R.mipmap.voice_step_two);
                } else if (volume <= 5) {
                    icon.setImageResource(R.mipmap.voice_step_three);
                } else if (volume <= 7) {
                    icon.setImageResource(R.mipmap.voice_step_four);
                } else if (volume <= 8) {
                    icon.setImageResource(R.mipmap.voice_step_five);
                } else if (volume <= 10) {
                    icon.setImageResource(R.mipmap.voice_step_six);
                } else if (volume <= 12) {
                    icon.setImageResource(R.mipmap.voice_step_seven);
                } else if (volume <= 13) {
                    icon.setImageResource(R.mipmap.voice_step_eight);
                }

                // From 50 onward the hint counts toward 60, e.g. currentSize 52 shows 8. When not
                // recording, the flag is cleared and the text is left to changeIconState.
                if (currentSize >= 50 && isRecording) {
                    isDownCount = true;
                    String res = UI.getString(R.string.still_left_second_million);
                    tips.setText(String.format(res, 60 - currentSize));
                } else {
                    isDownCount = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
