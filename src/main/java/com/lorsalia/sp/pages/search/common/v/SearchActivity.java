/*
 * Runs one search screen in one of nine modes, picked by the integer "action" extra: forwarding a
 * message, robot shop goods, one chat's history, contacts and groups, places, a single user from
 * the network, phone contacts, own groups, and a robot's content library. initData reads the
 * extras, sets up the views for the mode and creates the presenters it needs. searchClicked then
 * sends the typed key to the matching presenter, whose callback builds that mode's adapter on
 * first use and finishes in setEmptyText. Values such as the search key, the chat user, the robot
 * id and the last tapped voice layout are passed between these steps through the search view's tag
 * map. Row taps, dialog confirmations and share-panel picks all come back through itemClick, paged
 * modes load more from scrollBottom, and failures arrive in failed.
 */
package com.lorsalia.sp.pages.search.common.v;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.addContent.v.NewTrainingActivity;
import com.lorsalia.sp.pages.addFriend.p.AddFriendPresenter;
import com.lorsalia.sp.pages.addFriend.v.AddFriendViewInterface;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.chatFile.v.ChatFileActivity;
import com.lorsalia.sp.pages.contentLibrary.p.ContentLibraryPresenter;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryAdapter;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryViewInterface;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListAdapter;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.loaction.p.LocationPresenter;
import com.lorsalia.sp.pages.loaction.v.LocationAdapter;
import com.lorsalia.sp.pages.loaction.v.LocationViewInterface;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadActivity;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactEntity;
import com.lorsalia.sp.pages.previewMedia.v.SeeVideoActivity;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotCommodityEntity;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotShopListAdapter;
import com.lorsalia.sp.pages.search.common.p.SearchPresenter;
import com.lorsalia.sp.pages.transmitMsg.v.SelectedView;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitDialog;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitListEntity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitMsgActivity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitMsgAdapter;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.umeng.share.p.SharePresenter;
import com.lorsalia.sp.utils.umeng.share.v.ShareViewInterface;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.NewSearchView;
import com.lorsalia.sp.views.RespondLayout;
import com.lorsalia.sp.views.SharePanelView;
import com.lorsalia.sp.views.XCRecyclerView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for the search box, list rows, the forward selection bar, list scrolling
 * and pull-to-refresh. It is also the view callback for the search, location, add-friend, share
 * and content library presenters, so one instance receives every result and event of the screen.
 */
public class SearchActivity extends BaseActivity
        implements NewSearchView.OnSearchChangedListener, ItemClickListener,
        SearchViewInterface, SelectedView.OnSelectedListener, XCRecyclerView.ScrollChangedCallback,
        SwipeRefreshLayout.OnRefreshListener, LocationViewInterface, AddFriendViewInterface,
        ShareViewInterface, ContentLibraryViewInterface {

    /**
     * Mode codes compared against the "action" extra. Each one picks the setup in initData, the
     * presenter call in searchClicked, the paging in scrollBottom and the not-found template in
     * setEmptyText.
     */
    public static final int ACTION_TRANSMIT_MESSAGE                 =   1009;
    public static final int ACTION_ROBOT_COMMODITY                  =   1010;
    public static final int ACTION_CHAT_HISTORY                     =   1011;
    public static final int ACTION_CHAT_LIST_SEARCH                 =   1012;
    public static final int ACTION_LOCATION_MESSAGE_SEARCH          =   1013;
    public static final int ACTION_SEARCH_ONE_USER_FROM_NET         =   1014;
    public static final int ACTION_SEARCH_USER_FROM_PHONE_CONTACT   =   1015;
    public static final int ACTION_SEARCH_MY_GROUPS                 =   1016;
    public static final int ACTION_SEARCH_MY_CONTENT_LIBRARY        =   1017;

    /**
     * Stays 0 when the intent has no extras. No mode constant equals 0, so every mode-specific
     * branch is then skipped.
     */
    private int                         action          =   0;

    private NewSearchView               search;
    private TextView                    tipsText;
    private SearchHistoryView           historyView;
    private SelectedView                selectedView;
    private XCRecyclerView              recyclerView;
    private SwipeRefreshLayout          refreshLayout;
    /**
     * Bound to the del_box view. Only the phone-contact mode registers itemClick as its item
     * listener.
     */
    private BottomDialogView            shareView;

    /**
     * Created in initData for every mode, including when there are no extras. The calls in
     * itemClick and scrollBottom can therefore use it without a null check.
     */
    private SearchPresenter             searchPresenter;
    /**
     * The adapters are each created on the first result of their mode and reused after that, so at
     * most one of them is normally attached to recyclerView.
     */
    private TransmitMsgAdapter          transmitMsgAdapter;
    private GroupListAdapter            groupListAdapter;
    private RobotShopListAdapter        robotShopListAdapter;
    private ChatHistoryListAdapter      chatHistoryListAdapter;
    private ContactSearchAdapter        contactSearchAdapter;
    private LocationPresenter           locationPresenter;
    private LocationAdapter             locationAdapter;
    private AddFriendPresenter          addFriendPresenter;
    /**
     * Rebuilt on each invite tap in itemClick. Its share choices come back to itemClick as the
     * SharePanelView.TIPS_ types.
     */
    private SharePanelView              mSharePanelView;
    private SharePresenter              sharePresenter;
    private ContentLibraryAdapter       contentLibraryAdapter;
    private ContentLibraryPresenter     contentLibraryPresenter;
    private UserAndGroupsAdapter        userAndGroupsAdapter;

    private TextView                    footTextView;
    /**
     * Footer row for the paged modes (robot goods, places, content library). setEmptyText hides it
     * after each result, and scrollBottom shows it again with a loading or no-more-data text.
     */
    private View                        footView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so view lookups in initViews find the inflated
        // views if the base class runs them during its own creation.
        setContentView(R.layout.activity_new_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        search              =   findViewById(R.id.search);
        tipsText            =   findViewById(R.id.tv_not_data);
        recyclerView        =   findViewById(R.id.recyclerView);
        historyView         =   findViewById(R.id.search_history);
        selectedView        =   findViewById(R.id.selected_view);
        refreshLayout       =   findViewById(R.id.refresh_layout);
        shareView           =   findViewById(R.id.del_box);

        // Inflated with no parent, so it is not shown until a paged mode passes it to
        // recyclerView.addFooterView in initData.
        footView            =   getLayoutInflater().inflate(R.layout.footer_view, null);
        footTextView        =   footView.findViewById(R.id.foot_show_view);
    }

    @Override
    protected void initData() {
        search.setOnSearchChangedListener(this);
        // cycleManager is the inherited default layout manager. The robot goods branch below
        // replaces it with a grid.
        recyclerView.setLayoutManager(cycleManager);
        refreshLayout.setOnRefreshListener(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            // The mode is read once here and never changes afterwards. The history view's cache
            // key is the mode code, so each mode keeps its own saved history.
            action          =   bundle.getInt("action");
            historyView.setCacheKey(action);
            historyView.setItemClickListener(this);
            // Forward mode keeps the area code in the tag map for searchClicked and
            // searchedTransUsers. It gives the message to selectedView so that requireTransMit can
            // send it with the chosen targets later.
            if (action == ACTION_TRANSMIT_MESSAGE) {
                int searchArea      =   bundle.getInt("searchArea");
                DTMessage info      =   bundle.getParcelable("info");

                search.setTagMap("searchArea", searchArea);
                selectedView.setMessageTag(info);
                selectedView.setSelectedListener(this);
                selectedView.setTransmitListener(this);
            } else if (action == ACTION_ROBOT_COMMODITY) {
                // Two-column vertical staggered grid for goods cards. A gap strategy of 0 is
                // GAP_HANDLING_NONE, so the layout does not shift items to close gaps between
                // columns.
                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
                manager.setGapStrategy(0);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAnimation(null);
                // The scroll callback and the footer together drive paging: reaching the bottom
                // calls scrollBottom, which shows the footer and asks for the next page.
                recyclerView.setScrollChangedCallback(this);
                recyclerView.addFooterView(footView);
            } else if (action == ACTION_CHAT_HISTORY) {
                String user     =   bundle.getString("user");
                int chatType    =   bundle.getInt("chatType");

                // The chat user and chat type are stored in the tag map. onClick, searchClicked
                // and the chat-history row tap in itemClick read them back from there.
                search.setTagMap("user", user);
                search.setTagMap("chatType", chatType);

                // The media shortcut box is visible until the first search hides it. Its click is
                // handled in onClick, which opens the chat file list.
                View mediaBox   =   findViewById(R.id.chat_history_search_mothed_box);
                search.setTagMap("mediaBox", mediaBox);
                mediaBox.setVisibility(View.VISIBLE);
                mediaBox.setOnClickListener(this);
            } else if (action == ACTION_CHAT_LIST_SEARCH) {
                // The contact-and-group search shows a hint before any search and turns
                // pull-to-refresh off.
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(UI.getString(R.string.the_search_in_supported_of_search_contact_and_group));
                refreshLayout.setEnabled(false);
                // This cast requires the refresh layout's parent to be a LinearLayout. A null
                // result is replaced with full-width, wrap-height params before the top margin is
                // set to 0.
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) refreshLayout.getLayoutParams();
                if(params == null)
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = 0;
                refreshLayout.setLayoutParams(params);
            } else if (action == ACTION_LOCATION_MESSAGE_SEARCH) {
                // Asks for the current position as soon as the screen opens. If permission is
                // missing, the error reaches failed, which requests location access;
                // onRequestPermissionsResult retries after access is granted.
                locationPresenter = new LocationPresenter(this, this);
                locationPresenter.getCurrentLocation();
                recyclerView.setScrollChangedCallback(this);
                recyclerView.addFooterView(footView);
            } else if (action == ACTION_SEARCH_ONE_USER_FROM_NET) {
                refreshLayout.setEnabled(false);
                addFriendPresenter = new AddFriendPresenter(this);
            } else if (action == ACTION_SEARCH_USER_FROM_PHONE_CONTACT) {
                refreshLayout.setEnabled(false);
                // Phone-contact mode needs the add-friend presenter for add buttons and the share
                // presenter for invites. The bottom dialog's item clicks also come back to
                // itemClick.
                shareView.setOnItemClickListener(this);
                addFriendPresenter = new AddFriendPresenter(this);
                sharePresenter = new SharePresenter(this, this);
            }
              else if (action == ACTION_SEARCH_MY_GROUPS) {
                refreshLayout.setEnabled(false);
            } else if (action == ACTION_SEARCH_MY_CONTENT_LIBRARY) {
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(UI.getString(R.string.the_search_in_supported_of_search_question));
                recyclerView.setScrollChangedCallback(this);
                recyclerView.addFooterView(footView);
                // getInt returns 0 when "robotId" is absent. searchClicked then stops at its
                // robotId <= 0 check and never calls the content library presenter.
                int robotId = bundle.getInt("robotId");
                search.setTagMap("robotId", robotId);
                contentLibraryPresenter =   new ContentLibraryPresenter(this);
            }
        }
        searchPresenter =   new SearchPresenter(this);
    }

    @Override
    protected void onPause() {
        // Only the content library mode stores a voice layout, under "responseLayout", when a
        // voice item is tapped. Pausing the screen stops that playback. The instanceof check skips
        // the call when nothing has been stored.
        if (action == ACTION_SEARCH_MY_CONTENT_LIBRARY) {
            Object responseLayout = search.getTagObject("responseLayout");
            if (responseLayout instanceof RespondLayout) {
                ((RespondLayout)responseLayout).stopVoice();
            }
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // In forward mode, the title bar back button goes through backPressed like the system back
        // key, so the caller gets RESULT_OK. Other modes use the base class handling.
        if (viewId == R.id.titlebar_go_back) {
            if (action == ACTION_TRANSMIT_MESSAGE) {
                backPressed();
            } else super.onClick(v);
        } else
        if (viewId == R.id.chat_history_search_mothed_box) {
            // The chat user stored in initData is passed on as "username" to the file list. The
            // click is ignored when no user was given.
            String userId   =   search.getTagString("user");
            if (StringUtil.isEmpty(userId)) return;
            Bundle bundle = new Bundle();
            bundle.putString("username", userId);
            skipActivity(ChatFileActivity.class, bundle);
        }
    }

    @Override
    public void textChanged(String searchKey) {
        // Any edit hides the hint or not-found text. The next result puts it back through
        // setEmptyText.
        tipsText.setVisibility(View.GONE);
        if (action == ACTION_TRANSMIT_MESSAGE) {
            //do nothing
        } else if (action == ACTION_ROBOT_COMMODITY) {
            // In robot goods mode, clearing the box brings the saved history back and typing hides
            // it. The other modes ignore text changes and wait for searchClicked.
            if (StringUtil.isEmpty(searchKey)) {
                historyView.updateHistory();
            } else {
                historyView.hideHistory();
            }
        } else if (action == ACTION_CHAT_HISTORY) {
            //do nothing
        } else if (action == ACTION_CHAT_LIST_SEARCH) {
            //do nothing
        } else if (action == ACTION_LOCATION_MESSAGE_SEARCH) {
            //do nothing
        } else if (action == ACTION_SEARCH_MY_CONTENT_LIBRARY) {
            //do nothing
        }

    }

    @Override
    public void searchClicked(String searchKey) {
        // An empty key starts nothing. Otherwise the spinner is turned on here and turned off
        // again by setEmptyText, failed, or the robotId guard below.
        if (StringUtil.isEmpty(searchKey)) return;
        refreshLayout.setRefreshing(true);
        tipsText.setVisibility(View.GONE);
        // The key is stored so later callbacks can read it: setLocationResults returns it, the
        // chat-history and contact/group adapters receive it, and content library paging sends it
        // again.
        search.setTagMap("searchContent", searchKey);
        if (action == ACTION_TRANSMIT_MESSAGE) {
            int searchArea = search.getTagInteger("searchArea");
            searchPresenter.searchTransUsers(searchKey, searchArea);
        } else if (action == ACTION_ROBOT_COMMODITY) {
            // History is one string with entries joined by "/division/", newest first. For
            // example, stored "cup" plus search "pen" becomes "pen/division/cup". contains is a
            // substring test, so a key already found anywhere in the stored string is not saved
            // again.
            String robotKey =   SpDaoUtils.getInstance().queryCacheToDB("KEY_SQL_ROBOT_SHOP_SEARCH_HISTORY", true);
            if (!robotKey.contains(searchKey)) {
                robotKey    =   searchKey + "/division/"+robotKey;
                SpDaoUtils.getInstance().insertCacheToDB("KEY_SQL_ROBOT_SHOP_SEARCH_HISTORY", robotKey, Cache.currentUser);
            }
            searchPresenter.requireFirstRobotCommodities(searchKey);
        } else if (action == ACTION_CHAT_HISTORY) {
            String userId       =   search.getTagString("user");
            int chatType        =   search.getTagInteger("chatType");

            // The media shortcut box is hidden once a search runs so the results take its place.
            // The instanceof check skips this when no box was stored.
            Object object       =   search.getTagObject("mediaBox");
            if(object instanceof View) {
                View mediaBox   =   (View) object;
                mediaBox.setVisibility(View.GONE);
            }
            searchPresenter.searchChatHistory(searchKey, userId, chatType);
        } else if (action == ACTION_CHAT_LIST_SEARCH) {
            searchPresenter.searchMyFriendsAndGroups(searchKey);
        } else if (action == ACTION_LOCATION_MESSAGE_SEARCH) {
            locationPresenter.searchLocation(searchKey);
        } else if (action == ACTION_SEARCH_ONE_USER_FROM_NET) {
            searchPresenter.requireUserFromNet(searchKey);
        } else if (action == ACTION_SEARCH_USER_FROM_PHONE_CONTACT) {
            searchPresenter.requireContactFromPhoneContact(searchKey);
        } else if (action == ACTION_SEARCH_MY_GROUPS) {
            searchPresenter.searchMyGroups(searchKey);
        } else if (action == ACTION_SEARCH_MY_CONTENT_LIBRARY) {
            // A robot id of 0 or less, including a missing extra, cancels the search and stops the
            // spinner that was started above.
            int robotId =   search.getTagInteger("robotId");
            if (robotId <= 0) {
                refreshLayout.setRefreshing(false);
                return;
            }
            contentLibraryPresenter.requireFirstContentLibraryList(robotId, searchKey);
        }
    }

    @Override
    public void itemClick(int type, Object object) {

        // With no logged-in user data, every tap is ignored, not only the share choices. The
        // download link below needs the user's QR code value.
        if (Cache.userData == null) {
            return;
        }

        // Built on every call, but read only by the four share branches at the end.
        String shareUrl = String.format(h5Url.APK_DOWNLOAD_URL,Cache.userData.getQrCode());

        if(type == TransmitDialog.ID) {
            //转发单条
            Bundle bundle       =   (Bundle) object;
            LoadingView.getInstance(this).show();
            searchPresenter.requireTransMit(selectedView.getMessageTag(),
                    selectedView.getSelected(), bundle.getString("leave"));
        } else
        if (type == R.id.tag_search_history_view_item_click_id) {
            // A tapped history entry fills the box and loads the first page of goods directly.
            // Unlike searchClicked, it does not save history, store "searchContent" or start the
            // spinner.
            if (object instanceof String) {
                String robotKey =   (String) object;
                search.setInputText(robotKey);
                search.focusable(false);
                searchPresenter.requireFirstRobotCommodities(robotKey);
            }
        } else
        if (type == R.id.tag_user_and_groups_adapter_contact_item_click_id) {
            if (object instanceof SearchEntity) {
                SearchEntity entity     =   (SearchEntity) object;
                Bundle bundle = new Bundle();
                // The row's item type is passed on as the chat type. Contacts are opened by their
                // user parallel id and groups by their group id.
                bundle.putInt("chatType", entity.getItemType());
                bundle.putString("parallelId", entity.getContactUser().getParallelId());
                skipActivity(ChatActivity.class, bundle);
            }
        } else
        if (type == R.id.tag_user_and_groups_adapter_group_item_click_id) {
            if (object instanceof SearchEntity) {
                SearchEntity entity     =   (SearchEntity) object;
                Bundle bundle = new Bundle();
                bundle.putInt("chatType", entity.getItemType());
                bundle.putString("parallelId", entity.getGroup().getGroupId());
                skipActivity(ChatActivity.class, bundle);
            }
        } else
        if (type == R.id.tag_location_adapter_clicked_one_location_id) {
            if (object instanceof PoiItem) {
                setLocationResults((PoiItem) object);
            }
        } else
        if (type == R.id.tag_contact_search_adapter_add_friend_id) {
            // Both result kinds are sent with the CONTACT source. A network user sends its
            // nickname and a phone contact sends its local name. The outcome arrives in
            // addFriendStatus or failed.
            if (object instanceof UserEntity) {
                showLoading();
                UserEntity entity   =   (UserEntity) object;
                addFriendPresenter.requireAddFriend(entity.getParallelId(), entity.getNickname(), Status.ADDED_SOURCE.CONTACT);
            } else if (object instanceof PhoneContactEntity) {
                showLoading();
                PhoneContactEntity entity   =   (PhoneContactEntity) object;
                addFriendPresenter.requireAddFriend(entity.getParallelId(), entity.getLocalname(), Status.ADDED_SOURCE.CONTACT);
            }
        } else
        if (type == R.id.tag_contact_search_adapter_invite_contact_id) {
            // A new panel is made for each invite. Its platform choices come back here as the
            // SharePanelView.TIPS_ types handled at the end of this method.
            mSharePanelView = new SharePanelView(this);
            mSharePanelView.setOnItemClickListener(this);
            mSharePanelView.showSharePanel();
            mSharePanelView.isAllSharePanel(false);
        } else if (type == R.id.tag_contact_search_adapter_see_user_card_id) {
            // Either result kind can open the card. Any other object, or an empty id, leaves
            // parallelId empty and the method returns without navigating.
            String parallelId   =   "";
            if (object instanceof UserEntity) {
                parallelId      =   ((UserEntity) object).getParallelId();
            } else if (object instanceof PhoneContactEntity) {
                parallelId      =   ((PhoneContactEntity) object).getParallelId();
            }
            if (StringUtil.isEmpty(parallelId)) return;
            Bundle bundle   =   new Bundle();
            bundle.putInt("type", 44);
            bundle.putString("spId", parallelId);
            bundle.putInt("source", Status.ADDED_SOURCE.SEE_FRIEND_CARD);
            skipActivity(FriendCardActivity.class, bundle);
        } else if (type == IntentAction.REQUEST_REMOVE_ADD_FRIEND) {
            showLoading();
            addFriendPresenter.removeBlackAndAddFriend();
        } else if (type == R.id.tag_robot_shop_list_adapter_item_click_id) {
            if (object instanceof RobotCommodityEntity) {
                RobotCommodityEntity entity =   (RobotCommodityEntity) object;
                Bundle bundle   =   new Bundle();
                bundle.putString("url", h5Url.getRobotCommodityDetails(entity.getId()));
                skipActivity(WebViewActivity.class, bundle);
            }
        } else
        if (type == R.id.tag_content_library_adapter_update_common_language_click_id) {
            // Sends the robot id from the tag map, the fixed value 1 and the tapped object.
            // resultUpdateCommonLanguage then hides the loading view and refreshes the row.
            showLoading();
            contentLibraryPresenter.requireUpdateCommonLanguage(search.getTagInteger("robotId"),
                    1, object);
        } else
        if (type == R.id.tag_content_library_adapter_edit_click_id) {
            if (object instanceof ContentLibraryEntity) {
                Bundle bundle       =   new Bundle();
                // Editing opens the training screen with only the knowledge id. Adding to practice
                // instead hands over the whole entity as "example".
                bundle.putInt("knowledgeId", ((ContentLibraryEntity) object).getId());
                skipActivity(NewTrainingActivity.class, bundle);
            }
        } else
        if (type == R.id.tag_content_library_adapter_add_to_my_practice_click_id) {
            if (object instanceof ContentLibraryEntity) {
                Bundle bundle       =   new Bundle();
                bundle.putParcelable("example", (ContentLibraryEntity) object);
                skipActivity(NewTrainingActivity.class, bundle);
            }
        } else
        if (type == R.id.tag_content_library_adapter_delete_click_id) {
            if (object instanceof ContentLibraryEntity) {
                // The confirm text depends on whether the entry is an example. The dialog gets
                // this activity as its listener together with the entity and the
                // REQUEST_DELETE_CONTENT code, and that code is handled in the next branch.
                String content = ((ContentLibraryEntity) object).isExample() ?
                        UI.getString(R.string.delete_the_example_or_not) :
                        UI.getString(R.string.enter_delete_content);
                IKnowView.getInstance(this)
                        .setKnowClickListener(this)
                        .setObject(object)
                        .setCancelText(UI.getString(R.string.cancel))
                        .setBtText(UI.getString(R.string.ensure))
                        .setRequest(IntentAction.REQUEST_DELETE_CONTENT)
                        .show(content);
            }
        } else
        if (type == IntentAction.REQUEST_DELETE_CONTENT) {
            if (object instanceof ContentLibraryEntity) {
                LoadingView.getInstance(this).show();
                contentLibraryPresenter.requireDeleteContent((ContentLibraryEntity) object);
            }
        } else
        if (type == R.id.tag_knowledge_voice_clicked_id) {
            // Only records the tapped voice layout so onPause can stop its playback. Playback
            // itself is not started here.
            if (object != null) {
                search.setTagMap("responseLayout", object);
            }
        } else
        if (type == R.id.tag_knowledge_video_clicked_id) {
            if (object != null) {
                Bundle bundle   =   new Bundle();
                // The object is turned into text with String.valueOf and used as the video path or
                // the image url.
                bundle.putString("path", String.valueOf(object));
                bundle.putBoolean("only", true);
                skipActivity(SeeVideoActivity.class, bundle);
            }
        } else if (type == R.id.tag_knowledge_image_clicked_id) {
            if (object != null) {
                Bundle bundle   =   new Bundle();
                bundle.putString("url", String.valueOf(object));
                bundle.putInt("action", 3);
                skipActivity(UpHeadActivity.class, bundle);
            }
        } else if (type == R.id.tag_knowledge_link_clicked_id) {
            if (object instanceof ContentLibraryEntity) {
                ContentLibraryEntity entity     =   (ContentLibraryEntity) object;
                String url  =   entity.getHyperlinkUrl();
                // The adapter converts the stored hyperlink before it is opened. Without an
                // adapter, or without a url, nothing happens.
                if(contentLibraryAdapter == null) return;
                if(url != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", contentLibraryAdapter.getUrl(url));
                    skipActivity(WebViewActivity.class, bundle);
                }
            }
        } else if (type == R.id.tag_content_library_adapter_update_share_status_click_id) {
            if (object instanceof ContentLibraryEntity) {
                ContentLibraryEntity entity     =   (ContentLibraryEntity) object;
                LoadingView.getInstance(this).show();
                contentLibraryPresenter.requireUpdateShareStatus(entity);
            }
        } else if (type == R.id.ll_layout) {
            // The object is cast without a type check, so this id must only come with a
            // GroupListEntity. Own groups always open as a group chat.
            GroupListEntity entity = (GroupListEntity) object;
            Bundle bundle   =   new Bundle();
            bundle.putString("parallelId", entity.getGroupId());
            bundle.putInt("chatType", DTConstant.ChatType.GROUP);
            skipActivity(ChatActivity.class, bundle);
        } else if (type == R.id.tag_chat_history_item_click_id) {
            if (object instanceof ChatMessageEntity) {
                ChatMessageEntity entity    =   (ChatMessageEntity) object;
                DTMessage item              =   entity.getMessage();
                Bundle bundle   =   new Bundle();
                // Reopens the chat this history belongs to, using the user and chat type stored in
                // initData. The matched message is passed as "to".
                bundle.putString("parallelId",  search.getTagString("user"));
                bundle.putInt("chatType", search.getTagInteger("chatType"));
                bundle.putParcelable("to", item);
                skipActivity(ChatActivity.class, bundle);
            }
        } else if (type == SharePanelView.TIPS_WECHAT) {// 微信好友
            // Each platform gets the same download link, title and text. shareSuccess and
            // shareFailed show a toast only in phone-contact mode.
            sharePresenter.share(SHARE_MEDIA.WEIXIN, shareUrl, UI.getString(R.string.shared_title),
                    UI.getString(R.string.shared_content));
        } else if (type == SharePanelView.TIPS_WECHAT_MOMENTS) {// 微信朋友圈
            sharePresenter.share(SHARE_MEDIA.WEIXIN_CIRCLE, shareUrl, UI.getString(R.string.shared_title),
                    UI.getString(R.string.shared_content));
        } else if (type == SharePanelView.TIPS_QQ) {// QQ
            sharePresenter.share(SHARE_MEDIA.QQ, shareUrl, UI.getString(R.string.shared_title),
                    UI.getString(R.string.shared_content));
        } else if (type == SharePanelView.TIPS_QQ_ZONE) { // QQ空间
            sharePresenter.share(SHARE_MEDIA.QZONE, shareUrl, UI.getString(R.string.shared_title),
                    UI.getString(R.string.shared_content));
        }
    }

    private void setLocationResults(PoiItem item) {
        // Returns the tapped place's latitude and longitude, the search key, and the adapter's
        // checked index to the caller, then closes the screen. A null item leaves the screen open.
        if (item == null) return;
        Intent intent = new Intent();
        intent.putExtra("la", item.getLatLonPoint().getLatitude());
        intent.putExtra("lo", item.getLatLonPoint().getLongitude());
        intent.putExtra("key", search.getTagString("searchContent"));
        intent.putExtra("index", locationAdapter.getCheckedIndex());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void backPressed() {
        // Closing always reports RESULT_OK, so callers cannot tell a plain back press from a
        // finished action by the result code.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key also goes through backPressed, so the base class back handling is
        // never reached from here.
        backPressed();
    }

    @Override
    public void searchedTransUsers(List<TransmitListEntity> lists) {
        // The first result creates the adapter. Later calls pass no list to it and only notify it,
        // so new rows appear only through data the adapter already references.
        if (transmitMsgAdapter == null) {
            transmitMsgAdapter = new TransmitMsgAdapter(lists);
            transmitMsgAdapter.addItemClickListener(this);
            recyclerView.setAdapter(transmitMsgAdapter);
        } else {
            transmitMsgAdapter.notifyDataSetChanged();
        }
        int searchArea  =   search.getTagInteger("searchArea");
        // Search mode is switched on for every area code except 4. The selection bar is then bound
        // to the adapter, so its selections follow the rows.
        selectedView.updateSearchMode(searchArea != 4);
        selectedView.bindAdapter(transmitMsgAdapter);
        setEmptyText(lists);
    }

    @Override
    public void searchedUserAndGroups(List<SearchEntity> lists) {
        String searchKey    =   search.getTagString("searchContent");
        // The first result makes the adapter with the current key. Later results replace both the
        // key and the list, unlike the notify-only modes.
        if (userAndGroupsAdapter == null) {
            userAndGroupsAdapter = new UserAndGroupsAdapter(lists, searchKey, this);
            recyclerView.setAdapter(userAndGroupsAdapter);
        } else {
            userAndGroupsAdapter.setSearchKey(searchKey);
            userAndGroupsAdapter.updateList(lists);
        }
        setEmptyText(lists);
    }

    @Override
    public void searchedMyGroups(List<GroupListEntity> lists) {
        if (groupListAdapter == null) {
            groupListAdapter = new GroupListAdapter(lists, this);
            recyclerView.setAdapter(groupListAdapter);
        } else {
            groupListAdapter.notifyDataSetChanged();
        }
        setEmptyText(lists);
    }

    /**
     * Shared end step for every list result. It stops the spinner and hides the footer at once,
     * then waits 200 ms before updating the hint.
     */
    private <T> void setEmptyText(final List<T> list) {
        refreshLayout.setRefreshing(false);
        footView.setVisibility(View.GONE);
        UI.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The hint shows only for a null or empty list. Its text is rebuilt either way,
                // but stays hidden when there are results.
                tipsText.setVisibility(list != null && list.size() > 0 ? View.GONE : View.VISIBLE);
                // The key is read from the box when the delayed task runs, not when the result
                // arrived. It is wrapped in the colored HTML markup and then placed into the
                // mode's not-found template.
                String key = StringUtil.toHtmlTextStr(search.getInputText(), UI.getString(R.string.color_ff6951));
                if (action == ACTION_TRANSMIT_MESSAGE) {
                    key = String.format(UI.getString(R.string.not_found_the_content), key);
                } else if (action == ACTION_ROBOT_COMMODITY) {
                    key = String.format(UI.getString(R.string.not_found_the_commodity), key);
                } else if (action == ACTION_CHAT_HISTORY) {
                    key = String.format(UI.getString(R.string.no_chat_report), key);
                } else if (action == ACTION_CHAT_LIST_SEARCH) {
                    key = String.format(UI.getString(R.string.not_found_the_history), key);
                } else if (action == ACTION_LOCATION_MESSAGE_SEARCH) {
                    key = String.format(UI.getString(R.string.not_found_the_content), key);
                } else if (action == ACTION_SEARCH_ONE_USER_FROM_NET) {
                    key = String.format(UI.getString(R.string.not_found_the_phone_contact), key);
                } else if (action == ACTION_SEARCH_USER_FROM_PHONE_CONTACT) {
                    key = String.format(UI.getString(R.string.not_found_the_phone_contact), key);
                } else if (action == ACTION_SEARCH_MY_GROUPS) {
                    key = String.format(UI.getString(R.string.not_found_the_groups), key);
                } else if (action == ACTION_SEARCH_MY_CONTENT_LIBRARY) {
                    key = String.format(UI.getString(R.string.no_find_training), key);
                }
                // With action 0 no template applies, so the text is just the colored key.
                // Html.fromHtml turns the markup into styled text.
                if (!StringUtil.isEmpty(key)) {
                    tipsText.setText(Html.fromHtml(key));
                }
            }
        }, 200);
    }

    @Override
    public void transmitted() {
        // After forwarding succeeds, the loading view is hidden, the TransmitMsgActivity screens
        // are closed through Cache, and this screen finishes as well.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.transmited));
        Cache.finishActivities(TransmitMsgActivity.class);
        finish();
    }

    @Override
    public void robotCommodities(List<RobotCommodityEntity> list, int state) {

        // displayWidth comes from the base class and is passed to the adapter with the list.
        if (robotShopListAdapter == null) {
            robotShopListAdapter = new RobotShopListAdapter(this, list, this, displayWidth);
            recyclerView.setAdapter(robotShopListAdapter);
        } else {
            robotShopListAdapter.notifyDataSetChanged();
        }

        // State 1 hides the footer, and any other state sets the no-more-data text. setEmptyText,
        // called last, hides the footer in both cases, so that text shows only once scrollBottom
        // makes the footer visible again.
        if (state == 1) {
            footView.setVisibility(View.GONE);
        } else {
            footTextView.setText(UI.getString(R.string.not_have_more_data));
        }
        setEmptyText(list);
    }

    @Override
    public void searchedChatHistory(List<ChatMessageEntity> result) {
        if (chatHistoryListAdapter == null) {
            chatHistoryListAdapter      =   new ChatHistoryListAdapter(result, this,
                search.getTagString("searchContent"));
            recyclerView.setAdapter(chatHistoryListAdapter);
        } else {
            chatHistoryListAdapter.notifyDataSetChanged();
        }
        setEmptyText(result);
    }

    @Override
    public void searchedUserFromNet(UserEntity entity) {
        // The network search returns a single user, which is wrapped in a one-item list the first
        // time. Later results go through updateData. The hint check reads the adapter's list, not
        // the argument.
        if (contactSearchAdapter == null) {
            List<Object>        list    =   new ArrayList<>();
            list.add(entity);
            contactSearchAdapter = new ContactSearchAdapter(list, this);
            recyclerView.setAdapter(contactSearchAdapter);
        } else {
            contactSearchAdapter.updateData(entity);
        }
        setEmptyText(contactSearchAdapter.getList());
    }

    @Override
    public void searchedPhoneContact(List<Object> list) {
        // Phone contacts arrive as a list of mixed objects. The hint check again uses the
        // adapter's own list after the update.
        if (contactSearchAdapter == null) {
            contactSearchAdapter = new ContactSearchAdapter(list, this);
            recyclerView.setAdapter(contactSearchAdapter);
        } else {
            contactSearchAdapter.updateData(list);
        }
        setEmptyText(contactSearchAdapter.getList());
    }

    @Override
    public void nextPageLocation(int page, List<PoiItem> list) {
        // Each page is shown by notifying the same adapter. The adapter's third argument is true.
        if (locationAdapter == null) {
            locationAdapter = new LocationAdapter(list, this, true);
            recyclerView.setAdapter(locationAdapter);
        } else {
            locationAdapter.notifyDataSetChanged();
        }
        setEmptyText(list);
    }

    @Override
    public void currentLocation(AMapLocation location) {
        //do nothing
    }

    @Override
    public void failed(SpException e) {
        // Any failure stops the spinner and the loading view first, so no mode is left waiting.
        refreshLayout.setRefreshing(false);
        hideLoading();
        // This check is separate from the chain below. A missing-permission error therefore also
        // reaches the chain and, unless its code matches one there, ends with a toast as well.
        if (e.getErrorCode() == SpError.HAVE_NOT_ACCESS_TO.Code()) {
            UI.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, IntentAction.REQUEST_LOCATION);
        }
        // Add-friend rejections come back with the error code set to a Status.ADDED_SOURCE value.
        // Each one shows a dialog for how the user may not be added.
        if (e.getErrorCode() == Status.ADDED_SOURCE.GROUP) {
            IKnowView.getInstance(this)
                    .setBtText(UI.getString(R.string.ok))
                    .show(UI.getString(R.string.can_not_add_by_group));
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.PHONE) {
            IKnowView.getInstance(this)
                    .setBtText(UI.getString(R.string.ok))
                    .show(UI.getString(R.string.can_not_add_by_phone));
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.CONTACT) {
            IKnowView.getInstance(this)
                    .setBtText(UI.getString(R.string.ok))
                    .show(UI.getString(R.string.can_not_add_by_contact));
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.SCAN) {
            IKnowView.getInstance(this)
                    .setBtText(UI.getString(R.string.ok))
                    .show(UI.getString(R.string.can_not_add_by_scan));
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.PARALLED_ID) {
            IKnowView.getInstance(this)
                    .setBtText(UI.getString(R.string.ok))
                    .show(UI.getString(R.string.can_not_add_by_paralled_id));
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.AI_ADD) {
            IKnowView.getInstance(this)
                    .setBtText(UI.getString(R.string.ok))
                    .show(UI.getString(R.string.can_not_add_by_paralled_id));
        } else if (e.getErrorCode() == SpError.USER_NOT_EXIST_ERROR.Code()) {
            // An unknown user shows the not-found text at once, using the same colored-key format
            // as setEmptyText but without its delay.
            tipsText.setVisibility(View.VISIBLE);
            String searchKey    =   search.getInputText();
            searchKey           =   StringUtil.toHtmlTextStr(searchKey,
                UI.getString(R.string.color_ff6951));
            String tips         =   UI.getString(R.string.not_found_the_phone_contact);
            tips        =   String.format(tips, searchKey);
            tipsText.setText(Html.fromHtml(tips));
        } else {
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void selectedCountChanged(int count) {
        // In multiple-select mode, once the selection view has finished setting up, any change in
        // the count closes the screen with RESULT_OK.
        if (selectedView.isMultipleSelect() && selectedView.isInitCompleted()) {
            backPressed();
        }
    }

    @Override
    public void scrollBottom() {
        // The footer is shown first. Each paged mode then sets it to a loading or no-more-data
        // text. Modes without paging only get the visible footer.
        footView.setVisibility(View.VISIBLE);
        if (action == ACTION_ROBOT_COMMODITY) {
            // Goods paging asks the robot shop presenter inside searchPresenter whether more data
            // exists. The next page arrives in robotCommodities.
            if(searchPresenter.getRobotShopPresenter().isHasMoreData()) {
                searchPresenter.requireNextRobotCommodities();
                footTextView.setText(UI.getString(R.string.loading_more));
            }else{
                footTextView.setText(UI.getString(R.string.not_have_more_data));
            }
        } else if (action == ACTION_LOCATION_MESSAGE_SEARCH) {
            // The next page of places is requested without a more-data check. It arrives in
            // nextPageLocation.
            locationPresenter.fetchNextLocation();
            footTextView.setText(UI.getString(R.string.loading_more));
        } else if (action == ACTION_SEARCH_MY_CONTENT_LIBRARY) {
            // Content library paging sends the robot id and the stored "searchContent" again, not
            // the current box text, so later pages match the first query.
            if (contentLibraryPresenter.hasLibraryMoreData) {
                int robotId = search.getTagInteger("robotId");
                String content = search.getTagString("searchContent");
                contentLibraryPresenter.requireNextContentLibraryList(robotId, content);
                footTextView.setText(UI.getString(R.string.loading_more));
            } else {
                footTextView.setText(UI.getString(R.string.not_have_more_data));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh stops the spinner at once without reloading anything.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant from the request made in failed retries the location lookup. A denial shows the
        // app's own permission dialog.
        if (requestCode == IntentAction.REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationPresenter.getCurrentLocation();
            } else {
                UI.diyPermissionDialog(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
    }

    @Override
    public void addFriendStatus(int friendStatus, String userId, String nickname) {
        // There are three outcomes. A user who blocked the caller gets a notice. A user the caller
        // has blacklisted gets a remove-and-add prompt. Any other status means the request was
        // sent.
        hideLoading();
        if (friendStatus == Status.FriendsStatus.BE_BLACKED) {
            IKnowView.getInstance(this)
                    .setCancelText("")
                    .setBtText(UI.getString(R.string.i_am_know))
                    .show(String.format(UI.getString(R.string.x_refuse_accept_your_apply), nickname));
        } else if (friendStatus == Status.FriendsStatus.BLACK) {
            // The dialog carries the user id and REQUEST_REMOVE_ADD_FRIEND, with this activity as
            // listener. Confirming reaches the matching branch in itemClick, which calls
            // removeBlackAndAddFriend.
            IKnowView.getInstance(this)
                    .setCancelText(UI.getString(R.string.cancel))
                    .setBtText(UI.getString(R.string.remove_and_add))
                    .setObject(userId)
                    .setRequest(IntentAction.REQUEST_REMOVE_ADD_FRIEND)
                    .setKnowClickListener(this)
                    .show(String.format(UI.getString(R.string.xxx_be_blacked),nickname));
        } else {
            UI.showToastSafety(UI.getString(R.string.sent_add_friend_apply));
        }
    }

    @Override
    public void resultUserShip(int status, String id, String name) {
        // do nothing
    }

    @Override
    public void shareSuccess(Map<String, String> map, SHARE_MEDIA share_media) {
        // Invites are sent only from phone-contact mode, so share outcomes are shown to the user
        // only there.
        if (action == ACTION_SEARCH_USER_FROM_PHONE_CONTACT) {
            UI.showToastSafety(UI.getString(R.string.invited_success));
        }
    }

    @Override
    public void shareFailed(String message) {
        if (action == ACTION_SEARCH_USER_FROM_PHONE_CONTACT) {
            UI.showToastSafety(message);
        }
    }

    @Override
    public void resultContentLibraryList(List<ContentLibraryEntity> lists, int status) {
        // Both first and later pages show through the same adapter, which is only notified after
        // it has been created.
        if (contentLibraryAdapter == null) {
            contentLibraryAdapter   =   new ContentLibraryAdapter(this, lists, this);
            recyclerView.setAdapter(contentLibraryAdapter);
        } else {
            contentLibraryAdapter.notifyDataSetChanged();
        }
        setEmptyText(lists);
    }

    @Override
    public void knowledgeDeleted() {
        // The toast and hiding of the loading view are followed by a redraw of the list. This
        // assumes the adapter already exists from an earlier result.
        UI.showToastSafety(UI.getString(R.string.deleted));
        hideLoading();
        contentLibraryAdapter.notifyDataSetChanged();
    }

    @Override
    public void resultUpdateCommonLanguage(boolean isAdded, Object object) {
        hideLoading();
        UI.showToastSafety(UI.getString(R.string.setting_success));
        // Only a content entity is put back into the adapter's row. Any other object gets only the
        // success toast.
        if(object instanceof ContentLibraryEntity) {
            ContentLibraryEntity entity =   (ContentLibraryEntity) object;
            contentLibraryAdapter.updateItem(entity);
        }
    }

    @Override
    public void updatedShareStatus(ContentLibraryEntity entity) {
        hideLoading();
        // Puts the entity returned for the share change back into its row, after hiding the
        // loading view started in itemClick.
        contentLibraryAdapter.updateItem(entity);
    }

}
