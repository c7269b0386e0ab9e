/*
 * Builds the shop tab from four clickable rows and routes their clicks: two rows only show an
 * in-development toast, one opens the robot shop list and one starts scanning through the hosting
 * MainActivity. initViews finds the rows in the inflated layout, and initData, which dereferences
 * them, attaches the listeners and caches the host activity.
 */
package com.lorsalia.sp.pages.fragments.shop;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseFragment;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotShopListActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.LineClickView;

/**
 *  商城 ShopFragment
 */
public class ShopFragment extends BaseFragment implements View.OnClickListener{

    private Activity activity;
    private View mView;

    private LineClickView robotRanking, robotShoping, intelligenceShoping, scanAScan;

    @Override
    protected View initViews(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.fragemnt_shop, null);
        robotRanking = (LineClickView) mView.findViewById(R.id.robot_ranking);
        robotShoping = (LineClickView) mView.findViewById(R.id.robot_shoping);
        intelligenceShoping = (LineClickView) mView.findViewById(R.id.intelligence_shoping);
        scanAScan = (LineClickView) mView.findViewById(R.id.scan_a_scan);
        return mView;
    }

    @Override
    protected void initData() {
        robotRanking.setOnClickListener(this);
        robotShoping.setOnClickListener(this);
        intelligenceShoping.setOnClickListener(this);
        scanAScan.setOnClickListener(this);
        // Cached for the scan row; until this runs, or if getActivity returned null, a scan click
        // does nothing.
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Rows are told apart by view id; the scan branch casts the host to MainActivity, so this
        // fragment must be hosted there.
        if (id == R.id.robot_ranking) {
            // 机器人排行榜
            UI.showToastSafety(UI.getString(R.string.in_development));
        } else if (id == R.id.robot_shoping) {
            // 机器人商城
            skipActivity(RobotShopListActivity.class);
        } else if (id == R.id.intelligence_shoping) {
            // 智能体商城
            UI.showToastSafety(UI.getString(R.string.in_development));
        } else if (id == R.id.scan_a_scan) {
            // 扫一扫
            if (activity == null)return;
            ((MainActivity)activity).skipScan();
        }
    }
}
