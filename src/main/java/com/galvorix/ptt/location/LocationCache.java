/*
 * Keeps one position fix in memory and writes each set value through to shared preferences. The
 * getters fall back to the stored value whenever the in-memory field is still zero, as it is in a
 * fresh instance.
 */
package com.galvorix.ptt.location;

import android.content.SharedPreferences;

import com.galvorix.ptt.util.PrefsUtils;

public final class LocationCache
{

	private long time;
	private double longitude;
	private double latitude;
	private String address;

	public final long getTime()
	{
		return time != 0 ? time : PrefsUtils.getPreferences().getLong("lbs_cache_time", 0);
	}

	public final void setLongitude(double longitude)
	{
		PrefsUtils.putString("lbs_cache_lng", String.valueOf(longitude));
		this.longitude = longitude;
	}

	public final void setTime(long time)
	{
		// Stored as a long under its own key and committed at once; the coordinates are instead
		// stored as strings and parsed back with Double.valueOf.
		SharedPreferences.Editor editor = PrefsUtils.getPreferences().edit();
		editor.putLong("lbs_cache_time", time);
		editor.commit();
		this.time = time;
	}

	public final void setAddress(String address)
	{
		PrefsUtils.putString("lbs_cache_addr", address);
		this.address = address;
	}

	public final double getLongitude()
	{
		return longitude != 0 ? longitude : Double.valueOf(PrefsUtils.getStringOrDefault("lbs_cache_lng"));
	}

	public final void setLatitude(double latitude)
	{
		PrefsUtils.putString("lbs_cache_lat", String.valueOf(latitude));
		this.latitude = latitude;
	}

	public final double getLatitude()
	{
		return latitude != 0 ? latitude : Double.valueOf(PrefsUtils.getStringOrDefault("lbs_cache_lat"));
	}

}
