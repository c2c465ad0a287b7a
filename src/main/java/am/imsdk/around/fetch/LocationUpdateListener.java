/*
 * Receives location updates for LocationAroundTask step 1. The first fix removes this listener,
 * stores the fix in lastLocation and, if the task is still on step 1, advances it to step 2; the
 * provider and status callbacks only log.
 */
package am.imsdk.around.fetch;

import am.imsdk.t.DTLog;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener 
{
	private LocationAroundTask task;
	
	LocationUpdateListener(LocationAroundTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onLocationChanged(Location location) 
	{		
		DTLog.d("onLocationChanged");
		
		this.task.locationManager.removeUpdates(this);
		
		this.task.lastLocation = location;		
		
		if (this.task.getStep() == 1)
		{
			this.task.nextStep();		
		}
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		DTLog.d("onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		DTLog.d("onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle arg2) 
	{
		DTLog.d("onStatusChanged");
	}

}
