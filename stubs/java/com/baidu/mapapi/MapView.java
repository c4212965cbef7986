// Stand-in for the Baidu map SDK.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

// A plain background with the overlays on it; points are placed equirectangularly around the centre.
public class MapView extends ViewGroup implements Projection {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	/**
	 * Only stored; in the SDK these flags steer double-tap zoom and overlay drawing while zooming.
	 */
	boolean drawOverlayWhenZooming;
	boolean doubleClickZooming;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		// Child 0 stands for the map surface, child 1 is the zoom buttons (the app removes it).
		addView(new View(context));
		ZoomControls zoom = new ZoomControls(context);
		zoom.setOnZoomInClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.zoomIn();
			}
		});
		zoom.setOnZoomOutClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.zoomOut();
			}
		});
		addView(zoom);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return this;
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		drawOverlayWhenZooming = on;
	}

	public void setDoubleClickZooming(boolean on) {
		doubleClickZooming = on;
	}

	// pixels per microdegree
	double scale() {
		return (256 << controller.zoom) / 360e6;
	}

	public Point toPixels(GeoPoint g, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = scale();
		out.x = getWidth() / 2 + (int) Math.round((g.getLongitudeE6() - controller.center.getLongitudeE6()) * s);
		out.y = getHeight() / 2 - (int) Math.round((g.getLatitudeE6() - controller.center.getLatitudeE6()) * s);
		return out;
	}

	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		measureChildren(widthSpec, heightSpec);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.layout(0, 0, c.getMeasuredWidth(), c.getMeasuredHeight());
		}
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffe8e4d8);
		for (Overlay o : overlays) {
			o.draw(canvas, this, false);
		}
	}

	/**
	 * Any ACTION_UP counts as a tap, even after a drag; unlike the SDK's map, this view never
	 * pans.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			double s = scale();
			GeoPoint p = new GeoPoint(controller.center.getLatitudeE6() - (int) Math.round((e.getY() - getHeight() / 2) / s),
					controller.center.getLongitudeE6() + (int) Math.round((e.getX() - getWidth() / 2) / s));
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}
}
