/*
 * Reads a "lat,lon" pair from the scheme-specific part of the intent's data URI and shows that
 * point in a LocalMapView. A missing intent, missing data, or no comma shows a location error
 * toast and finishes. Resume, pause, save and restore are forwarded to the map view after the base
 * call, and destroy before it.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvivex.client.view.LocalMapView;

public class MapActivity extends BaseActivity {

	 private  double latitude=0,longitude=0;
	 private LocalMapView localMapView=null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		if (intent != null) {
	        Uri uri = intent.getData();
	        if(uri != null){
	        	// Example: a scheme-specific part of "40.5, 116.25" has its comma at index 4,
	        	// giving "40.5" and "116.25" after trimming.
	        	String coordinates=uri.getSchemeSpecificPart();
	        	int commaIndex = coordinates.indexOf(",");
	        	if (commaIndex < 0) {
	        		Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
	        		finish();
	        		return;
	        	}
	        	String mLat = coordinates.substring(0, commaIndex).trim();
	            String mLon = coordinates.substring(commaIndex + 1).trim();
	            try{
	            	latitude = Double.parseDouble(mLat);
	            	longitude = Double.parseDouble(mLon);
	            }catch(NumberFormatException e){
	            	Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
	            	finish();
	            }
	            localMapView=new LocalMapView();
	            // GeoPoint takes integer microdegrees, so 40.5 becomes 40500000 and 116.25 becomes
	            // 116250000, and the cast truncates toward zero.
	            GeoPoint  point=new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
	            localMapView.initView(this, point);
	        } else {
	        	Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
	        	finish();
	        }
	      }else{
	        	Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
	        	finish();
	        }
		  
	}
	
	
	@Override
	protected void onDestroy() 
	{
		// the map view is not created when the intent carries no location
		if (localMapView != null) {
			localMapView.onDestroy();
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		localMapView.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		localMapView.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		localMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		localMapView.onSaveInstanceState(outState);
	}

}
