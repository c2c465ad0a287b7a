/*
 * Finds the device's position and loads the users near it into the shared around-users list in
 * three steps. Step 1 asks Android for a fix and ends on the first update or on the posted
 * timeout; step 2 sends the around-users request, whose reply is parsed into userIds; step 3
 * fetches missing custom IDs and repeats through its success listener. validate must pass first,
 * because it sets locationManager, which the steps and listeners use.
 */
package am.imsdk.around.fetch;

import app.env.AppEnv;
import am.imsdk.action.BaseAction;
import am.imsdk.c.location.AroundUserLocationRequest;
import am.imsdk.user.request.GetUserInfoRequest;
import am.imsdk.model.IMPrivateAroundUsers;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import imsdk.data.IMMyself;
import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationAroundTask extends BaseAction
{	
	/**
	 * User IDs from the location reply, in reply order except that the logged-in user's own ID
	 * goes first.
	 */
	ArrayList<Long> userIds = new ArrayList<Long>();
	Location lastLocation;
	LocationManager locationManager;
	/**
	 * Counts entries into step 3 and is never reset, so it caps the custom-ID requests at three.
	 */
	private int retryCount;
		
	public LocationAroundTask()
	{
		this.stepCount = 3;
	}
	
	
	
		
	@Override
	public final void validate()
	{
		// Each check returns at once on failure, so mState becomes Updating only when all three
		// pass.
		if (IMPrivateMyself.getInstance().getLoginStatus() != IMMyself.LoginStatus.Logined)
		{
			this.failWithSdkError();
			
			return;
		}
		
		if (AppEnv.getContext() == null)
		{
			this.failWithSdkError();
			
			return;
		}		

		this.locationManager = (LocationManager) AppEnv.getContext().getSystemService("location");
		
		if (this.locationManager == null)
		{
			this.failWithSdkError();
			
			return;
		}
		
		IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Updating;
	}
	
	@Override
	public final void onPrepare()
	{
		
	}
	
	/**
	 * Reads the system setting for GPS, which can be off even when the GPS provider is listed.
	 */
	static private boolean isGpsEnabled(Context context)
	{
		return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
	}
	
	@Override
	public final void executeStep(int stepNum)
	{
		
		switch (stepNum)
		{
		case 1:
			// 查找GPS和网络的坐标
			Criteria criter = new Criteria();

			// 设置获取位置的信息精度 可取值：标准（Criteria.ACCURACY_COARSE）高精度（Criteria.ACCURACY_FINE）无要求（Criteria.NO_REQUIREMENT；
			criter.setAccuracy(Criteria.ACCURACY_FINE);

			// 获取海拔信息，即高度 false为不需要
			criter.setAltitudeRequired(false);

			// 设置是否允许产生费用
			criter.setCostAllowed(true);

			// 设置获取方向信息，false为不需要
			criter.setBearingRequired(false);

			// 设置获取速度信息，false为不需要
			criter.setSpeedRequired(false);

			// 设置对设备电量的消耗等级 低电耗、中电耗、高电耗
			// Criteria.NO_REQUIREMENT：无要求
			criter.setPowerRequirement(Criteria.POWER_HIGH);

			// With enabledOnly true, only enabled providers are considered; the result is null
			// when none fits the criteria.
			String provider = locationManager.getBestProvider(criter, true);
			
			// Fallback order: GPS if its setting is on and it is listed, then network, then the
			// first of all providers, enabled or not.
			if (provider == null)
			{
				List<String> providers = locationManager.getAllProviders();
				
				if (isGpsEnabled(AppEnv.getContext()) && providers.contains(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    provider =  LocationManager.NETWORK_PROVIDER;
                }
				else if (providers != null && providers.size() > 0)
				{
					provider =  providers.get(0);
				}
			}
			
			DTLog.d("provider="+provider);
			
			// The last known fix is kept as a starting value, so step 2 still has a location if no
			// update arrives before the timeout.
			this.lastLocation = this.locationManager.getLastKnownLocation(provider);

			LocationListener listener = new LocationUpdateListener(this);

			// Network updates are asked for every 3000 ms and other providers every 2000 ms, with
			// no distance threshold.
			if (provider.equals(LocationManager.NETWORK_PROVIDER))
			{
				this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000L, 0.0f, listener);
			}
			else
			{
				this.locationManager.requestLocationUpdates(provider, 2000L, 0.0f, listener);
			}
			
			// Both this timeout and the first update check that the task is still on step 1 before
			// advancing; the timeout also removes the listener.
			AppEnv.postDelayed(10L, new LocationTimeoutTask(this, listener));
			break;
			
		case 2:
			DTLog.d("Step2");
			
			// When step 1 left no fix, tries the last GPS fix, then the last network fix, then the
			// first enabled provider with a known fix.
			if (this.lastLocation == null)
			{
				this.lastLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);						
			}
			
			if (this.lastLocation == null)
			{
				this.lastLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);						
			}
			
			if (this.lastLocation == null)
			{
				this.lastLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);						
			}		
			
			if (this.lastLocation == null)
			{
				this.lastLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);						
			}
			
			if (this.lastLocation == null)
			{
				List<String> providers = this.locationManager.getProviders(true);
				for (String p : providers) 
				{
					Location location = this.locationManager.getLastKnownLocation(p);
					if (location != null && (this.lastLocation == null || (location.getAccuracy() < this.lastLocation.getAccuracy()))) 
					{
						this.lastLocation = location;
						// 取第一个可用的位置
						break;
					}
				}
			}

			if (this.lastLocation == null)
			{
				failWithMessage("无法获取经纬度信息");
			}
			else
			{
				AroundUserLocationRequest task = new AroundUserLocationRequest();
	
				task.xPos = this.lastLocation.getLongitude();
				
				task.yPos = this.lastLocation.getLatitude();
			
				// Kept for the next pages (AroundUsersTask asks around the same point).
				IMPrivateAroundUsers.getInstance().mLongitude = task.xPos;
				IMPrivateAroundUsers.getInstance().mLatitude = task.yPos;
			
				task.radius = 0;
				
				task.onCommonFailedListener = new LocationFailListener(this);	
				
				task.onRecvEndListener = new LocationSuccessListener(this);
				
				task.scheduleTimeout();
			}
			break;
		
		case 3:
			// Example: the first entry makes retryCount 1 and sends a request; each reply
			// re-enters here, and the fourth entry (retryCount 4) fails the task.
			retryCount++;
			if (retryCount > 3)
			{
				this.failWithSdkError();
				break;
			}
			
			GetUserInfoRequest task3 = new GetUserInfoRequest();
			
			task3.addProperty("cid");
			
			task3.onCommonFailedListener = new LocationCustomIdFailListener(this);	
			
			task3.onRecvEndListener = new LocationCustomIdSuccessListener(this);
			
			boolean needCustomID = false;
			
			for (long uid : this.userIds)
			{
				// A zero uid is logged and skipped, so it is never added to the request.
				if (uid == 0)
				{
					DTLog.e("uid == 0");
					
					continue;
				}
				
				if (IMUsersMgr.getInstance().getCustomUserID(uid).length() == 0)
				{
					task3.addUID(uid);
					
					needCustomID = true;
				}
			}
			
			// If every user already has a custom ID, nothing is sent and the task finishes.
			if (needCustomID)
			{
				task3.scheduleTimeout();
			}
			else
			{
				this.finish();
			}
			break;
			
		default:
			break;
		}
	}

	// 供同包的监听器跳转到指定步骤
	void retryStep(int stepNum)
	{
		this.setStep(stepNum);
	}
	
	void parseLocations(JSONObject responseJson) throws JSONException
	{
		// Parses only into an empty list; a second reply finds userIds filled and fails the task
		// instead of appending.
		if (this.userIds.size() == 0)
		{
			JSONArray usersLocation = responseJson.getJSONArray("userlocations");
			for (int i = 0; i < usersLocation.length(); i++)
			{
				JSONObject detail = (JSONObject) usersLocation.get(i);
				
				long uid = detail.getLong("uid");			
				
				// A zero uid fails the task and stops the loop; entries parsed before it stay in
				// userIds.
				if (uid == 0)
				{
					this.failWithServerError();
					break;
				}
				else
				{
					// Each user's position from the reply is written to that user's profile and
					// saved before the ID is listed.
					IMPrivateUserInfo profile = IMUsersMgr.getInstance().getUserInfo(uid);
					
					profile.mLongitude = detail.getDouble("xpos");
					
					profile.mLatitude = detail.getDouble("ypos");
					
					profile.saveFile();	
					
					// Example: uids 5, 9, 7 with 9 as the logged-in user give userIds 9, 5, 7.
					if (uid == IMPrivateMyself.getInstance().getUID())
					{
						this.userIds.add(0, uid);
					}
					else
					{
						this.userIds.add(uid);
					}
				}
			}
		}
		else
		{
			this.failWithSdkError();
		}
	}	
	
	@Override
	public final void onDone()
	{
		// Clearing first makes a new search replace earlier results, whereas AroundUsersTask
		// appends pages to the list.
		IMPrivateAroundUsers.getInstance().clear();
		
		for (long uid : this.userIds)
		{
			IMPrivateAroundUsers.getInstance().add(uid);
		}
		
		IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
		
		IMPrivateAroundUsers.getInstance().saveFile();

	}
	
	
	@Override
	public final void onFailed(String message)
	{

	}
}
