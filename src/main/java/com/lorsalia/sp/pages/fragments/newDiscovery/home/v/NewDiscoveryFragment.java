/*
 * Shows the discovery screen: a banner, a grid of app entries and a list of content cards, with
 * pull-to-refresh. The presenter built in initData loads the data and hands it back through
 * bannerList, typeList, contentList or failed. initData uses the views found in initViews, so
 * initViews must run first. Clicks from the banner and from both adapters arrive in itemClick with
 * a tag id. The fragment routes each one by id and entity type to an activity. Destinations that
 * need an account go to RegisterActivity while Cache.isLogged is false.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.home.v;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseFragment;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.assistant.v.AssistantActivity;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppEditActivity;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.p.NewDiscoveryPresenter;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotActivity;
import com.lorsalia.sp.pages.webview.v.ThirdAppActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.MyGridView;
import com.lorsalia.sp.views.bannerView.BannerEntity;
import com.lorsalia.sp.views.bannerView.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 新版发现
 */
public class NewDiscoveryFragment extends BaseFragment implements NewDiscoveryViewInterface, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ItemClickListener {

    /**
     * Log tag, used when reporting the banner count.
     */
    private static final String TAG="NewDiscoveryFragment";

    private View root;
    private Activity activity;

    private ImageView menuBt;

    private BannerView banner;
    private MyGridView typeBox;
    private List<AppMenuEntity.ModuleListBean> typeList;
    private NewDiscoveryTypeAdapter typeAdapter;

    private View footerView;

    /**
     * Read from the arguments in initData and stays 0 if no arguments were set. It is passed to
     * the content adapter only when that adapter is first created.
     */
    private int screenWidth;

    /**
     * Stays null until initData runs, which is why onRefresh checks it before sending any request.
     */
    public NewDiscoveryPresenter mPresenter;
    private TextView scanBt;

    private SwipeRefreshLayout refreshLayout;

    //内容区域
    private RecyclerView contentBox;
    private NewDiscoveryContentAdapter mAdapter;

    //界面传过来的数值
    public static NewDiscoveryFragment newInstance(int screenWidth){
        // The width goes into the arguments Bundle, where Android keeps it when it recreates the
        // fragment, rather than into a field.
        NewDiscoveryFragment result=new NewDiscoveryFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("screenWidth",screenWidth);
        result.setArguments(bundle);
        return result;
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        root = inflater.inflate(R.layout.fragment_new_discovery,null);

        //banner
        banner=root.findViewById(R.id.banner);
        footerView=root.findViewById(R.id.footer);
        typeBox=root.findViewById(R.id.type_box);
        scanBt=root.findViewById(R.id.scan_bt);
        menuBt=root.findViewById(R.id.menu_bt);
        refreshLayout=root.findViewById(R.id.refresh_layout);
        contentBox=root.findViewById(R.id.recycler_view);

        return root;
    }

    @Override
    protected void initData() {
        activity=getActivity();
        Bundle bundle = getArguments();
        // With no arguments, screenWidth keeps its default of 0.
        if (bundle!=null) screenWidth = bundle.getInt("screenWidth");

        //事件
        menuBt.setOnClickListener(this);
        banner.setItemClickListener(this);
        scanBt.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        //布局
        footerView.setVisibility(View.INVISIBLE);
        // The footer stays hidden until contentList first delivers content.
        contentBox.setLayoutManager(getCycleManager(false));

        // Created after listeners and layout are set, so any callback from the presenter finds the
        // views ready.
        mPresenter=new NewDiscoveryPresenter(this,getContext());
    }

    @Override
    public void bannerList(List<BannerEntity> list,boolean showBg) {
        // Only this callback and failed stop the refresh spinner; typeList and contentList leave
        // it running.
        refreshLayout.setRefreshing(false);
        //banner设置
        int bannerSize=list==null?0:list.size();
        UI.logE(TAG,"bannerSize: "+bannerSize);
        // A null list gives bannerSize 0, so null and empty lists are both handled here by hiding
        // the banner.
        if (list==null||bannerSize==0){
            //没有Banner请隐藏
            banner.setVisibility(View.GONE);
        }else {
            banner.setVisibility(View.VISIBLE);
            banner.updateData(list);
        }
    }

    @Override
    public void typeList(List<AppMenuEntity.ModuleListBean> list) {
        //先判空
        if (typeList==null){
            // The first call creates the list and the adapter. Later calls refill the same list
            // instance the adapter holds, so notifyDataSetChanged is enough. The argument must not
            // be null, because addAll would throw.
            typeList=new ArrayList<>();
            typeList.addAll(list);
            typeAdapter=new NewDiscoveryTypeAdapter(activity,typeList,this);
            typeBox.setAdapter(typeAdapter);
        }else {
            typeList.clear();
            typeList.addAll(list);
            typeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void contentList(List<NewDiscoveryContentEntity> list) {
        if (mAdapter==null){
            // The adapter keeps the list passed on the first call. Later calls only notify it, so
            // new data shows only if it was placed in that same list instance.
            mAdapter=new NewDiscoveryContentAdapter(activity,list,this,screenWidth);
            contentBox.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
        // Shown once any content has arrived, even an empty list.
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void failed(SpException e) {
        // A failure only stops the spinner; whatever is already on screen stays as it was.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Sets the spinner explicitly so the indicator also shows when this is called directly
        // rather than by a swipe.
        if (refreshLayout!=null) refreshLayout.setRefreshing(true);
        if (mPresenter!=null){
            // The three requests go out together without waiting for one another; each reply
            // updates its own part of the screen.
            mPresenter.requireStationData(null);
            mPresenter.requireTypeData();
            mPresenter.requireContentData();
        }
    }

    @Override
    public void onClick(View view) {
        int Id=view.getId();
        // Both buttons lead to the scanner after a login check. The cast assumes the host activity
        // is MainActivity and would throw a ClassCastException otherwise.
        if (Id==R.id.menu_bt||Id==R.id.scan_bt){
            if (!Cache.isLogged) skipActivity(RegisterActivity.class);
            else {
                if (activity==null) return;
                ((MainActivity)activity).skipScan();
            }
        }
    }

    /**
     * @return 是否需要登录
     */
    private boolean needLogin(){
        // Besides returning true, it opens the register page, so callers should simply return when
        // it says login is needed.
        if (!Cache.isLogged) {
            skipActivity(RegisterActivity.class);
            return true;
        }
        return false;
    }

    /**
     * 监听
     * @param id
     * @param entity
     */
    @Override
    public void itemClick(int id, Object entity) {
        // The ids are tags the adapters and banner pass with each click; the entity type is
        // checked before casting in every branch that acts.
        if (id== R.id.tag_new_discovery_content_adapter_try_click_bt){
            if (entity instanceof NewDiscoveryContentEntity.KeyBean){
                //检查登录
                if (needLogin()) return;
                NewDiscoveryContentEntity.KeyBean key=(NewDiscoveryContentEntity.KeyBean)entity;
                Bundle bundle=new Bundle();
                bundle.putString("question",key.getTitle());
                skipActivity(AssistantActivity.class,bundle);
            }
        }else if (id== R.id.tag_new_discovery_content_adapter_robot_values_click_bt){
        }else if (id==banner.ID_BANNER_ITEM_CLICK){
            if (entity instanceof BannerEntity){
                BannerEntity bannerEntity=(BannerEntity)entity;
                // A banner with no URL does nothing when tapped.
                if (StringUtil.isEmpty(bannerEntity.getUrl())) return;
                Bundle bundle=new Bundle();
                bundle.putString("url",bannerEntity.getUrl());
                bundle.putBoolean("more",true);
                bundle.putBoolean("allSharePanel",true);
                skipActivity(WebViewActivity.class,bundle);
            }
        }else if (id== R.id.tag_new_discovery_type_click_id){
            if (entity instanceof AppMenuEntity.ModuleListBean){
                AppMenuEntity.ModuleListBean appMenuEntity=(AppMenuEntity.ModuleListBean)entity;
                // Grid icon clicks arrive here with the entry bound to that cell.
                typeItemClicked(appMenuEntity);
            }
        }
    }

    /**
     * 类型点击事件监听
     * @param typeEntity
     */
    private void typeItemClicked(AppMenuEntity.ModuleListBean typeEntity){
        int id=typeEntity.getId();
        // Negative ids mark built-in entries: -1 opens My Robot (login required) and -2 opens the
        // app editor. Any other id is decided by its type.
        if (id==-1){
            //我的机器人
            if (!Cache.isLogged){
                skipActivity(RegisterActivity.class);
            }else skipActivity(MyRobotActivity.class);
        }else if (id==-2){
            //跳到应用编辑页面
            skipActivity(AppEditActivity.class);
        }else {
            //1:自定义应用
            int type=typeEntity.getType();
            // Type 1 opens the entry's home URL in ThirdAppActivity, only once logged in. Every
            // other type opens a web page with no login check; its address is the H5 domain
            // followed by the entry name, so a name "news" gives the domain plus "news".
            if (type==1){
                //步骤1：先登录
                if (Cache.isLogged){
                    Bundle bundle=new Bundle();
                    bundle.putString("url",typeEntity.getHomeUrl());
                    bundle.putString("title",typeEntity.getName());
                    skipActivity(ThirdAppActivity.class,bundle);
                }else skipActivity(RegisterActivity.class);
            }else {
                Bundle bundle=new Bundle();
                bundle.putString("url", h5Url.getH5Domain()+typeEntity.getName());
                bundle.putBoolean("more",true);
                bundle.putBoolean("allSharePanel",true);
                skipActivity(WebViewActivity.class,bundle);
            }
        }
    }

}
