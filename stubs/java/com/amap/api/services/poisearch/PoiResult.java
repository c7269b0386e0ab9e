// Stand-in for the AMap search SDK: one page of a POI search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {

    private ArrayList<PoiItem> pois;
    private List<SuggestionCity> suggestionCitys;

    PoiResult(ArrayList<PoiItem> pois, List<SuggestionCity> suggestionCitys) {
        this.pois = pois;
        this.suggestionCitys = suggestionCitys;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    /**
     * Always empty in this stub; the SDK can suggest cities here.
     */
    public List<SuggestionCity> getSearchSuggestionCitys() {
        return suggestionCitys;
    }
}
