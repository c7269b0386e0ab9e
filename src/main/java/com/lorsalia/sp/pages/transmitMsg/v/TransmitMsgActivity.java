/*
 * Screen for choosing where to forward a chat message. The "action" extra selects one of three
 * modes: recent chats (the default), contacts or groups. It gives the "info" message to
 * SelectedView, asks TransmitPresenter for that mode's list, and shows the result through
 * TransmitMsgAdapter; the presenter replies through transmitUserList, transmitSuccess and failed.
 * In recent-chats mode the title menu switches between single and multiple selection. The line
 * view opens the contacts mode, and from there the groups mode, as new instances of this same
 * activity. Confirming the dialog sends the selection and the note to presenter.transmit.
 */
package com.lorsalia.sp.pages.transmitMsg.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.transmitMsg.p.TransmitPresenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.DefaultView;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

/**
 * 消息转发
 */
public class TransmitMsgActivity extends BaseActivity implements TransmitViewInterface, ItemClickListener, MenuClickListener, SelectedView.OnSelectedListener {

    /**
     * Used when there are no extras or no "action" extra.
     */
    private int searchAction = TransmitListEntity.TYPE_LATELY_CHAT;

    private RecyclerView recyclerView;
    private LineClickView lineClickView;
    private TextView listTitleView;
    private DefaultView notDataView;
    private SelectedView selectedView;

    private TransmitPresenter presenter;

    private List<TransmitListEntity> mList;
    private TransmitMsgAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_transmit_msg);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.rv);
        lineClickView = findViewById(R.id.line_view);
        listTitleView = findViewById(R.id.list_title);
        notDataView = findViewById(R.id.not_data_view);
        selectedView = findViewById(R.id.search);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            DTMessage message = bundle.getParcelable("info");
            searchAction = bundle.getInt("action", TransmitListEntity.TYPE_LATELY_CHAT);
            if (message == null) {
                UI.showToastSafety(UI.getString(R.string.data_abnormal));
                finish();
            }
            selectedView.setMessageTag(message);
        }
        initTitleView();
        selectedView.setSelectedListener(this);
        selectedView.setTransmitListener(this);
        recyclerView.setLayoutManager(cycleManager);
        lineClickView.setOnClickListener(this);

        presenter = new TransmitPresenter(this);
        // The list for the current mode arrives later in transmitUserList.
        presenter.requireTransmitUserList(searchAction);
    }

    /**
     * Sets the title, menu and list header for each mode. Recent chats gets a close icon and a 45
     * dp header. Contacts gets an 8 dp spacer header. Groups hides the line view and the header
     * and sets the empty-state content. In contacts and groups the menu color depends on whether
     * anything is selected yet.
     */
    private void initTitleView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (searchAction == TransmitListEntity.TYPE_LATELY_CHAT) {
            initTitle(true, R.mipmap.nav_new_icon_close, UI.getString(R.string.send_one_chat), UI.getString(R.string.multiple_select), this);
            updateMenuTextColor(UI.getColor(R.color.text_color));
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.height = UI.getDimens(R.dimen.dimen_45_dp);
            listTitleView.setLayoutParams(lp);
            listTitleView.setText(UI.getString(R.string.lately_chat));
        } else if (searchAction == TransmitListEntity.TYPE_CONTACT) {
            initTitle(true, -1, UI.getString(R.string.select_contacts), UI.getString(R.string.completed), this);
            if (selectedView.getSelectedCount() == 0) {
                updateMenuTextColor(UI.getColor(R.color.tips_color));
            } else {
                updateMenuTextColor(UI.getColor(R.color.view_ff6951));
            }
            lineClickView.setTitleText(UI.getString(R.string.select_groups_chat));
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.height = UI.getDimens(R.dimen.dimen_8_dp);
            listTitleView.setLayoutParams(lp);
        } else if (searchAction == TransmitListEntity.TYPE_GROUP) {
            initTitle(true, -1, UI.getString(R.string.select_groups), UI.getString(R.string.completed), this);

            lineClickView.setVisibility(View.GONE);
            notDataView.initContent(R.mipmap.chat_group_pic_empty, UI.getString(R.string.not_joined_any_group_the_moment), 2);
            listTitleView.setVisibility(View.GONE);

            if (selectedView.getSelectedCount() == 0) {
                updateMenuTextColor(UI.getColor(R.color.tips_color));
            } else {
                updateMenuTextColor(UI.getColor(R.color.view_ff6951));
            }
        }
        titleLineHeightMode(-1);
    }

    @Override
    public void transmitUserList(List<TransmitListEntity> list) {
        // The first call creates the adapter over the presenter's list and keeps that reference.
        // Later calls ignore the list argument and only notify, so new data must arrive in that
        // same list instance.
        if (mList == null) {
            mList = list;
            adapter = new TransmitMsgAdapter(mList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Search mode is on for contacts and groups and off for recent chats.
        selectedView.updateSearchMode(!(searchAction == TransmitListEntity.TYPE_LATELY_CHAT));
        selectedView.bindAdapter(adapter);

        notDataView.updateData(mList);
    }

    @Override
    public void transmitSuccess(DTMessage message) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.transmited));

        // Closing goes through Cache.finishActivities with this class instead of finish(), because
        // the contacts and groups modes open more instances of this activity on top.
        Cache.finishActivities(TransmitMsgActivity.class);
    }

    /**
     * In recent-chats multiple selection, back leaves multiple mode and restores the single-mode
     * title, icon, menu and line text instead of closing the screen.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.titlebar_go_back) {
            if (searchAction == TransmitListEntity.TYPE_LATELY_CHAT && selectedView.isMultipleSelect()) {
                selectedView.updateSearchMode(false);

                updateMenuText(UI.getString(R.string.multiple_select));
                updateGoBackIcon(R.mipmap.nav_new_icon_close);
                updateTitleText(UI.getString(R.string.send_one_chat), 0);
                updateMenuTextColor(UI.getColor(R.color.text_color));

                lineClickView.setTitleText(UI.getString(R.string.create_a_chat));
            } else {
                onBackPressed();
            }
        } else if (vid == R.id.line_view) {
            // Opens the next mode in a new instance with the same message: recent chats leads to
            // contacts, and contacts to groups. The request code makes its return trigger a rebind
            // in onActivityResult.
            Bundle bundle = new Bundle();
            bundle.putParcelable("info", selectedView.getMessageTag());
            if (searchAction == TransmitListEntity.TYPE_LATELY_CHAT) {
                bundle.putInt("action", TransmitListEntity.TYPE_CONTACT);
            } else if (searchAction == TransmitListEntity.TYPE_CONTACT) {
                bundle.putInt("action", TransmitListEntity.TYPE_GROUP);
            }
            skipActivityForResult(TransmitMsgActivity.class, bundle, IntentAction.REQUEST_REFRESH_TRANSMIT_USERS);
        }
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

    /**
     * The dialog's ID starts the loading view and the transmit call. A search tap adds
     * "searchArea" to the bundle: recent chats in multiple selection searches recent chats, single
     * selection searches contacts and groups (4), and the other modes search their own type.
     */
    @Override
    public void itemClick(int type, Object obj) {
        if (type == TransmitDialog.ID) {
            Bundle bundle = (Bundle) obj;
            LoadingView.getInstance(this).show();
            presenter.transmit(selectedView.getMessageTag(), selectedView.getSelected(), bundle.getString("leave"));
        } else if (type == R.id.search_text) {
            if (obj instanceof Bundle) {
                Bundle b = (Bundle) obj;
                if (searchAction == TransmitListEntity.TYPE_LATELY_CHAT) {
                    if (selectedView.isMultipleSelect()) {
                        b.putInt("searchArea", TransmitListEntity.TYPE_LATELY_CHAT);
                    } else {
                        b.putInt("searchArea", TransmitListEntity.TYPE_CONTACT_AND_GROUP);
                    }
                } else {
                    b.putInt("searchArea", searchAction);
                }
                skipActivityForResult(SearchActivity.class, b, IntentAction.REQUEST_REFRESH_TRANSMIT_USERS);
            }
        }
    }

    /**
     * In single mode, recent chats switches to multiple selection with an empty selection. Every
     * other case opens the dialog only when at least one target is selected, so a tap with nothing
     * selected does nothing.
     */
    @Override
    public void menuClick(int menuId) {
        if (selectedView == null) {
            return;
        }
        if (searchAction == TransmitListEntity.TYPE_LATELY_CHAT) {
            if (selectedView.isMultipleSelect()) {
                if (selectedView.getSelectedCount() > 0) {
                    selectedView.showTransmitDialog();
                }
            } else {
                selectedView.clearSelected();
                selectedView.updateSearchMode(true);
                updateMenuText(UI.getString(R.string.completed));
                updateMenuTextColor(UI.getColor(R.color.tips_color));
                updateGoBackIcon(R.mipmap.nav_new_icon_back);
                updateTitleText(UI.getString(R.string.send_multiple_chat), 0);
                lineClickView.setTitleText(UI.getString(R.string.select_by_contact));
            }
        } else if (searchAction == TransmitListEntity.TYPE_CONTACT) {
            if (selectedView.getSelectedCount() > 0) {
                selectedView.showTransmitDialog();
            }
        } else if (searchAction == TransmitListEntity.TYPE_GROUP) {
            if (selectedView.getSelectedCount() > 0) {
                selectedView.showTransmitDialog();
            }
        }
    }

    /**
     * Only multiple selection reacts. The menu text stays the same, and only its color changes
     * between none and some selected.
     */
    @Override
    public void selectedCountChanged(int count) {
        if (!selectedView.isMultipleSelect()) {
            return;
        }
        if (count > 0) {
            updateMenuText(UI.getString(R.string.completed));
            updateMenuTextColor(UI.getColor(R.color.view_ff6951));
        } else {
            updateMenuText(UI.getString(R.string.completed));
            updateMenuTextColor(UI.getColor(R.color.tips_color));
        }
    }

    /**
     * A successful return from a child instance or from search rebinds this instance's adapter to
     * SelectedView. onBackPressed always sets RESULT_OK, so every normal back return triggers
     * this.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == IntentAction.REQUEST_REFRESH_TRANSMIT_USERS) {
                selectedView.bindAdapter(adapter);
            }
        }
    }

    /**
     * Unbinds only when Cache counts this as the last open instance of the activity, so stacked
     * instances keep their binding.
     */
    @Override
    protected void onDestroy() {
        if (Cache.getActCount(TransmitMsgActivity.class) == 1) {
            selectedView.unBindAdapter();
        }
        super.onDestroy();
    }

    /**
     * RESULT_OK is set so the instance below rebinds its adapter when this one closes.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
