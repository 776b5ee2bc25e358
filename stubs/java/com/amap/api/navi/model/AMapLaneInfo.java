/*
 * Stand-in for the AMap navi SDK's lane information (com.amap.api.navi.model.AMapLaneInfo): the lane types
 * of a road ahead, one byte each. The stand-in engine has no lane data, so it sends none.
 */
package com.amap.api.navi.model;

public class AMapLaneInfo {
	private byte[] laneTypes;

	/** The lane types as hex digits, e.g. "0 1 1 3". */
	public String getLaneTypeIdHexString() {
		StringBuilder sb = new StringBuilder();
		for (byte b : laneTypes) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(Integer.toHexString(b & 0xff));
		}
		return sb.toString();
	}
}
