/*
 * Shows nearby users. It locates the device once to show and map the user's own position, and
 * separately asks the IM SDK for users around, listing them by uid. The two requests run
 * independently, so either may finish first. destroyView stops location, unregisters the theme
 * listener added in initView, and nulls the adapter and the location text. The async callbacks
 * check those fields and return early after teardown.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.UserInfoActivity;
import com.torvivex.client.location.Location;

import java.util.ArrayList;

import imsdk.data.IMMyself;
import imsdk.data.around.IMMyselfAround;

/**
 * 附近的人：上方是自己的位置（百度定位，点击在地图上查看），
 * 下方是 IM 的附近用户（IMMyselfAround），点击查看用户资料。
 */
public class NearByMLView extends BaseView {

	private TextView mMyLocationTv = null;
	private ListView mListView = null;
	private ArrayAdapter<String> mAdapter = null;
	/** 附近用户的 IM 用户 id（uid_包名后 16 位），与列表同序 */
	private final ArrayList<String> mUserIds = new ArrayList<String>();

	private Location mLocation = null;
	/** 定位到的坐标，未定位时为 null */
	private String mLat = null;
	/**
	 * Both are null until a GPS or network fix arrives, and both are reset to null after a failed
	 * fix.
	 */
	private String mLon = null;

	public void initView(Activity activity) {
		super.initView(activity);
		activity.setContentView(R.layout.nearby_view);

		titleBar = activity.findViewById(R.id.title_bar);
		title = (TextView) activity.findViewById(R.id.title_text);
		title.setText(R.string.nearby_title);
		leftBtn = (ImageView) activity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		switchTheme();

		load_layout = (LinearLayout) activity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) activity.findViewById(R.id.load_pb);
		load_tv = (TextView) activity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		mMyLocationTv = (TextView) activity.findViewById(R.id.nearby_my_location);
		mMyLocationTv.setOnClickListener(this);

		mListView = (ListView) activity.findViewById(R.id.nearby_list);
		mAdapter = new ArrayAdapter<String>(activity, R.layout.nearby_item, R.id.nearby_name,
				new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openUser(mUserIds.get(position));
			}
		});

		// Registered here and removed again in destroyView.
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);

		mLocation = new Location(activity, mLocationListener);
		mLocation.startLocation();
		loadAround();
	}

	/**
	 * 取附近的用户；IM 未登录（登录论坛时登录 IM）时 IM SDK 不作答，提示登录，点击重试
	 */
	private void loadAround() {
		// Without an IM login no request is sent. The error view doubles as the retry button
		// through load_layout.
		if (IMMyself.getLoginStatus() != IMMyself.LoginStatus.Logined) {
			loadingErrorView();
			load_tv.setText(R.string.nearby_need_login);
			return;
		}
		showLoadingView();
		IMMyselfAround.update(new IMMyselfAround.OnAroundActionListener() {
			@Override
			public void onSuccess(ArrayList<String> customUserIDsList) {
				// A null adapter means destroyView has run, so the result is dropped.
				if (mAdapter == null) {
					return;
				}
				// Both lists are cleared together to keep them aligned; a null result counts as an
				// empty one.
				mUserIds.clear();
				mAdapter.clear();
				if (customUserIDsList != null) {
					for (String id : customUserIDsList) {
						mUserIds.add(id);
						mAdapter.add(uidOf(id));
					}
				}
				// An empty result reuses the error view, so tapping it retries.
				if (mUserIds.isEmpty()) {
					// 没有人：提示，点击重试
					loadingErrorView();
					load_tv.setText(R.string.nearby_empty);
				} else {
					dismissLoadingView();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (mAdapter == null) {
					return;
				}
				loadingErrorView();
			}
		});
	}

	/** IM 用户 id 是 “uid_包名后 16 位”，取 uid */
	static String uidOf(String customUserId) {
		// Examples: 1024_abcdef gives 1024. An id with no underscore, or one starting with it such
		// as _abc, is returned whole, and null stays null.
		int i = customUserId == null ? -1 : customUserId.indexOf('_');
		return i > 0 ? customUserId.substring(0, i) : customUserId;
	}

	private void openUser(String customUserId) {
		Intent intent = new Intent(mActivity, UserInfoActivity.class);
		// UserInfoActivity receives the bare uid, not the full IM id.
		intent.putExtra("uid", uidOf(customUserId));
		mActivity.startActivity(intent);
		onGoTransition();
	}

	private BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (mMyLocationTv == null) {
				return;
			}
			// 只要一次结果
			mLocation.stopLocation();
			// Only GPS and network fixes count. Any other result type clears the coordinates and
			// shows the failure text.
			if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
				mLat = null;
				mLon = null;
				mMyLocationTv.setText(R.string.nearby_location_fail);
				return;
			}
			mLat = String.valueOf(location.getLatitude());
			mLon = String.valueOf(location.getLongitude());
			// Without an address string the raw coordinates are shown, e.g. 39.9,116.4.
			String place = location.getAddrStr() != null ? location.getAddrStr() : mLat + "," + mLon;
			mMyLocationTv.setText(mContext.getString(R.string.nearby_my_location, place));
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.nearby_my_location:// 在地图上查看自己的位置（没有坐标时 openMapApp 提示出错）
			Location.openMapApp(mActivity, mLat, mLon);
			break;
		case R.id.load_layout:// 重试
			loadAround();
			break;
		}
	}

	public void destroyView() {
		if (mLocation != null) {
			mLocation.stopLocation();
			mLocation = null;
		}
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		mAdapter = null;
		mMyLocationTv = null;
	}
}
