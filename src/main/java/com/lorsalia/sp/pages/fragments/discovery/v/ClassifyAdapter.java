/*
 * Pages a ViewPager over a caller-supplied list of GridViews, one grid per page. instantiateItem
 * attaches the grid for a position to the container, and destroyItem detaches it. The list is kept
 * by reference, so DiscoveryFragment reshapes the pages by editing that list and then setting a
 * new adapter.
 */
package com.lorsalia.sp.pages.fragments.discovery.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

public class ClassifyAdapter extends PagerAdapter {

    private List<GridView> mList;
    private LayoutInflater inflater;
    private Context mContext;

    public ClassifyAdapter(Context context, List<GridView> list){
        this.mList = list;

        this.inflater = LayoutInflater.from(context);

        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page after
        // notifyDataSetChanged instead of keeping cached ones.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // An empty list yields a bare TextView that is never added to the container; destroyItem
        // returns early for the same case.
        if (mList.size() == 0) return new TextView(mContext);

        GridView gv = mList.get(position);
        try {
            // A view can have only one parent, so the grid is first detached from wherever it
            // sits, such as an earlier pager. Any exception here is swallowed and the grid is
            // still returned as the key.
            if (gv.getParent() != null) {
                ((ViewGroup) gv.getParent()).removeView(gv);
            }
            container.addView(gv, 0);
        }catch (Exception e){
            //忽略报错
        }
        return gv;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mList.size() == 0) return;

        GridView gv = mList.get(position);
        if(gv != null)container.removeView(gv);
    }
}
