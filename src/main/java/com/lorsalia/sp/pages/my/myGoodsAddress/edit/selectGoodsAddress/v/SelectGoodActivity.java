/*
 * A screen for picking an area level by level, showing the current area's children in a
 * RecyclerView and the names picked so far in a GoodsSelectView. It starts from parent id "0".
 * Each tapped item adds its name to the trail and, below level 4, requests that item's children
 * through SelectGoodsPresenter. Reaching level 4, or any load failure, ends the screen with
 * RESULT_OK and the adapter's selected areas in the result bundle.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.p.SelectGoodsPresenter;

import java.util.List;

public class SelectGoodActivity extends BaseActivity
        implements SelectGoodsViewInterface, ItemClickListener {

    private View root;
    private RelativeLayout parent;
    private ImageView close;
    private TextView title;

    //商品选择选中标签
    private GoodsSelectView selectView;
    //选择不同标签刷新列表
    private RecyclerView recyclerView;
    private SelectGoodsListAdapter adapter;

    private SelectGoodsPresenter presenter;

    //全部标签名称
    private List<DistrictsEntity> mList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_goods);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        this.root = findViewById(R.id.root);
        this.parent = findViewById(R.id.rl_parent);
        this.close = findViewById(R.id.iv_close);
        this.title = findViewById(R.id.title);
        this.recyclerView = findViewById(R.id.rc);
        this.selectView = findViewById(R.id.style);
    }

    @Override
    protected void initData() {
        this.root.setOnClickListener(this);
        this.close.setOnClickListener(this);
        this.title.setOnClickListener(this);
        this.recyclerView.setLayoutManager(cycleManager);
        this.presenter = new SelectGoodsPresenter(this);
        this.presenter.requireData("0");//请求全国数据
        ViewGroup.LayoutParams params = this.parent.getLayoutParams();
        // The panel takes 70% of displayHeight, and the list scrolls inside it.
        params.height = (int) (displayHeight * 0.7);
        this.parent.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the root or the close icon leaves without setting a result.
            case R.id.root:
            case R.id.iv_close:
                //关闭当前页面，点击屏幕末尾的关闭图标
                willFinish();
                break;
        }
    }

    @Override
    public void failed(SpException e) {
        // Any load failure still returns RESULT_OK, carrying whatever the adapter holds as
        // selected.
        setResults();
    }

    @Override
    public void areaList(final List<DistrictsEntity> data) {
        // Posting to the UI thread lets this method be called from any thread, including the
        // network callback path.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first list reference is kept and handed to the adapter. Later calls only
                // notify, because the presenter refills that same list.
                if (mList == null) {
                    mList = data;
                    adapter = new SelectGoodsListAdapter(mList, null, SelectGoodActivity.this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void itemClick(int type, Object object) {
        if (type == adapter.id_click) {
            if (object == null) return;
            DistrictsEntity entity = (DistrictsEntity) object;
            //添加标签
            selectView.addData(entity.getName());
            // Integer.valueOf throws NumberFormatException for a non-numeric level.
            int level = Integer.valueOf(entity.getLevel());
            //解析等级,点击后解析数据
            if (level == 4) {
                //所有的级别全部加载成功,返回上一页面
                setResults();
            } else {
                // Below level 4, the tapped area's id becomes the next parent to load.
                presenter.requireData(entity.getAreaId());
            }

        }
    }

    private void setResults() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //首次加载失败时列表尚未创建
        if (adapter != null) {
            bundle.putParcelableArray("info", adapter.getSelectArea());
        }
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        willFinish();
    }

    private void willFinish() {
        finish();
        // Every close path uses fade animations instead of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
