// Stand-in for the AMap services SDK, for this project: a reverse lookup result (never made here).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
