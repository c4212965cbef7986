// Stand-in for the Baidu map SDK.
package com.baidu.mapapi;

public class MapController {
	private final MapView view;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 3;

	MapController(MapView view) {
		this.view = view;
	}

	public void setZoom(int level) {
		zoom = Math.max(3, Math.min(18, level));
		view.invalidate();
	}

	public void setCenter(GeoPoint point) {
		center = point;
		view.invalidate();
	}

	/**
	 * Jumps at once; the SDK animates.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	// The largest level at which both spans fit in the view.
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int z = 18;
		for (; z > 3; z--) {
			double s = (256 << z) / 360e6;
			if (latSpanE6 * s <= view.getHeight() && lonSpanE6 * s <= view.getWidth()) {
				break;
			}
		}
		setZoom(z);
	}

	public boolean zoomIn() {
		int old = zoom;
		setZoom(zoom + 1);
		return zoom != old;
	}

	public boolean zoomOut() {
		int old = zoom;
		setZoom(zoom - 1);
		return zoom != old;
	}
}
