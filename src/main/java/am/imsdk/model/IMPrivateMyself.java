/*
 * Holds the logged-in user's session state as a lazily created singleton that extends the
 * user-info record, with the team and group ID lists, password, login status and two sets of init
 * flags. The plain "Inited" flags mean a sync attempt has ended, whether it succeeded or failed;
 * the "InitedInFact" flags mean it succeeded. Login, register and machine-login entry points set
 * these flags and start the sync actions. Each action's listener sets its flags, calls
 * checkAllInited, and may save the file and post a notification. A self-rescheduling heartbeat,
 * while logged in, sends a hello request and retries every sync that has not yet succeeded.
 */
package am.imsdk.model;

import app.env.AppEnv;
import am.imsdk.callback.MainPhotoManager;
import am.imsdk.user.request.HelloRequest;
import am.imsdk.action.ActionManager;
import am.imsdk.action.BaseAction;
import am.imsdk.action.CustomerSyncAction;
import am.imsdk.action.LoginManager;
import am.imsdk.action.QueryUserInfoAction;
import am.imsdk.relation.action.RelationsSyncTask;
import am.imsdk.team.TeamSync;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.imgroup.IMPrivateRecentGroups;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.model.userslist.IMPrivateBlacklistMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.LoginStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import android.graphics.Bitmap;

import imsdk.data.group.IMMyselfGroup;
import imsdk.data.mainphoto.IMSDKMainPhoto;

import org.json.JSONException;

public final class IMPrivateMyself extends IMPrivateUserInfo {
	/**
	 * Declared volatile so the double-checked locking in getInstance never hands out a partly
	 * built instance.
	 */
	private volatile static IMPrivateMyself sSingleton = null;

	/**
	 * Attempt-finished flags. They are registered as ignored fields in the constructor, unlike the
	 * InFact flags.
	 */
	boolean mCustomUserInfoInited;
	boolean mGroupInfoInited;
	boolean mRelationsInited;
	boolean mAppInfoInited;
	private boolean mAllInited;

	private String mPassword = "";
	private ArrayList mAryTeamIDs = new ArrayList();

	ArrayList mGroupIDsList = new ArrayList();

	/**
	 * Starts as None. It only changes through setLoginStatus, which posts a notification on each
	 * change.
	 */
	private LoginStatus mLoginStatus = LoginStatus.None;

	private boolean mCustomerServiceInitedInFact;

	private boolean mAutoLogin = true;

	boolean mCustomUserInfoInitedInFact;
	boolean mGroupInfoInitedInFact = false;
	boolean mRelationsInitedInFact;
	boolean mAppInfoInitedInFact;
	boolean mMainPhotoInitedInFact;
	boolean mNicknameInitedInFact;

	/**
	 * Set as the constructor's last step. Until then, heartbeat skips its stale-instance check,
	 * because sSingleton does not yet point at this object.
	 */
	private boolean mConstructed = false;

	private Runnable mHeartbeatRunnable = new Runnable() {
		public void run() {
			heartbeat();
		};
	};

	/**
	 * Builds the instance for the current custom user ID. If IMUsersMgr already knows a UID above
	 * 0, the saved state is loaded with readFromFile. An error is logged if the loaded UID differs
	 * from the looked-up one. It then starts the heartbeat chain and also runs heartbeat whenever
	 * a "heartbeat" notification is posted.
	 */
	private IMPrivateMyself() {
		mLevel = 2;

		addIgnoreField("mLoginStatus");
		addIgnoreField("mCustomUserInfoInited");
		addIgnoreField("mGroupInfoInited");
		addIgnoreField("mRelationsInited");
		addIgnoreField("mAllInited");
		addIgnoreField("mHeartbeatRunnable");
		addIgnoreField("mConstructed");

		addRenameField("mGroupIDsList", "mGroupIDsList");

		if (IMMyself.getCustomUserID() != null
				&& IMMyself.getCustomUserID().length() > 0) {
			this.mUID = IMUsersMgr.getInstance()
					.getUID(IMMyself.getCustomUserID());

			if (this.mUID > 0) {
				long uid = this.mUID;

				// The UID is captured before the read so that the loaded value can be compared
				// with it.
				readFromFile();

				if (this.mUID != uid) {
					DTLog.e("mUID != uid");
				}
			}
		}

		heartbeat();

		DTNotificationCenter.getInstance().addObserver("heartbeat",
				new Observer() {
					public void update(Observable observable, Object data) {
						heartbeat();
					}
				});
		mConstructed = true;
	}

	/**
	 * Called from heartbeat and onMachineLoginInit, and retries each init whose InFact flag is
	 * still false. Each init method also guards against its own flag, so a repeat call does
	 * nothing.
	 */
	private void checkInitAllInFact() {
		if (!mCustomUserInfoInitedInFact) {
			initCustomUserInfo();
		}

		// If any stored group ID fails IMDataJudge.isMyGroupLegal, the group flag is cleared so
		// that the group sync below runs again. The loop stops at the first failing ID, since one
		// is enough.
		for (int i = mGroupIDsList.size() - 1; i >= 0; --i) {
			long groupID = ((Long) mGroupIDsList.get(i)).longValue();

			if (!IMDataJudge.isMyGroupLegal(groupID)) {
				mGroupInfoInitedInFact = false;
				break;
			}
		}

		if (!mGroupInfoInitedInFact) {
			initGroup();
		}

		if (!mRelationsInitedInFact) {
			initRelations();
		}

		if (!mAppInfoInitedInFact) {
			initAppInfo();
		}

		// initMainPhoto returns without work until the custom user info attempt has finished, so
		// the photo and nickname fetch happens on a later heartbeat.
		if (!mMainPhotoInitedInFact || !mNicknameInitedInFact) {
			initMainPhoto();
		}
	}

	public static IMPrivateMyself getInstance() {
		if (sSingleton == null) {
			synchronized (IMPrivateMyself.class) {
				if (sSingleton == null) {
					sSingleton = new IMPrivateMyself();
				}
			}
		}

		if (sSingleton == null) {
			DTLog.e("sSingleton == null");
		}

		return sSingleton;
	}

	/**
	 * Final. The flow is login check, then hello request and retries, then reschedule, and the
	 * reschedule runs even when not logged in. A stale instance returns before rescheduling, so
	 * its chain ends.
	 */
	final void heartbeat() {
		DTLog.d("heartbeat");
		if (mConstructed && this != sSingleton) {
			// An instance replaced by reinit stops its heartbeat: its own login status would
			// retry the new instance's sync (which refuses it) again and again.
			return;
		}
		if (mLoginStatus == LoginStatus.Logined) {
			// This reads the current singleton rather than this object. The hello request is held
			// back until the group and relations attempts have both ended.
			if (getInstance().couldSendHeartbeat()) {
				(new HelloRequest()).scheduleTimeout();

				checkInitAllInFact();
			}
		}

		// reschedule the next heartbeat
		AppEnv.cancel(mHeartbeatRunnable);
		// Cancelling first keeps a single pending post. Without it, the extra calls from
		// checkAllInited and the notification observer would stack up parallel chains.
		AppEnv.postDelayed(80, mHeartbeatRunnable);
	}

	private void initAppInfo() {
		if (mAppInfoInitedInFact) {
			DTLog.e("mAppInfoInitedInFact=true");
			return;
		}

		// With no app key, no action starts and the flags stay false. Each logged-in heartbeat
		// comes back here and logs the error again.
		if (IMMyself.getAppKey().length() == 0) {
			DTLog.e("IMMyself.getAppKey().length() == 0");
			return;
		}

		CustomerSyncAction action = new CustomerSyncAction();

		// A failure only marks the attempt as ended. mAppInfoInitedInFact stays false, so a later
		// heartbeat retries.
		action.failedEndListener = new BaseAction.ActionFailedEndListener() {
			public void onActionFailedEnd(String error) {
				mAppInfoInited = true;
				checkAllInited();
			}
		};

		action.doneEndListener = new BaseAction.ActionDoneEndListener() {
			public void onActionDoneEnd() {
				mAppInfoInited = true;
				mAppInfoInitedInFact = true;

				IMPrivateMyself.getInstance().saveFile();

				checkAllInited();

				DTNotificationCenter.getInstance().postNotification(
						"CustomerServiceInited");
			}
		};

		action.start();
	}

	private void initCustomUserInfo() {
		if (mCustomUserInfoInitedInFact) {
			DTLog.e("mCustomUserInfoInitedInFact=true");
			return;
		}

		QueryUserInfoAction action = new QueryUserInfoAction();

		action.failedListener = new BaseAction.ActionFailedListener() {
			public void onActionFailed(String error) {
				mCustomUserInfoInited = true;
				checkAllInited();
			}
		};

		action.doneEndListener = new BaseAction.ActionDoneEndListener() {
			public void onActionDoneEnd() {
				mCustomUserInfoInited = true;

				// This guard makes sure the save and the "CustomUserInfoInitialized" notification
				// happen only on the first success.
				if (!mCustomUserInfoInitedInFact) {
					mCustomUserInfoInitedInFact = true;

					saveFile();

					DTNotificationCenter.getInstance().postNotification(
							"CustomUserInfoInitialized");
				}

				checkAllInited();
			}
		};

		// The query targets this object's own custom user ID.
		action.userId = getCustomUserID();

		action.start();
	}

	private void initGroup() {
		if (mGroupInfoInitedInFact) {
			DTLog.e("mGroupInfoInitedInFact=true");
			return;
		}

		TeamSync action = new TeamSync();

		action.failedListener = new BaseAction.ActionFailedListener() {
			public void onActionFailed(String error) {
				mGroupInfoInited = true;
				checkAllInited();

				DTLog.e("IMActionTeamInit onActionFailed error=" + error);
			}
		};

		action.doneEndListener = new BaseAction.ActionDoneEndListener() {
			public void onActionDoneEnd() {
				mGroupInfoInited = true;

				DTLog.e("IMActionTeamInit onActionDoneEnd mGroupInfoInitedInFact="
						+ mGroupInfoInitedInFact);

				// On success, the notification fires only on the false-to-true change. A group
				// flag cleared in checkInitAllInFact therefore posts "GroupInitialized" again once
				// it is re-synced.
				if (!mGroupInfoInitedInFact) {
					mGroupInfoInitedInFact = true;

					saveFile();

					DTNotificationCenter.getInstance().postNotification(
							"GroupInitialized");

					DTLog.d("IMActionTeamInit onActionDoneEnd getMyGroupsList.size()="
							+ IMMyselfGroup.getMyGroupsList().size()
							+ " mGroupIDsList=" + mGroupIDsList.size());
				}

				checkAllInited();
			}
		};

		action.start();
	}
	
	/**
	 * Fetches the user's main photo, which also stands for nickname readiness. It only runs after
	 * the custom user info attempt has ended and while logged in.
	 */
	private void initMainPhoto() {
		if (mMainPhotoInitedInFact) {
			DTLog.e("mMainPhotoInitedInFact=true");
			return;
		}
		
		if (!mCustomUserInfoInited) {
			return;
		}
		
		if (!isLogined()) {
			DTLog.e("!isLogined()");
			return;
		}
		
		// When no photo file ID is set, there is nothing to download, so the photo and nickname
		// modules are marked ready at once.
		if (getInstance().getMainPhotoFileID().length() == 0) {
			if (mMainPhotoInitedInFact) {
				return;
			}
			
			mMainPhotoInitedInFact = true;
			
			getInstance().saveFile();

			DTNotificationCenter.getInstance().postNotification(
					"MainPhotoModuleInitialized");
			
			mNicknameInitedInFact = true;
			
			DTNotificationCenter.getInstance().postNotification(
					"NicknameModuleInitialized");
			return;
		}
		
		// On failure nothing is set, so both InFact flags stay false and the next heartbeat
		// requests the photo again.
		MainPhotoManager.requestMainPhotoFile(getInstance().getCustomUserID(), 20, new IMSDKMainPhoto.OnBitmapRequestProgressListener() {
			@Override
			public void onSuccess(Bitmap bmp, byte bytes[]) {
				if (!mMainPhotoInitedInFact) {
					// The file is saved before mMainPhotoInitedInFact is set.
					IMPrivateMyself.getInstance().saveFile();

					mMainPhotoInitedInFact = true;

					DTNotificationCenter.getInstance().postNotification(
							"MainPhotoModuleInitialized");
					
					mNicknameInitedInFact = true;
					
					DTNotificationCenter.getInstance().postNotification(
							"NicknameModuleInitialized");
				}
			}
			
			@Override
			public void onProgress(double ratio) {
				
			}
			
			@Override
			public void onFailure(String error) {
				
			}
		});
	}

	private void initRelations() {
		if (mRelationsInitedInFact) {
			DTLog.e("mRelationsInitedInFact=true");
			return;
		}

		RelationsSyncTask action = new RelationsSyncTask();

		action.failedListener = new BaseAction.ActionFailedListener() {
			public void onActionFailed(String error) {
				mRelationsInited = true;
				checkAllInited();
			}
		};

		action.doneEndListener = new BaseAction.ActionDoneEndListener() {
			public void onActionDoneEnd() {
				mRelationsInited = true;

				if (!mRelationsInitedInFact) {
					mRelationsInitedInFact = true;

					saveFile();

					DTNotificationCenter.getInstance().postNotification(
							"RelationsInitialzed");
				}

				checkAllInited();
			}
		};

		action.start();
	}

	/**
	 * Replaces the singleton without checking for an existing one. The old instance then stops its
	 * heartbeat, because it no longer equals sSingleton.
	 */
	public static void newInstance() {
		synchronized (IMPrivateMyself.class) {
			sSingleton = new IMPrivateMyself();
		}
	}

	/**
	 * Takes boxed Long IDs. A duplicate is logged and ignored. Every new ID goes into the team
	 * list, but only teams whose IMTeamsMgr record has type Group are also added to mGroupIDsList.
	 */
	public final void addTeamID(long teamID) {
		if (mAryTeamIDs.contains(teamID)) {
			DTLog.e("addTeamID mAryTeamIDs.contains");
		} else {
			mAryTeamIDs.add(teamID);

			IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamID);

			if (teamInfo.mTeamType == IMPrivateTeamInfo.TeamType.Group) {
				if (!mGroupIDsList.contains(teamID)) {
					mGroupIDsList.add(teamID);
				}
			} else {
				DTLog.e("addTeamID teamInfo.mTeamType != TeamType.Group , teamID="
						+ teamID
						+ " teamInfo.mTeamType="
						+ teamInfo.mTeamType.getValue()
						+ " TeamType.Group=" + IMPrivateTeamInfo.TeamType.Group.getValue());
			}
		}
	}

	/**
	 * Sets mAllInited and saves once, when all four attempts have ended. After any change, it runs
	 * an immediate heartbeat if the group and relations attempts have ended, so the first hello
	 * does not wait for the timer.
	 */
	public final void checkAllInited() {
		if (!mAllInited && mCustomUserInfoInited && mGroupInfoInited
				&& mRelationsInited && mAppInfoInited) {
			mAllInited = true;

			saveFile();
		}

		if (couldSendHeartbeat()) {
			heartbeat();
		}
	}

	public final void checkIfIPAddressChanged() {
	}

	/**
	 * Only the group and relations attempts gate the heartbeat. Custom user info and app info may
	 * still be pending.
	 */
	public final boolean couldSendHeartbeat() {
		return mGroupInfoInited && mRelationsInited;
	}

	/**
	 * This is worked out from the four flags each time, rather than read from mAllInited.
	 */
	public final boolean getAllInited() {
		return (mCustomUserInfoInited && mGroupInfoInited && mRelationsInited && mAppInfoInited);
	}

	/**
	 * These public getters report false whenever the user is not logged in, even if the stored
	 * flag is true.
	 */
	public final boolean getAppInfoInited() {
		return mAppInfoInited
				&& getInstance().getLoginStatus() == LoginStatus.Logined;
	}

	public final boolean getAppInfoInitedInFact() {
		return mAppInfoInitedInFact
				&& getInstance().getLoginStatus() == LoginStatus.Logined;
	}

	public final boolean getAutoLogin() {
		return mAutoLogin;
	}

	public final boolean getCustomUserInfoInited() {
		return mCustomUserInfoInited
				&& getInstance().getLoginStatus() == LoginStatus.Logined;
	}

	public final boolean getCustomUserInfoInitedInFact() {
		return mCustomUserInfoInitedInFact;
	}

	public final boolean getCustomerServiceInitedInFact() {
		return mCustomerServiceInitedInFact;
	}

	/**
	 * Returns the live list, not a copy. Callers that change it change this object's state.
	 */
	public final ArrayList getGroupIDList() {
		return mGroupIDsList;
	}

	public final boolean getGroupInfoInited() {
		return mGroupInfoInited && mLoginStatus == LoginStatus.Logined;
	}

	public final boolean getGroupInfoInitedInFact() {
		return mGroupInfoInitedInFact && mLoginStatus == LoginStatus.Logined;
	}

	public final LoginStatus getLoginStatus() {
		return mLoginStatus;
	}

	/**
	 * A null password is replaced by "" and stored, so callers never get null.
	 */
	public final String getPassword() {
		if (mPassword == null) {
			mPassword = "";
		}

		return mPassword;
	}

	public final boolean getRelationsInited() {
		return mRelationsInited
				&& getInstance().getLoginStatus() == LoginStatus.Logined;
	}

	public final ArrayList getTeamIDList() {
		return mAryTeamIDs;
	}

	public final boolean isLogined() {
		return (mLoginStatus == LoginStatus.Logined);
	}

	/**
	 * Marks every attempt as ended so the heartbeat can start at once. Then it starts syncs only
	 * for the parts whose InFact flag is still false.
	 */
	public final void onMachineLoginInit() {
		mCustomUserInfoInited = true;
		mGroupInfoInited = true;
		mRelationsInited = true;
		mAppInfoInited = true;

		checkInitAllInFact();
		checkAllInited();
	}

	/**
	 * Clears all ten flags and saves before starting the four syncs. Otherwise stale success flags
	 * would make each init method return early. The main photo is left to the heartbeat, because
	 * initMainPhoto needs mCustomUserInfoInited, which has just been cleared.
	 */
	public final void onUserLoginInit() {
		mCustomUserInfoInited = false;
		mGroupInfoInited = false;
		mRelationsInited = false;
		mAppInfoInited = false;

		mCustomUserInfoInitedInFact = false;
		mGroupInfoInitedInFact = false;
		mRelationsInitedInFact = false;
		mAppInfoInitedInFact = false;
		mMainPhotoInitedInFact = false;
		mNicknameInitedInFact = false;

		saveFile();

		initCustomUserInfo();
		initGroup();
		initRelations();
		initAppInfo();
	}

	/**
	 * For a new account, user info, relations, photo and nickname are marked ready without
	 * fetching. Group and app info stay false in fact, so the heartbeat started by checkAllInited
	 * syncs them.
	 */
	public final void onUserRegisterInit() {
		mCustomUserInfoInited = true;
		mGroupInfoInited = true;
		mRelationsInited = true;
		mAppInfoInited = true;

		mCustomUserInfoInitedInFact = true;
		mGroupInfoInitedInFact = false;
		mRelationsInitedInFact = true;
		mAppInfoInitedInFact = false;
		mMainPhotoInitedInFact = true;
		mNicknameInitedInFact = true;

		saveFile();

		checkAllInited();
	}

	/**
	 * Does nothing without a custom user ID. Otherwise it rebuilds this singleton and the login,
	 * nearby-users, friends, blacklist, message, recent-contact and history managers. The UID
	 * passed to ActionManager is read from this, the instance being replaced.
	 */
	public final void reinit() {
		DTLog.d("reinit");

		if (IMMyself.getCustomUserID().length() == 0) {
			return;
		}

		newInstance();
		LoginManager.resetInstance();
		IMPrivateAroundUsers.newInstance();

		IMPrivateFriendsMgr.newInstance();
		IMPrivateBlacklistMgr.newInstance();

		IMUserMsgsMgr.newInstance();
		IMPrivateRecentContacts.newInstance();
		IMPrivateRecentGroups.newInstance();
		IMTeamMsgsMgr.newInstance();

		IMUserMsgHistoriesMgr.newInstance();
		IMTeamMsgHistoriesMgr.newInstance();

		ActionManager.getInstance().onUidChanged(mUID);
	}

	/**
	 * Returns true only when the ID was in the team list. An ID found only in mGroupIDsList is
	 * still removed and logged, but returns false.
	 */
	public final boolean removeTeam(long teamID) {
		boolean ret = false;
		
		if (!mAryTeamIDs.contains(teamID)) {
			if (mGroupIDsList.contains(teamID)) {
				// The long is boxed, so remove(Object) drops the matching ID rather than treating
				// it as an index.
				mGroupIDsList.remove(teamID);

				DTLog.e("mGroupIDsList.contains(teamID), teamID=" + teamID);
			}
		} else {
			mAryTeamIDs.remove(teamID);
			mGroupIDsList.remove(teamID);
			
			ret = true;
		}
		
		return ret;
	}

	public final void setAppInfoInited(boolean appInfoInited) {
		mAppInfoInited = appInfoInited;
	}

	public final void setAppInfoInitedInFact(boolean appInfoInited) {
		mAppInfoInitedInFact = appInfoInited;
	}

	public final void setAutoLogin(boolean autoLogin) {
		mAutoLogin = autoLogin;
	}

	public final void setCustomUserInfoInited(boolean customUserInfoInited) {
		mCustomUserInfoInited = customUserInfoInited;
	}

	/**
	 * Does nothing when the value is unchanged. "CustomUserInfoInitialized" is posted only on a
	 * false-to-true change, and unlike the other setters it can notify listeners.
	 */
	public final void setCustomUserInfoInitedInFact(boolean customUserInfoInited) {
		if (((mCustomUserInfoInitedInFact && customUserInfoInited) || (!mCustomUserInfoInitedInFact && !customUserInfoInited))) {
			return;
		}
		
		mCustomUserInfoInitedInFact = customUserInfoInited;
		
		if (mCustomUserInfoInitedInFact) {
			DTNotificationCenter.getInstance().postNotification(
					"CustomUserInfoInitialized");
		}
	}

	public final void setCustomerServiceInitedInFact(
			boolean customerServiceInited) {
		mCustomerServiceInitedInFact = customerServiceInited;
	}

	public final void setGroupInfoInited(boolean groupInfoInited) {
		mGroupInfoInited = groupInfoInited;
	}

	public final void setGroupInfoInitedInFact(boolean groupInfoInited) {
		mGroupInfoInitedInFact = groupInfoInited;
	}

	/**
	 * The notification carries the previous status, so observers can tell which transition
	 * happened.
	 */
	public final void setLoginStatus(LoginStatus loginStatus) {
		if (mLoginStatus != loginStatus) {
			LoginStatus preLoginStatus = mLoginStatus;
			mLoginStatus = loginStatus;

			DTNotificationCenter
					.getInstance()
					.postNotification("IMLoginStatusUpdated", preLoginStatus);

			DTLog.d("newLoginStatus:" + mLoginStatus);
		}
	}
	
	/**
	 * Null becomes "". An unchanged ID does nothing. Otherwise the ID is written under key "p" of
	 * mBaseInfoJsonObject, and mBaseInfo is rebuilt from that JSON.
	 */
	public final void setMainPhotoFileID(String mainPhotoFileID) {
		if (mainPhotoFileID == null) {
			mainPhotoFileID = "";
		}
		
		if (!mainPhotoFileID.equals(getMainPhotoFileID())) {
			mMainPhotoFileID = mainPhotoFileID;
			
			try {
				mBaseInfoJsonObject.put("p", mMainPhotoFileID);
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("mBaseInfoJsonObject.put error! mMainPhotoFileID="
						+ mMainPhotoFileID + " mBaseInfoJsonObject="
						+ mBaseInfoJsonObject);

				return;
			}

			mBaseInfo = mBaseInfoJsonObject.toString();
		}
	}

	public final void setPassword(String password) {
		mPassword = password;
	}

	public final void setRelationsInited(boolean relationsInited) {
		mRelationsInited = relationsInited;
	}

	public final void setRelationsInitedInFact(boolean relationsInited) {
		mRelationsInitedInFact = relationsInited;
	}

	/**
	 * Rebuilds mGroupIDsList from the new team list. Every element must be a Long, and each ID
	 * must have a team record in IMTeamsMgr. Only Group-type teams are kept, and duplicates are
	 * skipped: for [5, 5] with team 5 a Group, the group list becomes [5].
	 */
	public final void setTeamIDs(ArrayList list) {
		mAryTeamIDs.clear();
		mAryTeamIDs.addAll(list);

		mGroupIDsList.clear();

		for (Iterator i = mAryTeamIDs.iterator(); i.hasNext();) {
			long teamID = (Long) i.next();
			IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance()
					.getTeamInfo(teamID);

			if (teamInfo.mTeamType == IMPrivateTeamInfo.TeamType.Group) {
				if (mGroupIDsList.contains(teamID)) {
					continue;
				}

				mGroupIDsList.add(teamID);
			}
		}
	}

}
