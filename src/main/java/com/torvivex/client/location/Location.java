/*
 * Wraps a Baidu LocationClient. The constructor registers the listener and applies a fixed set of
 * options. startLocation must run before requestLocation or requestPoi do anything, since both
 * check isStarted. The setters edit the one shared option object and push it to the client again.
 * openMapApp stands apart, handing coordinates to any app that handles geo URIs.
 */
package com.torvivex.client.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torvivex.client.activity.R;

public class Location {

	private LocationClient mLocClient;

	private LocationClientOption option;

	public Location(Context context, BDLocationListener locationListener) {

		mLocClient = new LocationClient(context);

		mLocClient.registerLocationListener(locationListener);

		option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置定位优先级为：网络定位优先，当方发生变化时，建议使用该定位模式；
		option.setPoiNumber(20); // 最多返回POI个数
		option.setPoiDistance(500); // poi查询距离
		option.disableCache(false); // 启用缓存定位
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息

		mLocClient.setLocOption(option);

	}

	public void startLocation() {

		if (mLocClient != null) {
			mLocClient.start();
		}

	}

	public void requestLocation() {

		// A call made before startLocation is silently ignored.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		}
	}

	public void stopLocation() {

		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	public void requestPoi() {

		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestPoi();
		}
	}

	public void setPoiNum(int num) {

		// The same option instance is edited and applied again with setLocOption, so earlier
		// settings such as GPS and the address type are kept.
		if (mLocClient != null && option != null) {
			option.setPoiNumber(num);
			mLocClient.setLocOption(option);
		}
	}

	public void setPoiDistance(float dis) {

		if (mLocClient != null && option != null) {
			option.setPoiDistance(dis);
			mLocClient.setLocOption(option);
		}
	}

	public void setScanSpan(int time) {
		if (mLocClient != null && option != null) {
			option.setScanSpan(time);
			mLocClient.setLocOption(option);
		}
	}
	
	public static void openMapApp(Activity activity ,String lat,String lon){
		
        // For example, lat " 39.9 " and lon "116.4" give geo:39.9,116.4. Null or empty values show
        // an error toast instead of starting an activity.
        if(lat != null && lon != null
        		&& !"".equals(lat) && !"".equals(lon)){
            lat = lat.trim();
            lon = lon.trim();
            
            Uri mUri = Uri.parse("geo:" + lat + "," + lon);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            activity.startActivity(mIntent);
           
        } else {
        	Toast.makeText(
        			activity, R.string.sj_location_error,
        			Toast.LENGTH_SHORT).show();
        }
		
	}
	
}
