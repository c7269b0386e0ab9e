/*
 * Wraps any adapter that is set in a WrapAdapter that orders its positions as headers, then the
 * inner items, then footers. Header and footer views stay in the outer lists and become fixed
 * holders with their own negative view types. Inner positions and change notices are shifted by
 * the header count in both directions. A scroll listener added in the constructor keeps a running
 * vertical scroll total for the distance callback and fires the bottom callback when a downward
 * scroll can go no further. setAdapter detaches the old wrapper's observer before wrapping the new
 * adapter, and it resets the scroll total.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header and footer views. The adapter given to setAdapter is wrapped, headers
 * come before its items and footers after them. It also reports reaching the bottom (load more)
 * and the distance scrolled.
 */
public class XCRecyclerView extends RecyclerView {

    /**
     * 到达底部回调
     */
    public interface ScrollChangedCallback {
        /**
         * Called on every downward scroll step that leaves the list unable to scroll further, so
         * it may come more than once at the same bottom.
         */
        void scrollBottom();
    }

    /**
     * 滑动距离回调, scrollY is the total distance scrolled from the top
     */
    public interface ScrollDistanceCallback {
        /**
         * Receives the running total kept in mScrollY, which never goes below zero.
         */
        void headerScrollY(int scrollY);
    }

    /**
     * Text of the built-in footer added with addFooterView().
     */
    public enum FOOTER_STATUS {
        /**
         * LOADING_MORE shows the loading_more string; any other value shows not_have_more_data.
         */
        LOADING_MORE,
        NOT_DATA
    }

    /**
     * Header i gets view type -10000 - i, for example -10002 for the third header, and footer j
     * gets -20000 - j. The two ranges stay apart while there are fewer than 10000 headers.
     */
    private static final int TYPE_HEADER_BASE = -10000;
    private static final int TYPE_FOOTER_BASE = -20000;

    /**
     * List order is display order, and a view appears at most once because add methods check
     * contains.
     */
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();

    private WrapAdapter mWrapAdapter;
    private ScrollChangedCallback mScrollChangedCallback;
    private ScrollDistanceCallback mScrollDistanceCallback;

    private TextView mFooterText;
    /**
     * Sum of dy since the last setAdapter, clamped at zero, so it is only as right as the scroll
     * events it has seen.
     */
    private int mScrollY;

    public XCRecyclerView(Context context) {
        this(context, null);
    }

    public XCRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                mScrollY += dy;
                // Clamped so overscroll or a data change that moves the list up cannot report a
                // negative distance.
                if (mScrollY < 0) mScrollY = 0;
                if (mScrollDistanceCallback != null) {
                    mScrollDistanceCallback.headerScrollY(mScrollY);
                }
                // 向上滑到了底部
                if (dy > 0 && !canScrollVertically(1) && mScrollChangedCallback != null) {
                    // Reached only when dy > 0 and canScrollVertically(1) is false, that is, when
                    // a scroll toward the end reached the bottom.
                    mScrollChangedCallback.scrollBottom();
                }
            }
        });
    }

    public void setScrollChangedCallback(ScrollChangedCallback callback) {
        this.mScrollChangedCallback = callback;
    }

    public void setScrollDistanceCallback(ScrollDistanceCallback callback) {
        this.mScrollDistanceCallback = callback;
    }

    public void addHeaderView(View view) {
        // Null and duplicate views are ignored. A full refresh follows because adding a header
        // shifts the position of every row after it.
        if (view == null || mHeaderViews.contains(view)) return;
        mHeaderViews.add(view);
        if (mWrapAdapter != null) mWrapAdapter.notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        // Same rules as addHeaderView; footers go after the inner items in the order added.
        if (view == null || mFooterViews.contains(view)) return;
        mFooterViews.add(view);
        if (mWrapAdapter != null) mWrapAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the built-in footer (footer_view); its text is switched with footerStatus. Inflated
     * without parent: screens add it before they set a layout manager.
     */
    public void addFooterView() {
        // A second call does nothing, so there is at most one built-in footer and mFooterText
        // always points at it.
        if (mFooterText != null) return;
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.footer_view, null);
        mFooterText = (TextView) footer.findViewById(R.id.foot_show_view);
        addFooterView(footer);
    }

    public void footerStatus(FOOTER_STATUS status) {
        // Does nothing until addFooterView() has created the built-in footer.
        if (mFooterText == null) return;
        if (status == FOOTER_STATUS.LOADING_MORE) {
            mFooterText.setText(UI.getString(R.string.loading_more));
        } else {
            mFooterText.setText(UI.getString(R.string.not_have_more_data));
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (mWrapAdapter != null) {
            // Unregisters the old observer so that changes in the previous inner adapter stop
            // reaching a wrapper that is no longer shown.
            mWrapAdapter.release();
        }
        // A new adapter starts at the top, so the scroll total starts over.
        mScrollY = 0;
        if (adapter == null) {
            mWrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        // The wrapper registers itself on the inner adapter in its constructor; the headers and
        // footers added earlier are kept.
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    /**
     * Puts the header and footer views around the inner adapter's items.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter mInner;
        /**
         * Forwards the inner adapter's change notices with positions shifted by the current header
         * count: with 2 headers, an insert at inner position 0 becomes an insert at wrapper
         * position 2.
         */
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // 多项移动不能直接映射, 全部刷新
                if (itemCount == 1) {
                    // A single move maps one-to-one: with 1 header, a move from 3 to 0 becomes a
                    // move from 4 to 1.
                    notifyItemMoved(fromPosition + mHeaderViews.size(), toPosition + mHeaderViews.size());
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        WrapAdapter(Adapter inner) {
            this.mInner = inner;
            // Mirrors the inner adapter's stable-id setting. This is called before
            // super.setAdapter registers any observer, which setHasStableIds requires.
            setHasStableIds(inner.hasStableIds());
            mInner.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        private boolean isHeader(int position) {
            // Positions 0 to header count - 1 are headers.
            return position < mHeaderViews.size();
        }

        private boolean isFooter(int position) {
            // Positions from header count + inner count upward are footers.
            return position >= mHeaderViews.size() + mInner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + mInner.getItemCount() + mFooterViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                // Header at position 1 gets type -10001; onCreateViewHolder reverses this to index
                // 1.
                return TYPE_HEADER_BASE - position;
            }
            if (isFooter(position)) {
                // With 2 headers and 5 items, position 7 is footer 0 and gets type -20000.
                return TYPE_FOOTER_BASE - (position - mHeaderViews.size() - mInner.getItemCount());
            }
            return mInner.getItemViewType(position - mHeaderViews.size());
        }

        @Override
        public long getItemId(int position) {
            // Fixed rows have no id; inner ids are looked up at the shifted position.
            if (isHeader(position) || isFooter(position)) return NO_ID;
            return mInner.getItemId(position - mHeaderViews.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A type in the header range is turned back into a list index as TYPE_HEADER_BASE -
            // viewType; the footer test below does the same, and any other type goes to the inner
            // adapter.
            if (viewType <= TYPE_HEADER_BASE && viewType > TYPE_HEADER_BASE - mHeaderViews.size()) {
                return new FixedHolder(prepare(mHeaderViews.get(TYPE_HEADER_BASE - viewType)));
            }
            if (viewType <= TYPE_FOOTER_BASE && viewType > TYPE_FOOTER_BASE - mFooterViews.size()) {
                return new FixedHolder(prepare(mFooterViews.get(TYPE_FOOTER_BASE - viewType)));
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        /**
         * Header and footer fill the row, and a whole row in a staggered grid.
         */
        private View prepare(View view) {
            // Keeps an existing height, or wrap_content if there are no params.
            ViewGroup.LayoutParams old = view.getLayoutParams();
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            // In a staggered grid the params are replaced with full-span ones so that the view
            // takes a whole row across all spans.
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(width, height);
                lp.setFullSpan(true);
                view.setLayoutParams(lp);
            } else if (old == null) {
                // Outside a staggered grid, params the view already has are left as they are; only
                // a view without params gets a match_parent width.
                view.setLayoutParams(new LayoutParams(width, height));
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Fixed holders carry the supplied header or footer view itself, so there is nothing
            // to bind; inner positions are shifted back by the header count.
            if (isHeader(position) || isFooter(position)) return;
            mInner.onBindViewHolder(holder, position - mHeaderViews.size());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (isHeader(position) || isFooter(position)) return;
            mInner.onBindViewHolder(holder, position - mHeaderViews.size(), payloads);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            // Fixed holders are never passed to the inner adapter, which only ever sees holders it
            // created itself.
            if (holder instanceof FixedHolder) return;
            mInner.onViewAttachedToWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (holder instanceof FixedHolder) return;
            mInner.onViewDetachedFromWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (holder instanceof FixedHolder) return;
            mInner.onViewRecycled(holder);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Forwarded so the inner adapter is told about the RecyclerView just as if it had been
            // set directly.
            mInner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            mInner.onDetachedFromRecyclerView(recyclerView);
        }
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }
}
