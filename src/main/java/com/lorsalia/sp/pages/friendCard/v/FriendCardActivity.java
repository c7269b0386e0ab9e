/*
 * Shows another user's profile card: a header with name, remark, id, area, avatar and level icon,
 * one action button, and a row of tabs built from the user's visiting-card sections. The screen
 * reads the target id from the intent in getTransformData, checks it, then asks
 * FriendCardPresenter for local detail and visiting-card data; every resume and every
 * pull-to-refresh asks again for user detail. Results come back through userDetail, visitingCard
 * and failed, and userDetail stores the user that every click waits on. The action button either
 * opens chat, accepts an apply through NewFriendPresenter, or sends an add request through
 * AddFriendPresenter, whose BLACK status opens the bottom dialog handled in itemClick.
 */
package com.lorsalia.sp.pages.friendCard.v;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.addFriend.p.AddFriendPresenter;
import com.lorsalia.sp.pages.addFriend.v.AddFriendViewInterface;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.chatSetting.v.ChatSettingActivity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.p.FriendCardPresenter;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadActivity;
import com.lorsalia.sp.pages.notice.newFriend.p.NewFriendPresenter;
import com.lorsalia.sp.pages.notice.newFriend.v.NewFriendEntity;
import com.lorsalia.sp.pages.notice.newFriend.v.NewFriendViewInterface;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.HeadImageView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.lorsalia.sp.views.tabPageView.TabFragment;
import com.lorsalia.sp.views.tabPageView.TabViewPager;

import java.util.ArrayList;
import java.util.List;

public class FriendCardActivity extends BaseActivity implements FriendCardViewInterface, MenuClickListener, SwipeRefreshLayout.OnRefreshListener, NewFriendViewInterface, AddFriendViewInterface, ItemClickListener, TabViewPager.OnTabChangedListener {

    private static final String TAG = "FriendCardActivity";

    /**
     * Values for authority: applied makes the action button accept the other user's apply, and any
     * other value lets it send a friend request.
     */
    public static final int normal = 44, applied = 55;

    private SwipeRefreshLayout refreshLayout;
    private ImageView back;
    private TextView businessBt;
    private AppBarLayout appBarLayout;
    private TabViewPager tabViewPager;
    private RelativeLayout titleBox;
    private HeadImageView mHead;
    private TextView mTitleName, mNickName, mSpNum, mDistrict, mAccept;
    private ImageView mLevelRemark;

    /**
     * Id of the user being shown; it starts empty so that check() can close the screen when no id
     * arrived.
     */
    private String parallelId = "";

    private FriendCardPresenter mFriendPresenter;
    private NewFriendPresenter newFriendPresenter;
    private AddFriendPresenter addFriendPresenter;

    private Bundle bundle;
    private BottomDialogView dialogView;

    private ContactListEntity user;
    private List<View> tabs;

    /**
     * Defaults used when the extras lack these keys; source is passed on with the add-friend
     * request.
     */
    private int source = -1;
    private int authority = 0;
    /**
     * Set only when the card was opened from an intent_data string, in which case a logged-out
     * viewer is sent to registration.
     */
    private boolean intentSkip = false;

    private ImageView more;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so it is already in place for whatever
        // the base class does there.
        setContentView(R.layout.activity_friend_card);
        super.onCreate(savedInstanceState);
        UI.logE(TAG, "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads user detail on every return to the screen, so the button and header reflect
        // changes made on pages opened from here.
        onRefresh();
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        back = (ImageView) findViewById(R.id.back);
        businessBt = (TextView) findViewById(R.id.shop_bt);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        tabViewPager = (TabViewPager) findViewById(R.id.tab_view);
        titleBox = (RelativeLayout) findViewById(R.id.title_box);

        more = (ImageView) findViewById(R.id.more);

        mHead = (HeadImageView) findViewById(R.id.iv_head);
        mTitleName = (TextView) findViewById(R.id.tv_title);
        mNickName = (TextView) findViewById(R.id.tv_nick);
        mSpNum = (TextView) findViewById(R.id.tv_num);
        mDistrict = (TextView) findViewById(R.id.tv_district);
        mAccept = (TextView) findViewById(R.id.tv_accept);
        findViewById(R.id.accept_box).setOnClickListener(this);
        dialogView = (BottomDialogView) findViewById(R.id.dialog);
        mLevelRemark = (ImageView) findViewById(R.id.leve_remark);
        mHead.setOnClickListener(this);
    }

    /**
     * Fills parallelId, authority and source from one of two shapes of extras: a non-empty
     * intent_data string is taken as the id with normal authority and the PARALLED_ID source,
     * otherwise the type, spId and source keys are read directly.
     */
    private void getTransformData() {
        bundle = getIntent().getExtras();

        if (bundle != null) {
            String intentData = bundle.getString("intent_data");
            if (StringUtil.isEmpty(intentData)) {
                authority = bundle.getInt("type");
                parallelId = bundle.getString("spId");
                source = bundle.getInt("source");
            } else {
                authority = normal;
                parallelId = intentData;
                source = Status.ADDED_SOURCE.PARALLED_ID;
                intentSkip = true;
            }
            // The more menu is hidden for logged-out viewers and for viewers looking at their own
            // card.
            if (!Cache.isLogged || parallelId.equals(Cache.currentUser)) {
                more.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
        mFriendPresenter = new FriendCardPresenter(this);
        newFriendPresenter = new NewFriendPresenter(this);
        addFriendPresenter = new AddFriendPresenter(this);

        refreshLayout.setOnRefreshListener(this);
        businessBt.setOnClickListener(this);
        tabViewPager.setTabSelectedListener(this);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is zero when fully expanded and negative while collapsing, so it is
                // negated into a scrolled distance.
                i = -i;
                if (i <= 0) {
                    titleBox.setBackgroundColor(Color.argb(0, 255, 255, 255));
                } else if (i > 0 && i <= UI.dip2px(136)) {
                    // Fades the title bar in over the first 136dp of scroll; for example, 68dp of
                    // a 136dp range gives alpha (int)(0.5 × 255) = 127.
                    titleBox.setBackgroundColor(Color.argb((int) ((double) i/(double) UI.dip2px(136) * 255), 255, 255, 255));
                } else {
                    titleBox.setBackgroundColor(Color.argb(255, 255, 255, 255));
                }
                // Pull-to-refresh is enabled only while the bar is fully expanded, so a downward
                // swipe mid-collapse expands the bar instead of refreshing.
                if (i == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // Must follow initViews, because it may hide the more view, and must precede the id checks
        // below, which read parallelId.
        getTransformData();

        dialogView.setOnItemClickListener(this);
        back.setOnClickListener(this);
        more.setOnClickListener(this);

        // A non-numeric id ends the screen before any request is sent.
        if (!StringUtil.isNumber(parallelId)) {
            finish();
            return;
        }

        check();

        // A card reached through intent data needs a login; without one the viewer goes to
        // registration and no detail is requested.
        if (intentSkip) {
            if (!Cache.isLogged) {
                skipActivity(RegisterActivity.class);
                return;
            }
        }

        // Local detail and visiting-card tabs are requested here; fresh user detail comes from
        // onRefresh.
        mFriendPresenter.requireLocalDetail(parallelId);
        mFriendPresenter.requireVisitingCard();
    }

    private void check() {
        if (StringUtil.isEmpty(parallelId)) {
            UI.showToastSafety(UI.getString(R.string.not_user));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Every click is ignored until userDetail has stored a user, since each branch depends on
        // it.
        if (user == null) { return; }

        // The action button has three outcomes: chat when already friends, accept when the other
        // user applied, otherwise a friend request that requires login.
        if (id == R.id.accept_box) {
            if (user.isFriended()) {
                // Closes any open chat screen first, so opening chat here does not stack a second
                // one.
                Activity act = Cache.getAct(ChatActivity.class);
                if (act instanceof ChatActivity) {
                    act.finish();
                }
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // Reuses the incoming extras bundle, adding the chat target and single-chat type.
                bundle.putString("parallelId", parallelId);
                bundle.putInt("chatType", DTConstant.ChatType.SINGLE);
                skipActivity(ChatActivity.class, bundle);
                finish();
            } else {
                // The loading view shown here is hidden by accepted's follow-up detail, by
                // addFriendStatus or by failed.
                showLoading();
                if (authority == applied) {
                    newFriendPresenter.acceptApply(parallelId);
                } else {
                    if (!Cache.isLogged) {
                        hideLoading();
                        skipActivity(RegisterActivity.class);
                        return;
                    }
                    addFriendPresenter.requireAddFriend(parallelId, user.getRemarks(), source);
                }
            }
        } else if (id == R.id.iv_head) {
            // Opens the avatar page with the head image URL and action 3, reusing the extras
            // bundle.
            bundle.putString("url", user.getHeadImg());
            bundle.putInt("action", 3);
            skipActivity(UpHeadActivity.class, bundle);
        } else if (id == R.id.back) {
            finish();
        } else if (id == R.id.more) {
            Bundle bundle = new Bundle();
            bundle.putString("id", user.getParallelId());
            skipActivity(ChatSettingActivity.class, bundle);
        } else if (id == R.id.shop_bt) {
            // The business URL was stored as the button's tag in userDetail; without a String tag
            // nothing opens.
            Object tag = view.getTag();
            if (tag instanceof String) {
                String url = (String) tag;
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putBoolean("more", true);
                skipActivity(WebViewActivity.class, bundle);
            }
        }
    }

    @Override
    public void menuClick(int position) {

    }

    @Override
    public void userDetail(ContactListEntity user) {
        // Ends both the loading view and the refresh spinner, since this callback answers both the
        // first load and later refreshes.
        hideLoading();
        refreshLayout.setRefreshing(false);
        if (Cache.isLogged && !StringUtil.isEmpty(user.getRemarks())) { user.getRemarks(); }

        // From API 17 on, the level icon is loaded only while the activity is not destroyed; older
        // versions cannot check this and load it regardless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!isDestroyed()) { Glide.with(this).load(mFriendPresenter.membershipIcon).into(mLevelRemark);}
        } else {
            Glide.with(this).load(mFriendPresenter.membershipIcon).into(mLevelRemark);
        }

        this.user = user;

        // Prepares the bottom dialog text with this user's nickname for when an add request
        // reports that the viewer has blacked them.
        dialogView.setData(String.format(UI.getString(R.string.xxx_be_blacked), this.user.getNickname()), UI.getString(R.string.remove_and_add), UI.getColor(R.color.text_color), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));

        if (user.getParallelId().equals(Cache.currentUser)) {
            hideMoreBotton();
        }

        mNickName.setVisibility(View.GONE);

        mTitleName.setText(user.getNickname());
        // A sex of 1 shows the man icon, any other non-zero value the woman icon, and 0 shows
        // none.
        if (user.getSex() != 0) {
            mTitleName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(user.getSex() == 1 ? R.mipmap.chat_namecard_icon_man : R.mipmap.chat_namecard_icon_woman), null);
        }

        // The nickname line is reused to show the viewer's remark for this user, and stays hidden
        // when there is none.
        if (!StringUtil.isEmpty(user.getRemarks())) {
            mNickName.setVisibility(View.VISIBLE);
            mNickName.setText(String.format(UI.getString(R.string.remark_is_x), user.getRemarks()));
        }

        mSpNum.setText(String.format(UI.getString(R.string.sp_num), UI.jedgeString(user.getParallelId(), R.string.nothing)));
        if (StringUtil.isEmpty(user.getArea())) {
            mDistrict.setVisibility(View.GONE);
        } else {
            mDistrict.setVisibility(View.VISIBLE);
            mDistrict.setText(String.format(UI.getString(R.string.where_you_are), user.getArea()));
        }

        if (StringUtil.isEmpty(user.getBusinessUrl())) {
            // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
            // business URL.
            businessBt.setVisibility(View.INVISIBLE);
        } else {
            businessBt.setTag(user.getBusinessUrl());
            businessBt.setVisibility(View.VISIBLE);
        }

        mHead.setImagesData(this.user.getHeadImg());

        mAccept.setVisibility(View.VISIBLE);
        // Friends get a send-message label; otherwise the label depends on authority: accept-apply
        // text without an icon when applied, an add-friend label with icon in all other cases.
        if (user.isFriended()) {
            mAccept.setText(UI.getString(R.string.send_message));
            Drawable drawable = UI.getDrawable(R.mipmap.robots_namecard_icon_chat);
            mAccept.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            if (authority == applied) {
                mAccept.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mAccept.setText(UI.getString(R.string.go_over));
            } else {
                Drawable drawable = UI.getDrawable(R.mipmap.namecard_icon_addfriends);
                mAccept.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                mAccept.setText(UI.getString(R.string.add_friend));
            }
        }
    }

    @Override
    public void userPublishInfo(List<PublishInfoEntity> publishInfo, int type) {

    }

    @Override
    public void userMorePublishInfo(List<PublishInfoEntity> publishInfo) {

    }

    @Override
    public void visitingCard(List<VisitingCardEntity> visitingCard) {
        hideLoading();

        // Builds one custom tab view and one fragment per card, in the order given.
        List<TabFragment> tabFragments = new ArrayList<>();
        tabs = new ArrayList<>();

        if (visitingCard.size() > 0) {
            // The offscreen limit equals the tab count, so every card fragment stays alive while
            // switching tabs.
            tabViewPager.setOffscreenPageLimit(visitingCard.size());
        }

        for (VisitingCardEntity card : visitingCard) {
            View tabCustomView = LayoutInflater.from(this).inflate(R.layout.view_tab_style, null);
            ImageView icon = (ImageView) tabCustomView.findViewById(R.id.iv_icon);
            int type = card.getType();
            icon.setImageResource(getRes(type));
            TextView text = (TextView) tabCustomView.findViewById(R.id.tab_text);
            text.setText(card.getName());
            tabs.add(tabCustomView);

            // Only the first tab starts in the selected text colour; tabSelected and tabUnSelected
            // recolour tabs after that.
            if (tabs.size() == 1) {
                text.setTextColor(UI.getColor(R.color.text_color));
            }
            TabFragment fragment = FriendCardFragment.newInstance(this, parallelId, type, visitingCard, card.getChildModule(), displayWidth);
            tabFragments.add(fragment);
        }
        tabViewPager.updateTabLayout(tabs, tabFragments, getSupportFragmentManager());
    }

    @Override
    public void onRefresh() {
        // Shows the spinner even when called from onResume; userDetail or failed turns it off.
        refreshLayout.setRefreshing(true);
        mFriendPresenter.requireUserDetail(parallelId);
    }

    @Override
    public void informList(List<NewFriendEntity> informList) {

    }

    @Override
    public void deletedItem(String id) {

    }

    @Override
    public void resultUserShip(int status, String spId, String nickName) {

    }

    @Override
    public void failed(SpException e) {
        // Every failure clears both the refresh spinner and the loading view, whichever was
        // showing.
        refreshLayout.setRefreshing(false);
        LoadingView.getInstance(this).hide();

        // An already-added error switches the button to send message and marks the user as a
        // friend, so the next click opens chat.
        if (e.getErrorCode() == SpError.USER_ADDED_ERROR.Code()) {
            mAccept.setText(UI.getString(R.string.send_message));
            user.setFriended(true);
        } else if (e.getErrorCode() == 10001) {
            UI.showToastSafety(UI.getString(R.string.the_user_not_exist));
            finish();
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.GROUP) {
            IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_group));
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.PHONE) {
            IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_phone));
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.CONTACT) {
            IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_contact));
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.SCAN) {
            IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_scan));
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.AI_ADD) {
            IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_scan));
        } else if (e.getErrorCode() == Status.ADDED_SOURCE.PARALLED_ID) {
            IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_paralled_id));
        }
    }

    @Override
    public void accepted(int status) {
        // Fetches detail again so the button changes once the user is reported as a friend.
        UI.showToastSafety(UI.getString(R.string.has_been_accepted));
        mFriendPresenter.requireUserDetail(parallelId);
    }

    @Override
    public void addFriendStatus(int status, String userId, String nickName) {
        LoadingView.getInstance(this).hide();
        // BE_BLACKED shows a refusal message with the nickname; BLACK opens the bottom dialog
        // tagged REQUEST_REMOVE_ADD_FRIEND, which itemClick handles; any other status counts as a
        // sent request.
        if (status == Status.FriendsStatus.BE_BLACKED) {
            IKnowView.getInstance(this).show(String.format(UI.getString(R.string.x_refuse_accept_your_apply), nickName));
        } else if (status == Status.FriendsStatus.BLACK) {
            if (bundle == null) { bundle = new Bundle(); }
            dialogView.show(IntentAction.REQUEST_REMOVE_ADD_FRIEND);
        } else {
            UI.showToastSafety(UI.getString(R.string.sent_add_friend_apply));
        }
    }

    @Override
    public void itemClick(int requestCode, Object entity) {
        // Only the remove-black-and-add choice from the bottom dialog acts, showing loading until
        // addFriendStatus or failed hides it.
        if (requestCode == IntentAction.REQUEST_REMOVE_ADD_FRIEND) {
            LoadingView.getInstance(this).show();
            addFriendPresenter.removeBlackAndAddFriend();
        }
    }

    @Override
    public void tabSelected(TabLayout.Tab tab) {
        // Tabs without a custom view are skipped, since the colour is set on the text inside that
        // view.
        View tabCustomView = tab.getCustomView();
        if (tabCustomView == null) { return; }
        TextView text = (TextView) tabCustomView.findViewById(R.id.tab_text);
        text.setTextColor(UI.getColor(R.color.text_color));
    }

    @Override
    public void tabUnSelected(TabLayout.Tab tab) {
        View tabCustomView = tab.getCustomView();
        if (tabCustomView == null) { return; }
        TextView text = (TextView) tabCustomView.findViewById(R.id.tab_text);
        text.setTextColor(UI.getColor(R.color.tips_color));
    }

    /**
     * Maps a card type 1 to 4 to its tab icon; any other type returns 0, which leaves the tab
     * without an icon.
     */
    private int getRes(int type) {
        int res = 0;
        if (type == 1) {
            res = R.drawable.friend_card_tab_shequ_icon;
        } else if (type == 2) {
            res = R.drawable.friend_card_tab_ershou_icon;
        } else if (type == 3) {
            res = R.drawable.friend_card_tab_huodong_icon;
        } else if (type == 4) {
            res = R.drawable.friend_card_tab_fangchan_icon;
        }
        return res;
    }
}
