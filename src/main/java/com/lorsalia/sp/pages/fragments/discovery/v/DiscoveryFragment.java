/*
 * Builds the discovery screen: a pull-to-refresh scroll page with search, banner, a paged grid of
 * categories and a two-tab content pager holding the selection and service ContentFragments.
 * initViews binds the views. initData wires the listeners, sizes the content pager and creates
 * DiscoveryPresenter, which reports back through the DiscoveryViewInterface callbacks and failed.
 * Two TabLayouts mirror each other: once the inline tabs scroll past, onScrollChanged shows the
 * pinned copy inside topView, and both stay in step with contentVp. Taps on banners, categories
 * and buttons mostly open WebViewActivity using one shared Bundle.
 */
package com.lorsalia.sp.pages.fragments.discovery.v;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseFragment;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.classification.location.v.ClassLocationActivity;
import com.lorsalia.sp.pages.fragments.discovery.p.DiscoveryPresenter;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentFragment;
import com.lorsalia.sp.pages.main.v.TabAdapter;
import com.lorsalia.sp.pages.fragments.homeSearch.v.HomeSearchHistoryActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.AlterPointView;
import com.lorsalia.sp.views.HoldTabScrollView;
import com.lorsalia.sp.views.SearchView;
import com.lorsalia.sp.views.SwipeRefreshViewForSmooth;
import com.lorsalia.sp.views.ViewPagerForScrollView;
import com.lorsalia.sp.views.bannerView.BannerEntity;
import com.lorsalia.sp.views.bannerView.BannerView;
import com.lorsalia.sp.views.dialogg.IKnowView;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener, DiscoveryViewInterface, ItemClickListener,
        TabLayout.BaseOnTabSelectedListener, ViewPager.OnPageChangeListener, HoldTabScrollView.ScrollYListener, SwipeRefreshLayout.OnRefreshListener {

    private View mView;
    private ImageView robot;
    private ImageView skipTop;
    private BannerView banner;
    private TextView release;
    private TextView mLocation;
    private AlterPointView classifyPoint;
    private ViewPagerForScrollView classifyVp;
    private ViewPager contentVp;
    private HoldTabScrollView scrollView;
    private TabLayout tabLayout;
    private TabLayout tabLayoutTop;
    private LinearLayout topView;
    private SwipeRefreshViewForSmooth refreshLayout;
    private int displayHeight;
    /**
     * The root view's measured height, set after the first layout and used to size contentVp.
     */
    private int pageHeight;
    /**
     * Created lazily and reused for every WebViewActivity launch; each launch path sets both "url"
     * and "more" first.
     */
    private Bundle bundle;
    private ContentFragment selectionFrag;
    private ContentFragment serviceFrag;
    /**
     * One grid per page of ten categories. classifyList grows, refills or trims this list and then
     * hands it to a new ClassifyAdapter.
     */
    private List<GridView> gridViews;
    /**
     * topView's Y within its parent, read once in initHeight.
     */
    private int layoutTopHeight;
    /**
     * Created at the end of initData; onResume and the click and refresh handlers all call through
     * it.
     */
    public DiscoveryPresenter discoveryPresenter;
    private SearchView searchView;
    /**
     * The height goes into the arguments under "displayHeight", which initHeight reads back.
     */
    public static DiscoveryFragment newInstance(int height){
        DiscoveryFragment fragment = new DiscoveryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("displayHeight", height);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.fragment_discovery, null);
        refreshLayout = (SwipeRefreshViewForSmooth) mView.findViewById(R.id.refresh_layout);
        release = (TextView) mView.findViewById(R.id.tv_release);
        searchView = (SearchView) mView.findViewById(R.id.search);
        banner = (BannerView) mView.findViewById(R.id.banner);
        classifyVp = (ViewPagerForScrollView) mView.findViewById(R.id.classify_vp);
        classifyPoint = (AlterPointView) mView.findViewById(R.id.classify_point);
        tabLayout = (TabLayout) mView.findViewById(R.id.task_tab_box);
        tabLayoutTop = (TabLayout) mView.findViewById(R.id.task_tab_box_top);
        topView = (LinearLayout) mView.findViewById(R.id.top_view);
        contentVp = (ViewPager) mView.findViewById(R.id.content_vp);
        scrollView = (HoldTabScrollView) mView.findViewById(R.id.scroll_view);
        mLocation = (TextView) mView.findViewById(R.id.tv_location_text);
        skipTop = (ImageView) mView.findViewById(R.id.iv_top_bt);
        robot = (ImageView) mView.findViewById(R.id.iv_robot_bt);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this fragment to the presenter again on every resume, before asking it for
        // locally stored data.
        discoveryPresenter.updateDiscoveryViewInterface(this);

        discoveryPresenter.requireLocalData();
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(this);
        searchView.setTipsText(UI.getString(R.string.please_input_the_key_search));
        banner.setItemClickListener(this);
        gridViews = new ArrayList<>();
        tabLayout.addOnTabSelectedListener(this);
        tabLayoutTop.addOnTabSelectedListener(this);
        classifyPoint.setPointSelectedColor(UI.getColor(R.color.tab_text_color));
        classifyVp.addOnPageChangeListener(this);
        release.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        robot.setOnClickListener(this);
        searchView.setOnClickListener(this);
        scrollView.setScrollYViewListener(this);

        // initHeight must come after the view lookups, because it posts work on mView, topView and
        // contentVp.
        initHeight();

        // Any page movement, even mid-drag, updates the presenter's current type. A settled page
        // also selects the matching tab in both tab bars.
        contentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                updateType(i);
            }

            @Override
            public void onPageSelected(int i) {
                updateType(i);
                // Selecting the tab fires onTabSelected, whose setCurrentItem targets the page
                // that is already current.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if(tab == null)return;
                tab.select();

                TabLayout.Tab topTab = tabLayoutTop.getTabAt(i);
                if (topTab == null)return;
                topTab.select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The argument, 0 or 1, is the content type and matches the values updateType passes to
        // the presenter.
        selectionFrag = ContentFragment.newInstance(0/*精选*/);
        serviceFrag = ContentFragment.newInstance(1/*服务*/);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(selectionFrag);
        fragments.add(serviceFrag);
        TabAdapter contentAdapter = new TabAdapter(getFragmentManager(), fragments);
        contentVp.setAdapter(contentAdapter);

        // The spinner runs until bannerList, contentFetched or failed stops it.
        refreshLayout.setRefreshing(true);

        // The presenter is handed both content fragments. requireLocalClassify then asks for
        // categories, which come back through classifyList.
        discoveryPresenter = new DiscoveryPresenter(this, getContext(), selectionFrag, serviceFrag);
        discoveryPresenter.requireLocalClassify();
    }

    private void initHeight(){

        Bundle bundle = getArguments();
        if(bundle != null){
            displayHeight = bundle.getInt("displayHeight");
        }

        // Heights read as zero before layout, so the measurement is posted to run after the view
        // has been laid out.
        mView.post(new Runnable() {
            @Override
            public void run() {
                pageHeight = mView.getHeight();
            }
        });

        // topView is made visible only so that it gets laid out and its Y can be read; the posted
        // task hides it again.
        topView.setVisibility(View.VISIBLE);
        topView.post(new Runnable() {
            @Override
            public void run() {
                layoutTopHeight = (int) topView.getY();
                ViewGroup.LayoutParams lp = contentVp.getLayoutParams();
                // Fills the page below the pinned header. For example, an 1800px page with topView
                // at y=200 and 120px tabs gives 1800-200-120+1 = 1481px.
                lp.height = pageHeight - layoutTopHeight - tabLayout.getHeight() + 1;
                contentVp.setLayoutParams(lp);

                topView.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Any position other than 0 maps to type 1.
     */
    private void updateType(int i){
        discoveryPresenter.setCurrentType(i == 0 ? 0/*精选*/ : 1/*服务*/);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Opens the h5 publish page in the web view.
        if(id == R.id.tv_release){//发布

            if(bundle == null){
                bundle = new Bundle();
            }
            bundle.putString("url", h5Url.TAB_FABU);
            bundle.putBoolean("more", true);
            skipActivity(WebViewActivity.class, bundle);

        }else if(id == R.id.tv_location_text){//地理位置

            skipActivity(ClassLocationActivity.class);

        }else if(id == R.id.iv_top_bt){//回到顶部
            // Jumping to the top also hides the button and drops its listener until
            // onScrollChanged sees y > 0 again. Both content lists are scrolled back as well.
            scrollView.scrollTo(0, 0);
            skipTop.setVisibility(View.INVISIBLE);
            skipTop.setOnClickListener(null);

            selectionFrag.scrollTop();
            serviceFrag.scrollTop();

        }else if(id == R.id.iv_robot_bt){

            if(bundle == null){
                bundle = new Bundle();
            }
            // Opens a fixed external page in the web view.
            bundle.putString("url", "http://www.robot-site.example/robot-company/ROBOT_COMPANY_ID");

            bundle.putBoolean("more", true);
            skipActivity(WebViewActivity.class, bundle);

        }else if(id == R.id.search){

            skipActivity(HomeSearchHistoryActivity.class);

        }
    }

    @Override
    public void bannerList(List<BannerEntity> list, boolean isDataFetched) {
        refreshLayout.setRefreshing(false);

        if(list == null)return;
        if(isDataFetched){
            banner.updateData(list);
        }else {
            String cache;
            // The station label is "parent name" plus a space plus "name", or just the name when
            // there is no parent name.
            if(StringUtil.isEmpty(discoveryPresenter.getStationLocation().getParentName()))
                cache = discoveryPresenter.getStationLocation().getName();
            else
                cache = discoveryPresenter.getStationLocation().getParentName() +" "+ discoveryPresenter.getStationLocation().getName();

            // The dialog's answers come back through itemClick, which handles REQUEST_LOCATION and
            // IKnowView.ID_CANCEL.
            IKnowView.getInstance(getContext()).setKnowClickListener(this)
                    .setCancelText(UI.getString(R.string.do_not_tab))
                    .setBtText(UI.getString(R.string.soon_tab))
                    .setRequest(IntentAction.REQUEST_LOCATION)
                    .show(String.format(UI.getString(R.string.region_tips),
                            discoveryPresenter.getCacheLocation().getName(),
                            cache
                    ));
        }
    }

    @Override
    public void contentFetched() {
        // Hides the city-change notice that itemClick may have shown, then stops the spinner.
        IKnowView.getInstance(getContext()).hide();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void classifyList(List<ClassifyEntity> list) {

        // Ten entries per page, rounded up. For example, 23 categories give ceil(2.3) = 3 pages
        // holding 10, 10 and 3 entries; pageNum below repeats the same value.
        int pageSize = (int) Math.ceil( list.size()*1.0/10 );
        classifyPoint.initData( pageSize );

        int pageNum = (int) Math.ceil(list.size()*1.0/10);

        // The case depends on how many grids already exist. If more pages are needed, createItem
        // refills the existing grids and appends new ones. If the counts match, each grid is
        // refilled. If there are too many, the surplus is dropped from the end before refilling.
        if(gridViews.size() < pageNum){
            for(int i = 0; i < pageNum; i++){
                int start = i * 10;
                int end = start + 10;
                // The last page is clipped to the list's end; for 23 entries, page 2 covers
                // indexes 20 to 23.
                if(end >= list.size()){
                    end = list.size();
                }
                // Each page gets a copy, because ClassifyGridAdapter.updateList clears and refills
                // the list it holds.
                List<ClassifyEntity> temp = new ArrayList<>(list.subList(start, end));

                createItem(temp, i);

            }
        }else if(gridViews.size() == pageNum){

            for(int i = 0; i < pageNum; i++){

                int start = i * 10;
                int end = start + 10;
                if(end >= list.size()){
                    end = list.size();
                }

                List<ClassifyEntity> temp = new ArrayList<>(list.subList(start, end));

                ClassifyGridAdapter adapter = (ClassifyGridAdapter) gridViews.get(i).getAdapter();
                adapter.updateList(temp);

            }

        }else if(gridViews.size() > pageNum){
            // gridViews keeps its identity, and only its first pageNum grids survive.
            List<GridView> copy = new ArrayList<>(gridViews);
            gridViews.clear();
            gridViews.addAll(copy.subList(0, pageNum));

            for(int i = 0; i < pageNum; i++){

                int start = i * 10;
                int end = start + 10;
                if(end >= list.size()){
                    end = list.size();
                }

                List<ClassifyEntity> temp = new ArrayList<>(list.subList(start, end));
                ClassifyGridAdapter adapter = (ClassifyGridAdapter) gridViews.get(i).getAdapter();
                adapter.updateList(temp);
            }

        }

        // A fresh adapter is set every time, so the pager rebuilds its pages from the current
        // gridViews. With an empty list, pageNum is 0 and no grids remain.
        ClassifyAdapter classifyAdapter = new ClassifyAdapter(getContext(), gridViews);
        classifyVp.setAdapter(classifyAdapter);
    }

    /**
     * Reuses the grid at position when it exists. Otherwise ArrayList.get throws
     * IndexOutOfBoundsException, and a new grid is inflated and appended. Appending lands at
     * position only because classifyList visits positions in ascending order from 0.
     */
    private void createItem(List<ClassifyEntity> list, int position){
        try {
            ClassifyGridAdapter classifyGridAdapter = (ClassifyGridAdapter) gridViews.get(position).getAdapter();
            classifyGridAdapter.updateList(list);

        }catch (Exception e){

            View vv = LayoutInflater.from(getContext()).inflate(R.layout.view_classify_item, null);
            ClassifyGridAdapter classifyGridAdapter = new ClassifyGridAdapter(list, getContext(), this);
            GridView gridView = (GridView) vv.findViewById(R.id.item);
            gridView.setAdapter(classifyGridAdapter);
            gridViews.add(gridView);

        }

    }

    @Override
    public void searchedData() {

    }

    @Override
    public void failed(SpException e) {
        refreshLayout.setRefreshing(false);
        IKnowView.getInstance(getContext()).hide();
        if(e != null){
            // Errors with the LOADING_DATA code are not shown; every other non-null error appears
            // as a toast.
            if(e.getErrorCode() != SpError.LOADING_DATA.Code()){
                UI.showToastSafety(e.toString());
            }
        }
    }

    @Override
    public void itemClick(int code, Object obj) {

        // Codes arrive from three sources: BannerView, ClassifyGridAdapter and the IKnowView
        // dialog opened in bannerList.
        if(bundle == null){
            bundle = new Bundle();
        }

        if(code == banner.ID_BANNER_ITEM_CLICK){//轮播点击
            BannerEntity bannerEntity = (BannerEntity) obj;
            // A banner without a URL does nothing.
            if(StringUtil.isEmpty(bannerEntity.getUrl()))return;
            bundle.putString("url", bannerEntity.getUrl());
            bundle.putBoolean("more", true);
            skipActivity(WebViewActivity.class, bundle);

        }else if (code == ClassifyGridAdapter.ID_CLASSIFY_ITEM){//分类点击

            ClassifyEntity classifyEntity = (ClassifyEntity) obj;
            // The category page URL is the h5 domain followed by the entity's name.
            bundle.putString("url", h5Url.getH5Domain()+classifyEntity.getName());
            bundle.putBoolean("more", true);
            skipActivity(WebViewActivity.class, bundle);

        }else if(code == IntentAction.REQUEST_LOCATION){//变更城市
            // Blank button texts turn the dialog into a plain notice while the presenter loads
            // data for the station location. contentFetched or failed hides it.
            IKnowView.getInstance(getContext()).setCancelText("")
                    .setBtText("")
                    .show(UI.getString(R.string.changing_city));

            discoveryPresenter.requireStationData(discoveryPresenter.getStationLocation());
        }else if(code == IKnowView.ID_CANCEL){
            discoveryPresenter.clear();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        updateType(position);
        // Either tab bar drives the content pager, scrolling smoothly.
        contentVp.setCurrentItem(position, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting only refreshes the presenter's type, since the page is already current.
        int position = tab.getPosition();
        updateType(position);
    }

    @Override
    public void onPageSelected(int i) {
        // This listener is registered only on classifyVp, so it moves the category grid's page
        // dots.
        classifyPoint.selectedIndex(i);
    }

    @Override
    public void locateCity(String region) {

        // Returns early if the location label has not been bound.
        if(mLocation == null)return;
        mLocation.setText(region);

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onScrollChanged(int y) {
        // Once the scroll passes the inline tab bar's top, the pinned copy in topView takes over.
        // The inline bar turns invisible but keeps its space, and setNeedScroll is switched off.
        // Scrolling back restores all three.
        if(y > tabLayout.getTop()){
            topView.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.INVISIBLE);
            scrollView.setNeedScroll(false);
        }else{
            topView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            scrollView.setNeedScroll(true);
        }

        // The back-to-top button is shown and clickable only when the page is scrolled below the
        // top.
        if(y > 0){
            skipTop.setVisibility(View.VISIBLE);
            skipTop.setOnClickListener(this);
        }else {
            skipTop.setVisibility(View.INVISIBLE);
            skipTop.setOnClickListener(null);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the categories and the first station data; bannerList,
        // contentFetched or failed stops the spinner.
        refreshLayout.setRefreshing(true);

        discoveryPresenter.requireClassify();
        discoveryPresenter.requireFirstStationData();
    }
}
