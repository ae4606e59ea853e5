/*
 * Stand-in for the Baidu map SDK: a plain view holding its BaiduMap. It draws no tiles, only a
 * blank ground with the markers and the own-location dot placed around the map's centre
 * (Web Mercator, 256 px world at zoom 0).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {

	private BaiduMap mMap = new BaiduMap(this);
	private SparseArray<Bitmap> mIcons = new SparseArray<Bitmap>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Frees the marker icons it decoded; its activity calls it when destroyed.
	 */
	public void onDestroy() {
		mIcons.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		LatLng center = mMap.getCenter();
		if (center == null) {
			return;
		}
		List<Marker> markers = new ArrayList<Marker>(mMap.getMarkers());
		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.getZIndex() - b.getZIndex();
			}
		});
		for (Marker marker : markers) {
			Bitmap icon = getIcon(marker.icon.resourceId);
			if (icon != null) {
				float[] p = toScreen(marker.getPosition(), center);
				// anchored at the middle of the image's bottom edge
				canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2, p[1] - icon.getHeight(), mPaint);
			}
		}
		MyLocationData me = mMap.getLocationData();
		if (mMap.isMyLocationEnabled() && me != null) {
			float[] p = toScreen(new LatLng(me.latitude, me.longitude), center);
			float r = 6 * getResources().getDisplayMetrics().density;
			mPaint.setColor(0xFFFFFFFF);
			canvas.drawCircle(p[0], p[1], r + 2, mPaint);
			mPaint.setColor(0xFF3385FF);
			canvas.drawCircle(p[0], p[1], r, mPaint);
		}
	}

	private Bitmap getIcon(int resourceId) {
		Bitmap icon = mIcons.get(resourceId);
		if (icon == null) {
			icon = BitmapFactory.decodeResource(getResources(), resourceId);
			mIcons.put(resourceId, icon);
		}
		return icon;
	}

	private float[] toScreen(LatLng point, LatLng center) {
		double world = 256 * Math.pow(2, mMap.getZoom());
		double x = (point.longitude - center.longitude) / 360 * world;
		double y = (mercator(point.latitude) - mercator(center.latitude)) / (2 * Math.PI) * world;
		return new float[] { (float) (getWidth() / 2 + x), (float) (getHeight() / 2 - y) };
	}

	private static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
