/*
 * A chat input bar for the assistant screen that switches between a text mode (the input field and
 * send button) and a hold-to-talk voice mode driven by BaiduRecog. Sent text and taps on hot words
 * go out through ItemClickListener with the TEXT_SEND_CLICKED or KEY_CLICKED codes. Recording
 * progress goes out through BaiduVoiceStateListener using the ACTION_ constants. Touches on the
 * voice label start, stop or cancel recognition, and the BaiduRecogCallback methods reset the
 * label and progress bar when recognition ends. Mode changes are held back until a timer sets
 * allowChange 500 ms after construction, and the host should call stop() and destory() as its own
 * lifecycle ends.
 */
package com.lorsalia.sp.views.chatBottomView;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.assistant.v.AssistantActivity;
import com.lorsalia.sp.pages.assistant.v.Dictionaries;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.voiceRecognize.BaiduRecog;
import com.lorsalia.sp.utils.voiceRecognize.BaiduRecogCallback;
import com.lorsalia.sp.utils.voiceRecognize.BaiduVoiceStateListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AssistantBottomView extends LinearLayout implements
        View.OnClickListener,
        TextWatcher,
        View.OnTouchListener,
        View.OnFocusChangeListener,
        BaiduRecogCallback{

    /**
     * Codes passed as the first argument of itemClick: with KEY_CLICKED the second argument is the
     * tapped Dictionaries, and with TEXT_SEND_CLICKED it is the typed text.
     */
    public static final int KEY_CLICKED = 0x3333;
    public static final int TEXT_SEND_CLICKED = 0x3334;

    // 定义百度录音回调状态
    public static final int ACTION_CANCEL = 0;
    /**
     * ACTION_DOWN is reported when recognition actually starts in startRecogListener, not on the
     * finger press, and ACTION_UP is also sent when the system cancels the touch.
     */
    public static final int ACTION_DOWN = 1;
    public static final int ACTION_UP = 2;
    public static final int ACTION_RECORDING = 3;

    private Context mContext;
    private Handler mHandle;
    private ItemClickListener mListener;
    private EditText mInput;
    private TextView mVoice;
    private ImageView mTabMode;
    private ImageView mSend;
    private RelativeLayout voiceBox;
    private ProgressBar voiceBar;
    private View bottomView;
    private LinearLayout keyBox;
    /**
     * Height of mInput after the previous edit, which afterTextChanged compares against to decide
     * whether the field has grown.
     */
    private int inputViewLastHeight;

    private boolean displayKeyBoard = false;
    /**
     * Starts true, so the view opens in voice mode.
     */
    private boolean displayVoice = true;

    // 键盘的高度
    private int keyboardHeight = 0;
    // 按下录音时的纵坐标
    private float pressDownY = 0;
    // 是否是取消录音
    private boolean isCanceledRecog;

    /**
     * Stays false for the first 500 ms after construction. Until then setDisplayKeyBoard always
     * collapses bottomView, and cutMode does not pop up the keyboard.
     */
    private boolean allowChange = false;

    // 录音权限
    private boolean audio_per, card_per;
    /**
     * Created with this view as its callback, so recognition events come back to
     * startRecogListener, recogingListener and stopListener.
     */
    private BaiduRecog baiduRecog;

    // 百度语音录音
    private BaiduVoiceStateListener baiduVoiceStateListener;

    public AssistantBottomView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public AssistantBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    /**
     * Hiding, or any call made before allowChange is set, collapses bottomView. Showing switches
     * the widgets to text mode without changing the mode icon, reveals bottomView and scrolls the
     * host activity to the end. A second show in a row returns early.
     */
    public void setDisplayKeyBoard(boolean displayKeyBoard) {
        if(!displayKeyBoard || !allowChange){
            bottomView.setVisibility(GONE);
        } else {
            if(this.displayKeyBoard){
                return;
            }
            displayVoice = false;
            mInput.setVisibility(VISIBLE);
            voiceBox.setVisibility(GONE);
            mSend.setVisibility(VISIBLE);
            bottomView.setVisibility(VISIBLE);

            // 当键盘出现的时候拖动到最底部
            if(mContext instanceof AssistantActivity){
                ((AssistantActivity)mContext).scrollEnd();
            }
        }
        this.displayKeyBoard = displayKeyBoard;
    }

    /**
     * Only the first positive height is kept, so later keyboard resizes leave bottomView alone. A
     * zero height is stored but keeps the guard open for the next call. The same value also sets
     * the slide-to-cancel threshold in onTouch.
     */
    public void initKeyboardHeight(int height){
        if(keyboardHeight > 0){
            return;
        }
        keyboardHeight = height;
        ViewGroup.LayoutParams params = bottomView.getLayoutParams();
        params.height = keyboardHeight;
        bottomView.setLayoutParams(params);
    }

    // 隐藏键盘
    public void hideKeyboard(){
        mInput.clearFocus();
        UI.hideKeyboard(getRootView());
        // Also collapses the keyboard-height panel, so it does not stay on screen after the
        // keyboard is gone.
        bottomView.setVisibility(GONE);
    }

    // 显示键盘
    private void showKeyboard(){
        mInput.requestFocus();
        UI.showKeyboard(mInput);
    }

    // 初始化界面，添加监听，隐藏默认key
    private void initViews(){
        LayoutInflater.from(mContext).inflate(R.layout.view_assistant_bottom, this, true);
        mInput = (EditText) findViewById(R.id.et_content);
        mVoice = (TextView) findViewById(R.id.tv_voice_inputting);
        voiceBox = (RelativeLayout) findViewById(R.id.voice_box);
        voiceBar = (ProgressBar) findViewById(R.id.voice_transing);
        keyBox = (LinearLayout) findViewById(R.id.ll_key_box);

        // The hot-word row stays hidden until updateKeyList gets a non-empty list.
        keyBox.setVisibility(GONE);

        bottomView = findViewById(R.id.bottom_view);

        mSend = (ImageView) findViewById(R.id.iv_send);

        mTabMode = (ImageView) findViewById(R.id.iv_mode);

        // 切换至 语音模式
        cutMode(displayVoice);

        mInput.addTextChangedListener(this);
        mInput.setOnFocusChangeListener(this);
        mSend.setOnClickListener(this);
        mVoice.setOnTouchListener(this);
        mTabMode.setOnClickListener(this);

        mHandle = new Handler();

        // 500毫秒后才允许切换模式
        final Timer timer = new Timer();
        // The task runs on the Timer's own thread and cancels the timer after its single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                allowChange = true;
                timer.cancel();
            }
        }, 500);

        // 初始化百度语音
        baiduRecog = new BaiduRecog(this, mContext);
    }

    // 切换键盘和语音状态
    private void cutMode(boolean isAudio){
        // Both callers pass displayVoice itself, so branching on the field matches isAudio, which
        // is only written back at the end.
        if(displayVoice){
            hideKeyboard();
            mTabMode.setImageResource(R.mipmap.chat_tab_icon_keyboard);

            // 键盘还在的时候延迟切换
            if(displayKeyBoard){
                // While the keyboard is still showing, the swap to the voice box waits 200 ms
                // after hideKeyboard. The listener then gets R.id.iv_face with null, and
                // displayVoice is set true again inside the runnable.
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInput.setVisibility(GONE);
                        mInput.setText("");
                        voiceBox.setVisibility(VISIBLE);
                        mSend.setVisibility(INVISIBLE);
                        if(mListener != null){
                            mListener.itemClick(R.id.iv_face, null);
                        }
                        displayVoice = true;
                    }
                }, 200);
            } else {
                mInput.setVisibility(GONE);
                mInput.setText("");
                voiceBox.setVisibility(VISIBLE);
                mSend.setVisibility(INVISIBLE);
            }
        } else {
            mTabMode.setImageResource(R.mipmap.chat_tab_icon_audio);
            mInput.setVisibility(VISIBLE);
            voiceBox.setVisibility(GONE);
            mSend.setVisibility(VISIBLE);
            // Before allowChange is set, text mode is shown without requesting the keyboard.
            if(allowChange){
                showKeyboard();
            }
        }
        displayVoice = isAudio;
    }

    public void setItemClickListener(ItemClickListener listener){
        mListener = listener;
    }


    // 点击事件监听
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 百度正在录音的时候不触发事件
        if(baiduRecog.isRecognizing()){
            return;
        }
        if(id == R.id.iv_send) {
            // An empty field sends nothing.
            if(mInput.length() == 0){
                return;
            }
            if(mListener != null){
                mListener.itemClick(TEXT_SEND_CLICKED, mInput.getText().toString());
            }
            mInput.setText("");
            // The field is now empty, so this switches the send icon to its disabled image.
            updateSendBtStyle();
        } else if(id == R.id.iv_mode){
            displayVoice = !displayVoice;
            cutMode(displayVoice);
        }
    }

    // 添加热词
    public void updateKeyList(List<Dictionaries> list) {
        // A null list leaves the current keys untouched, while an empty list clears the row and
        // hides it.
        if(list == null){
            return;
        }
        clearKeyList();
        if(list.size() == 0){
            keyBox.setVisibility(GONE);
        } else {
            keyBox.setVisibility(VISIBLE);
        }
        for (final Dictionaries dictionary : list) {
            // Entries with an empty slot value get no key view.
            if(StringUtil.isEmpty(dictionary.getSlotValue())){
                continue;
            }
            keyBox.addView(createKeyView(dictionary));
        }
    }

    // 清除热词
    private void clearKeyList() {
        keyBox.removeAllViews();
        keyBox.setVisibility(GONE);
    }

    // 热词创建
    private TextView createKeyView(final Dictionaries dictionary) {
        // Builds one hot-word chip with 10/8 dp padding. Tapping it reports KEY_CLICKED with the
        // whole Dictionaries entry.
        TextView key = new TextView(mContext);

        key.setPadding(UI.dip2px(10), UI.dip2px(8), UI.dip2px(10), UI.dip2px(8));

        // 设置热词背景选择器
        key.setBackground(UI.getDrawable(R.drawable.selector_assist_key_bg));

        // 设置字体颜色
        key.setTextColor(UI.getColor(R.color.text_color));

        // 设置字体大小
        key.setTextSize(16f);

        // 设置内置LayoutParams
        LayoutParams params =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // LayoutParams here is LinearLayout.LayoutParams, inherited through this class, which
        // matches keyBox's type.
        params.leftMargin = UI.dip2px(5);
        params.rightMargin = UI.dip2px(5);
        params.topMargin = 0;
        params.bottomMargin = 0;
        key.setLayoutParams(params);

        key.setText(dictionary.getSlotValue());

        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.itemClick(KEY_CLICKED, dictionary);
                }
            }
        });

        return key;
    }

    // 切换发送按钮背景
    private void updateSendBtStyle() {
        // Shows the disabled image for an empty field and the active one otherwise.
        mSend.setImageResource(mInput.length() == 0 ? R.mipmap.chat_tab_send_dis : R.mipmap.chat_tab_send_or);
    }

    // 输入框获取焦点
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            updateSendBtStyle();
        }
    }

    // 输入改变事件监听
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSendBtStyle();
    }
    @Override
    public void afterTextChanged(Editable s) {
        int nowInput = mInput.getHeight();
        // Scrolls only when the field grew, for example from 40 to 80 px as text wraps to a new
        // line. A shrinking or unchanged height only updates the stored value.
        if(nowInput > inputViewLastHeight && mContext instanceof AssistantActivity){
            ((AssistantActivity)mContext).scrollEnd();
        }
        inputViewLastHeight = nowInput;
    }

    // 是否有权限说话
    public boolean isCanRecording(){
        // Reflects the last checkedPermission call and stays false until the first press.
        return audio_per && card_per;
    }

    // 语音动作监听
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventCode = event.getAction();
        if(eventCode == MotionEvent.ACTION_DOWN){
            // Permissions are rechecked on every press, and the MOVE and UP branches rely on the
            // flags set here.
            checkedPermission();
            if(isCanRecording()){
                pressDownY = event.getY();
                isCanceledRecog = false;
                baiduRecog.start();
            }
        } else if(eventCode == MotionEvent.ACTION_MOVE){
            if(isCanRecording()){
                // Sliding up more than half the keyboard height marks a cancel. With
                // keyboardHeight 600, a finger moving from y=500 to y=150 (350 > 300) cancels, and
                // sliding back re-arms the send. If keyboardHeight is still 0, any upward movement
                // counts.
                if(pressDownY - event.getY() > keyboardHeight / 2){
                    isCanceledRecog = true;
                    mVoice.setText(UI.getString(R.string.cancel_send));
                    if(baiduVoiceStateListener != null){
                        baiduVoiceStateListener.voiceStateChange(ACTION_CANCEL);
                    }
                } else {
                    isCanceledRecog = false;
                    mVoice.setText(UI.getString(R.string.unpressed_send));
                    if(baiduVoiceStateListener != null){
                        baiduVoiceStateListener.voiceStateChange(ACTION_RECORDING);
                    }
                }
            }
        } else if (eventCode == MotionEvent.ACTION_UP) {
            if(isCanRecording()) {
                // A slide past the threshold cancels the recognition, and otherwise it is stopped.
                if (isCanceledRecog) {
                    baiduRecog.cancel();
                } else {
                    baiduRecog.stop();
                }
                mVoice.setText(UI.getString(R.string.pressed_speak));
                if(baiduVoiceStateListener != null){
                    baiduVoiceStateListener.voiceStateChange(ACTION_UP);
                }
                // 仍在识别时显示进度条
                if(baiduRecog.isRecognizing()){
                    voiceBar.setVisibility(VISIBLE);
                    mVoice.setVisibility(GONE);
                }
            }
        }else if(eventCode == MotionEvent.ACTION_CANCEL){
            // The label is reset and ACTION_UP is reported even when recording was never allowed.
            if(isCanRecording()){
                baiduRecog.cancel();
            }
            mVoice.setText(UI.getString(R.string.pressed_speak));
            if(baiduVoiceStateListener != null){
                baiduVoiceStateListener.voiceStateChange(ACTION_UP);
            }
        }
        // Consuming every event keeps the MOVE and UP events coming to this view after the press.
        return true;
    }

    // 检查权限
    private void checkedPermission(){
        // Stores both results for isCanRecording, with the request codes passed along to
        // UI.checkPermissionAndMind.
        audio_per = UI.checkPermissionAndMind(mContext,
                "android.permission.RECORD_AUDIO", IntentAction.REQUEST_RECORD_AUDIO);
        card_per = UI.checkPermissionAndMind(mContext,
                "android.permission.WRITE_EXTERNAL_STORAGE", IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    public void setVoiceStateChangeListener(BaiduVoiceStateListener listener) {
        this.baiduVoiceStateListener = listener;
    }

    // 开始识别回调
    @Override
    public void startRecogListener(int sessionId) {
        mVoice.setText(UI.getString(R.string.unpressed_send));
        // ACTION_DOWN is reported only if both permission flags are still set.
        if(baiduVoiceStateListener != null && isCanRecording()){
            baiduVoiceStateListener.voiceStateChange(ACTION_DOWN);
        }
    }

    // 识别过程中的音量回调
    @Override
    public void recogingListener(int sessionId, int volumPercent) {
        if(baiduVoiceStateListener != null){
            // The listener takes the volume before the session id, the reverse of this callback's
            // order.
            baiduVoiceStateListener.recordVolume(volumPercent, sessionId);
        }
    }

    // 结束百度语音识别回调
    @Override
    public void stopListener(int sessionId, String msg) {
        // Restores the press-to-speak label and hides the progress bar that the ACTION_UP branch
        // may have shown, then passes the result text on.
        mVoice.setVisibility(VISIBLE);
        mVoice.setText(UI.getString(R.string.pressed_speak));
        voiceBar.setVisibility(GONE);
        if(baiduVoiceStateListener != null){
            baiduVoiceStateListener.endRecord(sessionId, msg);
        }
    }

    // 销毁
    public void destory(){
        if(baiduRecog != null){
            baiduRecog.destory();
        }
    }

    /**
     * Hides the keyboard and forwards onStop to the recognizer.
     */
    public void stop(){
        hideKeyboard();
        if(baiduRecog != null){
            baiduRecog.onStop();
        }
    }

}
