/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView), a native map renderer that can't
 * be had here. It is not a map: a plain view that draws a grid around its centre, a mark for each
 * MyLocationOverlay and the centre's coordinates as text, so the app's map screen runs and can be
 * read back (getMapCenter, getZoomLevel, getOverlays).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A map view: centre, zoom level and overlays; the lifecycle calls of the SDK's MapView.
 */
public class MapView extends View {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 19;
	private static final String KEY_LAT = "baidu_map_center_lat";
	private static final String KEY_LON = "baidu_map_center_lon";
	private static final String KEY_ZOOM = "baidu_map_zoom";

	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private float mZoom = 12;
	private boolean mPaused = false;
	private boolean mDestroyed = false;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public float getZoomLevel() {
		return mZoom;
	}

	/**
	 * The argument is ignored in this stub and no zoom buttons are shown, unlike the SDK's
	 * MapView, which adds its built-in zoom controls when on is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** Redraws after the overlays changed. */
	public void refresh() {
		invalidate();
	}

	void setCenter(GeoPoint point) {
		if (point != null) {
			mCenter = point;
			invalidate();
		}
	}

	float setZoom(float zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
		return mZoom;
	}

	public void onResume() {
		mPaused = false;
	}

	public void onPause() {
		mPaused = true;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void destroy() {
		mDestroyed = true;
		mOverlays.clear();
	}

	public boolean isDestroyed() {
		return mDestroyed;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_LAT, mCenter.getLatitudeE6());
		outState.putInt(KEY_LON, mCenter.getLongitudeE6());
		outState.putFloat(KEY_ZOOM, mZoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
			mCenter = new GeoPoint(savedInstanceState.getInt(KEY_LAT), savedInstanceState.getInt(KEY_LON));
			mZoom = savedInstanceState.getFloat(KEY_ZOOM, mZoom);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		mPaint.setColor(Color.rgb(0xCC, 0xC6, 0xB4));
		int step = Math.max(16, (int) (mZoom * 4));
		for (int x = w / 2 % step; x < w; x += step) {
			canvas.drawLine(x, 0, x, h, mPaint);
		}
		for (int y = h / 2 % step; y < h; y += step) {
			canvas.drawLine(0, y, w, y, mPaint);
		}
		// pixels per microdegree at this zoom: doubles with each level, as a tile map
		double scale = Math.pow(2, mZoom) / 1E6 * 256 / 360;
		mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		for (Overlay o : mOverlays) {
			if (o instanceof MyLocationOverlay && ((MyLocationOverlay) o).getMyLocation() != null) {
				LocationData d = ((MyLocationOverlay) o).getMyLocation();
				float x = (float) (w / 2 + (d.longitude * 1E6 - mCenter.getLongitudeE6()) * scale);
				float y = (float) (h / 2 - (d.latitude * 1E6 - mCenter.getLatitudeE6()) * scale);
				canvas.drawCircle(x, y, 12, mPaint);
			}
		}
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(28);
		canvas.drawText(String.format(Locale.US, "%.6f, %.6f  z%.0f", mCenter.getLatitudeE6() / 1E6,
				mCenter.getLongitudeE6() / 1E6, mZoom), 16, h - 16, mPaint);
	}
}
