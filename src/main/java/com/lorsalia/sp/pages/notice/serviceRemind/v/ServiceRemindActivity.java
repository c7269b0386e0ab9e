/*
 * Screen that shows form-written service notices in a pull-to-refresh list and opens a tapped
 * notice's url in a web view. initData creates the presenter and triggers the first load. Every
 * refresh gesture then asks the presenter for the next page, and the presenter calls serviceList
 * back with its shared list. The title menu icon opens the reminder settings screen, and
 * destroying the screen lets the presenter update its stored tips count.
 */
package com.lorsalia.sp.pages.notice.serviceRemind.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.notice.serviceRemind.p.ServiceRemindPresenter;
import com.lorsalia.sp.pages.notice.serviceRemindManage.v.ServiceRemindManageActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class ServiceRemindActivity extends BaseActivity implements MenuClickListener,ServiceRemindViewInterface,ItemClickListener,SwipeRefreshLayout.OnRefreshListener{

    public ServiceRemindPresenter mPresenter;
    private RecyclerView recyclerView;
    private List<DTMessage> mList;
    private ServiceRemindAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_remind);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(cycleManager);
    }

    @Override
    protected void initData() {
        initTitle(true,-1, UI.getString(R.string.service_notice),
                R.mipmap.me_list_icon_settings,this);
        refreshLayout.setOnRefreshListener(this);
        mPresenter = new ServiceRemindPresenter(this);
        onRefresh();
    }

    @Override
    public void menuClick(int position) {
        skipActivity(ServiceRemindManageActivity.class);
    }

    @Override
    public void serviceList(List<DTMessage> list, int currentPage, int formSize) {
        refreshLayout.setRefreshing(false);
        if(mAdapter == null){
            mList = list;
            mAdapter = new ServiceRemindAdapter(this,list,this);
            recyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
        // Page 1 scrolls to the last item. Later pages scroll so the last newly prepended item, at
        // index formSize - 1, sits at the top; for example, 3 new items put position 2 at the top.
        if(currentPage == 1){
            cycleManager.scrollToPosition(list.size() - 1);
        }else{
            cycleManager.scrollToPositionWithOffset(formSize - 1,0);
        }
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void failed(SpException e) {
        if(e != null){
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void itemClick(int viewId, Object data) {
        if(viewId == R.id.tag_service_remind_adapter_form_notice_click_id){
            if(data instanceof String){
                String url = (String)data;
                Bundle bundle = new Bundle();
                // The suffix is joined with "&", so the url is expected to carry a query already,
                // e.g. "form?id=7" becomes "form?id=7&leftbtn=close".
                bundle.putString("url",url + "&leftbtn=close");
                skipActivity(WebViewActivity.class,bundle);
            }
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.requireNoticeList();
    }
}
