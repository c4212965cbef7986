// Stand-in for the Baidu map SDK.
package com.baidu.mapapi;

import java.util.Locale;

// No geocoding service: the address given back is the point's coordinates as text.
public class MKSearch {
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Replies at once; the SDK's search replies later.
	 */
	public void reverseGeocode(GeoPoint point) {
		MKAddrInfo info = new MKAddrInfo();
		info.strAddr = String.format(Locale.US, "%.5f,%.5f", point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
		listener.onGetAddrResult(info, 0);
	}
}
