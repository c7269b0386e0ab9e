/*
 * Shows a location received in a chat message on an embedded map and lets the user pass the
 * destination to an installed navigation app. initData reads the message from the launching
 * Intent, shows its address and asks LocationPresenter to place a marker at its coordinates. Every
 * onResume rescans the installed map apps into the bottom list. A tap on the navigation row opens
 * that list, or warns when it is empty. A picked entry goes to skipSoftWare, which builds an
 * app-specific Intent from the message body, while the MapView lifecycle is forwarded from the
 * activity's own callbacks.
 */
package com.lorsalia.sp.pages.loaction.navigation.v;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTLocationMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.loaction.p.LocationPresenter;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomListView;

import java.util.HashMap;
import java.util.Map;

public class NavigationActivity extends BaseActivity implements ItemClickListener {

    private MapView map;
    private TextView title, tips;
    private LinearLayout navi;
    private ImageView back;
    private BottomListView dialogView;

    private LocationPresenter presenter;

    /**
     * Location payload of the shown message; skipSoftWare reads its coordinates and address, so it
     * must be set before any list entry is picked.
     */
    private DTLocationMessageBody body;

    /**
     * Map-app ids kept index-parallel to the labels given to dialogView and rebuilt on every
     * onResume; an empty array means no navigation app was found.
     */
    private int[] ids;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and map is assigned only in initViews, so
        // map.onCreate below relies on initViews having run inside super.onCreate with this layout
        // in place.
        setContentView(R.layout.activity_navigation);
        super.onCreate(savedInstanceState);

        map.onCreate(savedInstanceState);
    }


    @Override
    protected void initViews() {
        map = (MapView) findViewById(R.id.map);
        title = (TextView) findViewById(R.id.tv_title);
        tips = (TextView) findViewById(R.id.tv_des);
        navi = (LinearLayout) findViewById(R.id.ll_goto);
        back = (ImageView) findViewById(R.id.iv_back);
        dialogView = (BottomListView) findViewById(R.id.dialog);
    }

    @Override
    protected void initData() {
        navi.setOnClickListener(this);
        back.setOnClickListener(this);
        dialogView.setOnItemClickListener(this);

        // With a null view the presenter skips its success and failure callbacks; here it only
        // centres the map and places the marker.
        presenter = new LocationPresenter(this, null, map);// 由mapview创建aMap对象

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            DTMessage message = bundle.getParcelable("info");
            // A launch without the message closes the screen at once instead of showing an empty
            // map.
            if(message==null){
                finish();
                return;
            }
            body = (DTLocationMessageBody) message.getMessageBody();
            title.setText(body.getLocationAddress());
            tips.setText(body.getLocationAddress());

            presenter.location(body.getLatitude(), body.getLongitude());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_goto:
                if (ids.length == 0) {
                    UI.showToastSafety(UI.getString(R.string.nothing_map));
                } else {
                    dialogView.show(ids);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        map.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();

        // 获取当前手机安装软件列表中所有的导航类型软件
        HashMap<Integer,String> datas = FileUtils.fetchMapAppList();
        // Labels and ids are filled from the same map entry at the same index, so they stay paired
        // even though HashMap iteration order is unspecified; with three apps found, both arrays
        // have length 3.
        String[] items = new String[datas.size()];
        ids = new int[datas.size()];
        int i=0;
        for (Map.Entry<Integer,String> sort:datas.entrySet()){
            ids[i]=sort.getKey();
            items[i]=sort.getValue();
            i++;
        }
        dialogView.setData(items,UI.getColor(R.color.text_color), UI.getString(R.string.cancel),UI.getColor(R.color.tips_color));
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void itemClick(int position, Object obj) {
        // The reported position is used directly as the app id tested in skipSoftWare, where only
        // ids 1 to 4 reach startActivity.
        skipSoftWare(position);
    }

    /**
     * 第三方地图软件跳转
     */
    private void skipSoftWare(int id) {
        UI.logE("id =" + id);
        try {
            Intent intent;
            // Each branch builds its URI from body's latitude, longitude and address; the address
            // goes through Uri.encode so spaces and non-ASCII text survive as a query parameter.
            if (id == 1) {// 谷歌地图
                Uri uri = Uri.parse("google.navigation:q=" + body.getLongitude() + "," + body.getLatitude());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.google.android.apps.maps");
            } else if (id == 2) {// 百度地图
                intent = new Intent();
                intent.setData(Uri.parse("baidumap://map/direction?origin=name:我的位置|latlng:" + body.getLatitude() + "," + body.getLongitude() +
                        "&destination=" + Uri.encode(body.getLocationAddress()) +
                        "&coord_type=bd09ll&mode=transit&sy=3&index=0&target=1&src=andr.baidu.openAPIdemo"));
            } else if (id == 3) {// 高德地图
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.autonavi.minimap");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("androidamap://route?sourceApplication=" + UI.getString(R.string.app_name) + "&" +
                        "sname=我的位置&dlat=" + body.getLatitude() + "&dlon=" + body.getLongitude() + "&dname=" + Uri.encode(body.getLocationAddress()) +
                        "&dev=0&m=0&t=1"));
            } else if (id == 4) {// 腾讯地图
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("qqmap://map/routeplan?type=drive" +
                        "&tocoord=" + body.getLatitude() + "," + body.getLongitude() + "&to=" + Uri.encode(body.getLocationAddress())));
            } else if (id == 5) {// 搜狗地图
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.sogou.map.android.maps");
                intent.setData(Uri.parse("sgmap"));
                return;
            } else {
                return;
            }
            startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
