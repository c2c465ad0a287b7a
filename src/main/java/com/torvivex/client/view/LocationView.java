/*
 * Looks up the current address once, lets the user edit it, and returns the result to the caller
 * through setResult. initView builds the views and starts locating. The listener fills in the
 * address or an error, and stops the location client in either case. The done button returns the
 * trimmed text with delete=false, the delete button returns an empty address with delete=true, and
 * refresh restarts the lookup.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity.R;
import com.torvivex.client.location.Location;
import com.torvivex.client.util.InputMethodUtil;

/**
 * 发帖的位置（LocationActivity）：定位取得地址，可修改；"完成"返回地址（adress），
 * "删除位置"返回 delete=true。结果由 PostMsgView 的请求码 600 接收。
 */
public class LocationView extends BaseView {

	private EditText mAddress = null;
	private ProgressBar mProgress = null;
	private TextView mState = null;
	private Location mLocation = null;

	@Override
	public void initView(Context context) {
		super.initView(context);
		mActivity.setContentView(R.layout.location_view);
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.location_title);
		TextView complete = (TextView) mActivity.findViewById(R.id.complete);
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(this);
		mAddress = (EditText) mActivity.findViewById(R.id.location_address_et);
		mProgress = (ProgressBar) mActivity.findViewById(R.id.location_pb);
		mState = (TextView) mActivity.findViewById(R.id.location_state_tv);
		mActivity.findViewById(R.id.location_refresh).setOnClickListener(this);
		mActivity.findViewById(R.id.location_delete).setOnClickListener(this);

		// The listener must exist before startLocation, because results come back through it.
		mLocation = new Location(mContext, mLocListener);
		startLocation();
	}

	private void startLocation() {
		// Progress and status text are reset on every start, so a refresh after an error shows
		// locating again.
		mProgress.setVisibility(View.VISIBLE);
		mState.setText(R.string.locating);
		mLocation.startLocation();
	}

	/**
	 * 与 PostMsgView 相同：去掉地址中的 "null"，取得地址后停止定位
	 */
	private BDLocationListener mLocListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			String address = location == null ? null : location.getAddrStr();
			// A null location and a location without an address string are both treated as a
			// failure.
			if (address == null) {
				mProgress.setVisibility(View.GONE);
				mState.setText(R.string.get_location_error);
				mLocation.stopLocation();
				return;
			}
			// Every occurrence of the text null is removed and the ends are trimmed, e.g. null
			// Road 5 becomes Road 5.
			address = address.replace("null", "").trim();
			mAddress.setText(address);
			// Moves the cursor to the end of the filled-in text so the user can keep editing.
			mAddress.setSelection(address.length());
			mProgress.setVisibility(View.GONE);
			mState.setText(R.string.location_done);
			mLocation.stopLocation();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			InputMethodUtil.hideInputMethod(mContext, v);
			onBackPressed();
			break;
		case R.id.complete:
			InputMethodUtil.hideInputMethod(mContext, v);
			finishWith(mAddress.getText().toString().trim(), false);
			break;
		case R.id.location_delete:
			finishWith("", true);
			break;
		case R.id.location_refresh:
			// Stops any running lookup before starting a new one.
			mLocation.stopLocation();
			startLocation();
			break;
		}
	}

	private void finishWith(String address, boolean delete) {
		Intent data = new Intent();
		data.putExtra("adress", address);
		data.putExtra("delete", delete);
		// RESULT_OK is set for both done and delete; the caller tells them apart by the delete
		// extra.
		mActivity.setResult(Activity.RESULT_OK, data);
		onBackPressed();
	}

	public void destroyView() {
		// Stops the location client so no callback arrives after the screen is gone.
		if (mLocation != null) {
			mLocation.stopLocation();
		}
	}
}
