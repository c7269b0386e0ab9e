/*
 * Builds the bottom input bar of a chat screen: a text field, an emoji pager with page dots, a
 * hold-to-talk voice panel, buttons for camera, photo, location and send, and a row of suggested
 * key chips. The emoji and voice panels toggle so that at most one is open, and opening either
 * first hides the soft keyboard. Every text change is saved as the draft of the chat id given to
 * setUser, and @ mentions are tracked in a name-to-id map so a mention is deleted as one unit.
 * Voice recording runs through SoundRecordUtil and is reported through VoiceStateChangeListener,
 * while every other action reaches the host as a view id plus payload through the
 * ItemClickListener.
 */
package com.lorsalia.sp.views.chatBottomView;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.ShowFaceViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The view registers itself as the listener for all of its children (clicks, text, touch, key,
 * focus and emoji pager), so every callback below shares the same panel and recording flags.
 */
public class ChatBottomView extends LinearLayout implements View.OnClickListener, TextWatcher,
        ItemClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener, View.OnFocusChangeListener, View.OnKeyListener {

    private Context mContext;
    //语音
    private VoiceStateChangeListener voiceStateChangeListener;
    /**
     * Maps the display name inserted into the input to the user id it stands for; it is created
     * lazily by addAtUser and emptied by getAtMap.
     */
    private HashMap<String,String> atMap;
    /********************
     *  键盘是否显示标示
     ********************/
    private boolean displayKeyBoard = false;
    /********************
     * 声音是否具有权限标识
     ********************/
    private boolean audio_per;
    /********************
     * 存储器是否具有权限标识
     ********************/
    private boolean storage_per;
    /********************
     * 是否是单聊标识（true 单聊，false 群聊）
     ********************/
    private boolean isSingleChat = false;
    /********************
     * 聊天用户ID
     ********************/
    private String user = "";
    /********************
     * input框上一次高度标识
     ********************/
    private int inputViewLastHeight;
    /********************
     * 草稿箱
     ********************/
    private String draft = "";
    /********************
     * 是否是商户用户聊天或者助手聊天
     ********************/
    private boolean isShopChat = false;
    /********************
     * 发送预留按钮区域
     ********************/
    private LinearLayout sendBox;
    /********************
     * 预设按键区域
     ********************/
    private LinearLayout keyBox;
    /********************
     * 键盘高度
     ********************/
    private int keyboardHeight = 0;
    /********************
     * textView ：输入语句
     ********************/
    private EditText mInput;
    /******************************************************************
     *  Emoji 选择区域
     ******************************************************************/
    /********************
     * Emoji 视图区域
     ********************/
    private LinearLayout mFaceLayoutBox;
    /********************
     * Emoji 视图点标识区域
     ********************/
    private LinearLayout mFacePointBox;
    /********************
     * Emoji 视图点标识
     ********************/
    private ArrayList<TextView> facePointList;
    /********************
     * Emoji 视图标识
     ********************/
    private boolean displayVp = false;
    /********************
     * 发送按钮
     ********************/
    private ImageView mSend;
    /********************
     * 主线程 Handler
     ********************/
    private Handler mHandle;

    /**********************************************************************************
     * 语音 是否取消
     **********************************************************************************/
    private boolean isCancelSend;
    /********************
     *  语音录入区域
     ********************/
    private RelativeLayout mVoiceLayoutBox;
    /********************
     *  语音 标识
     ********************/
    private boolean displayVoice = false;
    /********************
     *  语音btn
     ********************/
    private ImageView mVoiceClick;
    /********************
     *  语音是否正在录音中
     ********************/
    private boolean isRecording ;

    /**
     * Shared recorder from SoundRecordUtil.getInstance; started on touch down and stopped only in
     * updateEndState.
     */
    private SoundRecordUtil mSoundRecord;
    /**
     * Polls volume every 200 ms during a recording; it is reset to null on each press so that the
     * first qualifying move creates a new one.
     */
    private Timer timer;
    /**
     * Set once a recording has already been finalized (by the elapsed-time limit or by setSent),
     * so that updateEndState skips a second endRecord for the same press.
     */
    private boolean isSent;
    /*按下录音按钮时Y坐标*/
    private float pressDownY = 0;
    /**
     * Hint text under the record button, switched between the press-to-speak, release-to-send and
     * cancel strings as the gesture changes.
     */
    private TextView mVoiceTips;

    private ImageView mLocation;
    /********************
     *  拍照路径
     ********************/
    private String cameraPath;
    /********************
     *  录音状态
     ********************/
    public static final int STATE_OK = 1;
    /**
     * Reported through endRecord when the recorder shows no elapsed time.
     */
    public static final int STATE_TIME_LOSE = -2;
    /**
     * Reported when time elapsed but the recorder's isSpeak returned false.
     */
    public static final int STATE_NOT_SPEAK = -1;
    /**
     * Reported when the finger ended above the cancel threshold.
     */
    public static final int STATE_CANCEL_SEND = -3;
    /**
     * Host callback that receives every button, chip, emoji-panel and @ event as a resource id
     * plus optional payload.
     */
    private ItemClickListener mListener;

    /**
     * The host reports keyboard visibility here; showing the keyboard closes both panels so they
     * never sit under it, and the null check covers calls made before the views exist.
     */
    public void setDisplayKeyBoard(boolean displayKeyBoard) {
        this.displayKeyBoard = displayKeyBoard;
        if (displayKeyBoard&&mFaceLayoutBox!=null) {
            mFaceLayoutBox.setVisibility(GONE);
            displayVp = false;
            displayVoice = false;
            mVoiceLayoutBox.setVisibility(GONE);
        }
    }

    /**********************************************************************************
     * 语音状态
     **********************************************************************************/
    public static final int ACTION_CANCEL = 0;
    /**
     * Values passed to voiceStateChange: DOWN when recording starts, RECORDING or CANCEL on each
     * move depending on finger position, and UP when recording ends.
     */
    public static final int ACTION_DOWN = 1;
    public static final int ACTION_UP = 2;
    public static final int ACTION_RECORDING = 3;

    /**
     * Both constructors inflate the same layout into this view before initViews, because initViews
     * finds every child by id.
     */
    public ChatBottomView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_chat_bottom, this, true);
        initViews();
    }

    public ChatBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_chat_bottom, this, true);
        initViews();
    }

    /**
     * A non-empty draft argument wins; otherwise the saved draft for chatId is loaded from the
     * database. user must be assigned before setText, because setText fires onTextChanged, which
     * writes the draft back under user.
     */
    public void setUser(String chatId, String draft) {
        user = chatId;
        if (StringUtil.isEmpty(draft)){
            NewsListEntity e = SpDaoUtils.getInstance().queryChat(user);
            if (e != null) {
                this.draft = e.getDraft();
            }
        }else {
            this.draft = draft;
        }
        if (!StringUtil.isEmpty(this.draft)) {
            mInput.setText(this.draft);
        }
    }

    /**
     * Only the first positive height is kept; for example 600 followed by 700 leaves 600. The
     * value sets the swipe-to-cancel threshold in onTouch.
     */
    public void setKeyboardHeight(int keyboardHeight) {
        if (this.keyboardHeight > 0)return;
        this.keyboardHeight = keyboardHeight;
    }

    /**
     * Drops focus, hides the soft keyboard and closes both panels, so the bar shrinks to just the
     * input row.
     */
    public void hideBottomView(){
        mInput.clearFocus();
        UI.hideKeyboard(getRootView());
        mFaceLayoutBox.setVisibility(GONE);
        displayVp = false;
        mVoiceLayoutBox.setVisibility(GONE);
        displayVoice = false;
    }

    /**
     * Binds every child view and wires listeners; the emoji pager gets a ChatBottomFaceAdapter
     * that reports taps back to itemClick, and one dot is created per adapter page.
     */
    private void initViews() {
        keyBox = (LinearLayout) findViewById(R.id.ll_key_box);
        keyBox.setVisibility(GONE);
        sendBox = (LinearLayout) findViewById(R.id.ll_bottom);
        mInput = (EditText) findViewById(R.id.et_content);
        //emoji
        mFaceLayoutBox = (LinearLayout) findViewById(R.id.rl_face_box);
        ShowFaceViewPager mVp = (ShowFaceViewPager) findViewById(R.id.vp);
        mFacePointBox = (LinearLayout) findViewById(R.id.ll_vp_point_box);
        //send
        mSend = (ImageView) findViewById(R.id.iv_send);
        ImageView mCamera = (ImageView) findViewById(R.id.iv_camera);
        ImageView mPhoto = (ImageView) findViewById(R.id.iv_photo);
        ImageView mVoice = (ImageView) findViewById(R.id.iv_voice);
        ImageView mEmoji = (ImageView) findViewById(R.id.iv_face);
        mLocation = (ImageView) findViewById(R.id.iv_location);
        //audio
        mVoiceLayoutBox = (RelativeLayout) findViewById(R.id.rl_voice_box);
        mVoiceTips = (TextView) findViewById(R.id.tv_voice_tip);
        mVoiceClick = (ImageView) findViewById(R.id.iv_voice_bt);

        mInput.addTextChangedListener(this);
        mInput.setOnFocusChangeListener(this);
        mInput.setOnKeyListener(this);

        mSend.setOnClickListener(this);
        mCamera.setOnClickListener(this);
        mPhoto.setOnClickListener(this);
        mVoice.setOnClickListener(this);
        mEmoji.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        mVoiceClick.setOnTouchListener(this);

        mSoundRecord = SoundRecordUtil.getInstance(getContext());
        mHandle = new Handler();
        //emoji
        ChatBottomFaceAdapter mAdapter = new ChatBottomFaceAdapter(EmojiArr.getArray(), this, getContext());
        mVp.setAdapter(mAdapter);
        initFacePoint(mAdapter.getPageSize());
        mVp.addOnPageChangeListener(this);
    }

    /**
     * A null list leaves the chips unchanged, while an empty list clears and hides them. Entries
     * with an empty name get no chip.
     */
    public void updateKeyList(List<CandidateKnowledgeRobotEntity> entities) {
        if (entities == null)return;
        clearKeyList();
        if (entities.size() == 0)keyBox.setVisibility(GONE);
        else keyBox.setVisibility(VISIBLE);
        for (CandidateKnowledgeRobotEntity entity : entities) {
            if (StringUtil.isEmpty(entity.getName()))continue;
            keyBox.addView(createKeyView(entity));
        }
    }

    private void clearKeyList() {
        keyBox.removeAllViews();
        keyBox.setVisibility(GONE);
    }

    /**
     * Each chip is a padded TextView with 5 dp side margins; tapping it sends the entity to the
     * host under tag_chat_bottom_view_key_click_id.
     */
    private TextView createKeyView(final CandidateKnowledgeRobotEntity entity) {
        TextView key = new TextView(mContext);
        key.setPadding(UI.dip2px(10),  UI.dip2px(8), UI.dip2px(10), UI.dip2px(8));
        key.setBackground(UI.getDrawable(R.drawable.selector_assist_key_bg));
        key.setTextColor(UI.getColor(R.color.text_color));
        key.setTextSize(16);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = UI.dip2px(5);
        params.rightMargin = UI.dip2px(5);
        params.topMargin = 0;
        params.bottomMargin = 0;
        key.setLayoutParams(params);
        key.setText(entity.getName());
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.itemClick(R.id.tag_chat_bottom_view_key_click_id,entity);
                }
            }
        });
        return key;
    }

    /********************
     *  启用商户和客服聊天
     ********************/
    public void enabledShopChat() {
        // INVISIBLE keeps the location icon's space in the row, and removing its listener stops
        // hidden taps from reaching onClick.
        isShopChat = true;
        mLocation.setVisibility(View.INVISIBLE);
        mLocation.setOnClickListener(null);
    }

    /**
     * Called once from initViews; createPoint appends each dot to facePointList as a side effect,
     * so list index equals page index, and only page 0 starts highlighted.
     */
    private void initFacePoint(int pageSize) {
        if (facePointList == null) {
            facePointList = new ArrayList<>();
        }
        facePointList.clear();
        for (int i = 0; i < pageSize; i++) {
            mFacePointBox.addView(createPoint(i == 0));
        }
    }

    /**
     * Builds one 8 dp square dot with 5 dp side margins, using the focused shape when focus is
     * true.
     */
    private TextView createPoint(boolean focus){
        TextView point = new TextView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int pointSize = UI.getDimens(R.dimen.dimen_8_dp);
        int pointSpaceSize = UI.getDimens(R.dimen.dimen_5_dp);
        params.setMargins(pointSpaceSize, 0, pointSpaceSize, 0);
        params.height = pointSize;
        params.width = pointSize;
        point.setLayoutParams(params);
        int pointRes = focus?R.drawable.shape_face_point_focus_style:R.drawable.shape_face_point_normal_style;
        point.setBackgroundResource(pointRes);
        facePointList.add(point);
        return point;
    }

    public void setItemClickListener(ItemClickListener listener){
        mListener = listener;
    }

    /**
     * All buttons are ignored while a voice recording is in progress. Camera, photo, location and
     * voice only forward their id, while the face button toggles the emoji panel locally.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (isRecording)return;
        if (id == R.id.iv_face) {
            hideOrShowFace();
        } else if (id == R.id.iv_camera) {
            //拍照
            if(mListener != null){
                mListener.itemClick(R.id.iv_camera,null);
            }
        } else if (id == R.id.iv_location) {
            if(mListener != null){
                mListener.itemClick(R.id.iv_location,null);
            }
        } else if (id == R.id.iv_photo) {
            //相册
            if(mListener != null){
                mListener.itemClick(R.id.iv_photo,null);
            }
        } else if (id == R.id.iv_voice) {
            if(mListener != null){
                mListener.itemClick(R.id.iv_voice,null);
            }
        } else if (id == R.id.iv_send) {
            // Empty input sends nothing. Clearing the field afterwards triggers onTextChanged,
            // which stores an empty draft.
            String s = mInput.getText().toString();
            if (mInput.length() == 0)return;
            if(mListener != null){
                mListener.itemClick(R.id.iv_send, s);
            }
            mInput.setText("");
            updateSendBtStyle();
        }
    }

    /********************
     * 隐藏或显示表情
     ********************/
    private void hideOrShowFace() {
        //弹出表情[先隐藏键盘]
        if (displayKeyBoard) {
            // The panel toggle is delayed 200 ms so the keyboard has time to close before the
            // panel appears. displayKeyBoard changes only through setDisplayKeyBoard, so the host
            // must report keyboard state for this branch to be taken.
            mInput.clearFocus();
            UI.hideKeyboard(this.getRootView());
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (displayVp) {
                        mFaceLayoutBox.setVisibility(GONE);
                        displayVp = false;
                    } else {
                        mFaceLayoutBox.setVisibility(VISIBLE);
                        displayVp = true;
                        if(mListener!=null)mListener.itemClick(R.id.iv_face,null);
                    }
                }
            }, 200);
        } else {
            // Without a keyboard, the voice panel is closed first so that the two panels never
            // show together.
            if (displayVoice) {
                mVoiceLayoutBox.setVisibility(GONE);
                displayVoice = false;
            }
            //本身就是弹出状态
            if (displayVp) {
                mFaceLayoutBox.setVisibility(GONE);
                displayVp = false;
            } else {
                mFaceLayoutBox.setVisibility(VISIBLE);
                displayVp = true;
                if(mListener!=null)mListener.itemClick(R.id.iv_face,null);
            }
        }
    }

    /**
     * Mirrors hideOrShowFace with the roles of the two panels swapped: the keyboard is hidden
     * first with the same 200 ms delay, and an open emoji panel is closed before the voice panel
     * toggles.
     */
    public void hideOrShowVoice() {
        //弹出语音区域[先隐藏键盘]
        if (displayKeyBoard) {
            mInput.clearFocus();
            UI.hideKeyboard(this.getRootView());
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (displayVoice) {
                        mVoiceLayoutBox.setVisibility(GONE);
                        displayVoice = false;
                    } else {
                        mVoiceLayoutBox.setVisibility(VISIBLE);
                        displayVoice = true;
                        if(mListener!=null)mListener.itemClick(R.id.iv_face,null);
                    }
                }
            }, 200);
        } else {
            if (displayVp) {
                mFaceLayoutBox.setVisibility(GONE);
                displayVp = false;
            }
            //本身就是弹出状态
            if (displayVoice) {
                mVoiceLayoutBox.setVisibility(GONE);
                displayVoice = false;
            } else {
                mVoiceLayoutBox.setVisibility(VISIBLE);
                displayVoice = true;
                if(mListener!=null)mListener.itemClick(R.id.iv_face,null);
            }
        }
    }

    /********************
     *  更新send bt 样式
     ********************/
    private void updateSendBtStyle() {
        // Chooses the disabled send icon for empty input and the active one otherwise; it runs
        // after each text change, on focus gain and after a send.
        mSend.setImageResource((mInput.length() == 0) ?
                R.mipmap.chat_tab_send_dis : R.mipmap.chat_tab_send_or);
    }

    /**
     * count is the number of characters just inserted, so only a single typed character that
     * leaves the text ending in @ asks the host to pick a user. Typing @ after "hi " fires;
     * pasting "a@" (count 2) does not.
     */
    private void handleAt(String s, int count) {
        if (StringUtil.isEmpty(s))return;
        if (count != 1)return;
        if (s.endsWith("@") && mListener != null) {
            mListener.itemClick(R.id.tag_chat_bottom_view_input_at_string_id, null);
        }
    }

    /**
     * 添加需要@的用户
     */
    public void addAtUser(String userId, String userName) {
        // The name falls back first to the stored nickname and then to the id itself. The name and
        // a trailing space are appended right after the current text, so after the @ prompt the
        // input reads "@name ". A repeated name overwrites the earlier id.
        if (StringUtil.isEmpty(userId))return;
        if (StringUtil.isEmpty(userName)) {
            userName = SpDaoUtils.getInstance().queryUserInfo(userId).getNickname();
        }
        if (StringUtil.isEmpty(userName)) userName = userId;
        if (atMap == null) {
            atMap = new HashMap<>();
        }
        atMap.put(userName, userId);
        String temp = StringUtil.getTextEditText(mInput) + userName + " ";
        mInput.setText(temp);
        scrollToBottomAsEditText();
    }

    /**
     * Returns the mentions flipped to id-to-name and then discards the map, so each set of
     * mentions can be taken only once; with no mentions it returns an empty map.
     */
    public HashMap<String,String> getAtMap() {
        if (atMap == null)return new HashMap<>();
        HashMap<String,String> m = new HashMap<>();
        for (Map.Entry<String, String> e : atMap.entrySet()) {
            m.put(e.getValue(), e.getKey());
        }
        atMap = null;
        return m;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus changes nothing; gaining it refreshes the send icon.
        if(!hasFocus)return;
        updateSendBtStyle();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit rewrites the draft in the database for the current user, then refreshes the
        // send icon and checks for a freshly typed @.
        String text = mInput.getText().toString();
        SpDaoUtils.getInstance().updateChatDraftToDB(user, StringUtil.isEmpty(text) ? "" : text);
        updateSendBtStyle();
        handleAt(text, count);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Records the input height after each edit so the next edit can compare against it.
        int inputH = mInput.getHeight();
        if (inputH > inputViewLastHeight&&mContext instanceof  ChatActivity ) {
        }
        inputViewLastHeight = inputH;
    }

    public void setSingleChat() {
        isSingleChat = true;
    }

    /**
     * Puts the caret at the end of the text and enables scrolling, so text appended
     * programmatically stays in view.
     */
    private void scrollToBottomAsEditText() {
        mInput.setSelection(mInput.getText().length(), mInput.getText().length());
        mInput.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void itemClick(int id, Object o) {
        // Emoji taps carry an Integer code point, which is converted to a string and appended at
        // the end of the text, not at the caret.
        if (id == R.id.tag_face_item_adapter_emoji_item_click_id) {
            Editable e = mInput.getText();
            String str = "";
            if (e != null) {
                str += e.toString();
            }
            str += StringUtil.getEmojiStringByUnicode((Integer) o);
            UI.logE("输入=" + str);
            mInput.setText(str);
            scrollToBottomAsEditText();
        } else if (id == R.id.tag_face_item_adapter_delete_emoji_item_click_id) {
            // Backspace from the emoji panel. When the last char is recognised as an emoji
            // character, two chars are removed. Otherwise a trailing space is set aside and the
            // word after the last @ is looked up; for "hi @Ann " with Ann in atMap, the result is
            // "hi " and Ann is removed from the map. If the word is unknown, only one char is
            // dropped.
            String text = StringUtil.getTextEditText(mInput);
            String temp = "";
            if (text.length() > 0) {
                String lastStr = text.substring(text.length() - 1);
                boolean isEmojiStr = StringUtil.isEmojiCharacter(lastStr.charAt(0));
                if (isEmojiStr) {
                    temp = text.substring(0, text.length() - 2);
                } else {
                    String full = text;
                    if (lastStr.equals(" ")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    int lastAtIndex = text.lastIndexOf("@");
                    if (lastAtIndex > -1 && text.length() > lastAtIndex + 1 && atMap != null) {
                        String name = text.substring(lastAtIndex + 1);
                        String atid = atMap.get(name);
                        if (StringUtil.isEmpty(atid)) {
                            temp = full.substring(0, full.length() - 1);
                        } else {
                            temp = text.substring(0, lastAtIndex);
                            atMap.remove(name);
                        }
                    } else {
                        temp = full.substring(0, full.length() - 1);
                    }
                }
                mInput.setText(temp);
                scrollToBottomAsEditText();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles only key-down of DEL, so each press is handled once; every other key falls
        // through to the default handling by returning false.
        if (keyCode != KeyEvent.KEYCODE_DEL)return false;
        if (event.getAction() == KeyEvent.ACTION_UP)return false;
        Editable e = mInput.getText();
        if (e != null) {
            String str = "";
            str += e.toString();
            // A known mention followed by a space is removed as a whole and the event is consumed
            // by returning true; every other delete is left to the EditText to remove one char.
            if (str.length() > 1) {
                String lastChar = str.substring(str.length() - 1);
                if (lastChar.equals(" ")) {
                    String text = str.substring(0, str.length() - 1);
                    int lastAtIndex = text.lastIndexOf("@");
                    if (lastAtIndex > -1 && text.length() > lastAtIndex + 1 && atMap != null) {
                        String name = text.substring(lastAtIndex + 1);
                        String atid = atMap.get(name);
                        if (!StringUtil.isEmpty(atid)) {
                            text = text.substring(0, lastAtIndex);
                            mInput.setText(text);
                            atMap.remove(name);
                            scrollToBottomAsEditText();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the flags set by checkedPermission, so it reflects the state as of the last touch
     * down.
     */
    public boolean isCanRecording() {
        return storage_per && audio_per;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each press resets the sent and cancel flags and drops the old timer reference,
                // then rechecks both permissions before recording may start.
                isSent = false;
                isCancelSend = false;
                timer = null;
                checkedPermission();
                if (isCanRecording()) {
                    pressDownY = event.getY();
                    mSoundRecord.startRecording();//开始录音
                    isRecording = true;
                    mVoiceTips.setText(UI.getString(R.string.unpressed_send));
                    if (voiceStateChangeListener != null && isCanRecording()) {
                        voiceStateChangeListener.voiceStateChange(ACTION_DOWN);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isCanRecording()) {
                    // Release finalizes the recording first and only then clears isSent, so a
                    // recording already ended by the time limit or by setSent is not reported
                    // again.
                    mVoiceTips.setText(UI.getString(R.string.pressed_speak));
                    updateEndState();
                    isSent = false;
                }
                break;
            case MotionEvent.ACTION_MOVE://手指移动的时候监听的结果
                if (isCanRecording()) {
                    // Cancel is decided by upward travel from the press point against half the
                    // stored keyboard height. With keyboardHeight 600, a move of more than 300 px
                    // cancels, and with 0 any upward move cancels.
                    float moveY = event.getY();
                    /*手指向上滑过的距离大于键盘高度的一半时取消发送*/
                    int keybordH = keyboardHeight / 2;
                    float ttt = 0;
                    ttt = pressDownY - moveY;
                    if (ttt > keybordH) {
                        isCancelSend = true;
                        mVoiceTips.setText(UI.getString(R.string.cancel_send));
                        if (voiceStateChangeListener != null) {
                            voiceStateChangeListener.voiceStateChange(ACTION_CANCEL);
                        }
                    } else {
                        mVoiceTips.setText(UI.getString(R.string.unpressed_send));
                        isCancelSend = false;
                        if (voiceStateChangeListener != null) {
                            voiceStateChangeListener.voiceStateChange(ACTION_RECORDING);

                            // Polling starts only on the first non-cancel move and only when a
                            // voice listener is set, so a press without movement gets no volume
                            // updates.
                            if (timer == null) {
                                timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    public void run() {
                                        // Runs on the Timer thread every 200 ms. Once
                                        // getmElapsedMillis reaches 60, the recording is ended on
                                        // the Activity's UI thread and marked sent, which relies
                                        // on mContext being an Activity.
                                        voiceStateChangeListener.recordVolume(mSoundRecord.getVolume(), mSoundRecord.getmElapsedMillis());
                                        if (mSoundRecord.getmElapsedMillis() >= 60) {
                                            ((Activity) mContext).runOnUiThread((new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateEndState();
                                                    isSent = true;
                                                }
                                            }));
                                        }
                                    }
                                };
                                timer.schedule(task, 0L, 200);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL://手势被取消
                // A cancelled gesture finalizes the recording the same way as a release.
                updateEndState();
                break;
        }
        return true;
    }

    /**
     * Synchronized because both the UI thread and the timer's posted runnable can reach it.
     * ACTION_UP is always reported, and endRecord is then chosen in order: already sent,
     * cancelled, no elapsed time, then speech detected or not.
     */
    private synchronized void updateEndState() {
        if (timer != null) {
            timer.cancel();
        }
        mSoundRecord.stopRecording();
        isRecording = false;
        mVoiceTips.setText(UI.getString(R.string.pressed_speak));
        if (voiceStateChangeListener != null) {
            voiceStateChangeListener.voiceStateChange(ACTION_UP);
            if (isSent) return;
            if (isCancelSend) {
                voiceStateChangeListener.endRecord(STATE_CANCEL_SEND, 0, "");
            } else {
                if (mSoundRecord.getmElapsedMillis() <= 0) {
                    voiceStateChangeListener.endRecord(STATE_TIME_LOSE, 0, "");
                } else {
                    if (mSoundRecord.isSpeak()) {
                        voiceStateChangeListener.endRecord(STATE_OK, mSoundRecord.getmElapsedMillis(),
                                mSoundRecord.getmFilePath());
                    } else {
                        voiceStateChangeListener.endRecord(STATE_NOT_SPEAK, 0, "");
                    }
                }
            }
        }
    }

    /**
     * Lets the host end the recording early; isSent is set after updateEndState so that the later
     * touch release does not report endRecord again.
     */
    public void setSent() {
        updateEndState();
        isSent = true;
    }

    private void checkedPermission() {
        // Both permissions must be granted for isCanRecording to allow a recording.
        audio_per = UI.checkPermissionAndMind(mContext, Manifest.permission.RECORD_AUDIO, 3);
        storage_per = UI.checkPermissionAndMind(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
    }

    public void setVoiceStateChangeListener(VoiceStateChangeListener voiceStateChangeListener) {
        this.voiceStateChangeListener = voiceStateChangeListener;
    }

    /**
     * voiceStateChange receives the ACTION_ constants, endRecord a STATE_ constant with the
     * duration and file path (only STATE_OK carries real values), and recordVolume is called from
     * the timer thread.
     */
    public interface VoiceStateChangeListener {
        void voiceStateChange(int state);

        void endRecord(int success, int millis, String path);

        void recordVolume(int volume, int millis);
    }

    /******************************************************************************************************************
     * OnPageChangeListener
     *******************************************************************************************************************/
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Highlights the new page's dot and resets only the dots on either side, so it relies on
        // selection moving one page at a time; the bounds checks keep indexes 0 and size-1 from
        // stepping outside the list.
        facePointList.get(position).setBackgroundResource(R.drawable.shape_face_point_focus_style);
        if (position != 0) {
            facePointList.get(position - 1).setBackgroundResource(R.drawable.shape_face_point_normal_style);
        }
        if (position != facePointList.size() - 1) {
            facePointList.get(position + 1).setBackgroundResource(R.drawable.shape_face_point_normal_style);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    /*************************************************************************************************************
     * 结束 OnPageChangeListener
     **************************************************************************************************************/
}
