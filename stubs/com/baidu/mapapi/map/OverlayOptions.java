/*
 * Stand-in for the Baidu map SDK: what BaiduMap.addOverlay draws. Markers are the only overlay
 * the app adds.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Marker createOverlay();
}
