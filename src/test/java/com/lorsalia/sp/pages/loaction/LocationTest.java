/*
 * Checks the location picker, with the device position and the place search both fed from fixed
 * data. Of four places, the screen first lists only the first two. A search result carrying the
 * third place's coordinates and the search words adds that third place to the list. The fourth,
 * with another city, never appears, because the expected title strings are compared exactly.
 * Picking the third row and confirming returns the city joined to the title, plus a two-element
 * coordinate array.
 */
package com.lorsalia.sp.pages.loaction;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.loaction.v.LocationActivity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.pages.webview.WebAreaTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location screen lists the places at the device's place, searches others and sends
 * the one picked.
 */
public class LocationTest extends WebAreaTest {

    /**
     * Builds a place whose id and title are both the title argument and whose snippet is the
     * street; the city is set afterwards since the constructor takes none.
     */
    private static PoiItem place(String title, String street, String city, double lat, double lng) {
        PoiItem item = new PoiItem(title, new LatLonPoint(lat, lng), title, street);
        item.setCityName(city);
        return item;
    }

    /**
     * Joins the title of each adapter row with a trailing semicolon, so two rows give "A;B;". A
     * row not yet laid out gives "?", which keeps the comparison failing until every row is bound.
     */
    private static String titles(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            sb.append(row == null ? "?" : ((TextView) row.itemView.findViewById(R.id.tv_title)).getText()).append(';');
        }
        return sb.toString();
    }

    /**
     * Polls for up to 5000 ms until the joined titles equal the expected string, failing with that
     * string as the message.
     */
    private static void awaitTitles(final RecyclerView list, final String titles) {
        assertTrue(titles, waitFor(new Condition() {
            @Override
            public boolean holds() {
                return titles.equals(titles(list));
            }
        }, 5000));
    }

    @Test
    @Config(qualifiers = "h760dp")
    public void j59_placesHereThenSearchedAndThePickedOneIsSent() {
        // Location permission is granted before the screen opens, so the test location set next
        // can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AMapLocation here = new AMapLocation("gps");
        here.setCity("北京市");
        here.setAoiName("望京SOHO");
        AMapLocationClient.setTestLocation(here);
        List<PoiItem> places = new ArrayList<>();
        places.add(place("望京SOHO T1", "阜通东大街6号", "北京市", 39.9967, 116.4806));
        places.add(place("望京SOHO T2", "阜通东大街6号", "北京市", 39.9961, 116.4801));
        places.add(place("望京西园三区", "花家地街", "北京市", 39.9899, 116.4733));
        places.add(place("西湖银泰", "延安路98号", "杭州市", 30.2570, 120.1631));
        PoiSearch.setTestPois(places);

        LocationActivity location = open(LocationActivity.class, null);
        RecyclerView list = location.findViewById(R.id.rv);
        awaitTitles(list, "望京SOHO T1;望京SOHO T2;");

        // the search screen answers with the picked place and the words searched
        location.findViewById(R.id.search).findViewById(R.id.et_input).performClick();
        ShadowActivity.IntentForResult search = shadowOf(location).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(1013, search.intent.getIntExtra("action", 0));
        // The result stands in for the search screen's answer: the third place's latitude and
        // longitude, the searched words, and index 0.
        Intent picked = new Intent().putExtra("la", 39.9899).putExtra("lo", 116.4733).putExtra("key", "望京").putExtra("index", 0);
        shadowOf(location).receiveResult(search.intent, Activity.RESULT_OK, picked);

        awaitTitles(list, "望京SOHO T1;望京SOHO T2;望京西园三区;");
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        location.findViewById(R.id.lin_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        Bundle sent = shadowOf(location).getResultIntent().getExtras();
        // The address is the city name directly followed by the picked title, and info holds
        // latitude then longitude.
        assertEquals("北京市望京西园三区", sent.getString("address"));
        assertArrayEquals(new double[]{39.9899, 116.4733}, sent.getDoubleArray("info"), 1e-9);
    }
}
