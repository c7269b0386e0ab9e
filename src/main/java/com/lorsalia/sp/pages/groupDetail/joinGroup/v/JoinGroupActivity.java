/*
 * Join-group screen. It reads the group id and inviter id from the launching intent and shows the
 * group's avatar and name, taken from the local database or, when absent there, from a server
 * fetch. Tapping join asks the presenter to join. Success opens the group chat and closes this
 * screen; failure hides the loading state and shows a toast.
 */
package com.lorsalia.sp.pages.groupDetail.joinGroup.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.groupDetail.joinGroup.p.JoinGroupPresenter;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;

public class JoinGroupActivity extends BaseActivity implements JoinGroupViewInterface {

    private JoinGroupPresenter mPresenter;

    private HeadImageView image;
    private TextView name, join;

    private String groupId;
    private String inviteParallelId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_join_group);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        image = findViewById(R.id.head);
        name = findViewById(R.id.tv_name);
        join = findViewById(R.id.tv_join);
    }

    @Override
    protected void initData() {

        initTitle(true, R.mipmap.login_icon_close, "", null, null);
        titleLineHeightMode(-1);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no group id to show or join, so the screen closes at once.
        if (bundle == null) {
            finish();
            return;
        }

        groupId = bundle.getString("id");
        inviteParallelId = bundle.getString("cid");

        mPresenter = new JoinGroupPresenter(this);

        join.setOnClickListener(this);

        // A locally stored group is shown immediately; otherwise the loading state stays up until
        // groupInfo or failed arrives.
        GroupListEntity group = SpDaoUtils.getInstance().queryGroup(groupId);
        if (group == null) {
            showLoading();
            mPresenter.fetchGroupInfo(groupId);
        } else {
            image.setImagesData(group.getHeadImg());
            name.setText(group.getGroupName());
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The loading indicator is hidden again by joined or failed.
        if (v.getId() == R.id.tv_join) {
            showLoading();
            mPresenter.joinGroup(groupId, inviteParallelId);
        }
    }

    @Override
    public void groupInfo(GroupListEntity entity) {
        hideLoading();
        image.setImagesData(entity.getHeadImg());
        name.setText(entity.getGroupName());
    }

    /**
     * Opens the group chat keyed by the group id, then finishes so back navigation skips the join
     * screen.
     */
    @Override
    public void joined() {
        hideLoading();
        Bundle bundle = new Bundle();
        bundle.putString("parallelId", groupId);
        bundle.putInt("chatType", DTConstant.ChatType.GROUP);
        skipActivity(ChatActivity.class, bundle);
        finish();
    }

    /**
     * Any code other than 15010 shows the exception's own text.
     */
    @Override
    public void failed(SpException spException) {
        hideLoading();
        if (spException.getErrorCode() == 15010) {
            // 自己已在群中
            UI.showToastSafety(UI.getString(R.string.you_joined_the_group));
        } else {
            UI.showToastSafety(spException.toString());
        }
    }
}
