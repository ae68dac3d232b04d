// Stand-in for the AMap services SDK, for this project: no map service here. A lookup answers on
// the main thread with rCode 0 and one address whose point is derived from the query text, so
// the same address and city always give the same point.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;

public class GeocodeSearch {
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		int h = (query.city + "|" + query.locationName).hashCode();
		// Latitude 20..45, longitude 100..125, 6 decimals.
		double lat = (20000000L + (h >>> 16) * 25000000L / 65535) / 1e6;
		double lon = (100000000L + (h & 0xffff) * 25000000L / 65535) / 1e6;
		final GeocodeResult result = new GeocodeResult(Collections.singletonList(
				new GeocodeAddress(new LatLonPoint(lat, lon))));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGeocodeSearched(result, 0);
			}
		});
	}
}
