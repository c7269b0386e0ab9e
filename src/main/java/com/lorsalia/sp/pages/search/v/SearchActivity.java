/*
 * Search screen with two modes, chosen by the "action" intent extra: finding an app user by id or
 * phone, or searching the user's own contacts and groups. Text changes and the search button both
 * go through searchData, which updates the layout and, in contact/group mode, asks the presenter
 * for results. The presenter answers through the SearchViewInterface callbacks, which fill the
 * adapter or open another screen. The user row or the hint text is attached to and detached from
 * rootLayout as the query changes.
 */
package com.lorsalia.sp.pages.search.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.search.p.SearchPresenter;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.SearchView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchView.OnSearchChangedListener,
        SearchViewInterface, ItemClickListener {
    /**
     * Id given to the user row created at runtime, so that onClick can recognise it.
     */
    private static int userViewID = 19088757;

    private LinearLayout rootLayout;
    private SearchView search;
    private RecyclerView recyclerView;
    private LineClickView userView;
    private TextView notData;
    private TextView tipsText;

    /**
     * This list instance is shared with the adapter; updateList here changes it and then notifies
     * the adapter directly.
     */
    private List<SearchEntity> mList;
    private SearchAdapter adapter;
    private SearchPresenter presenter;
    /**
     * Screen mode read from the intent; it stays 0 when the intent has no extras.
     */
    private int action = 0;
    /**
     * Set by setSource from the query length and passed to the friend card screen as "source".
     */
    private int source;
    /**
     * This bundle is reused for every navigation, so keys put by an earlier navigation are still
     * present in later ones.
     */
    private Bundle bundle;
    private String searchContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.root);
        search = (SearchView) findViewById(R.id.search);
        notData = (TextView) findViewById(R.id.tv_not_data);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        search.setOnSearchChangedListener(this);
        recyclerView.setLayoutManager(cycleManager);

        // This local variable shadows the bundle field, so the intent extras are not carried into
        // later navigations.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            action = bundle.getInt("action");
        }
        mList = new ArrayList<>();
        adapter = new SearchAdapter(mList, this);
        adapter.setAction(action);
        recyclerView.setAdapter(adapter);

        addChildView();
        presenter = new SearchPresenter(this, this);
    }

    private void addChildView() {
        // In user mode the row is built here but is only attached once a non-empty query is typed
        // (see searchData).
        if(action == IntentAction.ACTION_SEARCH_APP_USER) {
            userView = new LineClickView(SearchActivity.this);
            userView.setIcon(R.mipmap.search_list_icon_addfriend);
            userView.setTitleText(UI.getString(R.string.search_friend));
            userView.padding(20, 10, 10, 10);
            userView.enabledArrow(false);
            userView.setId(userViewID);
            userView.setOnClickListener(this);
        } else if(action == IntentAction.ACTION_SEARCH_MY_FRIEND_AND_GROUP) {
            search.setTipsText(UI.getString(R.string.search));
            rootLayout.addView(createText(UI.getString(R.string.the_search_in_supported_of_search_contact_and_group)));
        }
    }

    /**
     * Builds the centred hint text view and keeps it in tipsText, replacing any earlier one.
     */
    private TextView createText(String text) {
        tipsText = new TextView(SearchActivity.this);
        tipsText.setTextColor(UI.getColor(R.color.tips_color));
        tipsText.setTextSize(16);
        tipsText.setPadding(0,UI.dip2px(30),0,UI.dip2px(30));
        tipsText.setGravity(Gravity.CENTER);

        tipsText.setText(text);
        return tipsText;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the user row is handled here. Clicking it sets the source from the query length,
        // shows the loading dialog and starts the remote lookup.
        if(v.getId() == userViewID) {
            setSource();
            LoadingView.getInstance(this).show();
            presenter.requireUser(searchContent);
        }
    }

    private void setSource() {
        // 11 characters count as a phone number and 8 as an id; any other length leaves source at
        // its previous value.
        if(searchContent.length() == 11) {
            source = Status.ADDED_SOURCE.PHONE;
        } else if(searchContent.length() == 8) {
            source = Status.ADDED_SOURCE.PARALLED_ID;
        }
    }

    @Override
    public void textChanged(String text) {
        // Every text change stores the query and refreshes the layout; in user mode this never
        // queries the server.
        searchContent = text;
        searchData();
    }

    private void searchData() {
        if(action == IntentAction.ACTION_SEARCH_APP_USER) {
            // The row is removed before it may be re-added, because adding a view that already has
            // a parent throws.
            rootLayout.removeView(userView);
            notData.setVisibility(View.GONE);
            // An empty query clears the list, and the row stays detached.
            if(StringUtil.isEmpty(searchContent)) {
                mList.clear();
                adapter.notifyDataSetChanged();
            } else {
                rootLayout.addView(userView);
            }

            // The row title is the search-friend label followed by a tab and the query, with a
            // colour taken from a string resource.
            Spanned textString = UI.htmlText(UI.getString(R.string.search_friend),"",
                    "\t"+searchContent, UI.getString(R.string.FFA34A));
            userView.setTitleText(textString);
        } else if(action == IntentAction.ACTION_SEARCH_MY_FRIEND_AND_GROUP) {
            // The adapter needs the key to highlight matches while binding rows.
            adapter.setSearchKey(searchContent);
            // Detached first so that the addView below cannot attach it twice.
            rootLayout.removeView(tipsText);
            if(StringUtil.isEmpty(searchContent)) {
                notData.setVisibility(View.GONE);

                // With an empty query the hint follows the presenter's current mode. In
                // TYPE_OF_ALL neither branch runs, so both hints keep their current text.
                int type = presenter.getSearchType();
                if(type == SearchPresenter.TYPE_OF_GROUPS) {
                    search.setTipsText(UI.getString(R.string.search_group));
                    tipsText.setText(UI.getString(R.string.the_search_in_supported_of_search_group));
                } else if(type == SearchPresenter.TYPE_OF_CONTACTS) {
                    search.setTipsText(UI.getString(R.string.search_friend));
                    tipsText.setText(UI.getString(R.string.the_search_in_supported_of_search_contact));
                }

                rootLayout.addView(tipsText);
                mList.clear();
                adapter.notifyDataSetChanged();
            } else {
                // isAll is false, so each section comes back capped at five entries.
                presenter.requireGroupAndContact(searchContent,false);
            }
        }
    }

    @Override
    public void cancelClicked(String text) {
        finish();
    }

    @Override
    public void searchClicked(String text) {
        // The search button repeats the text-change path. In user mode with a non-empty query it
        // also starts the remote lookup.
        searchContent = text;
        setSource();
        searchData();
        if(!StringUtil.isEmpty(searchContent)) {
            if(action == IntentAction.ACTION_SEARCH_APP_USER) {
                presenter.requireUser(searchContent);
            }
        }
        UI.hideKeyboard(search);
    }

    @Override
    public void searchedUser(SearchEntity user) {
        // Opens the friend card with the found user's id, the source set from the query length,
        // and type 44.
        LoadingView.getInstance(this).hide();
        if(bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("type",44);
        bundle.putString("spId",user.getNetUser().getParallelId());
        bundle.putInt("source", source);
        skipActivity(FriendCardActivity.class, bundle);
    }

    @Override
    public void searchedGroupAndContact(List<SearchEntity> tmpList) {
        LoadingView.getInstance(this).hide();
        // Empty results show the no-data text. In both cases the hint is removed, and updateList
        // makes the adapter recount its sections.
        if(tmpList.size() == 0) {
            notData.setVisibility(View.VISIBLE);
            rootLayout.removeView(tipsText);
        } else {
            adapter.isAllowClickTitle(true);
            rootLayout.removeView(tipsText);
            notData.setVisibility(View.GONE);
        }
        adapter.updateList(tmpList);
    }

    @Override
    public void allContacts(List<SearchEntity> contacts) {
        updateList(contacts);
    }

    @Override
    public void allGroups(List<SearchEntity> groups) {
        updateList(groups);
    }

    /**
     * Used for the full-list modes. It fills the shared list directly and calls
     * isAllowClickTitle(false), which zeroes the adapter's section counts, so no header shows an
     * arrow or reacts to clicks.
     */
    private void updateList(List<SearchEntity> list) {
        mList.clear();
        mList.addAll(list);
        adapter.isAllowClickTitle(false);
        adapter.notifyDataSetChanged();

        if(mList.size() == 0) {
            notData.setVisibility(View.VISIBLE);
        } else {
            notData.setVisibility(View.GONE);
        }
    }

    @Override
    public void itemClick(int actionId, Object info) {
        // info is null for header clicks. The cast still succeeds, and item is only read in the
        // item branches.
        SearchEntity item = (SearchEntity) info;

        // Header clicks switch the presenter to a full-list mode. Item clicks open the chat with
        // the entry's type and its contact or group id.
        if(actionId == adapter.id_contact_title) {
            presenter.requireAllContact();
        } else if(actionId == adapter.id_group_title) {
            presenter.requireAllGroup();
        } else if(actionId  == adapter.id_contact_click) {
            if(bundle == null) {
                bundle = new Bundle();
            }

            bundle.putInt("chatType",item.getItemType());
            bundle.putString("parallelId",item.getContactUser().getParallelId());
            skipActivity(ChatActivity.class,bundle);
        } else if(actionId == adapter.id_group_click) {
            if(bundle == null) {
                bundle = new Bundle();
            }

            bundle.putInt("chatType",item.getItemType());
            bundle.putString("parallelId",item.getGroup().getGroupId());
            skipActivity(ChatActivity.class,bundle);
        }
    }

    @Override
    public void failed(SpException e) {
        // A nonexistent user shows the no-data text and removes the user row. Any other error is
        // shown as a toast with the exception text. The loading dialog is hidden in both cases.
        if(e.getErrorCode() == SpError.USER_NOT_EXIST_ERROR.Code()) {
            notData.setVisibility(View.VISIBLE);
            rootLayout.removeView(userView);
        } else {
            UI.showToastSafety(e.toString());
        }
        LoadingView.getInstance(this).hide();
    }
}
