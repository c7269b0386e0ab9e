// Stand-in for the AMap search SDK: the answer of an address-to-point request (never sent by the app).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
