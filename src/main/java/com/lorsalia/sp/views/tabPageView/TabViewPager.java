/*
 * Combines a TabLayout and a NoScrollViewPager inflated from one layout and keeps them in step:
 * selecting a tab moves the pager without animation, and a page change selects the matching tab.
 * updateTabLayout builds the tabs and, only when the fragment list matches the tab count, the
 * pager adapter. Each tab selection also posts a task that calls iniFirstData on the fragment at
 * currentPage, which both directions keep updated. As a scroll listener it hides the tab strip
 * once the scroll offset passes the strip's top.
 */
package com.lorsalia.sp.views.tabPageView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HoldTabScrollView;
import com.lorsalia.sp.views.NoScrollViewPager;

import java.util.List;

public class TabViewPager extends LinearLayout implements TabLayout.BaseOnTabSelectedListener
        , ViewPager.OnPageChangeListener, HoldTabScrollView.ScrollYListener{

    /**
     * 当指定标签被选择时的监听器
     */
    public interface OnTabChangedListener {
        void tabSelected(TabLayout.Tab tab);
        void tabUnSelected(TabLayout.Tab tab);
    }

    /**
     * Index of the last selected page; the posted first-data task reads it when it runs.
     */
    private int currentPage=0;

    private TabLayout mTabLayout;
    private NoScrollViewPager viewPager;
    private Context mContext;

    private OnTabChangedListener mTabSelectedListener;

    /**
     * Stays null until updateTabLayout gets a fragment list as long as the tab list.
     */
    private List<TabFragment> tabFrags;

    public TabViewPager(Context context) {
        super(context);
        init(context);
    }

    public TabViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setTabSelectedListener(OnTabChangedListener mTabSelectedListener) {
        this.mTabSelectedListener = mTabSelectedListener;
    }

    /**
     * 更新并添加标签
     * @param tabViews 标签view集合
     * @param fragmentList 展示标签内容的ViewPager的适配器产生器
     * @param fragmentManager Fragment管理器
     */
    public void updateTabLayout(List<View> tabViews, List<TabFragment> fragmentList, FragmentManager fragmentManager){
        if(tabViews==null||fragmentManager==null) return;

        // The listener is detached while tabs are rebuilt, so adding the first tab (which
        // TabLayout selects) does not trigger onTabSelected mid-rebuild; it is attached again
        // after the loop.
        mTabLayout.removeAllTabs();
        mTabLayout.removeOnTabSelectedListener(this);

        for(int i=0;i<tabViews.size();i++){
            View tabView=tabViews.get(i);

            TabLayout.Tab tab=mTabLayout.newTab().setCustomView(tabView);
            // The tab's index is kept as its tag; onTabReselected casts it back to int.
            tab.setTag(i);
            mTabLayout.addTab(tab);
        }

        mTabLayout.addOnTabSelectedListener(this);

        // Tabs stay built even when fragments are missing or their count differs; only the adapter
        // step is skipped, e.g. three tabs with two fragments leave the previous adapter in place.
        if(fragmentList==null||fragmentList.size()!=tabViews.size()) return;
        // A null entry fails the instanceof check and also skips the adapter.
        for(Fragment fragment:fragmentList){
            if(!(fragment instanceof TabFragment)) return;
        }

        tabFrags=fragmentList;

        viewPager.setAdapter(new TabPageViewAdapter(fragmentManager,tabFrags));
    }

    /**
     * 初始化页面
     * @param context
     */
    private void init(Context context){
        this.mContext=context;
        // Inflating with attachToRoot true makes the tab strip and pager children of this layout,
        // so findViewById below finds them.
        LayoutInflater.from(mContext).inflate(R.layout.view_tab_page, this, true);

        mTabLayout=findViewById(R.id.task_tab_box);
        viewPager=findViewById(R.id.content_vp);

        //充当标签条中每个标签改变时展示的view
        viewPager.addOnPageChangeListener(this);
        viewPager.enableScroll(true);
    }

    public void setOffscreenPageLimit(int limit){
        viewPager.setOffscreenPageLimit(limit);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentPage=tab.getPosition();

        // Passing false switches pages without the swipe animation; the resulting onPageSelected
        // finds the tab already selected and stops.
        viewPager.setCurrentItem(currentPage,false);

        tabSelected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if(mTabSelectedListener!=null){
            mTabSelectedListener.tabUnSelected(tab);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting only refreshes currentPage from the tag; no listener call or data load runs.
        currentPage=(int)tab.getTag();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        TabLayout.Tab selectedTab=mTabLayout.getTabAt(position);

        currentPage=position;
        // A tab that is already selected has had its callbacks run by the TabLayout.
        if(selectedTab==null||selectedTab.isSelected()) return;

        // Selecting the tab lets onTabUnselected and onTabSelected report the change once.
        selectedTab.select();
    }

    private void tabSelected(TabLayout.Tab tab){
        if(mTabSelectedListener!=null){
            mTabSelectedListener.tabSelected(tab);
        }

        // The task reads currentPage when it runs rather than the tab passed in, so it loads
        // whichever page is current at that moment.
        UI.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 标签存在但未设置对应的fragment时跳过
                if(tabFrags==null||currentPage<0||currentPage>=tabFrags.size()) return;
                TabFragment frag=tabFrags.get(currentPage);
                if(frag!=null){
                    frag.iniFirstData();
                }
            }
        },0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScrollChanged(int y) {
        // INVISIBLE keeps the strip's layout space; e.g. with a strip top of 200 it hides at y 201
        // and shows again at y 200 or less.
        if(y>mTabLayout.getTop()){
            mTabLayout.setVisibility(INVISIBLE);
        }else {
            mTabLayout.setVisibility(VISIBLE);
        }
    }
}
