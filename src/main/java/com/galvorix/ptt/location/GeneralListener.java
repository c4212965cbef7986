/*
 * Receives the map manager's network and permission callbacks, showing a toast on failure and, for
 * permission code 300, clearing the owning LBSManager's permitted flag.
 */
package com.galvorix.ptt.location;

import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;
import com.galvorix.ptt.R;
import com.galvorix.ptt.widget.ToastUtil;

/**
 * 地图管理器的网络状态与授权状态监听
 */
final class GeneralListener implements MKGeneralListener
{
	final LBSManager owner;
	
	GeneralListener(LBSManager owner)
	{
		this.owner = owner;
	}

	/**
	 * Shows the network error for any error code; the map manager keeps running.
	 */
	public final void onGetNetworkState(int error)
	{
		if (error != 0)
		{
			ToastUtil.showToastRes(R.string.network_error, Toast.LENGTH_SHORT);
		}
	}

	public final void onGetPermissionState(int error)
	{
		if (error == 300)
		{
			ToastUtil.showToastRes(R.string.invalid_map_key, Toast.LENGTH_SHORT);
			// Only the owner's flag changes here; neither callback ever sets it back to true.
			owner.permitted = false;
		}
	}
}
