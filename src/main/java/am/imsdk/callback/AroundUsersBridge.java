/*
 * Static entry points for the nearby-users list held in the IMPrivateAroundUsers singleton: they
 * read its state and stored user IDs, and they start fetch tasks that report their outcome to an
 * OnAroundActionListener through failed and done callbacks. refreshAround sets the state to Normal
 * and runs a location task, while loadMoreAround pages with an AroundUsersTask unless the end has
 * been reached. An instance is a failed-action listener that forwards the message to an action
 * listener.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.around.fetch.AroundUsersTask;
import am.imsdk.around.fetch.LocationAroundTask;
import am.imsdk.model.IMPrivateAroundUsers;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

public class AroundUsersBridge implements BaseAction.ActionFailedListener {

	private IMMyself.OnActionListener listener;

	public AroundUsersBridge() {

	}

	AroundUsersBridge(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	public static IMMyselfAround.State getState() {
		return IMPrivateAroundUsers.getInstance().mState;
	}

	/**
	 * Any out-of-range position returns the empty string instead of throwing; on an empty list
	 * every position does. For example, position 3 on a three-item list returns "".
	 */
	public static String getCustomUserID(int position) {
		final ArrayList<String> ary = IMPrivateAroundUsers.getInstance()
				.getCustomUserIDsList();
		if (position < 0 || position >= ary.size()) {
			return "";
		}
		return String.valueOf(ary.get(position));
	}

	public static void loadMoreAround(
			IMMyselfAround.OnAroundActionListener listener) {
		// In the ReachEnd state no task starts, and the listener, if any, gets a fixed failure
		// message.
		if (IMPrivateAroundUsers.getInstance().mState == IMMyselfAround.State.ReachEnd) {
			if (listener != null) {
				listener.onFailure("Already Reach The End.");
			}
			return;
		}
		// State is set to Paging before each load, so the task appends the next page (it only
		// merges in Paging); reaching the end again is left to the task and its callbacks.
		IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Paging;
		AroundUsersTask refreshTask = new AroundUsersTask();
		refreshTask.failedListener = new AroundFailedCallback(listener);
		refreshTask.doneEndListener = new AroundDoneCallback(listener);
		refreshTask.start();
	}

	public static void refreshAround(IMMyselfAround.OnAroundActionListener listener) {
		// Unlike loadMoreAround, this resets the state to Normal before the task runs, so the
		// fetch is not treated as paging.
		IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
		LocationAroundTask refreshTask = new LocationAroundTask();
		refreshTask.failedListener = new AroundFailedCallback(listener);
		refreshTask.doneEndListener = new AroundDoneCallback(listener);
		refreshTask.timeout = 200L;
		refreshTask.start();
	}

	private static ArrayList<String> getCustomUserIDsList() {
		return IMPrivateAroundUsers.getInstance().getCustomUserIDsList();
	}

	private static ArrayList<Object> getUserLocations() {
		// Builds one location per stored ID. IDs with no cached user info are logged and skipped,
		// so the result can be shorter than the ID list.
		ArrayList<Object> ary = new ArrayList<Object>();
		ArrayList<String> idList = IMPrivateAroundUsers.getInstance()
				.getCustomUserIDsList();

		IMPrivateUserInfo userInfo;

		for (String customUserID : idList) {
			userInfo = IMUsersMgr.getInstance().getUserInfo(customUserID);
			if (userInfo == null) {
				DTLog.e("userInfo == null");
				continue;
			}
			ary.add(userInfo.getUserLocation());
		}

		return ary;
	}

	@Override
	public final void onActionFailed(String message) {
		if (listener != null) {
			listener.onFailure(message);
		}
	}
}
