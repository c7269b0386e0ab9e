/*
 * Hosts the app-edit screen: a grid of the user's own modules above a list of the other modules
 * grouped by category. The presenter loads the groups and pushes the two lists through myAppList
 * and moreAppList. The adapters are created on the first push and later only notified, which works
 * because the presenter reuses the same list objects. The add button enters edit mode, in which
 * the add buttons toggle modules through the presenter, and the menu button set up in initTitle
 * then saves and closes the screen on success. Outside edit mode a tap opens the module.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.p.AppEditPresenter;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotActivity;
import com.lorsalia.sp.pages.webview.v.ThirdAppActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.MyGridView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

/**
 * 首页的应用编辑
 */
public class AppEditActivity extends BaseActivity implements MenuClickListener, AppEditViewInterface, ItemClickListener {

    private MyAppAdapter mMyAppAdapter;
    private MyGridView myAppBox;

    private TextView myTitle;
    private TextView moreTitle;

    private AppEditPresenter mPresenter;

    private NestedScrollView scrollView;

    private RecyclerView recyclerView; // 展示全部菜单

    private AllAppAdapter mAdapter; // 更多的适配器
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_edit);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // hideMoreBotton here pairs with showMoreBotton when edit mode starts.
        initTitle(true, R.mipmap.nav_new_icon_close, UI.getString(R.string.all_application), UI.getString(R.string.completed), this);
        hideMoreBotton();
        myAppBox = (MyGridView)findViewById(R.id.my_app_box);
        scrollView = (NestedScrollView)findViewById(R.id.scroll);
        myTitle = (TextView)findViewById(R.id.my_title);
        moreTitle = (TextView)findViewById(R.id.more_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(cycleManager);

    }

    @Override
    protected void initData() {
        mPresenter = new AppEditPresenter(this);
        mPresenter.requireAllApp();
    }

    @Override
    public void menuClick(int id) {
        // Saving is skipped until the presenter has accepted a toggle, so pressing the menu button
        // without a change does nothing.
        if(!mPresenter.isAllowSave()){
            return;
        }
        // The loading view is hidden in saved() or failed().
        LoadingView.getInstance(this).show();
        mPresenter.requireSaveUpdate();
    }

    /**
     * 应用展示适配器
     */
    @Override
    public void myAppList(List<AppMenuEntity.ModuleListBean> list) {
        if(list == null) return;
        if(mMyAppAdapter == null) {
            mMyAppAdapter = new MyAppAdapter(this, list, this);
            myAppBox.setAdapter(mMyAppAdapter);
        }else{
            mMyAppAdapter.notifyDataSetChanged();
        }
        myTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 所有菜单展示适配器
     */
    @Override
    public void moreAppList(List<AppMenuEntity> list) {
        if(mAdapter == null) {
            mAdapter = new AllAppAdapter(this, list, this);
            recyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
        moreTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void updatedItem(int groupPosition, int itemPosition) {
        UI.logE("下标=" + groupPosition + ";" + itemPosition);
        // The positions are only logged. Both adapters redraw in full, and neither is touched
        // before its first list arrives.
        if(mMyAppAdapter == null) return;
        mMyAppAdapter.notifyDataSetChanged();
        if(mAdapter == null) return;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void saved() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.saved));
        finish();
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // A null exception still hides the loading view but shows no message.
        if(e != null) {
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void itemClick(int id, Object obj) {
        if(id == R.id.tag_all_app_items_adapter_update_id){
            if(obj instanceof AppMenuEntity.ModuleListBean) {
                AppMenuEntity.ModuleListBean entity = (AppMenuEntity.ModuleListBean) obj;
                mPresenter.updateAppData(entity);
                // The menu text changes to the theme colour once a module is toggled, after being
                // set to the tips colour when edit mode started.
                updateMenuTextColor(UI.getColor(R.color.theme_color));
            }
        }else if(id == R.id.my_app_adapter_add_bottom_click_id){
            // Edit mode requires a login; a guest is sent to registration and the lists stay
            // read-only.
            if(!Cache.isLogged){
                skipActivity(RegisterActivity.class);
                return;
            }
            mAdapter.allowEditing();
            mMyAppAdapter.allowEditing();
            showMoreBotton();
            updateMenuTextColor(UI.getColor(R.color.tips_color));
        }else if(id == R.id.tag_new_discovery_type_click_id){
            // While the own-modules adapter is in edit mode, cell taps do nothing, so editing
            // never opens a module.
            if(mMyAppAdapter.isAllowEditing){
                return;
            }
            if(obj instanceof AppMenuEntity.ModuleListBean) {
                AppMenuEntity.ModuleListBean entity = (AppMenuEntity.ModuleListBean) obj;
                typeItemClicked(entity);
            }
        }
    }

    /**
     * 应用跳转
     */
    private void typeItemClicked(AppMenuEntity.ModuleListBean entity){
        // The id -1 entry is the local one added by the model; it opens the robot page after a
        // login check.
        if(entity.getId() == -1){
            if(!Cache.isLogged) {
                skipActivity(RegisterActivity.class);
                return;
            }
            skipActivity(MyRobotActivity.class);
        }else{
            // Type 1 modules open their home URL in ThirdAppActivity and need a login. Any other
            // type opens a web page at the H5 domain followed by the module name, with no login
            // needed.
            if(entity.getType() == 1) {
                if (Cache.isLogged) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", entity.getHomeUrl());
                    bundle.putString("title", entity.getName());
                    skipActivity(ThirdAppActivity.class, bundle);
                } else {
                    skipActivity(RegisterActivity.class);
                }
            }else{
                Bundle bundle = new Bundle();
                bundle.putBoolean("more", true);
                bundle.putBoolean("allSharePanel", true);
                String url = h5Url.getH5Domain() + entity.getName();
                bundle.putString("url", url);
                skipActivity(WebViewActivity.class, bundle);
            }
        }
    }
}
