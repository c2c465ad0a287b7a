/*
 * Handles other users' custom info: it starts user-info queries, reads cached info, and keeps
 * data-changed listeners in a static map keyed by custom user ID. The static initializer registers
 * UserInfoUpdateObserver for "CustomUserInfoUpdated" when the class is first initialized, and that
 * observer walks the map.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTNotificationCenter;

import app.env.AppEnv;

import am.imsdk.action.QueryUserInfoAction;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("static-access")
public final class UsersCustomInfoManager
{
	public static long requestUserInfo(String a_CustomUserID, IMMyself.OnActionListener a_Listener)
	{
		// The return value is the call time in whole seconds, taken before validation, so it is
		// the same whichever path runs; for example, 1234567 ms gives 1234.
		long rs = (long)(System.currentTimeMillis() / 1000);

		// An illegal ID never starts a query; the error reaches the listener through a
		// LastErrorNotifier posted with zero delay.
		if (!IMParamJudge.isCustomUserIDLegal(a_CustomUserID)) AppEnv.postDelayed(0L, new LastErrorNotifier(a_Listener));
		else
		{
			QueryUserInfoAction action = new QueryUserInfoAction();
			action.userId = a_CustomUserID;
			action.failedListener = new UserInfoFailureHandler(a_Listener);
			action.doneEndListener = new UserInfoSuccessHandler(a_Listener);
			action.start();
		}
		return rs;
	}

	private static String lastErrorMessage;
	public static String getLastError() {return UsersCustomInfoManager.lastErrorMessage;}

	public static String getCustomUserInfo(String a_CustomUserID)
	{
		String rs = "";

		// An empty string means either an illegal ID or a user with no known UID (0).
		if (!IMParamJudge.isCustomUserIDLegal(a_CustomUserID)){rs = "";}

		else
		{
			long rUserID = IMUsersMgr.getInstance().getUID(a_CustomUserID);

			if (rUserID == 0){rs = "";}

			else
			{
				rs = IMUsersMgr.getInstance().getUserInfo(rUserID).getCustomUserInfo();
			}
		}

		return rs;
	}

	public static void removeDataChangedListener(IMSDK.OnDataChangedListener a_Listener)
	{
		for (Map.Entry<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>> entry : UsersCustomInfoManager.dataChangedListeners.entrySet())
		{
			ArrayList<WeakReference<IMSDK.OnDataChangedListener>> refList = entry.getValue();
			// Only the first matching reference in each list is removed, and the break is needed
			// because iterating on after remove would throw ConcurrentModificationException; lists
			// left empty stay in the map.
			for (WeakReference<IMSDK.OnDataChangedListener> ref : refList)
				if (ref.get() == a_Listener){refList.remove(ref);break;}
		}
	}

	public static void addDataChangedListener(String a_CustomUserID, IMSDK.OnDataChangedListener a_Listener)
	{
		if (!IMParamJudge.isCustomUserIDLegal(a_CustomUserID)) {UsersCustomInfoManager.lastErrorMessage = IMParamJudge.getLastError();return;}

		ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list = UsersCustomInfoManager.dataChangedListeners.get(a_CustomUserID);
		if (list == null)
		{
			list = new ArrayList<WeakReference<IMSDK.OnDataChangedListener>>();
			UsersCustomInfoManager.dataChangedListeners.put(a_CustomUserID, list);
		}

	    // Listeners are compared by identity, so adding the same one twice for an ID keeps one
	    // entry.
	    for (WeakReference<IMSDK.OnDataChangedListener> ref : list)
	    	if (ref.get() == a_Listener){return;}

		list.add(new WeakReference<IMSDK.OnDataChangedListener>(a_Listener));
	}
	/**
	 * Package-private so UserInfoUpdateObserver can read it; entries hold weak references, so this
	 * map alone does not keep a listener alive.
	 */
	static HashMap<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>> dataChangedListeners = new HashMap<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>>();

	//-------------- static init
	static
	{
		DTNotificationCenter.getInstance().addObserver("CustomUserInfoUpdated", new UserInfoUpdateObserver());
	}
}
