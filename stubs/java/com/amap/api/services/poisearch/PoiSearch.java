// Stand-in for the AMap search SDK: searches a list of places that a test or the start command
// gives (setTestPois) by keyword, city and distance, and answers page by page.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    /** 搜索成功的返回码 */
    public static final int CODE_OK = 1000;

    private static List<PoiItem> testPois = new ArrayList<>();

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    /**
     * 设置可被搜索到的地点
     */
    public static void setTestPois(List<PoiItem> pois) {
        testPois = pois == null ? new ArrayList<PoiItem>() : new ArrayList<>(pois);
    }

    public static List<PoiItem> getTestPois() {
        return testPois;
    }

    /**
     * Distance in metres between two points (haversine).
     */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double r = 6371000;
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude()))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Unlike the SDK, which queries the AMap server, this stub filters the setTestPois list on the
     * calling thread and always reports CODE_OK.
     */
    public void searchPOIAsyn() {
        final PoiResult result = search();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, CODE_OK);
                }
            }
        });
    }

    private PoiResult search() {
        String key = query.keyword == null ? "" : query.keyword.trim();
        final String city = query.city == null ? "" : query.city;
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem item : testPois) {
            // Matching is a plain substring test on title or snippet, not the server's ranking; a
            // blank keyword matches every place.
            if (key.length() > 0 && !contains(item.getTitle(), key) && !contains(item.getSnippet(), key)) {
                continue;
            }
            if (bound != null && distance(bound.center, item.getLatLonPoint()) > bound.radius) {
                continue;
            }
            if (query.cityLimit && city.length() > 0 && !sameCity(item.getCityName(), city)) {
                continue;
            }
            found.add(item);
        }
        // 有范围时按距离排序, 否则推荐城市的地点在前
        Collections.sort(found, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                if (bound != null) {
                    return Double.compare(distance(bound.center, a.getLatLonPoint()),
                            distance(bound.center, b.getLatLonPoint()));
                }
                int inA = sameCity(a.getCityName(), city) ? 0 : 1;
                int inB = sameCity(b.getCityName(), city) ? 0 : 1;
                return inA - inB;
            }
        });
        int from = Math.max(0, query.pageNum) * query.pageSize;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            page.add(found.get(i));
        }
        return new PoiResult(page, new ArrayList<SuggestionCity>());
    }

    private static boolean contains(String text, String key) {
        return text != null && text.contains(key);
    }

    private static boolean sameCity(String itemCity, String city) {
        return city.length() > 0 && itemCity != null && itemCity.length() > 0
                && (itemCity.startsWith(city) || city.startsWith(itemCity));
    }

    public static class Query {

        private String keyword;
        private String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        /**
         * The type argument is ignored here, whereas the SDK filters by POI type.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public static class SearchBound {

        private LatLonPoint center;
        private int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
