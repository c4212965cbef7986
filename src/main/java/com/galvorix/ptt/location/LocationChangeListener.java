/*
 * Turns each valid location fix into updates of the owner's current LocationCache, then optionally
 * resolves an address. It tries a local area name first, and otherwise starts an asynchronous
 * reverse-geocode whose result SearchListener writes back. The previous fix is kept in
 * lastLocation so that a new lookup is made only after a noticeable move.
 */
package com.galvorix.ptt.location;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;

/**
 * Listen to location change notifications.
 */
final class LocationChangeListener implements LocationListener
{
	final LBSManager owner;
	
	LocationChangeListener(LBSManager owner){
		this.owner = owner;
	}

	public final void onLocationChanged(Location location)
	{
		if (location == null)
		{
			return;
		}

		double x = location.getLongitude();
		double y = location.getLatitude();
		// Fixes outside longitude -180..180 or latitude -90..90 are dropped before anything is
		// stored.
		if (!(x >= -180 && x <= 180 && y >= -90 && y <= 90))
		{
			return;
		}

		owner.currentLocation.setTime(System.currentTimeMillis());
		owner.currentLocation.setLongitude(location.getLongitude());
		owner.currentLocation.setLatitude(location.getLatitude());
		if (owner.addressEnabled)
		{
			// 首先在本地直接取名称
			String local = AreaNames.getAreaName(owner.currentLocation);
			if (local != null)
			{
				owner.currentLocation.setAddress(local);
			}
			// 如果上次定位信息有效，仅在与本次定位相距较远时重新查询地址
			else if (owner.lastLocation.getLongitude() >= -180 && owner.lastLocation.getLongitude() <= 180 && owner.lastLocation.getLatitude() >= -90
					&& owner.lastLocation.getLatitude() <= 90)
			{
				double dx = owner.lastLocation.getLongitude() - owner.currentLocation.getLongitude();
				double dy = owner.lastLocation.getLatitude() - owner.currentLocation.getLatitude();
				// The threshold is 0.006 degrees on either axis: last longitude 104.070 and
				// current 104.077 give dx = -0.007, which triggers a lookup.
				if ((dx > 0.006 || dx < -0.006) || (dy > 0.006 || dy < -0.006))
				{
					// GeoPoint takes microdegrees, and the int cast truncates, e.g. 30.5532187 ×
					// 1E6 becomes 30553218.
					GeoPoint pointCenter = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
					owner.searcher.reverseGeocode(pointCenter);
				}
			}
			// 如果上次定位信息无效
			else
			{
				GeoPoint pointCenter = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
				owner.searcher.reverseGeocode(pointCenter);
			}
		}

		// A copy: the next fix changes currentLocation, and lastLocation must keep this one.
		owner.lastLocation = new LocationCache();
		owner.lastLocation.setLongitude(owner.currentLocation.getLongitude());
		owner.lastLocation.setLatitude(owner.currentLocation.getLatitude());
	}

}
