// Stand-in for the AMap search SDK: the answer of a reverse-geocode request.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
