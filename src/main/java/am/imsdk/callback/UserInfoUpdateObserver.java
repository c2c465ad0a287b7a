/*
 * Handles a custom-info-updated notification whose data is a custom user ID, calling every
 * still-live data-changed listener registered for that ID in UsersCustomInfoManager.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

final class UserInfoUpdateObserver implements Observer
{
	@Override
	public final void update(Observable observable, Object data)
	{
		if (!(data instanceof String))
		{
			DTLog.e("!(data instanceof String)");
			return;
		}

		final String customUserID = (String) data;

		if (!IMParamJudge.isCustomUserIDLegal(customUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
			return;
		}

		ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list = UsersCustomInfoManager.dataChangedListeners.get(customUserID);

		if (list == null || list.size() == 0) return;

		// References whose listener has been garbage collected stay in the list and are skipped
		// here; non-String data and illegal IDs are logged and ignored above.
		for (WeakReference<IMSDK.OnDataChangedListener> ref : list)
		{
			if (ref.get() != null)
				ref.get().onDataChanged();
		}
	}
}
