/*
 * Shows a map centred on one given point at a fixed zoom and marks that point with a location
 * overlay. initView starts the map manager before inflating the layout. The other public methods
 * mirror the activity lifecycle callbacks of the same names, forwarding resume, pause, destroy and
 * state saving to the map view and manager, and skipping either one once it is null.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvivex.client.activity.R;
import com.torvivex.client.location.ImpMKGeneralListener;

/**
 * 地图：以一个坐标为中心显示百度地图并标出该点（MapActivity，geo: 地址）
 */
public class LocalMapView extends BaseView {
	/** 百度地图 key（占位值） */
	private static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";
	/** 打开时的缩放级别 */
	private static final float ZOOM = 16;

	private BMapManager mBMapMan = null;
	private MapView mMapView = null;

	public void initView(Activity activity, GeoPoint point) {
		super.initView(activity);
		// 地图引擎要在 setContentView 之前初始化
		mBMapMan = new BMapManager(activity.getApplicationContext());
		mBMapMan.init(BAIDU_MAP_KEY, new ImpMKGeneralListener(activity));
		mBMapMan.start();
		activity.setContentView(R.layout.local_map_view);

		titleBar = activity.findViewById(R.id.title_bar);
		title = (TextView) activity.findViewById(R.id.title_text);
		title.setText(R.string.map_title);
		leftBtn = (ImageView) activity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		switchTheme();

		mMapView = (MapView) activity.findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(ZOOM);
		mMapView.getController().setCenter(point);

		// 标出该点
		LocationData data = new LocationData();
		// GeoPoint stores micro-degrees, so dividing by 1E6 gives degrees: 39915000 becomes
		// 39.915.
		data.latitude = point.getLatitudeE6() / 1E6;
		data.longitude = point.getLongitudeE6() / 1E6;
		MyLocationOverlay overlay = new MyLocationOverlay(mMapView);
		overlay.setData(data);
		mMapView.getOverlays().add(overlay);
		// Redraws the map so the newly added overlay shows at once.
		mMapView.refresh();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_left) {
			onBackPressed();
		}
	}

	/**
	 * Resumes the view and restarts the manager; onPause reverses both steps.
	 */
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		if (mBMapMan != null) {
			mBMapMan.start();
		}
	}

	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
	}

	/**
	 * Destroys the view before the manager, then nulls both. After that, repeated calls and the
	 * other lifecycle methods do nothing.
	 */
	public void onDestroy() {
		if (mMapView != null) {
			mMapView.destroy();
			mMapView = null;
		}
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (mMapView != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}
}
