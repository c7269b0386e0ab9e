/*
 * Base fragment for the pages that TabViewPager shows: subclasses supply the root view, the
 * RecyclerView inside it and the loader for first data. initViews calls initTabView before
 * initRecyclerView, so the list can be looked up from the already inflated root. TabViewPager
 * calls iniFirstData when this fragment's tab is selected.
 */
package com.lorsalia.sp.views.tabPageView;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalia.sp.base.BaseFragment;

/**
 * 添加RecyclerView的fragment，以使用到效果
 */
public abstract class TabFragment extends BaseFragment {

    /**
     * Public and set during initViews; it stays null if initRecyclerView returns null.
     */
    public RecyclerView recyclerView;

    /**
     * 第一次初始化需要加载的数据
     */
    protected abstract void iniFirstData();

    /**
     * 初始化RecyclerView
     * @return RecyclerView
     */
    protected abstract RecyclerView initRecyclerView();

    protected abstract View initTabView(LayoutInflater inflater);

    @Override
    protected View initViews(LayoutInflater inflater) {
        View root = initTabView(inflater);
        // A null RecyclerView is allowed; fixed size and no over-scroll effect are applied only
        // when one is returned.
        recyclerView=initRecyclerView();
        if (recyclerView!=null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        return root;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
