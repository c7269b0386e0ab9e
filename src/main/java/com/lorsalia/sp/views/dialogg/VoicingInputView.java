/*
 * Shows a full-screen dialog that captures voice input in one of two modes and hands the result to
 * an ItemClickListener. A single instance is kept per Context through getInstance, and callers
 * chain hasRecordAmr, setRequest and setItemClickListener before show. In text mode, pressing and
 * holding the microphone drives BaiduRecog, whose callbacks copy recognized text into
 * voiceContent. In file mode, taps toggle SoundRecordUtil, and a timer task shows the elapsed
 * time. The enter button returns either the text or the file path, the back button and back key
 * ask before discarding, and hide clears the static state so the next getInstance builds a new
 * dialog.
 */
package com.lorsalia.sp.views.dialogg;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.voiceRecognize.BaiduRecog;
import com.lorsalia.sp.utils.voiceRecognize.BaiduRecogCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音输入
 */

public class VoicingInputView extends Dialog implements View.OnClickListener,
        BaiduRecogCallback, View.OnTouchListener, ItemClickListener, SoundRecordUtil.OnRecordStateChangeListener {
    private BaiduRecog baiduRecog;
    private StringBuilder voiceContent;
    /**
     * Static and weak, so the singleton can tell which Context it belongs to without keeping that
     * Context alive; null means there is no live instance, and hide sets it back to null.
     */
    private static WeakReference<Context> mContext;
    private ImageView close, voice;
    /**
     * Tracks visibility apart from Dialog's own state; isShowing returns this flag, which only
     * show sets and only hide clears.
     */
    private boolean showing;
    private static VoicingInputView instance;
    private ItemClickListener listener;
    private TextView tips, enter;
    /**
     * Callback id; 0 means the listener receives R.id.tag_voice_input_view_clicked instead.
     */
    private int diyId = 0;
    private boolean callBackFile;//是否回调文件
    /**
     * Assigned only when hasRecordAmr is called with true, so it stays null in text mode and the
     * file-recording paths return early.
     */
    private SoundRecordUtil soundRecordUtil;

    /**
     * Returns the cached dialog only for the same Context object. A different Context, or a
     * cleared reference whose get() is null, drops the old instance and recurses once, which then
     * takes the mContext == null branch and builds a new one.
     */
    public static VoicingInputView getInstance(Context context) {
        if (mContext == null) {
            instance = new VoicingInputView(context);
            return instance;
        }
        if (mContext.get() == context) {
            return instance;
        }
        mContext = null;
        instance = null;
        return getInstance(context);
    }

    /**
     * mContext must be set before init, because init passes mContext.get() to BaiduRecog.
     */
    private VoicingInputView(@NonNull Context context) {
        super(context);
        mContext = new WeakReference<>(context);
        init();
    }

    private void init() {
        setContentView(R.layout.view_voiceing_input);
        tips = (TextView) findViewById(R.id.tv_voice_tips);
        close = (ImageView) findViewById(R.id.voiceing_back);
        enter = (TextView) findViewById(R.id.tv_enter);
        enter.setOnClickListener(this);
        enter.setVisibility(View.GONE);
        voice = (ImageView) findViewById(R.id.iv_voiceing);
        close.setOnClickListener(this);
        voice.setOnTouchListener(this);
        voice.setOnClickListener(this);
        findViewById(R.id.root).setOnClickListener(this);
        voiceContent = new StringBuilder();
        baiduRecog = new BaiduRecog(this, mContext.get());
        if (getWindow() == null) {
            return;
        }
        // Stretches the window to the display width and full height with no padding, so the dialog
        // covers the screen over a 0.4 dim and a half-transparent background.
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        params.width = width;
        params.horizontalMargin = 0;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setDimAmount(0.4f);//背景变暗系数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(UI.getColor(R.color.half_transparent));
        }
        getWindow().getDecorView().setBackgroundColor(UI.getColor(R.color.half_transparent));
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // Calling show() while already showing hides the window only, keeping mContext, so the
        // dialog is shown again.
        if (isShowing()) {
            super.hide();
        }
        // Once hide has nulled mContext, or the context has been collected, this object is not
        // shown again, and callers need getInstance for a new one.
        if (mContext == null || mContext.get() == null) {
            return;
        }
        showing = true;
        super.show();
    }

    /**
     * 是否有录音音频文件
     */
    public VoicingInputView hasRecordAmr(boolean callBackFile) {
        // File mode registers this dialog for SoundRecordUtil's start and stop callbacks, which
        // drive the elapsed-time timer.
        if (callBackFile) {
            soundRecordUtil = SoundRecordUtil.getInstance(mContext.get());
            soundRecordUtil.setOnRecordStateChangeListener(this);
        }
        this.callBackFile = callBackFile;

        initBt();
        return instance;
    }

    /**
     * Resets the file path and shows the back button unless text mode already holds text; for
     * example, with callBackFile false and "hi" in voiceContent, it is hidden.
     */
    private void initBt() {
        int textLeng = voiceContent.toString().length();
        filePath = "";
        if (callBackFile || textLeng == 0) {
            close.setVisibility(View.VISIBLE);
        } else {
            if (textLeng > 0) {
                close.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hide() {
        // Dismisses the window instead of only hiding it, and clears the static context and
        // instance. The recorder listener is detached so its callbacks no longer reach this
        // object.
        showing = false;
        super.dismiss();
        mContext = null;
        if (soundRecordUtil != null) {
            soundRecordUtil.setOnRecordStateChangeListener(null);
        }
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    public VoicingInputView setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
        return instance;
    }

    /**
     * 设置回调时使用的id，小于等于0时忽略
     */
    public VoicingInputView setRequest(int diyId) {
        if (diyId <= 0) {
            return instance;
        }
        this.diyId = diyId;
        return instance;
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the back button instead of closing at
        // once.
        onClick(close);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Stops any file recording and asks for confirmation; request id 1 comes back through
        // itemClick, which hides the dialog.
        if (id == R.id.voiceing_back) {
            stopFileVoice();
            IKnowView.getInstance(mContext.get())
                    .setBtText(UI.getString(R.string.ensure))
                    .setCancelText(UI.getString(R.string.cancel_move))
                    .setKnowClickListener(this)
                    .setRequest(1)
                    .show(UI.getString(R.string.is_discard_recording));
        } else if (id == R.id.tv_enter) {
            stopFileVoice();
            // hide runs before the callback, so the listener sees the dialog already dismissed.
            hide();
            if (callBackFile) {
                // The path is read from the recorder only in file mode; in text mode filePath
                // keeps the empty value that initBt set.
                filePath = soundRecordUtil.getmFilePath();
            }
            if (listener != null) {
                if (callBackFile) {//如果是音频文件
                    // A missing file ends the flow with a toast and skips the callback.
                    if (!FileUtils.fileIsExist(filePath)) {
                        hide();
                        UI.showToastSafety("文件不存在");
                        return;
                    }
                }
                //diyId为零则回调R.id.tag_voice_input_view_clicked，否则回调diyId
                listener.itemClick(diyId == 0 ? R.id.tag_voice_input_view_clicked : diyId, callBackFile ? filePath : voiceContent.toString());
                // Buffers are cleared only after a delivered callback; with no listener set,
                // nothing is delivered or cleared.
                voiceContent.setLength(0);
                filePath = "";
            }
        } else if (id == R.id.iv_voiceing) {
            // Permission results are stored here. A new recording starts only when both are
            // granted.
            checkedPermission();
            // In text mode soundRecordUtil is null, so taps end here; in file mode each tap
            // toggles between stop and start.
            if (soundRecordUtil == null) {
                return;
            }
            if (soundRecordUtil.isRecording()) {
                stopFileVoice();
            } else if (isCanRecording()) {
                startFileVoice();
            }
        }
    }

    private void stopFileVoice() {
        // Enter is shown before the null check, so in text mode it also appears whenever the back
        // button or enter calls this.
        enter.setVisibility(View.VISIBLE);
        if (soundRecordUtil == null) {
            return;
        }
        soundRecordUtil.stopRecording();
        voice.setImageDrawable(UI.getDrawable(R.mipmap.contentlibrary_record_start));
    }

    private void startFileVoice() {
        // Hidden while recording; it comes back only through stopFileVoice.
        enter.setVisibility(View.GONE);
        if (soundRecordUtil == null) {
            return;
        }
        soundRecordUtil.startRecording();
        voice.setImageDrawable(UI.getDrawable(R.mipmap.contentlibrary_record_stop));
    }

    /**
     * Results of the latest checkedPermission call. Both start false, so recording cannot begin
     * until a check has granted both.
     */
    private boolean audio_per;
    private boolean card_per;

    private boolean isCanRecording() {
        return audio_per && card_per;
    }

    private void checkedPermission() {
        if (mContext == null) {
            return;
        }
        // Both permissions are checked on every call, even when the first returns false, and the
        // results are kept for isCanRecording.
        audio_per = UI.checkPermissionAndMind(mContext.get(), Manifest.permission.RECORD_AUDIO,
                IntentAction.REQUEST_RECORD_AUDIO);
        card_per = UI.checkPermissionAndMind(mContext.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false in file mode leaves the touch unconsumed, so the click listener handles
        // taps. In text mode returning true consumes each event, so recognition follows
        // press-and-hold rather than clicks.
        if (callBackFile) {
            return false;
        }
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                checkedPermission();
                if (isCanRecording()) {
                    baiduRecog.start();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isCanRecording()) {
                    if (callBackFile) {
                        soundRecordUtil.stopRecording();
                        close.setVisibility(View.GONE);
                    } else {
                        // If BaiduRecog still reports recognizing after stop, a waiting tip is
                        // shown, and stopListener later resets it to the press-to-speak text.
                        baiduRecog.stop();
                        if (baiduRecog.isRecognizing()) {
                            tips.setText(UI.getString(R.string.waiting));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isCanRecording()) {
                    if (callBackFile) {
                        tips.setText("正在录音");
                    } else {
                        tips.setText("");
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only resets the tip; recognition is not stopped here.
                tips.setText(UI.getString(R.string.pressed_speak));
                break;
        }
        return true;
    }

    @Override
    public void startRecogListener(int code) {
        tips.setText("");
        // The back button is hidden once speech starts, and again when recognition ends without
        // error.
        close.setVisibility(View.GONE);
    }

    @Override
    public void recogingListener(int code, int volume) {
        UI.logE("音量=" + volume + ";内容=" + baiduRecog.getRecogText());
        setContentText();
    }

    @Override
    public void stopListener(int code, String tips) {
        // The parameter named tips shadows the field, so the outer instance is named explicitly.
        VoicingInputView.this.tips.setText(UI.getString(R.string.pressed_speak));
        // Code -1 shows a toast and keeps the previous text; any other code copies the final
        // recognized text into voiceContent.
        if (code == -1) {
            UI.showToastSafety(UI.getString(R.string.you_do_not_like_speak));
        } else {
            setContentText();
            close.setVisibility(View.GONE);
        }
    }

    private void setContentText() {
        // Copies BaiduRecog's current text into voiceContent only when it differs, so progress
        // callbacks with unchanged text leave the buffer alone.
        String text = baiduRecog.getRecogText();
        if (text.equals(voiceContent.toString())) {
            return;
        }
        voiceContent.setLength(0);
        voiceContent.append(text);
        if (StringUtil.isEmpty(voiceContent.toString())) {
            return;
        }
    }

    @Override
    public void itemClick(int id, Object data) {
        // Id 1 is the request set on the confirmation dialog in onClick, so only that confirmation
        // discards the input by hiding.
        if (id == 1) {
            hide();
        }
    }


    private Timer downTime;
    private String filePath;

    @Override
    public void startFileRecord() {
        if (downTime != null) {
            downTime.cancel();
        }
        // A cancelled Timer cannot schedule again, so each start cancels any earlier timer and
        // runs DownTask at once on a fresh one.
        downTime = new Timer();
        downTime.schedule(new DownTask(), 0);
    }

    @Override
    public void stopFileRecord(String filePath) {//录音停止，取消计时
        // Timer.cancel does not interrupt a task that is already running; DownTask exits by itself
        // once isRecording turns false.
        if (downTime != null) {
            downTime.cancel();
            downTime = null;
        }
    }

    private class DownTask extends TimerTask {

        @Override
        public void run() {
            // Polls every 500 ms while recording and hands the formatted elapsed time to UI.post
            // instead of touching the view from the timer thread. The 10000 rounds cap updates at
            // about 5000 seconds, roughly 83 minutes, and the loop breaks as soon as recording
            // stops.
            for (int i = 0; i < 10000; i++) {
                if (soundRecordUtil.isRecording()) {

                    UI.post(new Runnable() {
                        @Override
                        public void run() {
                            tips.setText(DateUtils.getFormatMS(soundRecordUtil.getmElapsedMillis()));
                        }
                    });

                    // An interrupt only prints the trace, and the loop keeps polling.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                break;
            }
        }
    }
}
