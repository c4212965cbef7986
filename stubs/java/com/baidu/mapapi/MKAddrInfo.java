// Stand-in for the Baidu map SDK.
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
}
