/*
 * Holds a single app-wide instance that owns the map manager, the reverse-geocode searcher and the
 * current and last fixes, and wires up listeners that write into those fields. initMap must run
 * before start, because it initializes the map manager and the searcher and creates the WebView
 * that LBSHelper's distance queries need. stop reverses what start registers.
 */
package com.galvorix.ptt.location;

import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKSearch;
import com.galvorix.ptt.MyApplication;

/**
 * LBS服务
 */
public final class LBSManager
{
	boolean permitted = true;
	BMapManager mapManager = null;
	private LocationListener locationListener = null;
	LocationCache currentLocation = null;
	LocationCache lastLocation = null;
	MKSearch searcher = null;
	/**
	 * Off by default; when true, LocationChangeListener resolves an address for each fix.
	 */
	boolean addressEnabled = false;
	
	private static LBSManager instance = null;
	
	private LBSManager(Context context)
	{
		mapManager = new BMapManager(context);
		currentLocation = new LocationCache();
		lastLocation = new LocationCache();
		locationListener = new LocationChangeListener(this);
		searcher = new MKSearch();
	}
	
	/**
	 * Lazy and synchronized, so concurrent first calls still build one instance, using the
	 * application context.
	 */
	public synchronized static LBSManager getInstance(){
		if(instance == null){
			instance = new LBSManager(MyApplication.context);
		}
		return instance;
	}
	
	public final void initMap()
	{
		mapManager.init("YOUR_BAIDU_MAP_KEY", new GeneralListener(this));
		searcher.init(mapManager, new SearchListener(this));

		// 初始化WebView
		LBSHelper.initWebView();

		mapManager.getLocationManager().enableProvider(0);
		mapManager.getLocationManager().enableProvider(1);
		mapManager.getLocationManager().setNotifyInternal(3, 0);
	}
	
	public final void start()
	{
		mapManager.getLocationManager().requestLocationUpdates(locationListener);
		mapManager.start();
	}

	public final void stop()
	{
		mapManager.getLocationManager().removeUpdates(locationListener);
		mapManager.stop();
	}
	
	public final BMapManager getMapManager()
	{
		return mapManager;
	}

	public final void destroy()
	{
		mapManager.destroy();
	}
	
	public final LocationCache getLocationCache()
	{
		return currentLocation;
	}

}
