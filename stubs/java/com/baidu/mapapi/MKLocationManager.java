// Stand-in for the Baidu map SDK.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// Hands on fixes from Android's LocationManager while started and someone listens.
public class MKLocationManager implements android.location.LocationListener {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager system;
	private final boolean[] enabled = new boolean[2];
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private int minSeconds;
	private boolean running;
	private boolean requested;

	MKLocationManager(Context context) {
		system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	// 0 GPS, 1 network
	public boolean enableProvider(int provider) {
		enabled[provider] = true;
		return true;
	}

	public void setNotifyInternal(int maxSeconds, int minSeconds) {
		this.minSeconds = minSeconds;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		update();
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
		update();
	}

	void setRunning(boolean on) {
		running = on;
		update();
	}

	private void update() {
		boolean want = running && !listeners.isEmpty();
		if (want == requested) {
			return;
		}
		requested = want;
		if (!want) {
			system.removeUpdates(this);
			return;
		}
		Location last = null;
		for (int i = 0; i < PROVIDERS.length; i++) {
			if (enabled[i] && system.getAllProviders().contains(PROVIDERS[i])) {
				system.requestLocationUpdates(PROVIDERS[i], minSeconds * 1000L, 0f, this, Looper.getMainLooper());
				Location l = system.getLastKnownLocation(PROVIDERS[i]);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
		}
		if (last != null) {
			onLocationChanged(last);
		}
	}

	public void onLocationChanged(Location location) {
		for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
			l.onLocationChanged(location);
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
