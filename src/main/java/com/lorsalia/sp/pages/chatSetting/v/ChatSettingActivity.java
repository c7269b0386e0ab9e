/*
 * Chat settings screen for one contact whose id arrives in the intent extra "id". initData builds
 * the presenter, looks the contact up in the local database, hides friend-only rows for
 * non-friends or the user's own id, and fills in how the contact was added. onResume refreshes the
 * remarks and the blacklist switch each time the screen returns. Deleting the contact or switching
 * the blacklist on goes through a bottom confirmation dialog that reuses one inflated layout,
 * while switching it off goes straight to the presenter. Each presenter result hides the loading
 * indicator and shows a toast.
 */
package com.lorsalia.sp.pages.chatSetting.v;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chatSetting.p.ChatSettingPresenter;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.report.v.ReportActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.SwitchClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;

public class ChatSettingActivity extends BaseActivity implements ItemClickListener, ChatSettingViewInterface {


    private LineClickView mSettingDetails;
    private LineClickView mL_source;
    /**
     * One dialog reused for both prompts; its content view and button listeners are set again each
     * time a prompt opens.
     */
    private Dialog mDialog;
    /**
     * Inflated once in initViews; mTitle and the two dialog buttons live inside it, not in the
     * activity layout.
     */
    private View mLayoutView;
    private TextView mTitle;
    private TextView mDialogSave;
    private TextView mDialogNoSave;
    private SwitchClickView mAddBlack;
    private LineClickView mReport;
    private TextView mDeleteUser;
    private String mRemarks;
    private String parallelId;
    private ChatSettingPresenter mPresenter;
    /**
     * True when the id matches Cache.currentUser; stays false when the id is empty or extras are
     * missing.
     */
    private boolean isMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friend_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that remarks edited in SettingRemarksActivity and any
        // blacklist change appear when the user comes back.
        ContactListEntity information = SpDaoUtils.getInstance().queryUserInfo(parallelId);
        // A missing contact and empty remarks both give "", which is then shown as the
        // R.string.nothing text.
        mRemarks = information == null || StringUtil.isEmpty(information.getRemarks()) ? "" : information.getRemarks();
        mAddBlack.setChecked(SpDaoUtils.getInstance().queryBlackUser(parallelId));
        mSettingDetails.setTipsText(StringUtil.isEmpty(mRemarks) ? UI.getString(R.string.nothing) : mRemarks);
    }

    @Override
    protected void initViews() {
        // Parent is null because this layout becomes the dialog's content later, in onClick or
        // itemClick, rather than part of this screen.
        mLayoutView = View.inflate(this, R.layout.dialog_custom_layout, null);
        mTitle = (TextView) mLayoutView.findViewById(R.id.is_save);
        mDialogSave = (TextView) mLayoutView.findViewById(R.id.dialog_save);
        mDialogNoSave = (TextView) mLayoutView.findViewById(R.id.dialog_no_save);
        mSettingDetails = (LineClickView) findViewById(R.id.setting_details);
        mL_source = (LineClickView) findViewById(R.id.l_source);
        mAddBlack = (SwitchClickView) findViewById(R.id.add_black);
        mReport = (LineClickView) findViewById(R.id.report);
        mDeleteUser = (TextView) findViewById(R.id.delete_user);
        mReport.setOnClickListener(this);
        mAddBlack.setSwitchClickListener(this);
        mSettingDetails.setOnClickListener(this);
        mDeleteUser.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        initTitle(true, -1, UI.getString(R.string.means_setting), null, null);
        // The dialog starts empty; setContentView(mLayoutView) happens just before each
        // showBottomDialog call.
        mDialog = new Dialog(this, R.style.DialogTheme);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            parallelId = extras.getString("id");
            Cache.currentFrom = parallelId;
            if (!StringUtil.isEmpty(parallelId)) {
                isMe = parallelId.equals(Cache.currentUser);
            }
            mPresenter = new ChatSettingPresenter(ChatSettingActivity.this, parallelId);
            UI.logE("parallelId:" + parallelId);
            ContactListEntity information = SpDaoUtils.getInstance().queryUserInfo(parallelId);
            UI.logE("拿出数据数据" + information);
            // An id with no local record returns here, leaving every row visible and the source
            // text unset.
            if (information == null) {
                return;
            }
            // Non-friends and the user's own entry lose the delete, source and remarks rows; only
            // the own entry also loses report, so a non-friend can still be reported.
            if (!information.isFriended() || isMe) {
                mDeleteUser.setVisibility(View.GONE);
                mL_source.setVisibility(View.GONE);
                mSettingDetails.setVisibility(View.GONE);
                if (isMe) {
                    mReport.setVisibility(View.GONE);
                }
            }
            // Each known ADDED_SOURCE value fills the same pass_group_add template with a
            // different label; for example, GROUP inserts the group string, and any other value
            // leaves the text empty.
            String sourceStr = "";
            if (information.getSource() == Status.ADDED_SOURCE.GROUP) {
                sourceStr = String.format(UI.getString(R.string.pass_group_add), UI.getString(R.string.group));
            } else if (information.getSource() == Status.ADDED_SOURCE.PHONE) {
                sourceStr = String.format(UI.getString(R.string.pass_group_add), UI.getString(R.string.sp_phone));
            } else if (information.getSource() == Status.ADDED_SOURCE.CONTACT) {
                sourceStr = String.format(UI.getString(R.string.pass_group_add), UI.getString(R.string.phone_contacts));
            } else if (information.getSource() == Status.ADDED_SOURCE.SCAN) {
                sourceStr = String.format(UI.getString(R.string.pass_group_add), UI.getString(R.string.rich_scan));
            } else if (information.getSource() == Status.ADDED_SOURCE.PARALLED_ID) {
                sourceStr = String.format(UI.getString(R.string.pass_group_add), UI.getString(R.string.sp_number));
            } else if (information.getSource() == Status.ADDED_SOURCE.AI_ADD) {
                sourceStr = String.format(UI.getString(R.string.pass_group_add), UI.getString(R.string.ai_add));
            } else if (information.getSource() == Status.ADDED_SOURCE.SEE_FRIEND_CARD) {
                sourceStr = String.format(UI.getString(R.string.pass_group_add), UI.getString(R.string.see_friend_card));
            }
            mL_source.setTipsText(sourceStr);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.delete_user:
                // Delete prompt: a two-line title and a red confirm button, set on the shared
                // dialog views before it is shown.
                String title = UI.getString(R.string.define_delete_user) + "\n" + UI.getString(R.string.delete_user_and_recoding_message);
                mTitle.setText(title);
                mDialogSave.setText(UI.getString(R.string.delete_in));
                mDialogSave.setTextColor(UI.getColor(R.color.red));
                mDialogNoSave.setText(UI.getString(R.string.cancel_move));
                mDialog.setContentView(mLayoutView);
                showBottomDialog(Status.MEANS_TYPE.DELETE_FRIEND);
                break;

            case R.id.report:
                skipActivity(ReportActivity.class);
                break;

            case R.id.setting_details:
                Bundle bundle = new Bundle();
                bundle.putInt("action", 3);
                // parallelId must parse as a decimal int here; Integer.valueOf throws
                // NumberFormatException for anything else, including null.
                bundle.putInt("id", Integer.valueOf(parallelId));
                bundle.putString("content", mRemarks);
                skipActivity(SettingRemarksActivity.class, bundle);
                break;
        }
    }

    @Override
    public void itemClick(int i, Object obj) {
        switch (i) {
            case R.id.add_black:
                // Turning the switch on asks for confirmation first; turning it off removes the
                // contact from the blacklist at once, with the loading view shown until a result
                // or failure hides it.
                if (mAddBlack.isChecked()) {
                    mTitle.setText(UI.getString(R.string.add_black_no_send_message));
                    mDialogSave.setText(UI.getString(R.string.move_in));
                    mDialogNoSave.setText(UI.getString(R.string.cancel_move));
                    mDialog.setContentView(mLayoutView);
                    showBottomDialog(Status.MEANS_TYPE.ADD_BLACK);
                } else {
                    LoadingView.getInstance(this).show();
                    mPresenter.requireRemoveBlack();
                }
                break;
        }
    }

    /**
     * state selects which presenter request the confirm button issues and whether cancelling
     * resets the switch; listeners are replaced on each call, so the latest state applies.
     */
    private void showBottomDialog(final int state) {
        Window window = mDialog.getWindow();
        // Bottom-anchored, full-width sheet whose height follows its content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
        // Outside taps cannot cancel, but the back key still can, and that reaches the cancel
        // listener below.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the blacklist prompt unchecks the switch so it matches the
                // unchanged blacklist state.
                if (state == Status.MEANS_TYPE.ADD_BLACK) {
                    mAddBlack.setChecked(false);
                }
            }
        });
        // Buttons are looked up on the dialog, which works because mLayoutView was set as its
        // content before this call.
        mDialog.findViewById(R.id.dialog_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingView.getInstance(ChatSettingActivity.this).show();
                if (state == Status.MEANS_TYPE.DELETE_FRIEND) {
                    mPresenter.requireDeleteUser();
                } else if (state == Status.MEANS_TYPE.ADD_BLACK) {
                    mPresenter.requireAddBlack();
                }
                // dismiss does not fire the cancel listener, so the switch stays checked after
                // confirming.
                mDialog.dismiss();
            }
        });

        mDialog.findViewById(R.id.dialog_no_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the blacklist prompt turns the blacklist switch back off.
                if (state == Status.MEANS_TYPE.ADD_BLACK) {
                    mAddBlack.setChecked(false);
                }
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void requireDeleteFriend() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.delete_user_success));
        Cache.finishOneLastAct();
    }

    @Override
    public void requireAddBlack() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.add_black_success));
    }

    @Override
    public void requireRemoveBlack() {
        UI.showToastSafety(UI.getString(R.string.remove_black_success));
        LoadingView.getInstance(this).hide();
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }
}
