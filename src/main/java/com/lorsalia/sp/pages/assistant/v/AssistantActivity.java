/*
 * Runs the assistant chat screen: a RecyclerView of AssistMessageEntity rows, a bottom input view
 * for keys, text and voice, and a voice dialog. initData wires the list, the input listeners and a
 * window layout listener, then asks AssistantPresenter for the initial data. The
 * AssistantViewInterface methods below handle its results; the first initData callback takes the
 * list it is given as mList and builds the adapter over it, so later replies only need notify
 * calls. Clicks from the bottom view and the adapter all go through itemClick, which either sends
 * a question to the presenter or opens a web, integral or settings page. Keyboard visibility is
 * detected from layout changes and marked by shortening the root layout by one pixel.
 */
package com.lorsalia.sp.pages.assistant.v;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.assistant.p.AssistantPresenter;
import com.lorsalia.sp.pages.fragments.discovery.v.ClassifyEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.member.integralDetail.v.IntegralDetailActivity;
import com.lorsalia.sp.pages.personalInfo.v.PersonalInfoActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.ScreenUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.voiceRecognize.BaiduVoiceStateListener;
import com.lorsalia.sp.views.chatBottomView.AssistantBottomView;
import com.lorsalia.sp.views.chatBottomView.VoiceDialog;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

public class AssistantActivity extends BaseActivity implements ItemClickListener, BaiduVoiceStateListener, View.OnLayoutChangeListener, AssistantViewInterface, View.OnTouchListener {

    private RecyclerView mRecyclerView;
    private RelativeLayout mRootLayout;
    private List<AssistMessageEntity> mList;
    private AssistMsgAdapter adapter;
    private AssistantBottomView assistantBottomView;
    private VoiceDialog mVoice;
    public AssistantPresenter assistantPresenter;
    /**
     * Question from the launching intent. It is sent once, after the first initData callback, and
     * then cleared.
     */
    private String pageQuestion = "";
    /**
     * Robot id from the last personal assistant reply, passed to the settings page. It stays 0
     * until a reply arrives.
     */
    private int mRobotId;
    /**
     * The root layout's params. onLayoutChange toggles their height and onRestart restores it.
     */
    private FrameLayout.LayoutParams params;
    /**
     * Buffer for the window's visible display frame, created once and reused on every layout pass.
     */
    private Rect rect;
    /**
     * Keyboard state from the last layout pass; the root height is rewritten only when this flips.
     */
    private boolean keyBoardIsVisible = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_assistant);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mRootLayout = findViewById(R.id.rl_root);
        mRecyclerView = findViewById(R.id.recyclerView_msg);
        assistantBottomView = findViewById(R.id.bottom);
        mVoice = findViewById(R.id.voice_dialog);
    }

    @Override
    protected void initData() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            pageQuestion = mBundle.getString("question");
        }

        mRecyclerView.setLayoutManager(cycleManager);
        // Turns off change animations and sets the change, move and remove durations to zero, so
        // rows updated in place redraw at once instead of cross-fading.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator != null) {
            ((DefaultItemAnimator)animator).setSupportsChangeAnimations(false);
            mRecyclerView.getItemAnimator().setChangeDuration(0);
            mRecyclerView.getItemAnimator().setMoveDuration(0);
            mRecyclerView.getItemAnimator().setRemoveDuration(0);
        }

        // Any touch on the list hides the keyboard through onTouch, which returns false so
        // scrolling still works.
        mRecyclerView.setOnTouchListener(this);
        assistantPresenter = new AssistantPresenter(this);
        assistantBottomView.setItemClickListener(this);
        assistantBottomView.setVoiceStateChangeListener(this);
        // This cast requires the root layout's parent to be a FrameLayout.
        params = (FrameLayout.LayoutParams) mRootLayout.getLayoutParams();
        // Layout changes of the whole window drive the keyboard detection in onLayoutChange.
        getWindow().getDecorView().addOnLayoutChangeListener(this);

        // Requests the initial data only after the presenter and all listeners are in place.
        assistantPresenter.fetchInitData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any keyboard still open when the screen comes back to the front.
        hideBottom();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (params == null) {
            return;
        }
        // Restores full height (the page area under the title bar), since the keyboard handling
        // may have left the root one pixel shorter.
        params.height = ((View) mRootLayout.getParent()).getHeight();
        mRootLayout.setLayoutParams(params);
    }

    /**
     * Handles clicks from both the bottom view and the adapter: type names the source and action,
     * and obj is checked with instanceof before it is cast, so a payload of the wrong type is
     * ignored.
     */
    @Override
    public void itemClick(int type, Object obj) {
        if (type == AssistantBottomView.KEY_CLICKED) {
            if (obj instanceof Dictionaries) {
                // Closes the keyboard, then sends the key's slot value as the question.
                hideBottom();
                Dictionaries item = (Dictionaries) obj;
                assistantPresenter.fetchAnswer(item.getSlotValue());
            }
        } else if (type == AssistMsgAdapter.ID_CLICKED_TYPE) {
            if (obj instanceof ClassifyEntity) {
                //全部分类
                ClassifyEntity entity = (ClassifyEntity) obj;
                Bundle mBundle = new Bundle();
                // The category name is appended directly to the H5 domain to form the URL.
                mBundle.putString("url", h5Url.getH5Domain() + entity.getName());
                mBundle.putBoolean("more", true);
                mBundle.putBoolean("allSharePanel", true);

                skipActivity(WebViewActivity.class, mBundle);
            }
        } else if (type == AssistantBottomView.TEXT_SEND_CLICKED) {
            // 单个问题回复
            assistantPresenter.clearResultQuery();
            // Called only after clearResultQuery, so the typed text starts a new query.
            assistantPresenter.fetchAnswer((String) obj);
        } else if (type == AssistMsgAdapter.ID_CLICKED_VERTICAL_RESULT) {
            if (obj instanceof ContentEntity) {
                ContentEntity entity = (ContentEntity) obj;
                // Forms domain + module + "/" + id + ".html"; for example, module "news" and id 42
                // give the domain followed by news/42.html.
                String url = h5Url.getH5Domain()
                        + entity.getModule()
                        + "/"
                        + entity.getId()
                        + ".html";
                Bundle mBundle = new Bundle();
                mBundle.putString("url", url);
                mBundle.putBoolean("more", true);
                mBundle.putBoolean("allSharePanel", true);

                skipActivity(WebViewActivity.class, mBundle);
            }
        } else if (type == AssistMsgAdapter.ID_CLICKED_INTEGRAL) {//积分余额
            if (obj instanceof AssistIntegralEntity) {
                AssistIntegralEntity entity = (AssistIntegralEntity) obj;
                Bundle mBundle = new Bundle();
                mBundle.putInt("integral", entity.getCreditsNum());
                mBundle.putInt("creditsId", entity.getId());
                skipActivity(IntegralDetailActivity.class, mBundle);
            }
        } else if (type == AssistMsgAdapter.ID_CLICKED_VERTICAL_RESULT_SEE_MORE || type == AssistMsgAdapter.ID_CLICKED_INTEGRAL_SHOP_SEE_MORE
                || type == AssistMsgAdapter.ID_CLICKED_INTEGRAL_SHOP_RESULT) {
            // These three actions already carry a complete URL string, which is opened as it is.
            if (obj instanceof String) {
                Bundle mBundle = new Bundle();
                mBundle.putString("url", (String) obj);
                mBundle.putBoolean("more", true);
                mBundle.putBoolean("allSharePanel", true);

                skipActivity(WebViewActivity.class, mBundle);
            }

        } else if (type == AssistMsgAdapter.ID_CLICKED_RECEIVE_PERSONAL_ASSIST) {//小D回复大管家
            // The loading view shown here is hidden again in personalAssistReceived or failed.
            LoadingView.getInstance(this).show();
            assistantPresenter.getPersonalAssist();

        } else if (type == AssistMsgAdapter.ID_CLICKED_SETTING_PERSONAL_ASSIST) {//大管家设置
            Bundle mBundle = new Bundle();
            // Sends the stored robot id. The result comes back in onActivityResult under
            // REQUEST_DIALOG_SETTING_ASSIST.
            mBundle.putInt("robotId", mRobotId);
            skipActivityForResult(PersonalInfoActivity.class, mBundle, IntentAction.REQUEST_DIALOG_SETTING_ASSIST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results from the assistant settings page are handled. The returned state
        // chooses which confirmation line the presenter adds, and any other state adds nothing.
        if (resultCode == RESULT_OK) {

            if (requestCode == IntentAction.REQUEST_DIALOG_SETTING_ASSIST) {
                Bundle mBundle = data.getExtras();
                if (null == mBundle) {
                    return;
                }
                int state = mBundle.getInt("state");
                if (state == IntentAction.ACTION_SETTING_ASSIST_EXIT) {
                    assistantPresenter.addAnswer(UI.getString(R.string.cancel_setting_personal_assistant));
                } else if (state == IntentAction.ACTION_SETTING_ROBOT_SUCCESS) {
                    assistantPresenter.addAnswer(UI.getString(R.string.personal_assistant_setting_success));
                }
            }
        }
    }

    private void hideBottom() {
        assistantBottomView.hideKeyboard();
    }

    public void scrollEnd() {
        // Scrolls to the last row; mList must already have been set by initData.
        cycleManager.scrollToPosition(mList.size() -1);
    }

    /**
     * Refreshes either every row or just showPosition, then scrolls. A single-row update at a
     * position other than 0 or -1 puts that row's top at the top of the list; for example,
     * showPosition 5 with isAllUpdate false scrolls row 5 to offset 0. Position 0, position -1 or
     * a full update jumps to the last row instead.
     */
    @Override
    public void questionReply(int showPosition, boolean isAllUpdate) {
        // The adapter exists only after the first initData callback, so earlier replies are
        // dropped.
        if (adapter == null) {
            return;
        }

        if (isAllUpdate) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemChanged(showPosition);
        }

        if(showPosition != -1 && showPosition != 0 && !isAllUpdate) {
            cycleManager.scrollToPositionWithOffset(showPosition, 0);
        } else {
            cycleManager.scrollToPosition(mList.size() - 1);
        }
    }

    @Override
    public void specialReply(final int type, final Object reply) {
        // 目前特殊操作是打开webView
        UI.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (reply instanceof String) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("url", (String) reply);
                    mBundle.putBoolean("more", true);
                    mBundle.putBoolean("allSharePanel", true);
                    mBundle.putInt("KEY_SPECIAL_TYPE", type);

                    skipActivity(WebViewActivity.class, mBundle);
                }
            }
        }, 700);
    }

    @Override
    public void dictionaryList(List<Dictionaries> dictionaries) {
        // Replaces the keys offered by the bottom view, then scrolls to the newest row.
        assistantBottomView.updateKeyList(dictionaries);

        scrollEnd();
    }

    @Override
    public void personalAssistReceived(int result, int robotId) {
        // Stores the robot id for the settings page, hides the loading view shown by itemClick and
        // redraws every row; result is not used.
        this.mRobotId = robotId;

        LoadingView.getInstance(this).hide();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled.
        switch (v.getId()) {
            case R.id.titlebar_go_back:
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onStop() {
        // The bottom view is stopped on every onStop, not only when the screen finishes.
        assistantBottomView.stop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back always finishes, which also runs the bottom view cleanup in finish.
        finish();
    }

    @Override
    public void finish() {
        // The null check covers finish being called before initViews has found the view.
        if (assistantBottomView != null) {
            assistantBottomView.destory();
        }

        super.finish();
    }

    /**
     * On the first call, list becomes mList and the adapter is created over it, so the list is
     * shared with the presenter; later calls only refresh the robot head image. The title is set
     * from welMsg on every call.
     */
    @Override
    public void initData(String welMsg, List<AssistMessageEntity> list) {
        initTitle(true, -1,welMsg, null, null);
        if (mList == null) {
            mList = list;

            adapter = new AssistMsgAdapter(mList, this, this, displayWidth);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setRobotHeadUrl(assistantPresenter.getRoboHead());
        }

        if (!StringUtil.isEmpty(pageQuestion)) {
            assistantPresenter.fetchAnswer(pageQuestion);
            // Cleared so that a later initData call does not send the same question again.
            pageQuestion = "";
        }
    }



    @Override
    public void voiceStateChange(int state) {
        mVoice.changeIconState(state);
    }

    @Override
    public void recordVolume(int volume, int pastTime) {
        mVoice.recordVolme(volume, pastTime);
    }

    @Override
    public void endRecord(int code, String content) {
        if (code == -1) { // 没结果
            UI.showToastSafety(UI.getString(R.string.you_do_not_like_speak));

            voiceStateChange(2);
        } else if (code == 1) { // 有结果
            assistantPresenter.fetchAnswer(content);
        } else if (code == -2) { // 无网
            assistantPresenter.addAnswer(UI.getString(R.string.assistant_not_net));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /*
         *      处理权限
         *      1,麦克风
         *      2，存储
         */
        if (requestCode == IntentAction.REQUEST_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mList == null) {
                    return;
                }

                cycleManager.scrollToPosition(mList.size() - 1);
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.RECORD_AUDIO);
            }

        } else if (requestCode == IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mList == null) {
                    return;
                }

                cycleManager.scrollToPosition(mList.size() - 1);
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (IntentAction.REQUEST_PERMISSION_APPLY == requestCode) {
            // isPermission ends up true if any result is denied, and then the microphone dialog is
            // shown. An empty result array shows nothing.
            boolean isPermission = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    isPermission = true;
                    break;
                }
            }

            if(isPermission) {
                UI.diyPermissionDialog(this, Manifest.permission.RECORD_AUDIO);
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        if(rect == null){
            rect = new Rect();
        }

        // The bottom view's keyboard height is refreshed on every layout pass, before visibility
        // is decided.
        assistantBottomView.initKeyboardHeight(getKeyBoardHeight(mRootLayout));

        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // bottom is the decor view's new bottom edge; the navigation bar height is subtracted from
        // it before the comparison below.
        int rootInvisibleHeight = bottom - ScreenUtils.getNavigationBarHeight();// 根布局不可见的高度
        // 可见大小与不可见大小差值<=0,说明键盘没有占据rootView的大小
        if (rootInvisibleHeight != 0 && oldBottom != 0 && rootInvisibleHeight - rect.bottom <= 0) {
            if (keyBoardIsVisible) {
                // Returns the root to its parent's full height when the keyboard goes away.
                params.height = ((View) mRootLayout.getParent()).getHeight();
                mRootLayout.setLayoutParams(params);
            }

            keyBoardIsVisible = false;
        } else {
            if (!keyBoardIsVisible) {
                // Sets the root one pixel shorter than its parent. The keyBoardIsVisible guard
                // means the params are written once per transition, not on every pass.
                params.height = ((View) mRootLayout.getParent()).getHeight() - 1;
                mRootLayout.setLayoutParams(params);
            }
            keyBoardIsVisible = true;
        }

        // Passes the result of every pass to the bottom view, even when the state has not changed.
        assistantBottomView.setDisplayKeyBoard(keyBoardIsVisible);
    }

    @Override
    public void failed(SpException e) {
        // Hides any loading view, such as the one shown for the personal assistant request, and
        // shows the exception text when e is given.
        LoadingView.getInstance(this).hide();
        if (e != null)
            UI.showToastSafety(e.toString());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideBottom();
        return false;
    }
}
