/*
 * Static facade over the recent-contacts list and the per-user chat histories. A failing call
 * returns a neutral value (0, "" or false) and leaves a message in lastError. Successful calls
 * never clear lastError, so getLastError means something only right after a failure. The static
 * initializer subscribes once, when the class is loaded, and forwards each posting to whichever
 * listener is set at that moment.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMSDK;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Recent contacts of the logged-in user: the list kept by IMPrivateRecentContacts and the unread
 * counts kept in each user's chat history.
 */
public final class RecentContactsHelper {

	/**
	 * Read when the notification arrives, so a replacement takes effect at the next change; null
	 * silences notifications.
	 */
	static IMSDK.OnDataChangedListener dataChangedListener;
	private static String lastError = "";

	static {
		// Every change of the list (new message, sent message, removal) posts this key.
		DTNotificationCenter.getInstance().addObserver(IMPrivateRecentContacts.getInstance().notificationKey(),
				new Observer() {
					@Override
					public void update(Observable observable, Object data) {
						if (dataChangedListener != null) {
							dataChangedListener.onDataChanged();
						}
					}
				});
	}

	public static void setOnDataChangedListener(IMSDK.OnDataChangedListener listener) {
		dataChangedListener = listener;
	}

	public static String getLastError() {
		return lastError;
	}

	/**
	 * Returns the list object from IMPrivateRecentContacts as is; its order and contents are set
	 * by that class.
	 */
	public static ArrayList getCustomUserIDsList2() {
		return IMPrivateRecentContacts.getInstance().getCustomUserIDsList();
	}

	/**
	 * An index outside the list gives "".
	 */
	public static String getCustomUserIDAt(int index) {
		// Only negative indexes are checked here; indexes past the end are left to
		// IMPrivateRecentContacts.getCustomUserID.
		if (index < 0) {
			lastError = "index < 0";
			return "";
		}

		return IMPrivateRecentContacts.getInstance().getCustomUserID(index);
	}

	public static long getUnreadCount(String customUserID) {
		IMUserChatMsgHistory history = getHistory(customUserID);

		// An illegal ID or a missing history also yields 0, so only lastError separates these from
		// a chat with no unread messages.
		return history == null ? 0 : history.mUnreadMessageCount;
	}

	public static long getTotalUnreadCount() {
		long count = 0;
		ArrayList list = IMPrivateRecentContacts.getInstance().getCustomUserIDsList();

		for (int i = 0; i < list.size(); i++) {
			// Users without a history add 0; for example, counts of 3, none and 2 give 5.
			count += getUnreadCount((String) list.get(i));
		}

		return count;
	}

	public static boolean clearUnread(String customUserID) {
		IMUserChatMsgHistory history = getHistory(customUserID);

		if (history == null) {
			return false;
		}

		// The file is written only when the count changes, so clearing an already-clear chat does
		// no disk write.
		if (history.mUnreadMessageCount != 0) {
			history.mUnreadMessageCount = 0;
			history.saveFile();
		}

		return true;
	}

	public static boolean clearAllUnread() {
		boolean result = true;
		ArrayList list = IMPrivateRecentContacts.getInstance().getCustomUserIDsList();

		for (int i = 0; i < list.size(); i++) {
			// The non-short-circuit &= keeps clearing the remaining users after a failure; the
			// result is false if any user had no history.
			result &= clearUnread((String) list.get(i));
		}

		return result;
	}

	/**
	 * Removes the user from the list only; the chat history stays.
	 */
	public static boolean removeCustomUser(String customUserID) {
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			lastError = IMParamJudge.getLastError();
			return false;
		}

		if (!IMPrivateRecentContacts.getInstance().remove(customUserID)) {
			lastError = "It is not a user in recent contacts.";
			return false;
		}

		return true;
	}

	private static IMUserChatMsgHistory getHistory(String customUserID) {
		// Shared by the unread methods. Both an illegal ID and a missing history return null, and
		// each sets a different lastError.
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			lastError = IMParamJudge.getLastError();
			return null;
		}

		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(customUserID);
		if (history == null) {
			lastError = "history == null";
		}

		return history;
	}
}
