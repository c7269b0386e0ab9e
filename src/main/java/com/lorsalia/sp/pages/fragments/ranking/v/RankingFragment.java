/*
 * Shows the fragment_ranking layout and nothing more, since initData loads no data into it.
 */
package com.lorsalia.sp.pages.fragments.ranking.v;

import android.view.LayoutInflater;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseFragment;

/**
 *@description 榜主页面
 *
 *===================================================
 */

public class RankingFragment extends BaseFragment {

    @Override
    protected View initViews(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_ranking, null);
    }

    @Override
    protected void initData() {

    }
}
