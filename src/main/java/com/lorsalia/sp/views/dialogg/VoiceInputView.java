/*
 * A full-screen dialog for press-and-hold voice input, where holding the voice image either
 * records an audio file with SoundRecordUtil or streams speech to BaiduRecog for text;
 * hasRecordAmr picks the mode. onTouch starts and stops recording after checking audio and storage
 * permissions, and the recognizer callbacks update the tips, the recognized text and which buttons
 * show. Confirm passes the file path or the text to the ItemClickListener, while cancel, back and
 * a tap on the root report a cancel id. As with the update dialog, one instance is cached per
 * context in static fields and hide clears them for the next getInstance call.
 */
package com.lorsalia.sp.views.dialogg;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.voiceRecognize.BaiduRecog;
import com.lorsalia.sp.utils.voiceRecognize.BaiduRecogCallback;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 语音输入
 */
public class VoiceInputView extends Dialog implements View.OnClickListener, View.OnTouchListener, BaiduRecogCallback {
    /**
     * Zero means the confirm callback uses R.id.tag_voice_input_view_clicked; setRequest stores
     * only positive values.
     */
    private int diyId = 0; // 自定义相应的事件
    /**
     * Set in the constructor before init, because init passes mContext.get() to BaiduRecog.
     */
    private static WeakReference<Context> mContext;
    private static VoiceInputView instance;

    private boolean showing;

    private TextView content;
    private TextView tips;
    private ImageView close;
    private TextView enter;
    private TextView cancel;
    private ImageView voice;

    private ItemClickListener listener;

    /**
     * Refreshed on each ACTION_DOWN; recording needs both flags to be true.
     */
    private boolean audio_per;
    private boolean card_per;

    /**
     * True selects the audio-file mode, false selects speech-to-text.
     */
    private boolean callBackFile;

    private StringBuilder voiceContent;
    private BaiduRecog baiduRecog;

    private SoundRecordUtil soundRecordUtil;
    private String filePath;

    private VoiceInputView(@NonNull Context context) {
        super(context);
        mContext = new WeakReference<>(context);
        init();
    }

    /**
     * Same caching as UpdateVersionView: the same context returns the cached dialog, while a
     * different context, or any call after hide, builds a new one.
     */
    public static VoiceInputView getInstance(Context context) {
        if (mContext == null) {
            instance = new VoiceInputView(context);
            return instance;
        }

        if (mContext.get() == context) {
            return instance;
        }

        mContext = null;
        instance = null;
        return getInstance(context);
    }

    private void init() {
        setContentView(R.layout.view_voice_input);
        content = findViewById(R.id.tv_content);
        tips = findViewById(R.id.tv_voice_tips);
        close = findViewById(R.id.iv_back);
        enter = findViewById(R.id.tv_enter);
        enter.setOnClickListener(this);
        cancel = findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this);
        voice = findViewById(R.id.iv_voice);
        voice.setOnTouchListener(this);

        // A tap on the root view counts as a cancel.
        findViewById(R.id.root).setOnClickListener(this);

        voiceContent = new StringBuilder();

        baiduRecog = new BaiduRecog(this, mContext.get());

        if (getWindow() == null) {
            return;
        }

        int windowWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0F;
        // Full width, full height and zero decor padding let the half-transparent background cover
        // the whole screen; the status bar is tinted only on API 21 and above.
        params.width = windowWidth;
        params.horizontalMargin = 0;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setDimAmount(0.4F);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(UI.getColor(R.color.half_transparent));
        }
        getWindow().getDecorView().setBackgroundColor(UI.getColor(R.color.half_transparent));
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // Does nothing once hide has cleared mContext, so an instance is usable for only one
        // showing.
        if(isShowing()) {
            super.hide();
        }

        if (mContext == null || mContext.get() == null) {
            return;
        }

        showing = true;

        super.show();
    }

    /**
     * Must be called before the voice image is touched in file mode, since soundRecordUtil is only
     * assigned here and onTouch and onClick use it; it also resets the buttons.
     */
    public VoiceInputView hasRecordAmr(boolean callBackFile) {
        if (callBackFile) {
            soundRecordUtil = SoundRecordUtil.getInstance(mContext.get());
        }
        this.callBackFile = callBackFile;
        initBt();
        return instance;
    }

    private void initBt() {
        int size = voiceContent.toString().length();

        content.setText(voiceContent.toString());

        filePath = "";
        // In file mode, or with no text, only close shows; text such as "hi" in text mode shows
        // cancel and confirm instead.
        if(callBackFile || size == 0) {
            close.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            enter.setVisibility(View.GONE);
        } else if(size > 0){
            close.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            enter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        showing = false;
        super.dismiss();
        mContext = null;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    public VoiceInputView setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
        return instance;
    }

    public VoiceInputView setRequest(int diyId) {
        if (diyId <= 0) {
            return instance;
        }
        this.diyId = diyId;
        return instance;
    }

    @Override
    public void onBackPressed() {
        onClick(close);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the id is checked, so every click closes it, including
        // ids that match neither branch.
        hide();
        int id = v.getId();
        if (id == R.id.tv_cancel || id == R.id.iv_back || id == R.id.root) {
            if (listener != null) {
                listener.itemClick(R.id.tag_common_cancel, null);
            }
        } else if (id == R.id.tv_enter) {
            if(listener != null) {
                if(callBackFile) {
                    // A missing recording shows a toast and sends an empty path rather than the
                    // stale one.
                    filePath = soundRecordUtil.getmFilePath();
                    File file = new File(filePath);
                    if(!file.exists() || !file.isFile()) {
                        UI.showToastSafety("文件不存在");
                        filePath = "";
                    }
                }
                // Sends the file path in file mode and the text otherwise, then clears both so a
                // later confirm does not resend them.
                listener.itemClick(diyId == 0 ? R.id.tag_voice_input_view_clicked : diyId, callBackFile ? filePath :voiceContent.toString());
                voiceContent.setLength(0);
                filePath = "";
            }
        }
    }

    private boolean isCanRecording() {
        return audio_per && card_per;
    }

    private void checkedPermission() {
        if(mContext == null) return;
        audio_per = UI.checkPermissionAndMind(mContext.get(), Manifest.permission.RECORD_AUDIO, IntentAction.REQUEST_RECORD_AUDIO);
        card_per = UI.checkPermissionAndMind(mContext.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE, IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, so the view keeps receiving MOVE and UP after DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Permissions are checked again on each press; if either is missing nothing
                // starts, and the later MOVE, UP and CANCEL branches skip too because the flags
                // stay false.
                checkedPermission();
                if(isCanRecording()) {
                    if(callBackFile) {
                        soundRecordUtil.startRecording();
                    } else {
                        baiduRecog.start();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(isCanRecording()) {
                    if(callBackFile) {
                        tips.setText("正在录音");
                    } else {
                        tips.setText("");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isCanRecording()) {
                    tips.setText(UI.getString(R.string.pressed_speak));
                    if(callBackFile) {
                        soundRecordUtil.stopRecording();
                        // A finished file recording offers cancel and confirm right away, with no
                        // recognizer callback involved.
                        close.setVisibility(View.GONE);
                        cancel.setVisibility(View.VISIBLE);
                        enter.setVisibility(View.VISIBLE);
                    } else {
                        baiduRecog.stop();
                        // If the recognizer is still working after stop, "waiting" shows until
                        // stopListener brings the final text.
                        if(baiduRecog.isRecognizing()) {
                            tips.setText(UI.getString(R.string.waiting));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if(isCanRecording()) {
                    if(callBackFile) {
                        soundRecordUtil.stopRecording();
                    } else {
                        baiduRecog.stop();
                    }
                }
                // The tips text is reset even when recording never started.
                tips.setText(UI.getString(R.string.pressed_speak));
                break;
        }

        return true;
    }

    @Override
    public void startRecogListener(int time) {
        tips.setText("");
        // All buttons are hidden while recognition runs, so nothing can be confirmed mid-speech.
        close.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        enter.setVisibility(View.GONE);
    }

    @Override
    public void recogingListener(int time, int voice) {
        // Runs on each recognizer update, logging volume and partial text and copying the text
        // into the view.
        UI.logE("音量=" + voice + ";内容=" + baiduRecog.getRecogText());
        setContentText();
    }

    @Override
    public void stopListener(int type, String message) {
        tips.setText(UI.getString(R.string.pressed_speak));
        // A type of -1 only shows a toast and leaves the buttons as they were; any other type
        // copies the final text and offers cancel and confirm.
        if(type == -1) {
            UI.showToastSafety(UI.getString(R.string.you_do_not_like_speak));
        } else {
            setContentText();
            close.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            enter.setVisibility(View.VISIBLE);
        }

    }

    private void setContentText() {
        String text = baiduRecog.getRecogText();
        // Unchanged text returns early, so repeated identical updates cost nothing.
        if(text.equals(voiceContent.toString())) {
            return;
        }
        voiceContent.setLength(0);
        voiceContent.append(text);
        // An empty result empties the buffer but leaves the previous text on screen; for example,
        // "hello" followed by "" still shows "hello" while a confirm would send "".
        if(StringUtil.isEmpty(voiceContent.toString())) return;
        content.setText(voiceContent);
    }
}
