/*
 * Runs after the delay posted in step 1: if no update has moved the task past step 1, it stops
 * updates and advances with the current lastLocation.
 */
package am.imsdk.around.fetch;

import android.location.LocationListener;

final class LocationTimeoutTask implements Runnable
{
	private final LocationListener listener;
	private LocationAroundTask task;

	LocationTimeoutTask(LocationAroundTask task, LocationListener listener)
	{
		this.task = task;
		
		this.listener = listener;
	}

	@Override
	public void run()
	{
		if (this.task.getStep() == 1)
		{
			this.task.locationManager.removeUpdates(listener);
			
			this.task.nextStep();
		}
	}
}
