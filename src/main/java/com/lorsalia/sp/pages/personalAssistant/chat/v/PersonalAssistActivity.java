/*
 * Hosts the personal assistant chat. initData reads the robot or parallel id from the intent,
 * wires up the bottom input view and the message list, and asks PersonalAssistPresenter for the
 * first data while a loading view shows. The presenter answers through
 * PersonalAssistViewInterface: the first initData creates the AssistMsgAdapter, and later
 * callbacks refresh or scroll items by position. Clicks from the bottom view and the message
 * adapter all arrive in itemClick, which uses the type code to choose a presenter request or
 * another screen. Decor-view layout changes detect the soft keyboard and resize the root layout.
 * ContentLibraryPresenter sends the common-phrase update for a delete request.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.v;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.addContent.v.NewTrainingActivity;
import com.lorsalia.sp.pages.assistant.v.AppRobotEntity;
import com.lorsalia.sp.pages.assistant.v.AssistMessage;
import com.lorsalia.sp.pages.assistant.v.AssistMessageEntity;
import com.lorsalia.sp.pages.assistant.v.AssistMsgAdapter;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.contentLibrary.p.ContentLibraryPresenter;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryActivity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryViewInterface;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistPresenter;
import com.lorsalia.sp.pages.personalAssistant.commonSkill.v.CommonSkillEditActivity;
import com.lorsalia.sp.pages.previewMedia.v.SeeImageActivity;
import com.lorsalia.sp.pages.previewMedia.v.SeeVideoActivity;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.ScreenUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.voiceRecognize.BaiduVoiceStateListener;
import com.lorsalia.sp.views.chatBottomView.PersonalAssistBottomView;
import com.lorsalia.sp.views.chatBottomView.VoiceDialog;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

public class PersonalAssistActivity extends BaseActivity implements View.OnTouchListener, ItemClickListener,
        BaiduVoiceStateListener, View.OnLayoutChangeListener, MenuClickListener, PersonalAssistViewInterface, ContentLibraryViewInterface {

    public PersonalAssistPresenter mAssistPresenter;

    private RelativeLayout mRootLayout;

    private RecyclerView mRecyclerView;

    private AssistMsgAdapter mAdapter;

    /**
     * Stays null until the first initData callback, which adopts the presenter's list; scrollEnd
     * uses null to tell that no data has loaded yet.
     */
    private List<AssistMessageEntity> mList;

    /**
     * The robot id or parallel id from the intent extras, depending on isRobotId; it is null when
     * the activity starts with no extras.
     */
    private String mId;

    private PersonalAssistBottomView mPersonalAssistBottom;

    private VoiceDialog mVoice;

    /**
     * Last keyboard state seen by onLayoutChange, so the root height is changed only when the
     * state flips.
     */
    private boolean keyBoardIsVisible = false;
    /**
     * Layout params of mRootLayout, cast to FrameLayout params; initData sets them before it adds
     * the layout listener, and onRestart skips resizing while they are null.
     */
    private FrameLayout.LayoutParams params;
    /**
     * Reused for each visible-frame query and created on the first layout change.
     */
    private Rect rect;
    private ContentLibraryPresenter mContentLibPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views are already inflated if the base
        // class's onCreate looks them up.
        setContentView(R.layout.activity_personal_robot);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        mRootLayout = (RelativeLayout) findViewById(R.id.relative_layout_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_personal);
        mPersonalAssistBottom = (PersonalAssistBottomView) findViewById(R.id.personal_bottom);
        // Hidden until the initData callback brings the first data and makes it visible.
        mPersonalAssistBottom.setVisibility(View.GONE);
        mVoice = (VoiceDialog) findViewById(R.id.voice_dialog);
    }

    @Override
    protected void initData() {

        initTitle(true,-1,"",null,null);

        mAssistPresenter = new PersonalAssistPresenter(this);

        boolean isRobotId = true;
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            mId = bundle.getString("id");
            // Both isRobotId and showSetting default to true. showSetting is read only for robot
            // ids, so with a parallel id the presenter's menu flag is not set here.
            isRobotId = bundle.getBoolean("isRobotId", true);
            if (isRobotId) {
                boolean isShowSetting = bundle.getBoolean("showSetting", true);
                mAssistPresenter.setShowClassfyMenu(isShowSetting);
            }
        }

        // The stored keyboard height gives the bottom view a size to use before any layout change
        // has measured the real keyboard.
        int keyboardHeight = SharedUtils.getInt("KEY_KEYBOARD_HEIGHT");

        mPersonalAssistBottom.initKeyboardHeight(keyboardHeight);
        mRecyclerView.setLayoutManager(cycleManager);

        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Change animations are turned off and the durations set to zero, so the notifyItemChanged
        // calls from questionReply and updateItem redraw rows in place with no cross-fade or
        // delay.
        if (itemAnimator != null) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            mRecyclerView.getItemAnimator().setChangeDuration(0);
            mRecyclerView.getItemAnimator().setMoveDuration(0);
            mRecyclerView.getItemAnimator().setRemoveDuration(0);
        }
        // Touching the message list collapses the bottom panel through onTouch.
        mRecyclerView.setOnTouchListener(this);
        mPersonalAssistBottom.setItemClickListener(this);
        mPersonalAssistBottom.setBaiduVoiceStateListener(this);

        params = (FrameLayout.LayoutParams) mRootLayout.getLayoutParams();
        // Every layout pass of the decor view calls onLayoutChange, which is how keyboard show and
        // hide are detected.
        getWindow().getDecorView().addOnLayoutChangeListener(this);

        mContentLibPresenter = new ContentLibraryPresenter(this);

        mPersonalAssistBottom.setPresenter(mAssistPresenter);

        // The loading view stays up until the presenter calls initData or failed.
        showLoading();
        if(isRobotId) {
            mAssistPresenter.fetchInitDataByRobotId(mId);
        } else {
            mAssistPresenter.fetchInitDataByParallelId(mId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Robot info is null until the presenter has loaded it, so the first resume after creation
        // leaves the title and avatar for initData to set.
        AssistInfoEntity robotInf = mAssistPresenter.getRobotInf();
        if(robotInf == null) {
            return;
        }
        updateTitle(robotInf.getNickname());
        if(mAdapter != null) {
            mAdapter.setRobotHeadUrl(robotInf.getAvatarUrl());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
       if(params == null) {
           return;
       }
        // Restores the full height (the page area under the title bar), the same value
        // onLayoutChange uses while the keyboard is hidden.
        params.height = ((View) mRootLayout.getParent()).getHeight();
        mRootLayout.setLayoutParams(params);
    }

    private void hideBottom() {
        mPersonalAssistBottom.hideBottom();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideBottom();
        // Returns false so the RecyclerView still gets the event and scrolls normally.
        return false;
    }

    /**
     * Sole handler for clicks from the bottom view and the message adapter. The type code picks
     * the branch, and obj carries a payload whose class is checked before use; unknown types fall
     * through with no effect.
     */
    @Override
    public void itemClick(int type, Object obj) {
        if(type == PersonalAssistBottomView.TEXT_SEND_CLICKED) {
            String question = (String) obj;
            mAssistPresenter.fetchAnswer(question);
        } else if(type == AssistMsgAdapter.ID_CLICKED_TYPE) {
            if(obj instanceof PersonalAssistMenuEntity) {
                PersonalAssistMenuEntity menu = (PersonalAssistMenuEntity) obj;
                // Classify-menu ids: 1 opens assistant settings, 2 the content library for this
                // robot, 3 the form web page, and 4 common-skill editing; other ids do nothing.
                if(menu.getId() == 1) {
                    mPersonalAssistBottom.hideBottom();
                    skipActivity(SettingPerAssistActivity.class);
                } else if(menu.getId() == 2) {
                    mPersonalAssistBottom.hideBottom();
                    Bundle bundle = new Bundle();
                    AssistInfoEntity robotInf = mAssistPresenter.getRobotInf();
                    // The bottom panel is already hidden before this check, so a click made before
                    // robot info loads only closes the panel.
                    if(robotInf == null) {
                        return;
                    }
                    bundle.putString("robotName", robotInf.getNickname());
                    bundle.putInt("robotId", robotInf.getRobotId());
                    skipActivity(ContentLibraryActivity.class,bundle);
                } else if(menu.getId() == 3) {
                    mPersonalAssistBottom.hideBottom();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", h5Url.MY_FORM);
                    skipActivity(WebViewActivity.class,bundle);
                } else if(menu.getId() == 4) {
                    mPersonalAssistBottom.hideBottom();
                    skipActivity(CommonSkillEditActivity.class);
                }
            }
        } else if(type == R.id.tag_personal_assist_bottom_view_key_click_id) {
            if(obj instanceof CandidateKnowledgeRobotEntity) {
                CandidateKnowledgeRobotEntity candidateKnowledgeRobotEntity = (CandidateKnowledgeRobotEntity) obj;
                // An id of -1 marks the entry that asks for the next page of candidates; any other
                // id sends its name as a question.
                if(candidateKnowledgeRobotEntity.getId() == -1) {
                    mAssistPresenter.requireNextPageDate();
                } else {
                    mAssistPresenter.fetchAnswer(candidateKnowledgeRobotEntity.getName());
                }
            }
        } else if(type == PersonalAssistBottomView.TEXT_ADD_KNOWLEDGE_LIBRARY_CLICKED) {
            Bundle bundle = new Bundle();
            AssistInfoEntity robotInf = mAssistPresenter.getRobotInf();
            if(robotInf == null) {
                return;
            }
            bundle.putString("robotName", robotInf.getNickname());
            bundle.putInt("robotId", robotInf.getRobotId());
            skipActivity(ContentLibraryActivity.class,bundle);
        } else if(type == CommonLanguageAdapter.CLICKED_COMMON_LANGUAGE) {
            if(obj instanceof CommonLanguageEntity) {
                CommonLanguageEntity language = (CommonLanguageEntity) obj;
                mAssistPresenter.fetchAnswer(language.getQuestion());
            }
        } else if(type == IntentAction.REQUEST_DIALOG_DELETE) {
            if(obj instanceof CommonLanguageEntity) {
                AssistInfoEntity robotInf = mAssistPresenter.getRobotInf();
                if(robotInf == null) {
                    return;
                }
                LoadingView.getInstance(this).show();
                mContentLibPresenter.requireUpdateCommonLanguage(robotInf.getRobotId(), 0, obj);
            }
        } else if(type == R.id.tag_assist_msg_adapter_call_phone_click_id) {
            if(obj instanceof AppRobotEntity) {
                AppRobotEntity robotEntity = (AppRobotEntity) obj;
                UI.skipCallPhone(robotEntity.getValue());
            }
        } else if(type == R.id.tag_assist_msg_adapter_add_friend_click_id) {
            // add-friend clicks are ignored here
        } else if(type == R.id.tag_assist_msg_adapter_receive_pay_click_id) {
            if(obj instanceof AppRobotEntity) {
                AppRobotEntity robotEntity = (AppRobotEntity) obj;
                String orderUrl = h5Url.getAssistantPayUrl(robotEntity.getValue(),
                        String.valueOf(robotEntity.getKnowledgeId()), robotEntity.getUserId());
                Bundle bundle = new Bundle();
                bundle.putString("url", orderUrl);
                skipActivity(WebViewActivity.class,bundle);
            }
        } else if (type == R.id.tag_assist_msg_adapter_write_form_click_id) {
            if(obj instanceof Bundle) {
                Bundle aBundle = (Bundle) obj;
                // The bundle from the adapter is changed in place and then passed on to the web
                // view.
                aBundle.putInt("KEY_SPECIAL_TYPE", 10);
                skipActivity(WebViewActivity.class, aBundle);
            }
        } else if(type == R.id.tag_assist_msg_adapter_answer_edit_click_id) {
            LoadingView.getInstance(this).show();
            // obj must be an Integer here. The id is kept in a field because knowledgeDetail,
            // called back after the request finishes, needs it to open the editor.
            knowledgeId = (Integer) obj;
            mAssistPresenter.requireKnowledgeDetails(knowledgeId);
        } else if(type == R.id.iv_other_content) {
            if(obj instanceof AssistMessage) {
                AssistMessage message = (AssistMessage) obj;
                Bundle bundle = new Bundle();
                bundle.putString("url", message.getContent());
                skipActivity(SeeImageActivity.class,bundle);
                mPersonalAssistBottom.hideBottom();
            }
        } else if(type == R.id.rl_other_video_box) {
            if(obj instanceof AssistMessage) {
                AssistMessage message = (AssistMessage) obj;
                Bundle bundle = new Bundle();
                bundle.putString("path", message.getContent());
                bundle.putBoolean("only", true);
                skipActivity(SeeVideoActivity.class,bundle);
            }
        } else if(type == AssistMsgAdapter.ID_CLICKED_ROBOT_HEAD) {
            Bundle bundle = new Bundle();
            AssistInfoEntity robotInf = mAssistPresenter.getRobotInf();
            if(robotInf == null) {
                return;
            }
            bundle.putInt("robotId", robotInf.getRobotId());
            bundle.putInt("action", IntentAction.ACTION_MY_ROBOT_CARD);
            skipActivity(RobotCardActivity.class, bundle);
        }
    }

    @Override
    public void voiceStateChange(int state) {
        mVoice.changeIconState(state);
    }

    @Override
    public void recordVolume(int db, int scores) {
        mVoice.recordVolme(db,scores);
    }

    /**
     * type -1 shows a toast and puts the voice dialog in state 2; 1 sends the recognized text as a
     * question; -2 adds a local no-network answer without a request; other values are ignored.
     */
    @Override
    public void endRecord(int type, String text) {
        if(type == -1) {
            UI.showToastSafety(UI.getString(R.string.you_do_not_like_speak));
            voiceStateChange(2);
        } else if(type == 1) {
            mAssistPresenter.fetchAnswer(text);
        } else if(type == -2) {
            mAssistPresenter.addAnswer(UI.getString(R.string.assistant_not_net));
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The rect is reused on every layout pass to avoid allocating one each time.
        if(rect == null) {
            rect = new Rect();
        }
        mPersonalAssistBottom.initKeyboardHeight(getKeyBoardHeight(mRootLayout));//获取当前键盘的高度
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Subtracting the navigation bar height gives the bottom edge that the visible frame
        // should reach while no keyboard covers the screen.
        int bottomHeight = bottom - ScreenUtils.getNavigationBarHeight();
        //rect.bottom记录了当前可见区域的bottom，因为在关闭键盘时会多次执行当前方法
        //所以设置一个标示保证键盘显示状态变化时，只改变一次height
        if (bottomHeight != 0 && oldBottom != 0 && (bottomHeight-rect.bottom <= 0)) {
            if (keyBoardIsVisible) {
                params.height = ((View) mRootLayout.getParent()).getHeight();
                mRootLayout.setLayoutParams(params);
            }
            keyBoardIsVisible = false;
        } else {
            if (!keyBoardIsVisible) {
                // The height alternates between the page area's height and one less as the
                // keyboard state flips.
                params.height = ((View) mRootLayout.getParent()).getHeight() - 1;
                mRootLayout.setLayoutParams(params);
            }
            keyBoardIsVisible = true;
        }
        // The bottom view is told the current state on every pass, even when the root height was
        // left unchanged.
        mPersonalAssistBottom.setDisplayKeyBoard(keyBoardIsVisible);
    }

    /**
     * Opens settings for any menuId, after hiding the keyboard so it does not stay open over the
     * next screen.
     */
    @Override
    public void menuClick(int menuId) {
        UI.hideKeyboard(mRecyclerView);
        skipActivity(SettingPerAssistActivity.class);
    }

    @Override
    public void initData(String name, String headUrl, List<AssistMessageEntity> list) {
        hideLoading();
        // An empty name falls back to the default assistant title, both in this shared cache and
        // in updateTitle.
        Cache.currentRobotName = StringUtil.isEmpty(name) ?
                UI.getString(R.string.personal_assistant) : name;
        updateTitle(name);
        mPersonalAssistBottom.setVisibility(View.VISIBLE);
        if(mList == null) {
            mList = list;
            mAdapter = new AssistMsgAdapter(mList, this, this, displayWidth);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setRobotHeadUrl(headUrl);
            mAdapter.setAllowEdit(mAssistPresenter.isShowClassfyMenu());
        } else {
            mAdapter.notifyDataSetChanged();//这里可以优化为局部UI刷新
        }
    }

    private void updateTitle(String name) {
        // The settings icon, with this activity as its menu listener, appears only once robot info
        // has loaded and the classify menu is enabled.
        if(mAssistPresenter.getRobotInf() != null
                && mAssistPresenter.isShowClassfyMenu()) {
            initTitle(true,-1,
                    StringUtil.isEmpty(name) ?
                            UI.getString(R.string.personal_assistant) : name,R.mipmap.pac_nav_icon_settings,this);
        } else {
            initTitle(true,-1,
                    StringUtil.isEmpty(name) ?
                            UI.getString(R.string.personal_assistant) : name,null,null);
        }
    }

    public void scrollEnd() {
        // With no manager, no data or an empty list there is nothing to scroll to, so size()-1 is
        // never -1 here.
        if(cycleManager == null || mList == null || mList.size() == 0) {
            return;
        }
        cycleManager.scrollToPosition(mList.size() - 1);
    }

    /**
     * Refreshes one row when the position is in range, and the whole list otherwise. For example,
     * with 10 messages position 5 refreshes row 5 and aligns it to the top. Position -1 refreshes
     * everything and scrolls to index 9, the newest message.
     */
    @Override
    public void questionReply(int position) {
        if(mAdapter != null) {
            if(position >= 0 && position < mList.size()) {
                mAdapter.notifyItemChanged(position);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
        // Positions -1 and 0 both scroll to the last message; any other position scrolls so that
        // item's top edge sits at the top of the list.
        if(position == -1 || position == 0) {
            cycleManager.scrollToPosition(mList.size() - 1);
        } else {
            cycleManager.scrollToPositionWithOffset(position,0);
        }
    }

    /**
     * Same refresh rule as questionReply, with no scrolling.
     */
    @Override
    public void updateItem(int position) {
        if(mAdapter != null) {
            if(position >= 0 && position < mList.size()) {
                mAdapter.notifyItemChanged(position);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void knowledgeDetail(ContentLibraryEntity knowledge) {
        LoadingView.getInstance(this).hide();
        Bundle bundle = new Bundle();
        bundle.putInt("knowledgeId", knowledgeId);
        skipActivity(NewTrainingActivity.class,bundle);
    }

    private int knowledgeId;

    @Override
    public void failed(SpException e) {
        // The loading view is hidden even for a null error, but the toast and the bottom view's
        // failure refresh need a non-null one.
        LoadingView.getInstance(this).hide();
        if(e == null) {
            return;
        }
        UI.showToastSafety(e.toString());
        mPersonalAssistBottom.refreshFailed();
    }

    @Override
    public void commonLanguage(List<CommonLanguageEntity> list, int total) {
        // total goes to the bottom view together with the page, for its own paging.
        mPersonalAssistBottom.updateCommonList(list, total);
    }

    @Override
    public void resultUpdateCommonLanguage(boolean success, Object obj) {
        // The loading view shown for the delete request is hidden here, whatever the result.
        LoadingView.getInstance(this).hide();
        if(success) {
            return;
        }
        if(obj instanceof CommonLanguageEntity) {
            mPersonalAssistBottom.removeCommonObject((CommonLanguageEntity) obj);
        }
    }

    @Override
    public void candidateList(List<CandidateKnowledgeRobotEntity> list) {
        mPersonalAssistBottom.updateKeyList(list);
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the base class destroys the activity.
        mAssistPresenter.onDestroy();
        super.onDestroy();
    }

    /**
     * No-op: this screen uses ContentLibraryPresenter only for the common-phrase update, so the
     * library list, delete and share callbacks are not needed.
     */
    @Override
    public void resultContentLibraryList(List<ContentLibraryEntity> contentLibraryEntities, int total) {

    }

    @Override
    public void knowledgeDeleted() {
    }

    @Override
    public void updatedShareStatus(ContentLibraryEntity contentLibraryEntity) {

    }
}
