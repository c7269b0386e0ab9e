/*
 * Serves a list of Fragments to a ViewPager, one page per list entry, in list order.
 */
package com.lorsalia.sp.pages.main.v;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页底部标签对应的ViewPager适配器
 */
public class TabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public TabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager only asks for positions below getCount(), so the index stays within the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero pages.
        return fragments == null ? 0 : fragments.size();
    }
}
