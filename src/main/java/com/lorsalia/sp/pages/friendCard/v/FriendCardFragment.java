/*
 * Shows one tab of a visiting-card screen: a list of published posts of one type, with an optional
 * horizontal row of sub-categories above it that switches the type. newInstance stores the card
 * list and context in static fields shared by all tabs and packs the tab's own arguments. initData
 * then reads those arguments, creates the shared FriendCardPresenter if none exists, and sets up
 * both lists and the footer. The first page is read from the presenter half a second after
 * iniFirstData runs. Further pages are requested when the list reaches its bottom and arrive
 * through userMorePublishInfo, and row taps open the post's url in WebViewActivity.
 */
package com.lorsalia.sp.pages.friendCard.v;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.p.FriendCardPresenter;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.XCRecyclerView;
import com.lorsalia.sp.views.tabPageView.TabFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FriendCardFragment extends TabFragment implements FriendCardViewInterface, ItemClickListener, XCRecyclerView.ScrollChangedCallback {

    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    /**
     * One presenter serves every tab of a card screen. newInstance resets it, and the first
     * initData that finds it null rebuilds it.
     */
    private static FriendCardPresenter mPresenter;
    // 名片信息
    private static List<VisitingCardEntity> cardEntities;

    private RecyclerView mHoseRecycler;
    private XCRecyclerView mRecyclerView;
    private TextView defaultView;

    private View mRoot;

    /**
     * Stays null until the first userPublishInfo; iniFirstData and scrollBottom check it to tell
     * whether the tab has shown data yet.
     */
    private FriendCardAdapter mAdapter;

    /**
     * Handed by reference to FriendCardAdapter, so once created it is refilled in place and never
     * replaced.
     */
    private List<PublishInfoEntity> listData;
    private View footView;
    private TextView footTextView;

    private String parallelId;
    /**
     * The post type this tab shows. It is -1 until initData reads the tab id, and a sub-category
     * tap changes it.
     */
    private int mType = -1;
    private int mDisplayWidth;

    public static FriendCardFragment newInstance(Activity activity, String parallelId,
                                                 int tabId, List<VisitingCardEntity> list, List<VisitingCardEntity.ChildModuleBean> childModuleBeans,
                                                 int displayWidth) {
        // Every tab of one card screen passes the same list and activity; a later card screen
        // replaces them, and its first tab builds a new presenter.
        cardEntities = list;
        mContext = new WeakReference<Activity>(activity).get();
        mPresenter = null;

        FriendCardFragment fragment = new FriendCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("parallelId", parallelId);
        bundle.putInt("type", tabId);
        // The cast throws ClassCastException unless the caller passes an ArrayList or null. A null
        // list stays null, and initData then leaves the horizontal row as the layout defines it.
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>)childModuleBeans);
        bundle.putInt("displayWidth", displayWidth);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initTabView(LayoutInflater inflater) {
        mRoot = inflater.inflate(R.layout.fragment_friend_card, null);
        mHoseRecycler = mRoot.findViewById(R.id.recycler_horizontal);
        defaultView = mRoot.findViewById(R.id.default_view);
        mRecyclerView = mRoot.findViewById(R.id.recyclerview_friend);
        return mRoot;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void initData() {
        parallelId = arguments.getString("parallelId");
        mType = arguments.getInt("type");
        ArrayList<VisitingCardEntity.ChildModuleBean> list = arguments.getParcelableArrayList("list");
        mDisplayWidth = arguments.getInt("displayWidth");

        if (mPresenter == null) {
            // Created with this tab as its view callback; scrollBottom later points the callback
            // at whichever tab asks for more.
            mPresenter = new FriendCardPresenter(this, cardEntities, parallelId);
        }

        // The sub-category row is shown only when child modules were passed; its taps come back to
        // itemClick with HOUSE_PROPERTY_ID.
        if (list != null) {
            mHoseRecycler.setVisibility(View.VISIBLE);
            FriendCradHolizAdapter adapter = new FriendCradHolizAdapter(getContext(), list, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mHoseRecycler.setLayoutManager(linearLayoutManager);
            mHoseRecycler.setAdapter(adapter);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The footer is added once and starts with the layout's own text; scrollBottom and the
        // load callbacks switch it to the loading or no-more-data text.
        footView = getLayoutInflater().inflate(R.layout.footer_view, null);

        footView.setBackgroundColor(UI.getColor(R.color.bg_f6));

        footTextView = footView.findViewById(R.id.foot_show_view);

        mRecyclerView.addFooterView(footView);

        mRecyclerView.setScrollChangedCallback(this);
    }

    @Override
    protected void iniFirstData() {
        // Runs only while nothing has been shown, so coming back to a tab that already has an
        // adapter schedules no reload.
        if (mAdapter == null && mPresenter != null){
            UI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have closed within the delay and cleared the presenter.
                    if (mPresenter == null) return;
                    List<PublishInfoEntity> list = mPresenter.getInfo(mType);
                    userPublishInfo(list, mType);
                }
            }, 500);
        }
    }

    @Override
    public void userPublishInfo(List<PublishInfoEntity> list, int type) {

        // Drops results for any type other than the one shown, and type 0 in every case. A
        // sub-category tap sets mType first, so its list passes.
        if (mType != type || type == 0) {
            return;
        }

        if (listData == null) {
            listData = new ArrayList<>();
        }

        // Refilled in place because the adapter holds this same list object.
        listData.clear();
        listData.addAll(list);

        if (mAdapter == null) {
            // Uses the static mContext from newInstance, not this fragment's getContext().
            mAdapter = new FriendCardAdapter(mContext, listData, this, mDisplayWidth);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // An empty page hides the footer and shows the default view instead.
        if (listData.size() == 0) {
            footView.setVisibility(View.GONE);
            defaultView.setVisibility(View.VISIBLE);
        } else {
            footView.setVisibility(View.VISIBLE);
            defaultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void userDetail(ContactListEntity detail) {

    }

    @Override
    public void userMorePublishInfo(List<PublishInfoEntity> list) {

        // Relies on mAdapter existing, which scrollBottom checks before asking for a page. After
        // each appended page, the footer shows the no-more-data text.
        mAdapter.addMoreItem(list);
        footTextView.setText(UI.getString(R.string.not_have_more_data));
    }

    @Override
    public void visitingCard(List<VisitingCardEntity> list) {

    }

    @Override
    public void itemClick(int type, Object object) {
        if (type == FriendCardAdapter.CLICK_ID) {
            Bundle bundle = new Bundle();
            if (object instanceof String){
                // replaceFirst treats its first argument as a regular expression. Here it swaps
                // the first match of the base h5 domain for the current one from h5Url before the
                // url opens in WebViewActivity.
                bundle.putString("url", ((String) object).replaceFirst(Url.base_h5_domain,
                        h5Url.getH5Domain()));
                skipActivity(WebViewActivity.class, bundle);
            }
        } else if (type == FriendCradHolizAdapter.HOUSE_PROPERTY_ID) {
            if (object instanceof VisitingCardEntity.ChildModuleBean) {
                // A sub-category tap switches this tab to the chosen type and redraws from the
                // presenter's stored list for it. It also sets the footer text when that type has
                // no more pages.
                mType = ((VisitingCardEntity.ChildModuleBean) object).getType();
                if (mPresenter == null) {
                    return;
                }
                List<PublishInfoEntity> list = mPresenter.getInfo(mType);
                if (!mPresenter.isMoreData(mType)) {
                    footTextView.setText(UI.getString(R.string.not_have_more_data));
                }
                userPublishInfo(list, mType);
            }
        }
    }

    @Override
    public void failed(SpException e) {
        if (e != null) {
            // Shows the exception's toString text in a toast; a null error is ignored.
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // The shared fields are cleared only when the card screen closes, so the other tabs keep
        // the presenter and the next card screen builds a new one. Its pending results then reach
        // no tab.
        if (getActivity() == null || getActivity().isFinishing()) {
            if (mPresenter != null) mPresenter.updateViewCallback(null);
            mPresenter = null;
            mContext = null;
            cardEntities = null;
        }
        super.onDestroy();
    }

    @Override
    public void scrollBottom() {
        UI.logE("达到最低部");
        // Nothing has been shown yet, so there is no page to extend.
        if (mAdapter == null) {
            return;
        }
        footView.setVisibility(View.VISIBLE);
        if (!mPresenter.isMoreData(mType)) {
            footTextView.setText(UI.getString(R.string.not_have_more_data));
            return;
        }
        // Points the presenter's callback at this tab so the requested page comes back here, even
        // when another tab created the presenter.
        mPresenter.updateViewCallback(this);
        mPresenter.requirePublishInfo(parallelId, mType);
        footTextView.setText(UI.getString(R.string.loading_more));
    }
}
