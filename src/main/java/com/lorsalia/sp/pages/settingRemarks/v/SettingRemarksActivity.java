/*
 * Screen that edits one short text value: a group name, the user's nickname inside a group, a
 * contact remark, the user's own nickname, or an assistant's nickname or welcome text, chosen by
 * the "action" extra. initData reads the action, id and starting text from the intent, then sets
 * the title, hint and length limit and pre-fills the field. The right title-bar item calls save,
 * which picks a presenter request by action. The presenter answers through the
 * SettingRemarksInterface callbacks, which hide the loading view, show a toast and close the
 * screen. The updatedContent flag, set by the text watcher, decides whether back asks to save
 * first.
 */
package com.lorsalia.sp.pages.settingRemarks.v;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.settingRemarks.p.SettingRemarksPresenter;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.HashMap;
import java.util.List;

public class SettingRemarksActivity extends BaseActivity implements MenuClickListener, SettingRemarksInterface, TextWatcher {

    /**
     * Values for the "action" intent extra; each one selects the title, hint, length limit and the
     * presenter request that save uses.
     */
    public static final int GROUP_NAME = 1;    //编辑群聊名称

    public static final int GROUP_IN_NAME = 2;  //编辑群内昵称

    public static final int PERSON_NAME = 3;   //编辑备注

    public static final int MY_NAME = 4;  //修改我的昵称

    public static final int PERSONAL_ROBOT_NIKENAME = 5;  //个人助理  昵称
    public static final int PERSONAL_ROBOT_WELCOME = 6;//个人助理 欢迎语

    private LinearLayout root;

    private SettingRemarksPresenter mPresenter;
    /**
     * Read from the intent; it stays 0 when the intent has no extras, and 0 matches none of the
     * action branches below.
     */
    private int mAction;  //编辑类型
    /**
     * Target id from the "id" extra; group requests receive it as a String, remark and assistant
     * requests as an int.
     */
    private int parallelId;
    /**
     * Character limit for the current action, used by both the length filter and the "n/max"
     * counter.
     */
    private int maxSize;
    /**
     * Starting text; it is compared with the field to detect edits and to skip saving unchanged
     * text.
     */
    private String mEditeContent;  //默认文字

    private EditText mEdittextName;  //编辑内容

    private Dialog mDialof;  //是否保存提示框

    private TextView mContent;

    private View mLayoutView;
    private TextView mIsSave;
    private TextView mDialogSave;
    private TextView mDialogNoSave;
    /**
     * Becomes true once the text differs from mEditeContent and is never cleared here; it drives
     * the save prompt on back and gates the MY_NAME save.
     */
    private boolean updatedContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_details);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        root = (LinearLayout) findViewById(R.id.ll_parent);

        // The save prompt and its layout are built once; showBottomDialog attaches the layout and
        // wires the buttons each time it shows.
        mDialof = new Dialog(this, R.style.DialogTheme);
        mLayoutView = View.inflate(this, R.layout.dialog_custom_layout, null);
        mIsSave = (TextView) mLayoutView.findViewById(R.id.is_save);
        mDialogSave = (TextView) mLayoutView.findViewById(R.id.dialog_save);
        mDialogNoSave = (TextView) mLayoutView.findViewById(R.id.dialog_no_save);

        mEdittextName = (EditText) findViewById(R.id.edittext_name);
        mContent = (TextView) findViewById(R.id.tv_content_size);
    }

    @Override
    protected void initData() {

        mPresenter = new SettingRemarksPresenter(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAction = bundle.getInt("action");
            parallelId = bundle.getInt("id");
            mEditeContent = bundle.getString("content");

        }

        // Tapping the empty parent area hides the keyboard (see onClick).
        root.setOnClickListener(this);
        mEdittextName.addTextChangedListener(this);
        // The length counter is hidden by default and shown only for PERSON_NAME.
        mContent.setVisibility(View.GONE);
        String titleTv = "";

        if (mAction == GROUP_IN_NAME) {
            titleTv = UI.getString(R.string.update_group_my_name);
            // For example, GROUP_IN_NAME sets 32, so input stops at 32 characters and the counter
            // reads 32/32; remarks allow 12, nicknames 15 and the welcome text 30.
            maxSize = 32;
            mEdittextName.addTextChangedListener(this);

        } else if (mAction == GROUP_NAME) {
            titleTv = UI.getString(R.string.update_group_name);
            maxSize = 32;

        } else if (mAction == PERSON_NAME) {
            titleTv = UI.getString(R.string.title_details);
            mEdittextName.setHint(UI.getString(R.string.add_remark));
            mContent.setVisibility(View.VISIBLE);
            maxSize = 12;

        } else if (mAction == MY_NAME) {
            titleTv = UI.getString(R.string.setting_nickname);
            maxSize = 15;
            mEdittextName.setHint(UI.getString(R.string.add_remark));
        } else if (mAction == PERSONAL_ROBOT_NIKENAME) {
            titleTv = UI.getString(R.string.setting_assist_nickname);
            maxSize = 15;
            mEdittextName.setHint(UI.getString(R.string.personal_assistant));
        } else if (mAction == PERSONAL_ROBOT_WELCOME) {
            titleTv = UI.getString(R.string.setting_assist_welcome);
            maxSize = 30;
            mEdittextName.setHint(UI.getString(R.string.personal_assistant_for_you));
        }
        // The length filter cuts typed and pasted text, and also the setText below, to maxSize
        // characters.
        mEdittextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});

        initTitle(true, -1, titleTv, UI.getString(R.string.details_ok), this);
        // For MY_NAME the menu text starts in its own colour; onTextChanged switches it to the
        // theme colour once the text is edited.
        if (mAction == MY_NAME) updateMenuTextColor(UI.getColor(R.color.view_ff6951));

        mEdittextName.requestFocus();  //文本框获取焦点

        // Pre-filling fires onTextChanged, which fills the counter; text equal to mEditeContent
        // leaves updatedContent false.
        mEdittextName.setText(mEditeContent);
        // Puts the cursor at the end of the pre-filled text.
        mEdittextName.setSelection(mEdittextName.length());

        mIsSave.setText(UI.getString(R.string.issave_details));
        mDialogSave.setText(UI.getString(R.string.save));
        mDialogNoSave.setText(UI.getString(R.string.no_save));
    }

    @Override
    public void menuClick(int id) {
        // Only the right title-bar item is handled. Assistant actions always save; every other
        // action returns without a request when the text equals the starting text.
        switch (id) {
            case R.id.lin_right:
                if (mAction == PERSONAL_ROBOT_NIKENAME || mAction == PERSONAL_ROBOT_WELCOME) {
                    save();
                } else if (mEditeContent.equals(StringUtil.getTextEditText(mEdittextName)))
                    return;
                else {
                    save();
                }
                break;
        }
    }

    /**
     * Sends the current text to the presenter according to the action. Group-nickname and remark
     * updates skip checkContent, so their text is sent as it is. The other actions pass
     * checkContent first, and MY_NAME is sent only if the text was edited.
     */
    private void save() {
        if (mAction == GROUP_IN_NAME) {
            mPresenter.requireUpdateGroupMyNike(StringUtil.getTextEditText(mEdittextName), parallelId + "");
        } else if (mAction == PERSON_NAME) {
            mPresenter.requireUpdateRemarks(StringUtil.getTextEditText(mEdittextName), parallelId);
        } else if (checkContent()) {
            if (mAction == MY_NAME && updatedContent)
                mPresenter.requireSaveMyInfo(new String[]{"nickname"}, new Object[]{StringUtil.getTextEditText(mEdittextName)});
            else if (mAction == GROUP_NAME)
                mPresenter.requireUpdateGroupName(mEditeContent, StringUtil.getTextEditText(mEdittextName), parallelId + "");
            else if (mAction == PERSONAL_ROBOT_NIKENAME)
                mPresenter.requirePersonalAssistInfo(new String[]{"nickname", "robotId"}, new Object[]{StringUtil.getTextEditText(mEdittextName), parallelId});
            else if (mAction == PERSONAL_ROBOT_WELCOME)
                mPresenter.requirePersonalAssistInfo(new String[]{"welcomes", "robotId"}, new Object[]{StringUtil.getTextEditText(mEdittextName), parallelId});
        }
    }

    /**
     * Returns true and shows the loading view when the field is not empty. When it is empty,
     * MY_NAME and GROUP_NAME show a notice, while assistant actions refill the field with the
     * default text and return false, so a second tap on save sends it.
     */
    private boolean checkContent() {
        String s = StringUtil.getTextEditText(mEdittextName);
        if (StringUtil.isEmpty(s)) {
            if (mAction == MY_NAME)
                IKnowView.getInstance(this).show(UI.getString(R.string.do_not_inputed_content));
            else if (mAction == PERSONAL_ROBOT_WELCOME)
                mEdittextName.setText(UI.getString(R.string.personal_assistant_for_you));
            else if (mAction == PERSONAL_ROBOT_NIKENAME)
                mEdittextName.setText(UI.getString(R.string.personal_assistant));
            else
                IKnowView.getInstance(this).show(UI.getString(R.string.the_content_can_not_null));
            return false;
        }
        LoadingView.getInstance(this).show();
        return true;
    }

    /**
     * Shows the save prompt at the bottom at full width. Save dismisses it and calls save;
     * don't-save dismisses it and closes the screen without sending.
     */
    private void showBottomDialog() {

        mDialof.setContentView(mLayoutView);
        Window dialogWindow = mDialof.getWindow();
        // Without a window the prompt cannot be placed, so nothing is shown.
        if (dialogWindow == null) return;
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDialof.show();

        // The listeners are set again on each showing and replace the earlier ones.
        mDialof.findViewById(R.id.dialog_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialof.dismiss();
                save();
            }
        });

        mDialof.findViewById(R.id.dialog_no_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialof.dismiss();
                SettingRemarksActivity.this.finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // When the group-name field has been emptied, back closes the screen without the prompt.
        if (mAction == GROUP_NAME && StringUtil.isEmpty(StringUtil.getTextEditText(mEdittextName))) {
            super.onBackPressed();
            return;
        }

        // Any edit since the screen opened, even one later undone, brings up the prompt.
        if (updatedContent) {
            showBottomDialog();
        } else super.onBackPressed();
    }


    /**
     * The robot list callbacks belong to the shared interface; this screen ignores them.
     */
    @Override
    public void resultRobotIndustry(List<RobotSceneEntity> list) {

    }

    @Override
    public void resultRobotScene(List<RobotSceneEntity> list) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_go_back:
                // The back arrow goes through onBackPressed so the save prompt still applies.
                onBackPressed();
                break;
            case R.id.ll_parent:
                UI.hideKeyboard(mEdittextName);
                break;
        }
    }

    /**
     * Each success callback hides the loading view, shows a toast and closes the screen.
     */
    @Override
    public void updataRemarksSuccess(String s) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.success_updata));
        finish();
    }

    @Override
    public void updataGroupNameSuccess() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.success_updata));
        finish();
    }

    @Override
    public void updataGroupMyNickSuccess() {
        UI.logE("修改群组昵称");
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.success_updata));
        finish();
    }

    @Override
    public void myInfoSuccess(HashMap<String, Object> data) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.success_updata));

        // The saved nickname is read back from the response map and written to the in-memory user
        // data and to the local database for the current user.
        String nickname = (String) data.get("nickname");
        Cache.userData.setNickname(nickname);
        SpDaoUtils.getInstance().updateUserNickName(Cache.currentUser, nickname);
        finish();
    }

    @Override
    public void assistInfoSuccess(HashMap<String, Object> data) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.success_updata));
        finish();
    }

    /**
     * Hides the loading view and shows the error text; only UPDATE_NICK_ERROR also closes the
     * screen.
     */
    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
        if (e.getErrorCode() == SpError.UPDATE_NICK_ERROR.Code()) finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        // Shows the current length over the limit, e.g. "7/12" for seven characters on the remark
        // screen.
        mContent.setText(text.length() + "/" + maxSize);

        // Any text that differs from the starting text marks the content as edited; for MY_NAME it
        // also highlights the menu text.
        if (!text.equals(mEditeContent)) {
            if (mAction == MY_NAME)
                updateMenuTextColor(UI.getColor(R.color.theme_color));
            updatedContent = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
