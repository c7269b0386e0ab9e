/*
 * Splits an int array of face items into ViewPager pages of 20, each a seven-column GridView. Each
 * grid's FaceItemAdapter gets the whole array, the page index and the shared click listener.
 * getCount also stores the page count that getPageSize returns.
 */
package com.lorsalia.sp.views.chatBottomView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;

public class ChatBottomFaceAdapter extends PagerAdapter {

    private Context context;
    private ItemClickListener mListener;
    private ViewGroup.LayoutParams params;
    private int[] mList;
    private int pageSize;

    public ChatBottomFaceAdapter(final int[] list, ItemClickListener listener, Context context) {
        this.mList = list;
        this.context = context;
        this.mListener = listener;
        // One LayoutParams instance is shared by every page's grid.
        this.params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getCount() {
        // Ceiling division by the page size of 20: 45 items give 2 full pages plus 1 for the
        // remainder of 5, so 3 pages. 40 items give exactly 2, and an empty array gives 0.
        pageSize = mList.length / 20;
        if(mList.length % 20 != 0){
            pageSize ++;
        }
        return pageSize;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(7);
        gridView.setLayoutParams(params);
        gridView.setPadding(UI.dip2px(10), UI.dip2px(8),  UI.dip2px(10), 0);
        gridView.setVerticalSpacing(UI.dip2px(5));
        gridView.setAdapter(new FaceItemAdapter(mList, context, position, mListener));
        container.addView(gridView);
        return gridView;
    }

    /**
     * Returns the count stored by the last getCount call, which is 0 before any call.
     */
    public int getPageSize(){
        return pageSize;
    }
}
