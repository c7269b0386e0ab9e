// Stand-in for the AMap search SDK: a city the search service suggests for a keyword.
package com.amap.api.services.core;

public class SuggestionCity {

    private String cityName;

    public SuggestionCity(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
