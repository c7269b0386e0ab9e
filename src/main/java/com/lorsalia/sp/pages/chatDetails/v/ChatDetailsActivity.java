/*
 * Chat-details screen for a one-to-one chat: it shows the other user's avatar and name, a
 * do-not-disturb switch and entries for adding people to a group, opening the profile card,
 * searching history, reporting and clearing messages. initData reads the user's parallelId from
 * the intent and creates the presenter, which answers through singleInfo, removedUserMessage,
 * notDisturbing and failed. Taps on views go to onClick, while the switch and the confirm dialog
 * report through itemClick. Clearing history first asks for confirmation in the bottom dialog.
 */
package com.lorsalia.sp.pages.chatDetails.v;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chatDetails.p.ChatDetailPresenter;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.report.v.ReportActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.selectContacts.v.SelectContactsActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.CircleImageView;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.SwitchClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;

public class ChatDetailsActivity extends BaseActivity implements ChatDetailViewInterface, ItemClickListener {

    private CircleImageView mIconHead;
    private TextView mTextAdd, mTextNickName;
    private ImageView mIconAdd;
    /**
     * Shared Bundle reused by every navigation in onClick; it is created on first use and keeps
     * keys put by earlier taps.
     */
    private Bundle bundle;
    private ArrayList<ContactListEntity> userList;
    /**
     * Id of the other user, read from the intent extras; stays null if the intent had no extras.
     */
    private String parallelId;
    private SwitchClickView mSwNoDistrub;
    private ChatDetailPresenter mPresenter;
    private BottomDialogView dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat_details);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        initTitle(true, -1, UI.getString(R.string.chat_details), "", null);

        mIconHead = (CircleImageView) findViewById(R.id.icon_head);
        mIconAdd = (ImageView) findViewById(R.id.icon_add);
        mTextAdd = (TextView) findViewById(R.id.tv_invite_text);
        mTextNickName = (TextView) findViewById(R.id.text_nick_name);
        dialogView = (BottomDialogView) findViewById(R.id.bottom_box);
        LineClickView lineFindChatRecord = (LineClickView) findViewById(R.id.line_find_chat_record);
        mSwNoDistrub = (SwitchClickView) findViewById(R.id.sw_no_distrub);
        LineClickView lineReport = (LineClickView) findViewById(R.id.line_report);
        TextView mTexDeleteChat = (TextView) findViewById(R.id.tex_delete_chat);

        lineFindChatRecord.setOnClickListener(this);
        lineReport.setOnClickListener(this);
        mTexDeleteChat.setOnClickListener(this);

        mIconHead.setOnClickListener(this);
        // The switch reports through itemClick, not onClick, so its handling lives there.
        mSwNoDistrub.setSwitchClickListener(this);
        mIconAdd.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // This local Bundle shadows the field, which stays null until onClick fills it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.parallelId = bundle.getString("parallelId");
            Cache.currentFrom = parallelId;
            // For a shop chat the add icon and its label are hidden; a missing key reads as false,
            // keeping them visible.
            if (bundle.getBoolean("shopChat")) {
                mIconAdd.setVisibility(View.GONE);
                mTextAdd.setVisibility(View.GONE);
            }

            // The presenter is created only when extras exist; without them mPresenter stays null.
            mPresenter = new ChatDetailPresenter(this);
            mPresenter.requireUserInfo(this.parallelId);
        }
        // The confirm dialog's result comes back to itemClick with the action it was shown with.
        dialogView.setOnItemClickListener(this);
    }

    @Override
    public void singleInfo(ContactListEntity entity) {
        // Replaced on every call, so it holds only the latest profile.
        userList = new ArrayList<>();
        userList.add(entity);
        mIconHead.setImage(entity.getHeadImg());
        UI.logE("singleInfo-remarks:" + entity.getRemarks() + ",nickname:" + entity.getNickname());
        // A non-empty remark wins over the nickname: with remarks empty and a nickname set, the
        // nickname is shown.
        mTextNickName.setText(StringUtil.isEmpty(entity.getRemarks()) ? entity.getNickname() : entity.getRemarks());
        // The switch starts from the entity's stored do-not-disturb flag.
        mSwNoDistrub.setChecked(entity.isNotDisturbing());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 添加用户到群
            case R.id.icon_add:
                if (bundle == null) bundle = new Bundle();
                bundle.putString("parallelId", this.parallelId);
                bundle.putInt("action", 1);
                skipActivity(SelectContactsActivity.class, bundle);
                break;
            // 好友名片页
            case R.id.icon_head:
                if (bundle == null) bundle = new Bundle();
                bundle.putInt("type", 44);
                bundle.putString("spId", this.parallelId);
                bundle.putInt("source", Status.ADDED_SOURCE.CONTACT);
                skipActivity(FriendCardActivity.class, bundle);
                break;
            // 查找聊天记录
            case R.id.line_find_chat_record:
                if (bundle == null) bundle = new Bundle();
                bundle.putInt("action", SearchActivity.ACTION_CHAT_HISTORY);
                bundle.putString("user", this.parallelId);
                bundle.putInt("chatType", DTConstant.ChatType.SINGLE);
                skipActivity(SearchActivity.class, bundle);
                break;
            // 举报
            case R.id.line_report:
                skipActivity(ReportActivity.class);
                break;
            // 删除聊天记录
            case R.id.tex_delete_chat:
                // Only shows the confirmation; deletion starts when the dialog reports
                // ACTION_CLEAN_MESSAGE to itemClick.
                dialogView.setData(UI.getString(R.string.clear_chat_report),
                        UI.getString(R.string.enter), UI.getColor(R.color.text_color),
                        UI.getString(R.string.cancel), UI.getColor(R.color.text_color));
                dialogView.show(IntentAction.ACTION_CLEAN_MESSAGE);
                break;
        }
    }

    @Override
    public void removedUserMessage() {
        // Confirms the clear, then broadcasts ACTION_CLEAR_MESSAGE so any receiver registered for
        // that action can react to the emptied chat.
        UI.showToastSafety(UI.getString(R.string.success_clear_report));
        Intent intent = new Intent();
        intent.setAction(IntentAction.ACTION_CLEAR_MESSAGE);
        sendBroadcast(intent);
    }

    @Override
    public void notDisturbing(boolean isDisturbing) {
        // Hides the loading view shown in itemClick, then sets the switch to the state reported by
        // the presenter.
        LoadingView.getInstance(this).hide();
        mSwNoDistrub.setChecked(isDisturbing);
    }

    @Override
    public void failed(SpException e) {
        // Also ends the loading state, so a failed switch request does not leave the loading view
        // showing.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

    @Override
    public void itemClick(int viewId, Object object) {
        if (viewId == R.id.sw_no_distrub) {
            // The loading view stays up until notDisturbing or failed hides it.
            LoadingView.getInstance(this).show();
            // The switch's checked state at this moment is sent as the wanted setting.
            mPresenter.requireMessageNoDistrub(parallelId, mSwNoDistrub.isChecked());
        } else if (viewId == IntentAction.ACTION_CLEAN_MESSAGE) {
            // Reached only after the user confirms in the bottom dialog opened by onClick.
            mPresenter.removeUserMsg(parallelId);
        }
    }
}
