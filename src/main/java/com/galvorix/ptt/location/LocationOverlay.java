/*
 * Draws user positions on a map view. Each item gets a marker chosen by a numeric user type and a
 * bubble holding an optional user icon, the name and, for every item after the first, its distance
 * from the first item. setItems replaces the item list, may recenter the map and calls populate so
 * the base overlay sees the new items. draw then lays out and paints each item itself before
 * handing over to the superclass.
 */
package com.galvorix.ptt.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于在地图上显示用户位置的Overlay
 */
public final class LocationOverlay extends ItemizedOverlay
{

	private Context context;

	/**
	 * Each OverlayItem's title must parse as a user type from 1 to 4 and its snippet is the
	 * displayed name; index 0 is the base for distances.
	 */
	public List items = new ArrayList();

	private Drawable normalMarker;
	private Drawable bigMarker;
	private Drawable alertMarker;
	private Bitmap rightBubble;
	private Bitmap leftBubble;
	private Bitmap distanceIcon;
	private Bitmap typeIcon;
	private MapView mapView = null;
	
	public LocationOverlay(Context context, MapView mapView)
	{
		// No default marker is given; draw paints every marker itself.
		super(null);

		this.context = context;
		this.mapView = mapView;

		normalMarker = this.context.getResources().getDrawable(R.drawable.location);
		normalMarker.setBounds(0, 0, normalMarker.getIntrinsicWidth(), normalMarker.getIntrinsicHeight());

		bigMarker = this.context.getResources().getDrawable(R.drawable.me);
		bigMarker.setBounds(0, 0, bigMarker.getIntrinsicWidth(), bigMarker.getIntrinsicHeight());

		alertMarker = this.context.getResources().getDrawable(R.drawable.location_alert);
		alertMarker.setBounds(0, 0, bigMarker.getIntrinsicWidth(), alertMarker.getIntrinsicHeight());

		rightBubble = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.pop_right);
		leftBubble = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.pop_left);

		distanceIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.compass);
		typeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.user);
	}

	private static int textHeight(Paint paint)
	{
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Height from top to descent, rounded up, plus 2 pixels of margin.
		return (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
	}

	public synchronized void setItems(List items)
	{
		if (items != null)
		{
			this.items.clear();
			this.items.addAll(items);
			// Recentering happens on the first three non-empty updates: fitCount goes 0→1, then
			// 1→2, and at 2 the check turns autoFit off as it moves to 3. Empty lists don't count,
			// because centerOnItems returns false for them.
			if (autoFit)
			{
				if (centerOnItems())
				{
					if (fitCount > 1)
					{
						autoFit = false;
					}
					fitCount++;
				}
			}
			populate();
		}
	}
	
	public boolean zoomIn()
	{
		return mapView == null ? false : mapView.getController().zoomIn();
	}
	
	public boolean zoomOut()
	{
		return mapView == null ? false : mapView.getController().zoomOut();
	}
	
	public synchronized boolean centerOnItems(){
		boolean result = false;
		if(items != null && items.size() > 0){
			// populate runs first so the span getters reflect the current items.
			populate();
			mapView.getController().setCenter(((OverlayItem)items.get(0)).getPoint());
			// Centers on the first item and zooms to twice the items' latitude and longitude
			// spans, leaving a margin around them.
			mapView.getController().zoomToSpan(getLatSpanE6() * 2, getLonSpanE6() * 2);
			result = true;
		}
		return result;
	}

	protected final OverlayItem createItem(int i)
	{
		return (OverlayItem) items.get(i);
	}

	public final int size()
	{
		return items.size();
	}

	public final void draw(Canvas canvas, MapView view, boolean shadow)
	{
		Projection projection = view.getProjection();

		Drawable marker = bigMarker;
		double baseLongitude = 0;
		double baseLatitude = 0;

		for (int i = 0; i < size(); i++)
		{
			OverlayItem item = getItem(i);
			GeoPoint position = item.getPoint();
			Point point = projection.toPixels(position, null);
			// A non-numeric title throws NumberFormatException here, and a value outside 1..4
			// throws IllegalStateException below; either stops the whole draw.
			int userType = Integer.valueOf(item.getTitle()).intValue();
			if (userType > 4 || userType <= 0)
			{
				throw new IllegalStateException("user type error:" + userType);
			}
			switch (userType)
			{
				case 1:
					marker = normalMarker;
					break;
				case 2:
					marker = alertMarker;
					break;
				case 3:
					marker = normalMarker;
					break;
				case 4:
					marker = bigMarker;
					break;
			}
			
			// 以第一个位置作为计算距离的基准点
			if(i == 0){
				baseLongitude = position.getLongitudeE6() / 1E6;
				baseLatitude = position.getLatitudeE6() / 1E6;
			}
			
			Rect rect = new Rect();
			// 绘制Marker
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			rect.left = point.x - w / 2;
			rect.top = point.y - h / 2;
			rect.right = rect.left + w;
			rect.bottom = rect.top + h;
			marker.setBounds(rect);
			marker.draw(canvas);

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			int typeIconW = 0;
			int typeIconH = 0;

			// Only items drawn with the normal marker (types 1 and 3) get the user icon in their
			// bubble.
			if (marker == normalMarker)
			{
				typeIconW = typeIcon.getWidth();
				typeIconH = typeIcon.getHeight();
			}

			String distanceStr = null;
			// Distance is shown only for items after the first, and not when either point has a
			// zero coordinate. Each getDistanceText call can block inside draw for up to
			// LBSHelper.TIMEOUT ms.
			if(i > 0 && baseLatitude != 0.0 && baseLongitude != 0.0){
				double latitude = position.getLatitudeE6() / 1E6;
				double longitude = position.getLongitudeE6() / 1E6;
				if(latitude != 0.0 && longitude != 0.0){
					distanceStr = LBSHelper.getDistanceText(baseLongitude, baseLatitude
							, longitude,
							latitude);
				}
			}
			
			int distanceIconW = 0;
			int distanceIconH = 0;
			int distanceStrW = 0;
			int distanceTextHeight = 0;
			if (!(distanceStr == null || distanceStr.length() <= 0))
			{
				distanceIconW = distanceIcon.getWidth();
				distanceIconH = distanceIcon.getHeight();

				final int fontSizeOfDistance = 23;
				paint.setTextSize(fontSizeOfDistance);
				distanceStrW = (int) paint.measureText(distanceStr);
				distanceTextHeight = textHeight(paint);
			}

			final int fontSize = 25;
			paint.setTextSize(fontSize);
			final int textH = fontSize + 2;
			String userName = item.getSnippet();
			int textW = (int) paint.measureText(userName);
			int nameTextHeight = textHeight(paint);

			// Each part that is present adds its width plus padding, plus one more padding for the
			// name's leading gap. A name of 100, user icon of 30, distance icon of 20 and distance
			// text of 60 give 108 + 38 + 8 + 28 + 68 = 250, and the result is never less than 90.
			int bubbleWidth = (textW > 0 ? (textW + padding) : 0) + (typeIconW > 0 ? (typeIconW + padding) : 0) + padding + (distanceIconW > 0 ? (distanceIconW + padding) : 0)
					+ (distanceStrW > 0 ? distanceStrW + padding : 0);
			bubbleWidth = Math.max(bubbleWidth, minBubbleWidth);
			// Height is at least 75, because the text height of 27 is below that.
			final int bubbleHeight = Math.max(textH, minBubbleHeight);
			NinePatch bubble = null;
			// 绘制气泡背景
			if (point.x < AppConstants.screenWidth / 2)
			{
				bubble = new NinePatch(leftBubble, leftBubble.getNinePatchChunk(), null);
				rect.left = point.x - arrowOffset;
			}
			else
			{
				bubble = new NinePatch(rightBubble, rightBubble.getNinePatchChunk(), null);
				rect.left = point.x - bubbleWidth + arrowOffset;
			}
			// This puts the bubble's bottom at the marker's top edge.
			rect.top = point.y - marker.getBounds().height() / 2 - bubbleHeight;
			rect.right = rect.left + bubbleWidth;
			rect.bottom = rect.top + bubbleHeight;
			bubble.draw(canvas, rect, paint);

			int startX = rect.left;
			// 绘制用户图标
			if (typeIconW > 0)
			{
				startX += padding;
				// Icons and text are placed around a line (height - 15) / 2 below the bubble top,
				// which is 30 px for a 75 px bubble; icons are centered on that line vertically.
				canvas.drawBitmap(typeIcon, startX, rect.top + (rect.height() - lineHeight) / 2 - typeIconH / 2, paint);
				startX += typeIconW;
			}

			// 绘制用户名
			startX += padding;
			paint.setColor(Color.WHITE);
			paint.setTextSize(fontSize);
			canvas.drawText(userName, startX, rect.top + (rect.height() - lineHeight) / 2 + nameTextHeight / 4, paint);
			startX += textW;

			// 绘制距离图标
			if (distanceStrW > 0)
			{
				startX += padding;
				canvas.drawBitmap(distanceIcon, startX, rect.top + (rect.height() - lineHeight) / 2 - distanceIconH / 2, paint);
			}
			// 绘制距离
			if (distanceStrW > 0)
			{
				paint.setColor(MyApplication.context.getResources().getColor(R.color.title_bg));
				final int textSize = 23;
				paint.setTextSize(textSize);
				// The distance text starts one padding after the icon that was drawn at startX.
				canvas.drawText(distanceStr, startX + distanceIconW + padding, rect.top + (rect.height() - lineHeight) / 2 + distanceTextHeight / 4, paint);
			}
		}
		super.draw(canvas, view, shadow);
	}

	protected final boolean onTap(int index)
	{
		setFocus((OverlayItem) items.get(index));
		return super.onTap(index);
	}

	/**
	 * Always returns false, so taps on the map itself are not consumed by this overlay.
	 */
	public final boolean onTap(GeoPoint point, MapView mapView)
	{
		return false;
	}

	private boolean autoFit = true;

	private final int minBubbleWidth = 90;
	private final int minBubbleHeight = 75;
	private final int lineHeight = 15;
	private final int arrowOffset = 45;
	private final int padding = 8;
	private int fitCount = 0;

}
