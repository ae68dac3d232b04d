// Stand-in for the AMap services SDK, for this project: a point; RegistActivity sends its
// text form ("latitude,longitude") as the merchant's location.
package com.amap.api.services.core;

public class LatLonPoint {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
