/*
 * Receives results from the owner's MKSearch. Only the address callback acts: it stores the
 * reverse-geocoded address on the owner's current location, and every other search result is
 * ignored.
 */
package com.galvorix.ptt.location;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

final class SearchListener implements MKSearchListener
{
	final LBSManager owner;
	
	SearchListener(LBSManager owner){
		this.owner = owner;
	}

	public final void onGetAddrResult(MKAddrInfo res, int error)
	{

		if (res != null)
		{
			// The error code is not consulted; any non-null result replaces the stored address,
			// and setAddress also writes it to preferences.
			owner.currentLocation.setAddress(res.strAddr);
		}
	}

	public final void onGetBusDetailResult(MKBusLineResult result, int error)
	{

	}

	public final void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
	{
	}

	public final void onGetPoiResult(MKPoiResult res, int type, int error)
	{
	}

	public final void onGetPoiDetailSearchResult(int type, int error)
	{
	}

    public final void onGetRGCShareUrlResult(String url, int error){}
    public final void onGetSuggestionResult(MKSuggestionResult res, int error){}

	public final void onGetTransitRouteResult(MKTransitRouteResult res, int error)
	{
	}

	@Override
	public final void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
	}

}
