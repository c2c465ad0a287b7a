/*
 * Static facade over the recent-groups list and the per-group chat histories; besides unread
 * counts it returns messages by index. Failures return 0, null or false and set lastError, which
 * successful calls leave untouched. The static initializer registers one observer under two
 * notification keys, so a posting under either key reaches the data-changed listener. removeGroup
 * posts one of those keys itself after saving.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imgroup.IMPrivateRecentGroups;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMSDK;
import imsdk.data.recentgroups.IMGroupChatMessage;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Recent groups of the logged-in user: the list kept by IMPrivateRecentGroups and the messages
 * and unread counts kept in each group's chat history.
 */
public final class RecentGroupsHelper {

	static IMSDK.OnDataChangedListener dataChangedListener;
	private static String lastError = "";

	static {
		// Both keys are posted for a change of the recent groups.
		Observer observer = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (dataChangedListener != null) {
					dataChangedListener.onDataChanged();
				}
			}
		};
		DTNotificationCenter.getInstance().addObserver("IMMyRecentGroupsDataChanged", observer);
		DTNotificationCenter.getInstance().addObserver("recentGroupsChanged", observer);
	}

	public static void setOnDataChangedListener(IMSDK.OnDataChangedListener listener) {
		dataChangedListener = listener;
	}

	public static String getLastError() {
		return lastError;
	}

	/**
	 * Returns IMPrivateRecentGroups' group ID list object as is.
	 */
	public static ArrayList getCustomUserIDsList3() {
		return IMPrivateRecentGroups.getInstance().getGroupIDsList();
	}

	public static int getMessageCount(String groupID) {
		IMTeamChatMsgHistory history = getHistory(groupID);

		// 0 is also returned for an illegal ID or a missing history; lastError tells them apart.
		return history == null ? 0 : history.getCount();
	}

	/**
	 * Index 0 is the newest message, as in the one-to-one history.
	 */
	public static IMGroupChatMessage getGroupChatMessage(String groupID, int index) {
		IMTeamChatMsgHistory history = getHistory(groupID);

		if (history == null) {
			return null;
		}

		// The index is checked against getCount before getTeamMsg; with 5 messages, the valid
		// indexes are 0 to 4.
		if (index < 0 || index >= history.getCount()) {
			lastError = "Illegal Index";
			return null;
		}

		IMTeamMsg teamMsg = history.getTeamMsg(index);
		// A null message at a valid index is reported separately from a bad index.
		if (teamMsg == null) {
			lastError = "teamMsg == null";
			return null;
		}

		return teamMsg.getGroupChatMessage();
	}

	public static long getTotalUnreadCount() {
		long count = 0;
		ArrayList list = IMPrivateRecentGroups.getInstance().getGroupIDsList();

		for (int i = 0; i < list.size(); i++) {
			// Groups whose history is missing are skipped. Each skip still overwrites lastError,
			// even though a total is returned.
			IMTeamChatMsgHistory history = getHistory((String) list.get(i));
			if (history != null) {
				count += history.mUnreadMessageCount;
			}
		}

		return count;
	}

	public static boolean clearUnread(String groupID) {
		IMTeamChatMsgHistory history = getHistory(groupID);

		if (history == null) {
			return false;
		}

		// Only a nonzero count is reset and saved, so an already-clear group causes no write.
		if (history.mUnreadMessageCount != 0) {
			history.mUnreadMessageCount = 0;
			history.saveFile();
		}

		return true;
	}

	public static boolean clearAllUnread() {
		boolean result = true;
		ArrayList list = IMPrivateRecentGroups.getInstance().getGroupIDsList();

		for (int i = 0; i < list.size(); i++) {
			// &= does not short-circuit, so every group is cleared; a single missing history makes
			// the result false.
			result &= clearUnread((String) list.get(i));
		}

		return result;
	}

	/**
	 * Removes the group from the list only; the chat history stays.
	 */
	public static boolean removeGroup(String groupID) {
		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			lastError = IMParamJudge.getLastError();
			return false;
		}

		if (!IMPrivateRecentGroups.getInstance().remove(groupID)) {
			lastError = "It is not a group in recent groups.";
			return false;
		}

		// The list is saved and the key posted only after a successful remove, so this class's own
		// observer, and through it the listener, fires for each removed group.
		IMPrivateRecentGroups.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification("IMMyRecentGroupsDataChanged");

		return true;
	}

	private static IMTeamChatMsgHistory getHistory(String groupID) {
		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			lastError = IMParamJudge.getLastError();
			return null;
		}

		IMTeamChatMsgHistory history = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistoryByGroupID(groupID);
		if (history == null) {
			lastError = "history == null";
		}

		return history;
	}
}
