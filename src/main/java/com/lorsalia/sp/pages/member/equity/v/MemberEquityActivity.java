/*
 * Shows a horizontal strip of member grades above a vertical list of one grade's rights. initData
 * reads the grade and item extras, starts the request and gives both adapters mList and mVeList.
 * RightsData and itemClick later refill those same list objects in place, so the adapters only
 * need a notify call. The grade strip is scrolled so the selected grade sits a tenth of
 * displayWidth from the left edge.
 */
package com.lorsalia.sp.pages.member.equity.v;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.member.equity.p.MemberEquityPresenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberEquityActivity extends BaseActivity implements MemberEquityViewInterface, ItemClickListener {

    private RecyclerView mHorizontalRecycler;
    private RecyclerView mVerizontalRecycler;
    private List<MemberEquityEntity> mList;
    private List<MemberEquityEntity.RightsListBean> mVeList;
    private MemberHoQuityAdapter mHoAdapter;
    private MemberVeEquityAdapter mVeAdapter;
    /**
     * Holds the horizontal strip's layout manager; the vertical list uses a local one, so scroll
     * calls on this field move the grade strip.
     */
    private LinearLayoutManager manager;
    private MemberEquityPresenter mPresenter;

    private int mGrade;
    private int mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_member_equity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        //初始化标题栏
        initTitle(true, -1, UI.getString(R.string.member_equity), null, null);

        mHorizontalRecycler = findViewById(R.id.horizontal_recycler);
        mVerizontalRecycler = findViewById(R.id.vertical_recycler);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras both stay 0, so grade 0 is treated as the user's grade and row 0 of
            // the rights list opens first.
            mGrade = bundle.getInt("grade");
            mItem = bundle.getInt("item");
        }
        mList = new ArrayList<>();
        mVeList = new ArrayList<>();

        mPresenter = new MemberEquityPresenter(this,mGrade);

        //请求数据
        mPresenter.requireRightsData();

        //显示加载中页面
        LoadingView.getInstance(this).show();

        //横向等级列表
        mHoAdapter = new MemberHoQuityAdapter(mList, this, mGrade);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalRecycler.setLayoutManager(manager);
        mHorizontalRecycler.setAdapter(mHoAdapter);

        //纵向权益列表
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mVerizontalRecycler.setLayoutManager(manager);
        mVeAdapter = new MemberVeEquityAdapter(mVeList, this, mItem);
        mVerizontalRecycler.setAdapter(mVeAdapter);

    }

    @Override
    public void RightsData(List<MemberEquityEntity> obj, List<MemberEquityEntity.RightsListBean> listc) {
        //隐藏加载中页面
        LoadingView.getInstance(this).hide();
        mList.clear();
        mVeList.clear();
        mList.addAll(obj);
        mVeList.addAll(listc);
        // updateClickIndex must run before the scroll so that getClickedItemIndex points at the
        // user's grade. With displayWidth 1080 the offset is 108.
        mHoAdapter.updateClickIndex();
        mHoAdapter.notifyDataSetChanged();
        manager.scrollToPositionWithOffset(mHoAdapter.getClickedItemIndex(), displayWidth/10);
        mVeAdapter.notifyDataSetChanged();
    }

    @Override
    public void failed(SpException e) {
        //隐藏加载中页面
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }

    @Override
    public void itemClick(int ID_GRADE_CLICKED, Object object) {
        manager.scrollToPositionWithOffset(mHoAdapter.getClickedItemIndex(), displayWidth/10);
        mVeList.clear();
        if (object==null){
            mVeAdapter.updateList();
        }else {
            mVeList.addAll((Collection<? extends MemberEquityEntity.RightsListBean>) object);
            mVeAdapter.updateList();
        }
    }
}
