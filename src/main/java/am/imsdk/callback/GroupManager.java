/*
 * Static entry point for group work: creating, dismissing, adding, removing and quitting members,
 * sending text and bitmaps, recording voice, and listing the groups the user has joined or owns.
 * Each method that returns a long stamps the call with the current time in whole seconds and runs
 * a chain of checks that report failure through lastError, the listener, or both. When the checks
 * pass, it sets up a background task with callback objects built around the caller's listener and
 * starts it. The same timestamp is returned whether the action started or failed. Listeners live
 * in static fields shared with the observer classes, which the static initializer subscribes to
 * notification keys.
 */
package am.imsdk.callback;

import am.imsdk.model.IMAudioSender;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.model.imgroup.IMPrivateRecentGroups;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;
import am.imsdk.d.task.SendTeamFileMsgTask;
import am.imsdk.d.team.GroupCreateTask;
import am.imsdk.d.team.GroupDeleteTask;
import am.imsdk.d.team.TeamMemberSyncTask;
import app.env.AppEnv;

import android.graphics.Bitmap;

import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupManager {

	/**
	 * These fields are package-private so observer classes in this package can read them when
	 * notifications arrive; each holds at most one listener, and its setter replaces the previous
	 * one.
	 */
	static IMMyself.OnInitializedListener initializedListener;
	static IMMyselfGroup.OnGroupEventsListener groupEventsListener;
	static IMMyselfGroup.OnGroupMessageListener groupMessageListener;
	static IMMyselfGroup.OnGroupActionsListener groupActionsListener;

	/**
	 * Seconds timestamp of the last bitmap send that passed the rate check; zero means none yet,
	 * which turns the one-second limit off.
	 */
	private static long lastSendTime = 0;
	/**
	 * Shared by every method here: each failed check overwrites it, so read it right after the
	 * failing call, before another group call replaces it.
	 */
	static String lastError = "";

	static {
		// Runs once, when the class is first used, so these observers only receive notifications
		// posted after that point.
		DTNotificationCenter.getInstance().addObserver("GroupInitialized", new GroupInitializedObserver());
		DTNotificationCenter.getInstance().addObserver("GroupDeletedByUser", new GroupDeletedObserver());
		DTNotificationCenter.getInstance().addObserver("GroupNameUpdated", new GroupNameUpdatedObserver());
		DTNotificationCenter.getInstance().addObserver("CustomGroupInfoUpdated", new TeamGroupInfoObserver());
		DTNotificationCenter.getInstance().addObserver("GroupMemberUpdated", new GroupMemberChangeObserver());
		DTNotificationCenter.getInstance().addObserver("AddedToGroup", new GroupAddedObserver());
		DTNotificationCenter.getInstance().addObserver("RemovedFromGroup", new GroupRemovedObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveTextFromGroup", new TextMsgObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveCustomMessageFromGroup", new CustomMsgObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmapFromGroup", new TeamPhotoMsgObserver());
	}

	/**
	 * Returns the seconds value stored by sendBitmap, or 0 if no bitmap send has passed the rate
	 * check.
	 */
	public static long getLastSendTime() {
		return lastSendTime;
	}

	/**
	 * Checks run in order: module initialized, name legal, no creation in progress; the first
	 * failure sets lastError and, if a listener was given, posts a notifier so the listener runs
	 * later on the handler rather than inside this call.
	 */
	public static long createGroup(final String groupName,
			final IMMyself.OnActionResultListener listener) {
		// Whole seconds since the epoch, e.g. 1700000000123 ms gives 1700000000; this value is
		// returned and becomes the task's start time.
		final long actionTime = System.currentTimeMillis() / 1000;
		boolean initialized = isInitialized();
		if (!initialized) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				ResultFailureNotifierA notInitializedNotifier = new ResultFailureNotifierA(
						listener);
				AppEnv.getHandler().post(notInitializedNotifier);
				return actionTime;
			}
			return actionTime;
		}
		boolean nameLegal = IMParamJudge.isGroupNameLegal(groupName);
		if (!nameLegal) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				ResultFailureNotifierB illegalNameNotifier = new ResultFailureNotifierB(
						listener);
				AppEnv.getHandler().post(illegalNameNotifier);
				return actionTime;
			}
			return actionTime;
		}
		// GroupCreateTask is a singleton: a non-null instance is treated as a create in progress
		// and the call is refused, so only one create runs at a time.
		GroupCreateTask task = GroupCreateTask.getInstance();
		if (task != null) {
			lastError = "正在创建群";
			if (listener != null) {
				ResultFailureNotifierC creatingNotifier = new ResultFailureNotifierC(
						listener);
				AppEnv.getHandler().post(creatingNotifier);
				return actionTime;
			}
			return actionTime;
		}
		// The instance must be created before it is fetched, and its fields are filled in before
		// start is called.
		GroupCreateTask.createInstance();
		task = GroupCreateTask.getInstance();
		task.groupName = groupName;
		// Callbacks are attached only when a listener exists; with none, the task runs with
		// neither end listener set.
		if (listener != null) {
			GroupCreateSuccessCallback successCallback = new GroupCreateSuccessCallback(task,
					listener);
			task.doneEndListener = successCallback;
		}
		if (listener != null) {
			ActionFailedLimitCallback failureCallback = new ActionFailedLimitCallback(
					listener);
			task.failedEndListener = failureCallback;
		}
		task.startTime = actionTime;
		task.start();
		return actionTime;
	}

	/**
	 * Refuses unless the module is initialized, the ID is legal and the caller owns the group;
	 * isGroupOwner repeats the first two checks, which have already passed by then.
	 */
	public static long dismissGroup(String groupID,
			IMMyself.OnActionListener listener) {
		long actionTime = System.currentTimeMillis() / 1000L;
		boolean valid = isInitialized();
		if (!valid) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				FailureNotifierH notInitializedNotifier = new FailureNotifierH(
						listener);
				AppEnv.getHandler().post(notInitializedNotifier);
				return actionTime;
			}
			return actionTime;
		}
		valid = IMParamJudge.isGroupIDLegal(groupID);
		if (!valid) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				FailureNotifierE illegalIDNotifier = new FailureNotifierE(
						listener);
				AppEnv.getHandler().post(illegalIDNotifier);
				return actionTime;
			}
			return actionTime;
		}
		valid = isGroupOwner(groupID);
		if (!valid) {
			lastError = "It is not your own group";
			if (listener != null) {
				FailureNotifierF notOwnerNotifier = new FailureNotifierF(listener);
				AppEnv.getHandler().post(notOwnerNotifier);
				return actionTime;
			}
			return actionTime;
		}
		// Maps the group ID string to the numeric team ID the delete task takes; a zero result is
		// only logged, and no listener is told.
		long teamID = DTTool.getUnsecretLongValue(groupID);

		if (teamID == 0L) {
			String message = "teamID == 0";
			DTLog.e(message);
			return actionTime;
		}
		GroupDeleteTask groupDeleteTask = new GroupDeleteTask();

		// Both callbacks wrap the listener even when it is null, unlike createGroup, which
		// attaches them only for a non-null listener.
		ActionFailedCallback actionFailuredCallback = new ActionFailedCallback(
				listener);
		groupDeleteTask.failedListener = actionFailuredCallback;

		// Reports success to the listener.
		ActionSuccessCallback actionSuccessCallback = new ActionSuccessCallback(
				listener);
		groupDeleteTask.doneEndListener = actionSuccessCallback;

		groupDeleteTask.groupId = teamID;
		groupDeleteTask.start();
		return actionTime;
	}

	/**
	 * Initialization is judged by getGroupInfoInited here, not isInitialized, which also needs a
	 * login and getGroupInfoInitedInFact; every refusal before the task posts a FailureNotifierG
	 * on the handler when a listener exists.
	 */
	public static long addMember(String customUserID, String groupID,IMMyself.OnActionListener listener) {
		long actionTime = System.currentTimeMillis() / 1000L;
		boolean valid = IMPrivateMyself.getInstance().getGroupInfoInited();
		if (!valid) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				FailureNotifierG notInitializedNotifier = new FailureNotifierG(
						listener);
				AppEnv.getHandler().post(notInitializedNotifier);
				return actionTime;
			}
			return actionTime;
		}
		valid = IMParamJudge.isCustomUserIDLegal(customUserID);
		if (!valid) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				FailureNotifierG illegalUserNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(illegalUserNotifier);
				return actionTime;
			}
			return actionTime;
		}
		valid = IMParamJudge.isGroupIDLegal(groupID);
		if (!valid) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				FailureNotifierG illegalGroupNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(illegalGroupNotifier);
				return actionTime;
			}
			return actionTime;
		}
		// Only the owner may add: getOwnedGroups returns null when the module is not initialized
		// or a listed team is malformed, and that null is refused the same as a group not owned.
		ArrayList ownedGroups = getOwnedGroups();
		valid = ownedGroups != null && ownedGroups.contains(groupID);
		if (!valid) {
			lastError = "It is not a group in my list";
			if (listener != null) {
				FailureNotifierG notOwnedNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(notOwnedNotifier);
				return actionTime;
			}
			return actionTime;
		}
		long teamID = DTTool.getUnsecretLongValue(groupID);

		// Team IDs at or below zero skip this block and end in the log call at the bottom, with no
		// listener call.
		if (teamID > 0L) {
			IMGroupInfo groupInfo = IMTeamsMgr.getInstance().getGroupInfo(teamID);

			// An empty member list stops the call with only a log entry.
			int memberCount = groupInfo.getMemberList().size();
			if (memberCount <= 0) {
				String message = "groupInfo.getMemberList().size() <= 0";
				DTLog.e(message);
				return actionTime;
			}
			// Adding an existing member fails; e.g. members [a, b] with customUserID b sets the
			// already-contains error.
			valid = groupInfo.getMemberList().contains(customUserID);
			if (valid) {
				lastError = "Group already contain this member.";

				if (listener != null) {
					FailureNotifierG alreadyMemberNotifier = new FailureNotifierG(listener);
					AppEnv.getHandler().post(alreadyMemberNotifier);
					return actionTime;
				}
				return actionTime;
			}
			// The removing flag is not set here, while quitGroup and removeMember set it to true;
			// customUserId and teamId name the member and the group.
			TeamMemberSyncTask syncTask = new TeamMemberSyncTask();

			ActionFailedCallbackB failureAdapter = new ActionFailedCallbackB(listener);
			syncTask.failedListener = failureAdapter;

			ActionSuccessAdapter successAdapter = new ActionSuccessAdapter(listener);
			syncTask.doneEndListener = successAdapter;

			syncTask.customUserId = customUserID;
			syncTask.teamId = teamID;
			syncTask.start();

			return actionTime;
		}
		String message = "teamID <= 0";
		DTLog.e(message);

		return actionTime;
	}

	/**
	 * Must be called on the UI thread; from any other thread it only logs, and neither listener is
	 * called. The caller's listener runs first, then groupActionsListener with the action name and
	 * seconds timestamp.
	 */
	protected static void notifySuccess(IMMyself.OnActionListener listener, final String actionName, final long actionTime){

		boolean uiThread = AppEnv.isUIThread();
		if (!uiThread)
		{
			String message = "!DTAppEnv.isUIThread()";
			DTLog.e(message);
			return;
		}
		if (listener != null) {
			listener.onSuccess();
		}
		if (groupActionsListener != null) {
			groupActionsListener.onActionSuccess(actionName, actionTime);
			return;
		}
	}

	/**
	 * Returns false without touching the audio sender when the group ID is illegal, and leaves
	 * lastError unchanged; otherwise returns what startRecordingToGroup reports.
	 */
	public static boolean startGroupRecording(String groupID)
	{
		boolean result = IMParamJudge.isGroupIDLegal(groupID);
		if (!result) {
			result = false;
			return result;
		}
		result = IMAudioSender.getInstance().startRecordingToGroup(groupID);

		return result;
	}

	/**
	 * Passes send and timeout through to IMAudioSender.stopRecording with an AudioSendCallback
	 * that carries the listener and timestamp; if stopRecording returns false, the listener gets
	 * "IMSDK Error" at once on the calling thread.
	 */
	public static long stopRecording2(boolean send, long timeout, IMMyself.OnActionListener listener)
	{
		long actionTime = System.currentTimeMillis() / 1000L;
		AudioSendCallback sendCallback = new AudioSendCallback(listener, actionTime);

		boolean stopped = IMAudioSender.getInstance().stopRecording(send, timeout, sendCallback, actionTime);
		if ((!stopped) &&(listener != null)){
			listener.onFailure("IMSDK Error");
		}

		return actionTime;
	}

	/**
	 * Same thread rule and call order as notifySuccess, but reports the given error to both
	 * listeners.
	 */
	private static void notifyFailure(IMMyself.OnActionListener listener, final String actionName, final long actionTime, final String error){
		boolean uiThread = AppEnv.isUIThread();
		if (!uiThread)
		{
			String message = "!DTAppEnv.isUIThread()";
			DTLog.e(message);
			return;
		}
		if (listener != null) {
			listener.onFailure(error);
		}
		if (groupActionsListener != null) {
			groupActionsListener.onActionFailure(actionName, error, actionTime);
			return;
		}
	}

	/**
	 * Takes its message from IMParamJudge.getLastError, not from this class's lastError.
	 */
	protected static void notifyFailureWithLastError(IMMyself.OnActionListener listener, final String actionName, final long actionTime){
		String error = IMParamJudge.getLastError();
		boolean uiThread = AppEnv.isUIThread();
		if (!uiThread)
		{
			String message = "!DTAppEnv.isUIThread()";
			DTLog.e(message);
			return;
		}
		if (listener != null) {
			listener.onFailure(error);
		}
		if (groupActionsListener != null) {
			groupActionsListener.onActionFailure(actionName, error, actionTime);
			return;
		}
	}


	/**
	 * Checks only the group ID and the send rate, not initialization or membership as sendText
	 * does; failures call the listener and groupActionsListener directly on the calling thread and
	 * leave lastError unchanged.
	 */
	public static long sendBitmap(Bitmap bitmap, String groupID, long timeout, IMMyself.OnActionProgressListener listener){
		long actionTime = System.currentTimeMillis() / 1000;

		boolean legal = IMParamJudge.isGroupIDLegal(groupID);
		if (!legal) {
			if (listener != null){
				String error = IMParamJudge.getLastError();
				listener.onFailure(error);
			}
			String error = IMParamJudge.getLastError();
			if (groupActionsListener != null) {
				groupActionsListener.onActionFailure("sendBitmap", error, actionTime);

				return actionTime;
			}
			return actionTime;
		}

		// lastSendTime is kept in seconds; allow at most one send per second
		if ((lastSendTime != 0L) &&
				(System.currentTimeMillis() - lastSendTime * 1000L < 1000L)) {
				// Example: lastSendTime 1000 and a call at 1000900 ms gives 1000900 - 1000000 =
				// 900 < 1000, so the call is refused; a call at 1001000 ms passes.
				String error = "发送频率太快";
				if (listener != null) {
					listener.onFailure(error);
				}

				if (groupActionsListener != null) {
					groupActionsListener.onActionFailure("sendBitmap", error, actionTime);

					return actionTime;
				}
				return actionTime;
			}
		// Set only after both checks pass, so refused calls do not extend the window; the value is
		// whole seconds, so a send made at 1000.9 s is stored as 1000 and the next one may pass at
		// 1001.0 s.
		lastSendTime = actionTime;

		// The photo is saved, and its fileID, width and height become the JSON body of the
		// message.
		IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(bitmap);

		photo.saveFile();
		JSONObject content = new JSONObject();
		try {
			content.put("fileID", photo.mFileID);
			content.put("width", photo.getBitmap().getWidth());
			content.put("height", photo.getBitmap().getHeight());
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
			String message = "jsonObject.put error!  fileID=" + photo.mFileID +
					" width=" + photo.getBitmap().getWidth() +
					" height=" + photo.getBitmap().getHeight();
			DTLog.e(message);
			if (listener != null) {
				listener.onFailure("IMSDK Error");
			}
			if (groupActionsListener != null) {
				groupActionsListener.onActionFailure("sendBitmap", "IMSDK Error", actionTime);

				return actionTime;
			}
			return actionTime;
		}
		// The team ID comes from getTeamIDFromGroupID here, while the other methods use
		// getUnsecretLongValue.
		long teamID = DTTool.getTeamIDFromGroupID(groupID);

		IMTeamMsgsMgr teamMsgsMgr = IMTeamMsgsMgr.getInstance();
		// The unsent message is looked up by team and timestamp; the history entry below is keyed
		// by the message's own client send time.
		IMTeamMsg teamMsg = teamMsgsMgr.getUnsentTeamMsg(teamID, actionTime);

		teamMsg.mTeamID = teamID;
		teamMsg.mContent = content.toString();
		teamMsg.mTeamMsgType = IMTeamMsg.TeamMsgType.Photo;
		teamMsg.saveFile();
		IMTeamMsgHistoriesMgr historiesMgr = IMTeamMsgHistoriesMgr.getInstance();
		IMTeamChatMsgHistory history = historiesMgr.getTeamChatMsgHistory(teamMsg.mTeamID);
		history.insertUnsentTeamMsg(teamMsg.mClientSendTime);
		history.saveFile();
		// Posted after the history is saved, so observers that read it find the unsent entry; the
		// recent-groups list is then updated and saved in the same way.
		DTNotificationCenter.getInstance().postNotification(history.getNewMsgNotificationKey());

		IMPrivateRecentGroups recentGroups = IMPrivateRecentGroups.getInstance();
		recentGroups.insert(groupID);
		recentGroups.saveFile();
		DTNotificationCenter.getInstance().postNotification("IMMyRecentGroupsDataChanged");

		// Success, progress and failure callbacks are all built from the listener; the success one
		// also gets the history and message so it can act on them when the send completes.
		SendTeamFileMsgTask sendTask = new SendTeamFileMsgTask();

		BitmapSendSuccessCallback successCallback = new BitmapSendSuccessCallback(history, teamMsg, listener, actionTime);
		sendTask.doneEndListener = successCallback;

		ProgressCallback progressCallback = new ProgressCallback(listener);
		sendTask.progressListener = progressCallback;

		BitmapSendFailureCallback failureCallback = new BitmapSendFailureCallback(listener, actionTime);
		sendTask.failedEndListener = failureCallback;

		sendTask.teamMsg = teamMsg;
		// A timeout of zero or less leaves the task's own timeout in place.
		if (timeout > 0L) {
			sendTask.timeout = timeout;
		}
		sendTask.startTime = actionTime;
		sendTask.start();

		return actionTime;
	}

	public static boolean isInitialized() { 
		// True only when logged in and getGroupInfoInitedInFact is true; the getGroupInfoInited
		// checks used by other methods are a separate flag.
		if (IMPrivateMyself.getInstance().isLogined()){
			if (IMPrivateMyself.getInstance().getGroupInfoInitedInFact())
				return true;
				return false;
		}
		return false;
	}

	/*
	 * 获取 joinedGroups
	 */
	public static ArrayList getJoinedGroups() {
		// Returns an empty list, never null, on failure, so callers can call contains on the
		// result directly.
		if (!isInitialized()) {
			lastError = "group module not initialized yet.";
			return new ArrayList();
		}
		ArrayList groupIDs = new ArrayList();

		ArrayList groupIDList = IMPrivateMyself.getInstance().getGroupIDList();
		Iterator iterator = groupIDList.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			// The list holds Long team IDs; a single zero entry discards the whole result, e.g.
			// [5, 0, 7] yields an empty list with lastError "IMSDK Error".
			long teamID = ((Long) iterator.next()).longValue();
			if (teamID == 0L) {
				String message = "teamID == 0";
				DTLog.e(message);
				lastError = "IMSDK Error";
				return new ArrayList();
			}
			// Converted to the string form that the public methods take as group IDs, so results
			// can be passed back in.
			String groupID = DTTool.getSecretString(teamID);

			groupIDs.add(groupID);
		}
		return groupIDs;
	}

	/*
	 * 获取 ownGroups
	 */
	public static ArrayList getOwnedGroups() {
		// Returns null, not an empty list, when not initialized or when an entry is bad, so
		// callers must check for null before calling contains.
		if (!isInitialized()) {
			lastError = "group module not initialized yet.";
			return null;
		}
		ArrayList groupIDs = new ArrayList();

		ArrayList groupIDList = IMPrivateMyself.getInstance().getGroupIDList();

		String listMessage = "IMPrivateMyself.getInstance().getGroupIDList():" + groupIDList;
		DTLog.d(listMessage);

		Iterator iterator = groupIDList.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			long teamID = ((Long) iterator.next()).longValue();
			if (teamID == 0L) {
				String message = "teamID == 0";
				DTLog.e(message);
				lastError = "IMSDK Error";
				return null;
			}
			IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamID);

			// Any team not of Group type aborts the whole result with null, not just that entry.
			if (teamInfo.mTeamType != IMPrivateTeamInfo.TeamType.Group) {
				String message = "teamInfo.mTeamType != TeamType.Group,teamInfo.mTeamType=" + teamInfo.mTeamType;
				DTLog.e(message);
				lastError = "IMSDK Error";
				return null;
			}
			// Ownership is decided by UID first; a team owned by someone else is skipped without
			// logging.
			if (teamInfo.mOwnerUID != IMPrivateMyself.getInstance().getUID())
				continue;
			IMGroupInfo groupInfo = IMTeamsMgr.getInstance().getGroupInfo(teamID);

			// A UID match whose group info names a different owner custom user ID is logged and
			// skipped, so both kinds of ID must agree for a group to count.
			boolean ownerMatches = groupInfo.getOwnerCustomUserID().equals(IMMyself.getCustomUserID());
			if (!ownerMatches) {
				String message = "!groupInfo.getOwnerCustomUserID().equals(IMMyself.getCustomUserID()),IMMyself.getCustomUserID()=" + IMMyself.getCustomUserID();
				DTLog.e(message);
				continue;
			}
			String groupID = DTTool.getSecretString(teamID);

			groupIDs.add(groupID);
		}
		String ownMessage = "IMPrivateMyself.getInstance().getOwnGroupIDList():" + groupIDs;
		DTLog.d(ownMessage);

		return groupIDs;
	}

	/*
	 * 设置 listener
	 */
	public static void setGroupActionsListener(IMMyselfGroup.OnGroupActionsListener listener) {
		// Replaces any earlier listener; null turns off the action callbacks, since the notify
		// methods skip a null listener.
		groupActionsListener = listener;
	}

	public static void setGroupEventsListener(IMMyselfGroup.OnGroupEventsListener listener) {
		groupEventsListener = listener;
	}

	public static void setGroupMessageListener(IMMyselfGroup.OnGroupMessageListener listener) {
		groupMessageListener = listener;
	}

	public static void setInitializedListener(IMMyself.OnInitializedListener listener) {

		initializedListener = listener;
	}
	public static String getLastError() {
		// Returns the message from the most recent failing check in this class; it is initially
		// empty.
		return lastError;
	}

	/*
	 * 判断是否包含群组
	 */
	public static boolean containsGroup(String groupID) {
		boolean result = isInitialized();
		if (!result) {
			lastError = "group module not initialized yet.";
			return false;
		}
		boolean legal = IMParamJudge.isGroupIDLegal(groupID);
		if (!legal) {
			lastError = IMParamJudge.getLastError();
			result = false;
			return result;
		}
		// Membership comes from the cached team-ID list, not member lists; that list holds Long
		// values, hence the boxed lookup.
		long teamID = DTTool.getUnsecretLongValue(groupID);
		IMPrivateMyself myself = IMPrivateMyself.getInstance();
		ArrayList groupIDList = myself.getGroupIDList();
		result = groupIDList.contains(Long.valueOf(teamID));
		return result;
	}

	/*
	 * 退出群
	 */

	public static long quitGroup(String groupID, IMMyself.OnActionListener listener) {
		long actionTime = System.currentTimeMillis() / 1000L;

		// Only the initialization failure is posted to the handler; later failures call
		// listener.onFailure directly on the calling thread.
		boolean inited = IMPrivateMyself.getInstance().getGroupInfoInited();
		if (!inited) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				FailureNotifierG notInitializedNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(notInitializedNotifier);
				return actionTime;
			}
			return actionTime;
		}
		boolean valid = IMParamJudge.isGroupIDLegal(groupID);
		if (!valid) {
			lastError = IMParamJudge.getLastError();
			if (listener != null){
				listener.onFailure(lastError);
				return actionTime;
			}
			return actionTime;
		}
		// Owners may not quit their own group; a null owned list reports whatever lastError
		// getOwnedGroups left.
		ArrayList groups = getOwnedGroups();
		if (groups == null) {
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionTime;
		}
		if (groups.contains(groupID)) {
			lastError = "Couldn't quit your owner Group.";
			if (listener != null) {
				listener.onFailure(lastError);
				return actionTime;
			}
			return actionTime;
		}
		groups = getJoinedGroups();
		if (!groups.contains(groupID)) {
			lastError = "It is not a group in my list.";
			if (listener != null){
				listener.onFailure(lastError);
				return actionTime;
			}
			return actionTime;
		}
		// Beyond the joined-list check, the caller's custom user ID must also be in the group's
		// member list.
		IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);

		// A null group info, like a non-positive team ID below, ends the call with only a log
		// entry.
		if (groupInfo == null) {
			String message = "groupInfo == null";
			DTLog.e(message);
			return actionTime;
		}
		ArrayList memberList = groupInfo.getMemberList();
		valid = memberList.contains(IMMyself.getCustomUserID());
		if (!valid) {
			lastError = "It is not a group in my list.";
			if (listener != null) {
				listener.onFailure(lastError);
				return actionTime;
			}
			return actionTime;
		}
		long teamID = DTTool.getUnsecretLongValue(groupID);

		if (teamID <= 0L) {
			String message = "teamID <= 0";
			DTLog.e(message);
			return actionTime;
		}
		TeamMemberSyncTask syncTask = new TeamMemberSyncTask();

		ActionFailedCallback failureNotifier = new ActionFailedCallback(listener);
		syncTask.failedListener = failureNotifier;

		ActionSuccessCallback successCallback = new ActionSuccessCallback(listener);
		syncTask.doneEndListener = successCallback;

		syncTask.teamId = teamID;

		// The task gets the caller's own custom user ID with removing set, the same setup
		// removeMember uses for another member.
		String customUserID = IMMyself.getCustomUserID();
		syncTask.customUserId = customUserID;

		syncTask.removing = true;
		syncTask.start();

		return actionTime;
	}

	public static long removeMember(String customUserID, String groupID, IMMyself.OnActionListener listener) {
		long actionTime = System.currentTimeMillis() / 1000L;


		// Order: init, user ID, group ID, joined, owned, team ID, member list, member present, not
		// self; the team ID and empty-list cases only log, and the rest post a FailureNotifierG
		// when a listener exists.
		boolean valid = IMPrivateMyself.getInstance().getGroupInfoInited();
		if (!valid){
			lastError = "group module not initialized yet.";
			if (listener != null) {
				FailureNotifierG notInitializedNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(notInitializedNotifier);
				return actionTime;
			}
			return actionTime;
		}
		valid = IMParamJudge.isCustomUserIDLegal(customUserID);
		if (!valid) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				FailureNotifierG illegalUserNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(illegalUserNotifier);
				return actionTime;
			}
			return actionTime;
		}
		valid = IMParamJudge.isGroupIDLegal(groupID);
		if (!valid) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				FailureNotifierG illegalGroupNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(illegalGroupNotifier);
				return actionTime;
			}
			return actionTime;
		}

		ArrayList groups = getJoinedGroups();
		if (!groups.contains(groupID)) {
			lastError = "It is not a group in my list";
			if (listener != null) {
				FailureNotifierG notJoinedNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(notJoinedNotifier);
				return actionTime;
			}
			return actionTime;
		}
		groups = getOwnedGroups();
		// Null from getOwnedGroups is refused the same as a group not owned.
		if (groups == null || !groups.contains(groupID)) {
			lastError = "It is not my own Group.";
			if (listener != null) {
				FailureNotifierG notOwnedNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(notOwnedNotifier);
				return actionTime;
			}
			return actionTime;
		}

		long teamID = DTTool.getUnsecretLongValue(groupID);

		if (teamID <= 0L) {
			String message = "fromTeamID <= 0";
			DTLog.e(message);
			return actionTime;
		}

		IMGroupInfo groupInfo = IMTeamsMgr.getInstance().getGroupInfo(teamID);

		int memberCount = groupInfo.getMemberList().size();
		if (memberCount == 0) {
			String message = "groupInfo.getMemberList().size() == 0";
			DTLog.e(message);
			return actionTime;
		}
		valid = groupInfo.getMemberList().contains(customUserID);
		if (!valid) {
			lastError = "The user is not a member of Group.";
			if (listener != null) {
				FailureNotifierG notMemberNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(notMemberNotifier);
				return actionTime;
			}
			return actionTime;
		}
		// The owner cannot remove themselves here, and quitGroup also refuses owners.
		valid = customUserID.equals(IMMyself.getCustomUserID());
		if (valid) {
			lastError = "Couldn't remove yourself.";
			if (listener != null) {
				FailureNotifierG removeSelfNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(removeSelfNotifier);
				return actionTime;
			}
			return actionTime;
		}
		TeamMemberSyncTask syncTask = new TeamMemberSyncTask();

		ActionFailedCallbackB failureAdapter = new ActionFailedCallbackB(listener);
		syncTask.failedListener = failureAdapter;

		ActionSuccessAdapter successAdapter = new ActionSuccessAdapter(listener);
		syncTask.doneEndListener = successAdapter;

		syncTask.teamId = teamID;

		syncTask.customUserId = customUserID;

		syncTask.removing = true;
		syncTask.start();

		return actionTime;
	}

	/*
	 * 获取 IsGroupOwner
	 */
	public static boolean isGroupOwner(String groupID) {
		// Both conditions must hold: the team's owner UID equals the caller's UID, and the team ID
		// is in the caller's group list.
		boolean result = isInitialized();
		if (!result) {
			lastError = "group module not initialized yet.";
			result = false;
			return result;
		}
		result = IMParamJudge.isGroupIDLegal(groupID);
		if (!result) {
			lastError = IMParamJudge.getLastError();
			result = false;
			return result;
		}
		long teamID = DTTool.getUnsecretLongValue(groupID);
		IMTeamsMgr teamsMgr = IMTeamsMgr.getInstance();
		IMPrivateTeamInfo teamInfo = teamsMgr.getTeamInfo(teamID);
		String message = "teamInfo.mOwnerUID:" + teamInfo.mOwnerUID;
		DTLog.d(message);

		if (teamInfo.mOwnerUID == IMPrivateMyself.getInstance().getUID()) {

			message = "IMPrivateMyself.getInstance().getGroupIDList():" + IMPrivateMyself.getInstance().getGroupIDList();
			DTLog.d(message);

			ArrayList groupIDList = IMPrivateMyself.getInstance().getGroupIDList();
			result = groupIDList.contains(Long.valueOf(teamID));
			return result;
		}
		else
		{
		result = false;
		return result;
		}
	}
	/*
	 * 发送text
	 */

	public static long sendText(String text, String groupID, IMMyself.OnActionListener listener) {
		long actionTime = System.currentTimeMillis() / 1000L;

		// Starts with getGroupInfoInited, then containsGroup, which also requires isInitialized;
		// failures before the rate check post notifiers, while a rate failure calls the listeners
		// directly.
		boolean valid = IMPrivateMyself.getInstance().getGroupInfoInited();
		if (!valid) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				FailureNotifierG notInitializedNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(notInitializedNotifier);
				return actionTime;
			}
			return actionTime;
		}
		valid = IMParamJudge.isIMTextLegal(text);
		if (!valid) {
			lastError = IMParamJudge.getLastError();
			if (listener != null){ 
				FailureNotifierG illegalTextNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(illegalTextNotifier);
				return actionTime;
			}
			return actionTime;
		}

		valid = IMParamJudge.isGroupIDLegal(groupID);
		if (!valid) {
			lastError = IMParamJudge.getLastError();
			if (listener != null){ 
				FailureNotifierG illegalGroupNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(illegalGroupNotifier);
				return actionTime;
			}
			return actionTime;
		}

		// When the group is not found, the joined list is logged before the failure is reported.
		valid = containsGroup(groupID);
		if (!valid) {

			ArrayList joinedGroups = getJoinedGroups();
			String joinedGroupsText = joinedGroups.toString();
			DTLog.d(joinedGroupsText);

			lastError = "It is not a group in my list.";
			if (listener != null){ 
				FailureNotifierG notJoinedNotifier = new FailureNotifierG(listener);
				AppEnv.getHandler().post(notJoinedNotifier);
				return actionTime;
			}
			return actionTime;
		}

		long teamID = DTTool.getUnsecretLongValue(groupID);

		if (teamID == 0L) {
			String message = "teamID == 0";
			DTLog.e(message);
			return actionTime;
		}
		// Being in the group list is not enough: the caller's custom user ID must also be in the
		// member list; otherwise the UID list and member list are logged and a
		// LoginFailureNotifier is posted.
		IMGroupInfo  groupInfo = IMTeamsMgr.getInstance().getGroupInfo(teamID);
		ArrayList memberList = groupInfo.getMemberList();
		valid = memberList.contains(IMMyself.getCustomUserID());
		if (!valid) {
			IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamID);
			String uidListText = teamInfo.getUIDList().toString();
			DTLog.d(uidListText);
			String memberListText = groupInfo.getMemberList().toString();
			DTLog.d(memberListText);

			lastError = "It is not a group in my list.";
			if (listener != null) {
				LoginFailureNotifier notMemberNotifier = new LoginFailureNotifier(listener);
				AppEnv.getHandler().post(notMemberNotifier);
				return actionTime;
			}
			return actionTime;
		} 

		// lastSendTime is kept in seconds; allow at most one send per second
		if ((lastSendTime != 0L) &&
				(System.currentTimeMillis() - lastSendTime * 1000L < 1000L)) {
				String error = "发送频率太快";
				if (listener != null) {
					listener.onFailure(error);
				}
				if (groupActionsListener != null) {
					groupActionsListener.onActionFailure("sendText", error, actionTime);

					return actionTime;
				}
				return actionTime;
			}
		// The message is saved and inserted into the history as unsent before the task starts, so
		// the history entry exists before any send result.
		IMTeamMsgsMgr teamMsgsMgr = IMTeamMsgsMgr.getInstance();
		IMTeamMsg teamMsg = teamMsgsMgr.getUnsentTeamMsg(teamID, actionTime);

		teamMsg.mTeamMsgType = IMTeamMsg.TeamMsgType.Normal;
		teamMsg.mTeamID = teamID;
		teamMsg.mContent = text;
		teamMsg.saveFile();
		IMTeamMsgHistoriesMgr historiesMgr = IMTeamMsgHistoriesMgr.getInstance();

		IMTeamChatMsgHistory history = historiesMgr.getTeamChatMsgHistory(teamID);
		history.insertUnsentTeamMsg(actionTime);
		history.saveFile();
		// Unlike in sendBitmap, this notification carries the message as its payload.
		DTNotificationCenter.getInstance().postNotification(history.getNewMsgNotificationKey(), teamMsg);

		IMPrivateRecentGroups recentGroups = IMPrivateRecentGroups.getInstance();

		recentGroups.insert(groupID);

		recentGroups.saveFile();
		DTNotificationCenter.getInstance().postNotification("recentGroupsChanged");

		// Only done and failed-end callbacks are attached, and no timeout or start time is set, so
		// the task keeps its own values for those.
		SendTeamFileMsgTask sendTask = new SendTeamFileMsgTask();

		TeamMsgSentCallback sentCallback = new TeamMsgSentCallback(history, teamMsg, listener);
		sendTask.doneEndListener = sentCallback;

		ActionFailedEndCallback failureCallback = new ActionFailedEndCallback(listener);
		sendTask.failedEndListener = failureCallback;

		sendTask.teamMsg = teamMsg;		
		sendTask.start();

		return actionTime;
	}
}
