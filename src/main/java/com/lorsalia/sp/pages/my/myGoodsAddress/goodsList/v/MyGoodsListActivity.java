/*
 * Shows the user's goods addresses in a RecyclerView, with a title-bar action to add an address
 * and an edit button on each row; both open EditAddressActivity. GoodsListPresenter is created in
 * initData and asked to reload on every onResume, so the list refreshes after the user comes back
 * from editing. The list passed to goodsList is the presenter's own object, and the adapter
 * displays it directly.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.EditAddressActivity;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;
import com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.p.GoodsListPresenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.DefaultView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

public class MyGoodsListActivity extends BaseActivity implements ItemClickListener , MenuClickListener, GoodsListViewInterface {

    private DefaultView notData;
    private RecyclerView recyclerView;
    private MyGoodsListAdapter adapter;
    private List<GoodsAddressEntity> mList;
    private GoodsListPresenter presenter;
    private Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_goods_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        notData = findViewById(R.id.tv_not_data);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on presenter having been created in initData during creation.
        presenter.requireGoodsList();
    }

    @Override
    protected void initData() {
        initTitle(true, -1, UI.getString(R.string.manage_the_address), UI.getString(R.string.add_address), this);
        notData.initContent(R.mipmap.me_address_emptypic, R.string.nothing_address);
        recyclerView.setLayoutManager(cycleManager);
        presenter = new GoodsListPresenter(this);
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(MyGoodsListActivity.this).hide();
        UI.showToastSafety(e.toString());
    }

    @Override
    public void itemClick(int status, Object data) {
        if (status == adapter.id_edit) {
            //  编辑地址
            if (bundle == null) bundle = new Bundle();
            // Action 2 sends the tapped address under "info" for editing, while menuClick uses
            // action 1 for adding.
            bundle.putInt("action", 2);
            bundle.putParcelable("info", ((GoodsAddressEntity) data));
            skipActivity(EditAddressActivity.class, bundle);
        }
    }

    @Override
    public void menuClick(int id) {
        //  添加地址
        if (bundle == null) bundle = new Bundle();
        bundle.putInt("action", 1);
        // "default" is true only when no addresses are loaded: a null or empty list gives true,
        // and one address gives false.
        bundle.putBoolean("default", mList == null || mList.size() == 0);
        skipActivity(EditAddressActivity.class, bundle);
    }

    @Override
    public void goodsList(List<GoodsAddressEntity> list) {
        // On the first call the list reference is kept and the adapter is built on it. Later calls
        // pass the same object after the presenter has refilled it, so notifying the adapter is
        // enough.
        if (mList == null){
            mList = list;
            adapter = new MyGoodsListAdapter(mList, this);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
        notData.updateData(mList);
    }
}
