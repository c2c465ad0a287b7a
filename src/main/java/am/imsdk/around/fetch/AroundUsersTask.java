package am.imsdk.around.fetch;

import am.imsdk.action.BaseAction;
import am.imsdk.c.location.AroundUserLocationRequest;
import am.imsdk.user.request.GetUserInfoRequest;
import am.imsdk.model.IMPrivateAroundUsers;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the next page of nearby users from the stored position, then loads the "cid" property
 * for any of them whose custom ID is still empty.
 */
public final class AroundUsersTask extends BaseAction
{	
	ArrayList<Long> userIds = new ArrayList<Long>();
	private int mode;
	private int retryCount;
	
	public AroundUsersTask()
	{
		// Step numbers run from 1; step 2 is entered again through retryStep from
		// AroundCustomIdSuccessListener.
		this.stepCount = 2;
	}
	
	@Override
	public final void onPrepare()
	{
		
	}
	
	@Override
	public final void validate()
	{
		// Nothing to check: the page is asked around the stored position (this always failed).
	}
	
	@Override
	public final void executeStep(int stepNum)
	{
		switch (stepNum)
		{
		case 1:
			// Queries around the position last saved in IMPrivateAroundUsers, not a fresh device
			// fix.
			AroundUserLocationRequest task = new AroundUserLocationRequest();

			task.xPos = IMPrivateAroundUsers.getInstance().mLongitude;
			
			task.yPos = IMPrivateAroundUsers.getInstance().mLatitude;
		
			task.radius = 0;
			
			// The pages loaded so far, 28 users each, give the number of the next page.
			task.page = IMPrivateAroundUsers.getInstance().getCustomUserIDsList().size() / 28;
			
			task.onCommonFailedListener = new AroundUsersFailListener(this);	
			
			task.onRecvEndListener = new AroundUsersSuccessListener(this);
			
			task.scheduleTimeout();
			break;
		
		case 2:
			// The counter is never reset, so step 2 sends at most three requests before the task
			// fails.
			retryCount++;
			if (retryCount > 3)
			{
				this.failWithSdkError();
				break;
			}
			
			
			GetUserInfoRequest task3 = new GetUserInfoRequest();
			
			task3.addProperty("cid");
			
			task3.onCommonFailedListener = new AroundCustomIdFailListener(this);	
			
			task3.onRecvEndListener = new AroundCustomIdSuccessListener(this);
			
			boolean needCustomID = false;
			
			// Every user still lacking a custom ID goes into one request; each success reply
			// re-enters this step to check again.
			for (long uid : this.userIds)
			{
				if (IMUsersMgr.getInstance().getCustomUserID(uid).length() == 0)
				{
					task3.addUID(uid);
					
					needCustomID = true;
				}
			}
			
			if (needCustomID)
			{
				task3.scheduleTimeout();
			}
			else
			{
				// Nothing is left to fetch, so the task completes without another request.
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
	
	/**
	 * Stores each returned position on the user's profile and collects the IDs in order, the
	 * current user first.
	 */
	void parseLocations(JSONObject responseJson) throws JSONException
	{
		JSONArray usersLocation = responseJson.getJSONArray("userlocations");
		for (int i = 0; i < usersLocation.length(); i++)
		{
			JSONObject detail = (JSONObject) usersLocation.get(i);
			
			long uid = detail.getLong("uid");			
			
			// A zero uid fails the whole task and stops reading the remaining entries.
			if (uid == 0)
			{
				this.failWithServerError();
				break;
			}
			else
			{
				IMPrivateUserInfo profile = IMUsersMgr.getInstance().getUserInfo(uid);
				
				profile.mLongitude = detail.getDouble("xpos");
				
				profile.mLatitude = detail.getDouble("ypos");
				
				profile.saveFile();		
				
				if (uid == IMPrivateMyself.getInstance().getUID())
				{
					// Putting the current user at index 0 keeps them at the head of the list
					// whatever the server order.
					this.userIds.add(0, uid);
				}
				else
				{
					this.userIds.add(uid);
				}
			}
		}
	}
	
	@Override
	public final void onDone()
	{
		// Results are merged only while paging; in any other state this page is dropped.
		if (IMPrivateAroundUsers.getInstance().mState == IMMyselfAround.State.Paging)
		{
			IMPrivateAroundUsers.getInstance().add(this.userIds);	
			
			// With 28 as the page size, a short page marks ReachEnd and a full page returns to
			// Normal, so another page may follow.
			if (this.userIds.size() < 28)
			{
				IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.ReachEnd;
			}
			else
			{
				IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
			}
			
			IMPrivateAroundUsers.getInstance().saveFile();
		}

	}
	
	
	@Override
	public final void onFailed(String message)
	{
		// A failed page leaves paging so a later request can start again.
		if (IMPrivateAroundUsers.getInstance().mState == IMMyselfAround.State.Paging)
		{
			IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
		}
	}
}
