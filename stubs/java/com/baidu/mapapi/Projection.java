// Stand-in for the Baidu map SDK.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	/**
	 * Only toPixels here; the SDK's Projection also offers fromPixels.
	 */
	Point toPixels(GeoPoint point, Point out);
}
