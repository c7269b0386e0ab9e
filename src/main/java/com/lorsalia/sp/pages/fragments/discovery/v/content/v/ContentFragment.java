/*
 * Shows one discovery content list, type 0 as a two-column staggered grid and type 1 as a linear
 * list, and drives paging through ContentPresenter. initData builds the layout, creates the
 * presenter and asks it for cached and then fresh data. The presenter answers through contentData
 * and failed. Scrolling to the end requests the next page, and the adapter's loading state tracks
 * whether more pages exist.
 */
package com.lorsalia.sp.pages.fragments.discovery.v.content.v;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseFragment;
import com.lorsalia.sp.config.WrapContentLinearLayoutManager;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.fragments.discovery.v.content.p.ContentPresenter;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class ContentFragment extends BaseFragment implements ContentViewInterface, ItemClickListener {

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private WrapContentLinearLayoutManager cycleManager;
    private ContentAdapter adapter;
    private List<ContentEntity> mList;
    private int type = 0, displayWidth;
    private View mRoot;
    public ContentPresenter presenter;

    /**
     * The type travels in the arguments bundle and is read back in initData.
     */
    public static ContentFragment newInstance(int type) {
        ContentFragment fragment = new ContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        mRoot = inflater.inflate(R.layout.fragment_content, null);
        recyclerView = (RecyclerView) mRoot.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        return mRoot;
    }

    @Override
    protected void initData() {
        // The arguments must hold "type"; it decides the layout manager, the presenter's type and
        // the scroll checks.
        type = arguments.getInt("type");
        if (getActivity() != null)
            displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        mRoot.setTag(type);

        if (type == 0) {
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            // Gap handling is off, so the grid does not move items between columns by itself.
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            recyclerView.setAnimation(null);

        } else if (type == 1) {
            // getCycleManager(true) must return a WrapContentLinearLayoutManager for this cast to
            // hold.
            cycleManager = (WrapContentLinearLayoutManager) getCycleManager(true);
            recyclerView.setLayoutManager(cycleManager);
        }

        presenter = new ContentPresenter(this, type);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // onScrolled fires over and over, so nextData may run many times at the end; the
                // presenter's loading guard drops the extra requests silently because no parent
                // listener is passed.
                super.onScrolled(recyclerView, dx, dy);

                if (type == 0) {
                    int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                    // In the grid, the next page is asked for when the last column's last visible
                    // position equals the item count, one past the last entry in mList.
                    if (lastPositions[lastPositions.length - 1] == mList.size()) {
                        nextData();
                    }

                    int[] firstPosition = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                    staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(firstPosition);
                    // When either column's first fully visible item is position 1, span
                    // assignments are invalidated and the grid lays out its columns again.
                    if (firstPosition[0] == 1 || firstPosition[1] == 1) {
                        staggeredGridLayoutManager.invalidateSpanAssignments();
                    }

                } else if (type == 1) {
                    // In the list, the next page is asked for once the last visible position is
                    // the last entry, mList.size() - 1.
                    if (cycleManager.findLastVisibleItemPosition() == mList.size() - 1) {
                        nextData();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        presenter.requireLocalData();
    }

    public void scrollTop() {
        if (type == 0)
            staggeredGridLayoutManager.scrollToPosition(0);
        else if (type == 1)
            cycleManager.scrollToPosition(0);
    }

    private void nextData() {
        if (presenter.hasMoreData()) {
            // Without an adapter nothing has been shown yet, so no paging happens.
            if (adapter == null) return;
            // 1: loading more
            adapter.updateLoadingState(1);
            // Passing null means the presenter reports its loading or end-of-data refusals to no
            // parent.
            presenter.requireNextData(null);

        } else {
            if (adapter == null) return;
            // 2: nothing more to load
            adapter.updateLoadingState(2);
        }
    }

    @Override
    public void contentData(int page, List<ContentEntity> list) {
        if (mList == null) {
            // mList is the presenter's entities list itself, so later pages appear through
            // notifyDataSetChanged without any copying.
            mList = list;
            adapter = new ContentAdapter(mList, getContext(), type, displayWidth, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The loading state is 1 while the presenter has more pages, 2 once it has none.
        adapter.updateLoadingState(presenter.hasMoreData() ? 1 : 2);
    }

    @Override
    public void failed(SpException exception) {
        // The toast shows exception.toString(), and the loading state drops to 2 even if cached
        // items were just added.
        UI.showToastSafety(exception.toString());

        if (adapter != null)
            adapter.updateLoadingState(2);
    }

    @Override
    public void itemClick(int id, Object data) {
        // Only the adapter's item-click id is handled; data must be the item's URL string, which
        // opens in WebViewActivity with "more" set to true.
        if (adapter != null && id == adapter.ID_ITEM_CLICK) {
            String url = (String) data;
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("more", true);
            skipActivity(WebViewActivity.class, bundle);
        }
    }
}
