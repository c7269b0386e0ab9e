/*
 * Shows the city picker: the current location from LocationPresenter at the top, the full city
 * list with a letter side bar, and a search entry. initData loads cities through
 * ClassLocationPresenter, which calls resultCityEntity from the cache if present and again after
 * the network reply. It also starts a location lookup that reports to currentLocation or failed.
 * Choosing a city takes two steps: a tap opens a confirmation dialog, and confirming asks the
 * presenter to change city, after which resultChangeCity closes the page.
 */
package com.lorsalia.sp.pages.classification.location.v;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.classification.location.p.ClassLocationPresenter;
import com.lorsalia.sp.pages.loaction.p.LocationPresenter;
import com.lorsalia.sp.pages.loaction.v.LocationViewInterface;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SearchView;
import com.lorsalia.sp.views.SideBar;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ClassLocationActivity extends BaseActivity implements ClassLocationViewInterface, SideBar.OnTouchingLetterChangedListener, LocationViewInterface, ItemClickListener {

    private ImageView searchCancel;//左侧的取消
    private SearchView locationSearch;//定位布局点击之后跳转的搜索页码
    private TextView relocation;//重新定位
    private TextView locationCity;//定位城市
    private RecyclerView allcityRecycler;//所有城市
    private SideBar mLetterBar;//右侧选择字母
    private ClassLocationPresenter mPresenter;
    private CityAllAdapter cityAllAdapter;
    private LocationPresenter presenter;
    /**
     * The same list object the adapter holds. Hot-city copies sit at its head, so adapter
     * positions index it directly.
     */
    private ArrayList<CityEntity> mList;
    /**
     * City picked by the last list tap, kept until the confirmation dialog is answered.
     */
    private CityEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_class_location);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        searchCancel = (ImageView) findViewById(R.id.cancel_search);
        locationSearch = (SearchView) findViewById(R.id.location_search);

        locationCity = (TextView) findViewById(R.id.location_city);
        relocation = (TextView) findViewById(R.id.relocation);

        allcityRecycler = (RecyclerView) findViewById(R.id.allcity_recycler);
        mLetterBar = (SideBar) findViewById(R.id.side_letter_bar);

        relocation.setOnClickListener(this);
        searchCancel.setOnClickListener(this);
        locationSearch.setOnClickListener(this);
        mLetterBar.setOnTouchingLetterChangedListener(this);
        locationSearch.setTipsText(UI.getString(R.string.please_input_the_key_search));
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        mPresenter = new ClassLocationPresenter(this);
        cityAllAdapter = new CityAllAdapter(this, mList, this);
        allcityRecycler.setLayoutManager(cycleManager);
        allcityRecycler.setAdapter(cityAllAdapter);
        //网络请求城市数据
        mPresenter.requestCityEntity(true);

        presenter = new LocationPresenter(this, this);
        presenter.getCurrentLocation();
    }

    private void locationFaile() {
        // Puts the location row into its failed state and hides the relocate button; a later
        // currentLocation shows the button again.
        locationCity.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.sort_position_icon_dis), null, null, null);//左边图片
        locationCity.setText(UI.getString(R.string.seek_failed));
        locationCity.setTextColor(UI.getColor(R.color.text_color_g));
        locationCity.setTextSize(14);
        relocation.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cancel_search) {
            finish();
        } else if (id == R.id.relocation) {
            // currentLocation and failed both hide this loading dialog.
            LoadingView.getInstance(this).show();
            presenter.getCurrentLocation();
        } else if (id == R.id.location_search) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("info", mList);
            skipActivity(SearchLocationActivity.class, bundle);
        }
    }

    @Override
    public void failed(SpException e) {
        IKnowView.getInstance(this).hide();
        LoadingView.getInstance(this).hide();
        // Only the no-access error changes the location row; every error is still shown as a
        // toast, including city-list errors from the presenter.
        if (e.getErrorCode() == SpError.HAVE_NOT_ACCESS_TO.Code()) {
            locationFaile();
        }
        UI.showToastSafety(e.toString());
    }

    @Override
    public void resultCityEntity(List<CityEntity> list, CityEntity defaultCity, int count) {
        // Refills the shared list in place rather than replacing it, because the adapter keeps a
        // reference to this object; notifyList then rebuilds the headers and the letter index for
        // the new hot count.
        mList.clear();
        mList.addAll(list);
        cityAllAdapter.notifyList(count);
        LinkedHashMap<String, Integer> letter = cityAllAdapter.getWordArray();
        mLetterBar.updateArray(letter);
    }

    @Override
    public void resultChangeCity() {
        IKnowView.getInstance(this).hide();
        finish();
    }

    @Override
    public void nextPageLocation(int action, List<PoiItem> poiItems) {

    }

    @Override
    public void onTouchingLetterChanged(int position) {
        // -2 is the value the adapter gives its two marker keys; any other value is a list
        // position taken from the letter index.
        if (position == -2) {//回到顶部
            allcityRecycler.smoothScrollToPosition(0);
            return;
        }
        cycleManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void currentLocation(AMapLocation aMapLocation) {
        LoadingView.getInstance(this).hide();
        String city = aMapLocation.getCity();
        String district = aMapLocation.getDistrict();
        // City and district are joined with no separator.
        locationCity.setText(city + district);
        locationCity.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.sort_position_icon), null, null, null);//左边图片
        locationCity.setTextColor(UI.getColor(R.color.text_color));
        locationCity.setTextSize(16);
        relocation.setVisibility(View.VISIBLE);
    }

    @Override
    public void itemClick(int action, Object o) {
        if (action == IntentAction.ACTION_LOCATION_CITY_ITEM) {//选择城市列表中的城市
            // The position indexes mList, the same list the adapter shows, so a tapped hot-city
            // copy resolves to the right entry.
            int postion = (int) o;
            entity = mList.get(postion);
            // The dialog is tagged REQUEST_LOCATION with this activity as its listener; the
            // confirmation is handled by the branch below.
            IKnowView.getInstance(this).setKnowClickListener(this).setCancelText(UI.getString(R.string.do_not_tab)).setBtText(UI.getString(R.string.soon_tab)).setRequest(IntentAction.REQUEST_LOCATION).show(UI.getString(R.string.whether_region_tips));
        } else if (action == IntentAction.REQUEST_LOCATION) {
            // Reuses the dialog with empty button texts to show the changing-city message, and
            // relies on entity from the earlier tap; resultChangeCity and failed both hide it.
            IKnowView.getInstance(this).setCancelText("").setBtText("").show(UI.getString(R.string.changing_city));
            mPresenter.requestChangeCity(entity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == IntentAction.REQUEST_LOCATION) {
            //用户同意获取位置权限:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.getCurrentLocation();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
