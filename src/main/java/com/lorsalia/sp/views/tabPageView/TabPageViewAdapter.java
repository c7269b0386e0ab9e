/*
 * Supplies a ViewPager with TabFragment pages taken from a list the caller owns. The page position
 * indexes directly into that list.
 */
package com.lorsalia.sp.views.tabPageView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页ViewPager的适配器, one TabFragment per tab.
 */
public class TabPageViewAdapter extends FragmentPagerAdapter {

    private List<TabFragment> fragments;

    public TabPageViewAdapter(FragmentManager fm, List<TabFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages. A non-null list is read on each call, so the count follows
        // later changes to it.
        return fragments == null ? 0 : fragments.size();
    }
}
