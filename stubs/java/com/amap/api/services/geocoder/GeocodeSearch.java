// Stand-in for the AMap search SDK: reverse geocoding over the places a test gives
// (PoiSearch.setTestPois); the places within the radius, nearest first, are the AOIs of the point.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which asks the AMap server, this stub answers from PoiSearch's test places
     * within query.radius, nearest first, each title becoming an AOI, always with CODE_OK.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        List<PoiItem> near = new ArrayList<>();
        for (PoiItem item : PoiSearch.getTestPois()) {
            if (PoiSearch.distance(query.point, item.getLatLonPoint()) <= query.radius) {
                near.add(item);
            }
        }
        Collections.sort(near, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Double.compare(PoiSearch.distance(query.point, a.getLatLonPoint()),
                        PoiSearch.distance(query.point, b.getLatLonPoint()));
            }
        });
        List<AoiItem> aois = new ArrayList<>();
        for (PoiItem item : near) {
            aois.add(new AoiItem(item.getTitle()));
        }
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(aois));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, PoiSearch.CODE_OK);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
