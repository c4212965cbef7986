/*
 * Maps a location to a fixed area name. It tests the location against four hard-coded
 * longitude/latitude rectangles and returns the string resource for the first one that contains
 * it, or null when none does.
 */
package com.galvorix.ptt.location;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;

/**
 * 根据经纬度范围识别指定区域的名称
 */
public final class AreaNames
{

	/**
	 * Each box is laid out as {min longitude, min latitude, max longitude, max latitude}, since
	 * getAreaName compares indices 0 and 2 with longitude and indices 1 and 3 with latitude.
	 */
	public final static double[] areaBox1 = new double[] { 104.076259, 30.553218, 104.078209, 30.557089 };
	public final static double[] areaBox2 = new double[] { 104.076349, 30.548832, 104.078271, 30.552557 };
	public final static double[] areaBox3 = new double[] { 104.076628, 30.543483, 104.079915, 30.547899 };
	public final static double[] areaBox4 = new double[] { 104.080338, 30.543631, 104.082377, 30.547285 };

	public static String getAreaName(LocationCache location)
	{
		// Bounds are strict, so a point exactly on an edge is outside; boxes are tested in order 1
		// to 4 and the first hit wins.
		if (location.getLongitude() > areaBox1[0] && location.getLongitude() < areaBox1[2] && location.getLatitude() > areaBox1[1] && location.getLatitude() < areaBox1[3]){
			return MyApplication.context.getString(R.string.area_1);
		} else if (location.getLongitude() > areaBox2[0] && location.getLongitude() < areaBox2[2] && location.getLatitude() > areaBox2[1] && location.getLatitude() < areaBox2[3]){
			return MyApplication.context.getString(R.string.area_2);
		} else if (location.getLongitude() > areaBox3[0] && location.getLongitude() < areaBox3[2] && location.getLatitude() > areaBox3[1] && location.getLatitude() < areaBox3[3]){
			return MyApplication.context.getString(R.string.area_3);
		} else if (location.getLongitude() > areaBox4[0] && location.getLongitude() < areaBox4[2] && location.getLatitude() > areaBox4[1] && location.getLatitude() < areaBox4[3]){
			return MyApplication.context.getString(R.string.area_4);
		}
		return null;
	}
}
