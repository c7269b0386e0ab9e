/*
 * Lets the user pick contacts for one of three actions, chosen by the intent's "action" extra:
 * creating a group, inviting contacts to a group, or removing group members. initData reads the
 * extras, creates the presenter and asks it for the matching contacts. The presenter answers
 * through contactList, which builds or refreshes the adapter, the side-bar index and the
 * empty-state text. Checkbox changes in the adapter reach checkChanged, which keeps the bottom
 * SelectedContactsView in step. That view's submit button calls itemClick, which dispatches to the
 * presenter. The presenter's success or failure callbacks hide the loading view, then leave the
 * screen or show an error.
 */
package com.lorsalia.sp.pages.selectContacts.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CheckChangedListener;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.selectContacts.p.SelectContactsPresenter;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.NewSearchView;
import com.lorsalia.sp.views.SideBar;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

public class SelectContactsActivity extends BaseActivity implements
        SelectContactsViewInterface,
        ItemClickListener,
        CheckChangedListener,
        SideBar.OnTouchingLetterChangedListener,
        NewSearchView.OnSearchChangedListener {

    /**
     * Values of the intent's "action" extra; without the extra, action stays 0, which matches none
     * of them.
     */
    public static final int ACTION_CREATE_GROUP = 1;      // 創建群
    public static final int ACTION_REMOVE_GROUP_MEMBERS = 2;      // 移除群成員
    public static final int ACTION_INVITE_TO_JOIN_GROUP = 3;      // 邀請加入群

    private RecyclerView rv;
    private NewSearchView search;
    private SelectedContactsView submitView;
    private SideBar sideBar;
    private SelectContactsAdapter adapter;
    private TextView notData;

    private List<ContactListEntity> mList;

    private SelectContactsPresenter presenter;
    private Bundle bundle;

    private List<ContactListEntity> intentMembers;
    private String intentParallelId;
    private int action;
    private boolean owner;

    /**
     * Last search text; contactList uses it to highlight matches and to build the empty-state
     * message.
     */
    private String searchContent = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_contacts);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        rv = findViewById(R.id.recyclerView);
        search = findViewById(R.id.search);
        submitView = findViewById(R.id.selected_submit);
        sideBar = findViewById(R.id.side);
        notData = findViewById(R.id.tv_not_data);
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.select_contacts), null, null);
        titleLineHeightMode(-1);
        rv.setLayoutManager(cycleManager);

        sideBar.setOnTouchingLetterChangedListener(this);

        submitView.setItemClickListener(this);

        search.setOnClickListener(this);
        search.setOnSearchChangedListener(this);

        // Without extras, action stays 0, so none of the queries below is made and the list is
        // never filled.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            intentParallelId = bd.getString("parallelId");
            action = bd.getInt("action");
            submitView.setAction(action);
            // Invite and remove work on an existing group, so they also read its current members
            // and the owner flag, which is later passed on with invitations.
            if (action != ACTION_CREATE_GROUP) {
                intentMembers = bd.getParcelableArrayList("members");
                owner = bd.getBoolean("owner");
            }
        }

        presenter = new SelectContactsPresenter(this);
        if (action == ACTION_CREATE_GROUP) {
            // For group creation the friend of the chat it comes from (parallelId) is picked and
            // locked; without one, the current user is.
            if (StringUtil.isEmpty(intentParallelId)) intentParallelId = Cache.currentUser;
            presenter.queryContacts(intentParallelId);
        } else if (action == ACTION_INVITE_TO_JOIN_GROUP) {
            // Existing members count toward the bottom bar's 50-contact limit; with 45 members, 5
            // more contacts can be picked before an add is refused.
            submitView.setCurrentCount(intentMembers.size());
            presenter.queryCanInviteContacts(intentMembers);
        } else if (action == ACTION_REMOVE_GROUP_MEMBERS) {
            presenter.queryCanWasRemovedContacts(intentMembers);
        }
    }

    /**
     * The first call stores the list and builds the adapter: invite mode locks existing members,
     * and the other modes lock defaultData. Later calls, made after a search, do not store the
     * list they are given. They refresh the adapter from the list it already holds, using the
     * current search text.
     */
    @Override
    public void contactList(List<ContactListEntity> contactListEntities, ContactListEntity defaultData) {
        if (mList == null) {
            mList = contactListEntities;
            if (action == ACTION_INVITE_TO_JOIN_GROUP) {
                submitView.setCurrentCount(intentMembers.size());
                adapter = new SelectContactsAdapter(mList, intentMembers, this, this);
            } else {
                adapter = new SelectContactsAdapter(mList, defaultData, this, this, action);
                // Puts the preselected contact into the bottom bar at once, so it counts toward
                // the limit and the submit total; addUser ignores a null contact.
                checkChanged(R.id.cb_checked, true, defaultData);
            }
            rv.setAdapter(adapter);
        } else {
            adapter.setSearchContent(searchContent);
            adapter.notifyList();
        }

        // Gives the side bar each first letter mapped to the first row that starts with it.
        sideBar.updateArray(adapter.getWordArray());

        // The empty-state text is hidden when the list has rows and set up only when it has none.
        // The search text is coloured and then inserted into the message.
        if (mList.size() > 0) {
            notData.setVisibility(View.GONE);
            return;
        }
        if (action == ACTION_CREATE_GROUP) {
            String cont = StringUtil.toHtmlTextStr(searchContent, UI.getString(R.string.color_ff6951));
            String string = String.format(UI.getString(R.string.not_found_the_history), cont);
            notData.setText(Html.fromHtml(string));
            notData.setVisibility(View.VISIBLE);
        } else if (action == ACTION_INVITE_TO_JOIN_GROUP) {
            String cont = StringUtil.toHtmlTextStr(searchContent, UI.getString(R.string.color_ff6951));
            String string = String.format(UI.getString(R.string.no_chat_report), cont);
            notData.setText(Html.fromHtml(string));
            notData.setVisibility(View.VISIBLE);
        } else if (action == ACTION_REMOVE_GROUP_MEMBERS) {
            // For member removal, an empty list shows no message.
            notData.setVisibility(View.GONE);
        }

    }

    @Override
    public void itemClick(int viewId, Object object) {
        switch (viewId) {
            // The bottom bar reports its own view id together with its list of picked contacts.
            case R.id.selected_submit:
                submit((List<ContactListEntity>) object);
                break;
        }
    }

    /**
     * Group creation needs at least two picks, including the preselected contact; one pick opens a
     * one-to-one chat instead. For example, the preselected friend plus one more gives size 2 and
     * creates a group. The loading view stays up until a presenter callback or failed hides it.
     */
    private void submit(List<ContactListEntity> list) {
        if (action == ACTION_CREATE_GROUP) {
            if (list.size() > 1) {
                LoadingView.getInstance(this).show();
                createGroup(list);
            } else if (list.size() == 1) {
                skipChat(list.get(0));
            }
        } else if (action == ACTION_INVITE_TO_JOIN_GROUP) {
            LoadingView.getInstance(this).show();
            presenter.inviteUsers(intentParallelId, list, owner);
        } else if (action == ACTION_REMOVE_GROUP_MEMBERS) {
            LoadingView.getInstance(this).show();
            presenter.removeUsers(intentParallelId, list);
        }
    }

    private void createGroup(List<ContactListEntity> list) {
        presenter.createGroup(list);
    }

    @Override
    public void createdGroup(Bundle bundle) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.group_created_successfully));
        Cache.removeAct(MainActivity.class);
        Cache.finishAllAct();
        skipActivity(ChatActivity.class, bundle);
    }

    @Override
    public void invitedUsers() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.invited_successfully));
        finish();
    }

    @Override
    public void removedUsers() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.removed_successfully));
        finish();
    }

    /**
     * Reuses the bundle field, creating it on first use, and opens a single chat keyed by the
     * picked contact's parallelId.
     */
    private void skipChat(ContactListEntity data) {
        Cache.removeAct(MainActivity.class);
        Cache.finishAllAct();
        if (bundle == null) bundle = new Bundle();
        bundle.putInt("chatType", DTConstant.ChatType.SINGLE);
        bundle.putString("parallelId", data.getParallelId());
        skipActivity(ChatActivity.class, bundle);
    }

    @Override
    public void checkChanged(int viewId, boolean isChecked, Object object) {
        switch (viewId) {
            case R.id.cb_checked:
                ContactListEntity entity = (ContactListEntity) object;
                if (isChecked) {
                    try {
                        submitView.addUser(entity);
                    } catch (SpException e) {
                        adapter.cancelChecked(entity);
                        UI.showToastSafety(UI.getString(R.string.max_value_50_person));
                    }
                } else {
                    submitView.removeUser(entity);
                }
                break;
        }
    }

    @Override
    public void searchClicked(String searchContent) { }

    @Override
    public void failed(SpException exception) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(exception.toString());
    }

    @Override
    public void onTouchingLetterChanged(int position) {
        // A position of -1 is ignored; any other row is scrolled to the top of the list.
        if (position == -1) return;
        cycleManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void textChanged(String s) {
        searchContent = s;
        presenter.queryContactsByKey(s);
    }

}
