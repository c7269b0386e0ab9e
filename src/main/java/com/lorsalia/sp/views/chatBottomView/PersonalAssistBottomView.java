/*
 * Runs the input bar under the assistant conversation: a mode button switches between a text field
 * with a send button and a press-and-hold voice area, a toggle opens a paged list of common
 * phrases, a strip shows candidate keyword chips, and bottomView is a spacer sized to the soft
 * keyboard. User actions go out through the ItemClickListener set in setItemClickListener, tagged
 * with the public constants or resource ids, and voice progress goes to the
 * BaiduVoiceStateListener. Speech runs through BaiduRecog, which calls back into
 * startRecogListener, recogingListener and stopListener. Phrases are requested through the
 * presenter, so setPresenter must come before the panel opens or its list scrolls; results come
 * back through updateCommonList or refreshFailed.
 */
package com.lorsalia.sp.views.chatBottomView;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistPresenter;
import com.lorsalia.sp.pages.personalAssistant.chat.v.AssistInfoEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.CommonLanguageAdapter;
import com.lorsalia.sp.pages.personalAssistant.chat.v.CommonLanguageEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.voiceRecognize.BaiduRecog;
import com.lorsalia.sp.utils.voiceRecognize.BaiduRecogCallback;
import com.lorsalia.sp.utils.voiceRecognize.BaiduVoiceStateListener;
import com.lorsalia.sp.views.dialogg.IKnowView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalAssistBottomView extends LinearLayout implements View.OnClickListener, TextWatcher,
        View.OnTouchListener, View.OnFocusChangeListener, BaiduRecogCallback, ItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private EditText mInput;
    private ImageView mSend, mTabMode;
    private TextView mVoice;
    private ItemClickListener mListener;
    private RelativeLayout voiceBox;

    private BaiduRecog baiduRecog;
    private BaiduVoiceStateListener baiduVoiceStateListener;
    /**
     * True while the finger has slid far enough up from the press point; on release it makes
     * recognition cancel rather than stop.
     */
    private boolean isCanceledRecog;
    private ProgressBar voiceBar;
    /**
     * Results of the permission check made at each touch-down; recording needs both.
     */
    private boolean audio_per, card_per;

    private LinearLayout keyBox;
    private RelativeLayout mCommonLinear;
    private View bottomView;
    private TextView commonLanguage, notCommonText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView commonRecycler;
    private CommonLanguageAdapter adapter;

    /**
     * The first two are the ids passed to itemClick for send and add-to-library taps; the rest are
     * the states passed to voiceStateChange.
     */
    public static final int TEXT_SEND_CLICKED = 13108, TEXT_ADD_KNOWLEDGE_LIBRARY_CLICKED = 209766,
            ACTION_CANCEL = 0, ACTION_DOWN = 1, ACTION_UP = 2, ACTION_RECORDING = 3;

    private AssistInfoEntity robotInfo;

    /**
     * displayKeyBoard holds the last value given to setDisplayKeyBoard; displayLinear records
     * whether the common-phrase panel is open.
     */
    private boolean displayKeyBoard = false, displayLinear;
    /**
     * Starts true, so initViews opens the bar in voice mode.
     */
    private boolean displayVoice = true;
    /**
     * keyboardHeight also sets the voice-cancel distance in onTouch; inputViewLastHeight is the
     * input height seen at the previous edit.
     */
    private int keyboardHeight = 0, inputViewLastHeight;

    private float pressDownY = 0f;
    private PersonalAssistPresenter mPresenter;

    /**
     * False for the first 500 ms after construction; until then the keyboard is not raised and the
     * spacer is not shown.
     */
    private boolean allowChange = false;
    /**
     * Created in initViews on the constructing thread; it delays panel changes by 200 ms so the
     * keyboard can close first.
     */
    private Handler mHandle;

    public PersonalAssistBottomView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public PersonalAssistBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public void setPresenter(PersonalAssistPresenter presenter) {
        mPresenter = presenter;
    }

    public void setDisplayKeyBoard(boolean displayKeyBoard) {
        // Showing the keyboard switches the bar to text mode, reveals the spacer, closes the
        // phrase panel and scrolls the chat; this is skipped in the first 500 ms and when the
        // keyboard is already up. A false value, or a true one during the first 500 ms, only hides
        // the spacer.
        if (displayKeyBoard && allowChange) {
            if (this.displayKeyBoard == displayKeyBoard)
                return;
            this.displayVoice = false;
            mInput.setVisibility(VISIBLE);
            voiceBox.setVisibility(GONE);
            mSend.setVisibility(VISIBLE);
            bottomView.setVisibility(VISIBLE);
            displayLinear = false;
            mCommonLinear.setVisibility(GONE);
            if (mContext instanceof PersonalAssistActivity) {
                ((PersonalAssistActivity) mContext).scrollEnd();
            }
        } else {
            bottomView.setVisibility(GONE);
        }
        // Stored even when the visible change was skipped, because cutMode and disPlayLinear use
        // it to decide whether to wait for the keyboard to close.
        this.displayKeyBoard = displayKeyBoard;
    }

    public void hideBottom() {
        hideKeyboard();
        bottomView.setVisibility(GONE);
        hideCommonView();
    }

    public void hideCommonView() {
        displayLinear = false;
        mCommonLinear.setVisibility(GONE);
    }

    public void initKeyboardHeight(int height) {
        this.keyboardHeight = height;

        ViewGroup.LayoutParams lp = bottomView.getLayoutParams();
        // Called on every layout pass; an unchanged height must not ask for another layout.
        if (lp.height == this.keyboardHeight) {
            return;
        }
        lp.height = this.keyboardHeight;
        bottomView.setLayoutParams(lp);
    }

    private void hideKeyboard() {
        mInput.clearFocus();
        UI.hideKeyboard(getRootView());
    }

    private void initViews() {
        LayoutInflater.from(mContext).inflate(R.layout.view_personal_assist_buttom, this, true);

        mInput = findViewById(R.id.et_content);
        mVoice = findViewById(R.id.tv_voice_inputting);
        voiceBox = findViewById(R.id.voice_box);
        voiceBar = findViewById(R.id.voice_transing);
        commonLanguage = findViewById(R.id.common_language);
        mCommonLinear = findViewById(R.id.linear_common);
        keyBox = findViewById(R.id.ll_key_box);
        keyBox.setVisibility(GONE);

        ViewGroup.LayoutParams params = mCommonLinear.getLayoutParams();
        params.height = UI.dip2px(225) + UI.dip2px(52);
        mCommonLinear.setLayoutParams(params);

        bottomView = findViewById(R.id.bottom_view);

        notCommonText = findViewById(R.id.not_knowledge_list);

        mSend = findViewById(R.id.iv_send);

        refreshLayout = findViewById(R.id.refresh_layout);
        commonRecycler = findViewById(R.id.list_common);

        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        commonRecycler.setLayoutManager(manager);

        // Loads more on scroll: when the last loaded phrase is visible, it asks the presenter for
        // the next page. This runs on each scroll callback while that row stays visible, and does
        // nothing until robotInfo and the adapter exist.
        commonRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (robotInfo == null)
                    return;

                int position = manager.findLastVisibleItemPosition();

                if (adapter == null)
                    return;

                List<CommonLanguageEntity> list = adapter.getList();

                if (list == null) return;

                if (position == (list.size() - 1)) {
                    mPresenter.requireNextCommonLanguageList(robotInfo.getRobotId());
                }
            }
        });

        mTabMode = findViewById(R.id.iv_mode);

        // Runs with displayKeyBoard still false, so only the direct voice-mode branch is taken;
        // mHandle is still null here and that branch does not use it.
        cutMode(displayVoice);

        TextView addKnowledgeLibrary = findViewById(R.id.go_content_library_add);

        refreshLayout.setOnRefreshListener(this);
        mInput.addTextChangedListener(this);
        mInput.setOnFocusChangeListener(this);
        mSend.setOnClickListener(this);
        mVoice.setOnTouchListener(this);
        mTabMode.setOnClickListener(this);
        commonLanguage.setOnClickListener(this);
        addKnowledgeLibrary.setOnClickListener(this);
        mHandle = new Handler();

        // allowChange flips on the Timer's background thread after 500 ms, and the timer then
        // cancels itself after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                allowChange = true;
                timer.cancel();
            }
        }, 500L);

        // The recognizer gets this view as its callback, so recognition events come back to the
        // listener methods below.
        baiduRecog = new BaiduRecog(this, mContext);
    }

    public void updateKeyList(List<CandidateKnowledgeRobotEntity> list) {
        // A null list leaves the strip as it is; any other list replaces all chips. Entries with
        // empty names are skipped, so a list of only unnamed entries leaves the strip visible but
        // empty.
        if (list == null) return;

        clearKeyList();
        if (list.size() == 0) {
            keyBox.setVisibility(GONE);
        } else {
            keyBox.setVisibility(VISIBLE);
        }
        for (final CandidateKnowledgeRobotEntity dic : list) {
            if (StringUtil.isEmpty(dic.getName()))
                continue;
            keyBox.addView(createKeyView(dic));

        }
    }

    private void clearKeyList() {
        keyBox.removeAllViews();
        keyBox.setVisibility(GONE);
    }

    private TextView createKeyView(final CandidateKnowledgeRobotEntity dic) {
        TextView text = new TextView(mContext);
        text.setPadding(UI.dip2px(10), UI.dip2px(8), UI.dip2px(10), UI.dip2px(8));
        text.setBackground(UI.getDrawable(R.drawable.selector_assist_key_bg));

        text.setTextColor(UI.getColor(R.color.text_color));
        text.setTextSize(16f);

        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = UI.dip2px(5);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = 0;
        params.bottomMargin = 0;

        text.setLayoutParams(params);

        text.setText(dic.getName());

        // Tapping a chip first collapses the keyboard, the spacer and the phrase panel, then
        // passes the entry to the listener.
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottom();
                if (mListener != null) {
                    mListener.itemClick(R.id.tag_personal_assist_bottom_view_key_click_id, dic);
                }
            }
        });

        return text;
    }

    private void cutMode(boolean display) {
        // Branches on the field, not on the parameter; every caller passes displayVoice itself, so
        // the two agree.
        if (displayVoice) {
            hideKeyboard();

            mTabMode.setImageResource(R.mipmap.chat_tab_icon_keyboard);
            // If the keyboard is reported up, the view swap waits 200 ms for it to close, then
            // sends R.id.iv_face with null to the listener.
            if (displayKeyBoard) {
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInput.setVisibility(GONE);
                        mInput.setText("");

                        voiceBox.setVisibility(VISIBLE);
                        mSend.setVisibility(GONE);

                        if (mListener != null) {
                            mListener.itemClick(R.id.iv_face, null);
                        }

                        displayVoice = true;
                    }
                }, 200L);
            } else {
                mInput.setVisibility(GONE);
                mInput.setText("");

                voiceBox.setVisibility(VISIBLE);
                mSend.setVisibility(GONE);
            }
        } else {

            mTabMode.setImageResource(R.mipmap.chat_tab_icon_audio);

            mInput.setVisibility(VISIBLE);
            voiceBox.setVisibility(GONE);
            mSend.setVisibility(VISIBLE);

            // In the first 500 ms the text field is shown but not focused, so building the view
            // never pops the keyboard.
            if (allowChange) {
                mInput.requestFocus();
                UI.showKeyboard(mInput);
            }
        }
        this.displayVoice = display;

        // Changing mode in either direction always closes the phrase panel.
        disPlayLinear(false);
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // While recognition is running, taps on any control of the bar are ignored.
        if (baiduRecog.isRecognizing()) return;

        if (id == R.id.iv_send) {
            // An empty field sends nothing; after a send, the field is cleared and the send icon
            // goes back to its empty-input image.
            if (mInput.length() == 0)
                return;

            if (mListener != null) {
                mListener.itemClick(TEXT_SEND_CLICKED, mInput.getText().toString());
            }
            mInput.setText("");
            updateSendBtStyle();
        } else if (id == R.id.go_content_library_add) {
            if (mListener != null) {
                mListener.itemClick(TEXT_ADD_KNOWLEDGE_LIBRARY_CLICKED, null);
            }
        } else if (id == R.id.iv_mode) {
            displayVoice = !displayVoice;
            cutMode(displayVoice);
        } else if (id == R.id.common_language) {
            disPlayLinear(!displayLinear);
        }
    }

    private void disPlayLinear(boolean display) {
        // Opening waits 200 ms when the keyboard is reported up, so it closes before the panel
        // appears; closing happens at once.
        if (display) {
            if (displayKeyBoard) {
                hideKeyboard();
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        visibleCommon();
                    }
                }, 200L);
            } else {
                visibleCommon();
            }
        } else {
            mCommonLinear.setVisibility(GONE);
            displayLinear = false;
        }
    }

    private void visibleCommon() {
        mCommonLinear.setVisibility(VISIBLE);
        bottomView.setVisibility(GONE);
        if (mContext instanceof PersonalAssistActivity) {
            ((PersonalAssistActivity) mContext).scrollEnd();
        }
        displayLinear = true;

        // Only the first opening starts a load; later openings reuse the adapter and the data it
        // already holds.
        if (adapter == null) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // robotInfo is fetched from the presenter once and then cached; if it is still null, no
        // request is made and the spinner does not start.
        if (robotInfo == null)
            robotInfo = mPresenter.getRobotInf();

        if (robotInfo == null)
            return;

        refreshLayout.setRefreshing(true);

        mPresenter.requireFirstCommonLanguageList(robotInfo.getRobotId());
    }

    public void updateCommonList(List<CommonLanguageEntity> list, int page) {
        refreshLayout.setRefreshing(false);
        // An empty first page shows the empty-list text; any other result shows the list. After
        // the first call builds the adapter, later calls read only the size of the passed list and
        // tell the adapter to redraw its own list.
        if (list.size() == 0 && page == 1) {
            notCommonText.setVisibility(VISIBLE);
            commonRecycler.setVisibility(GONE);
        } else {
            commonRecycler.setVisibility(VISIBLE);
            notCommonText.setVisibility(GONE);

            if (adapter == null) {
                adapter = new CommonLanguageAdapter(mContext, list, this);
                commonRecycler.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void removeCommonObject(CommonLanguageEntity entity) {
        adapter.removeObj(entity);
    }

    public void refreshFailed() {
        refreshLayout.setRefreshing(false);
    }

    private void updateSendBtStyle() {
        // The send icon depends only on whether the field is empty; it is refreshed on focus and
        // on each text change.
        mSend.setImageResource(mInput.length() == 0 ? R.mipmap.chat_tab_send_dis : R.mipmap.chat_tab_send_or);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            updateSendBtStyle();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSendBtStyle();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // If the field is taller than at the previous edit, for example after the text wraps to a
        // new line, the chat scrolls to the end so the last message stays visible above the bar.
        int height = mInput.getHeight();
        if (height > inputViewLastHeight) {
            if (mContext instanceof PersonalAssistActivity) {
                ((PersonalAssistActivity) mContext).scrollEnd();
            }
        }
        inputViewLastHeight = height;
    }

    public boolean isCanRecording() {
        return audio_per && card_per;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Permissions are checked again at each press; without both, down, move and up do nothing,
        // while a cancelled gesture still resets the label.
        if (action == MotionEvent.ACTION_DOWN) {
            checkedPermission();
            if (isCanRecording()) {
                pressDownY = event.getY();
                isCanceledRecog = false;
                baiduRecog.start();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (isCanRecording()) {
                float y = event.getY();
                // Example: with keyboardHeight 800 px, sliding more than 400 px up from the press
                // point marks the recording as cancelled; the half is integer division. If
                // keyboardHeight is still 0, any upward slide cancels.
                if (pressDownY - y > keyboardHeight / 2) {
                    isCanceledRecog = true;
                    mVoice.setText(UI.getString(R.string.cancel_send));
                    if (baiduVoiceStateListener == null)
                        return true;
                    baiduVoiceStateListener.voiceStateChange(ACTION_CANCEL);
                } else {
                    isCanceledRecog = false;
                    mVoice.setText(UI.getString(R.string.unpressed_send));
                    if (baiduVoiceStateListener == null)
                        return true;
                    baiduVoiceStateListener.voiceStateChange(ACTION_RECORDING);
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (isCanRecording()) {
                if (isCanceledRecog) {
                    baiduRecog.cancel();
                } else {
                    baiduRecog.stop();
                }
                mVoice.setText(UI.getString(R.string.pressed_speak));
                if (baiduVoiceStateListener != null) {
                    baiduVoiceStateListener.voiceStateChange(ACTION_UP);
                }
                // If recognition is still finishing after stop, the label is replaced by the
                // progress bar until stopListener restores it.
                if (baiduRecog.isRecognizing()) {
                    voiceBar.setVisibility(VISIBLE);
                    mVoice.setVisibility(GONE);
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture drops the recognition, resets the label and reports ACTION_UP.
            if (isCanRecording()) {
                baiduRecog.cancel();
            }
            mVoice.setText(UI.getString(R.string.pressed_speak));
            if (baiduVoiceStateListener == null)
                return true;

            baiduVoiceStateListener.voiceStateChange(ACTION_UP);
        }
        // Returning true for ACTION_DOWN is what lets the later move, up and cancel events of the
        // same gesture reach this listener.
        return true;
    }

    private void checkedPermission() {
        audio_per = UI.checkPermissionAndMind(mContext, Manifest.permission.RECORD_AUDIO, IntentAction.REQUEST_RECORD_AUDIO);
        card_per = UI.checkPermissionAndMind(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    public void setBaiduVoiceStateListener(BaiduVoiceStateListener baiduVoiceStateListener) {
        this.baiduVoiceStateListener = baiduVoiceStateListener;
    }

    @Override
    public void startRecogListener(int code) {
        // Each recognition start puts the unpressed_send text on the label; ACTION_DOWN is
        // reported only when a listener is set and both permissions hold.
        mVoice.setText(UI.getString(R.string.unpressed_send));
        if (baiduVoiceStateListener == null || !isCanRecording())
            return;

        baiduVoiceStateListener.voiceStateChange(ACTION_DOWN);
    }

    @Override
    public void recogingListener(int volume, int code) {
        if (baiduVoiceStateListener == null)
            return;

        // The arguments are passed to recordVolume in the order code, then volume, which is the
        // reverse of the order they arrive in.
        baiduVoiceStateListener.recordVolume(code, volume);
    }

    @Override
    public void stopListener(int code, String message) {
        // Undoes the progress state set in onTouch, so the voice label is visible again for the
        // next press.
        mVoice.setText(UI.getString(R.string.pressed_speak));
        mVoice.setVisibility(VISIBLE);
        voiceBar.setVisibility(GONE);
        if (baiduVoiceStateListener == null)
            return;
        baiduVoiceStateListener.endRecord(code, message);
    }

    public void destory() {
        // Passes the view's teardown on to the recognizer.
        baiduRecog.destory();
    }

    public void stop() {
        baiduRecog.onStop();
    }

    @Override
    public void itemClick(int id, Object object) {
        // A delete request from the phrase adapter opens a confirmation dialog whose button
        // listener is mListener, tagged REQUEST_DIALOG_DELETE and holding the entry; a phrase tap
        // and a REQUEST_DIALOG_DELETE callback are passed on to mListener with the same id and
        // object.
        if (id == CommonLanguageAdapter.DELETE_COMMON_LANGUAGE) {
            //删除常用语
            IKnowView.getInstance(mContext)
                    .setKnowClickListener(mListener)
                    .setCancelText(UI.getString(R.string.cancel))
                    .setBtText(UI.getString(R.string.enter))
                    .setRequest(IntentAction.REQUEST_DIALOG_DELETE)
                    .setObject(object)
                    .show(UI.getString(R.string.confirm_to_delete_the_common_language));
        } else if (id == CommonLanguageAdapter.CLICKED_COMMON_LANGUAGE) {
            if (mListener != null) {
                mListener.itemClick(id, object);
            }
        } else if (id == IntentAction.REQUEST_DIALOG_DELETE) {
            if (mListener != null)
                mListener.itemClick(IntentAction.REQUEST_DIALOG_DELETE, object);
        }
    }
}
