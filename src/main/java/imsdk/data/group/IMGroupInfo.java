/*
 * Keeps a local copy of one group's name and custom info, bound to the team ID that IMTeamsMgr
 * reports as the group being created at construction time. The constructor reads the cached team
 * info and subscribes to that team's update notification, which calls update() to reload the name
 * and custom info. The setters change only the local copies, and commitGroupInfo sends them to the
 * server through a GroupInfoUpdateTask. requestUpdateGroupInfo and requestUpdateMemberList ask the
 * server for fresh data and report only success or failure to the listener. The other getters read
 * mTeamInfo, which is captured once in the constructor.
 */
package imsdk.data.group;

import app.env.AppEnv;
import app.im.socket.Command;
import am.imsdk.action.BaseAction;
import am.imsdk.command2.TeamGetInfoCmd;
import am.imsdk.d.team.GroupInfoUpdateTask;
import am.imsdk.d.team.GroupMemberSync;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 该类的实例保存的是群组的基本信息，拥有一些的针对群组的操作。<br/>
 * 是面向该群组的操作的切入口，通过{@link IMSDKGroup#getGroupInfo(String)} 获得本对象
 * 
 */
public final class IMGroupInfo 
{	
	/**
	 * Zero means no team is bound. Every request method checks this before it does any work.
	 */
	private long mTeamID = 0;
	/**
	 * Overwritten by setGroupName and by update(), so a TeamUpdated notification replaces a name
	 * that was set but not yet committed.
	 */
	private String mGroupName = "";
	private String mCustomGroupInfo = "";
	/**
	 * Fetched once in the constructor. update() looks the team up again but does not reassign this
	 * field, and it stays null when mTeamID is zero.
	 */
	private IMPrivateTeamInfo mTeamInfo;
	
	
	/**
	 * The team ID comes from the manager's creating-group slot, not from a parameter. If that slot
	 * is 0, the object stays unbound: getters return "", 0 or an empty list, and the request
	 * methods fail early.
	 */
	public IMGroupInfo()
	{
		// 从本类对应处理管理类获取正处于创建之中的群组teamID信息
		mTeamID = IMTeamsMgr.getInstance().getCreatingGroupInfoTeamID();
		
		if(mTeamID != 0){
			mTeamInfo = IMTeamsMgr.getInstance().getTeamInfo(mTeamID);
			
			// 初始化
			mGroupName = mTeamInfo.mTeamName;
			mCustomGroupInfo = mTeamInfo.mExInfo;
			
			update();
			
			// The notification key is "TeamUpdated:" followed by the numeric ID, so team 42
			// listens on "TeamUpdated:42".
			DTNotificationCenter.getInstance().addObserver("TeamUpdated:" + mTeamID, new Observer() {

				@Override
				public void update(Observable observable, Object data) {
					// The qualified call is needed because the observer's own method is also named
					// update. A plain update() would recurse into the observer.
					IMGroupInfo.this.update();
				}

			});
		}
	}
		
	
	final void update(){
		DTLog.d("GroupInfo update");
		DTLog.d("mTeamID:" + mTeamID);

		// Guards against an unbound object, because the lookup below needs a real team ID.
		if(mTeamID == 0){
			DTLog.e("mTeamID == 0");
			return;
		}
		// This is a fresh lookup on each notification, and its result is used without a null
		// check.
		IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(mTeamID);
		
		mGroupName = teamInfo.mTeamName;
		mCustomGroupInfo = teamInfo.mExInfo;
		
		
		DTLog.d("teamInfo.getUIDList():" + teamInfo.getUIDList());
	}
	
	
	
	/**
	 * 向服务器提交对群个人信息的更改
	 * <p><b>使用注意</b></p>
	 * <ul>
	 * <li>该方法执行前，你可以为该类设置群信息的变更，设置群信息的更改有：
	 * <ul>
     * <li>setGroupName(String groupName)：设置群名字</li>
     * <li>setCustomGroupInfo(String customGroupInfo)：设置自定义群信息</li>
     * </ul>
	 * </li>
	 * <li>调用方法前请确保状态已初始化好，否则本操作会失败。</li>
     * <li>开发者可以通过 {@link IMMyselfGroup#isInitialized()} 方法确定群组初始化是否完成。</li>
	 * </ul>
     * @param listener 群信息操作情况监听器{@link imsdk.data.IMMyself.OnActionListener}。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>本次操作的 id。</li>
     * </ul>
	 */
	public final long commitGroupInfo(final IMMyself.OnActionListener listener)
    {
        // The operation id is the current time in seconds, so two calls in the same second get the
        // same id. The id is returned on every path, including early failures.
        long sessionID = System.currentTimeMillis() / 1000;
		// Failure is posted to the app handler, so onFailure runs after this method has returned,
		// not inside the call.
		if(IMPrivateMyself.getInstance().getGroupInfoInited() == false)
		{
			if(listener != null)
			{
				AppEnv.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						listener.onFailure("group module not initialized yet.");
					}
				});
			}
			return sessionID;
		}		

		if(mTeamID == 0){
			DTLog.e("mTeamID == 0");
			if(listener != null)
			{
				AppEnv.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						listener.onFailure("IMSDK Error");
					}
				});
			}
			return sessionID;
		}
		
		
		GroupInfoUpdateTask groupInfoUpdateTask = new GroupInfoUpdateTask();
		// Sends the encoded string form of the team ID, not the raw mTeamID.
		groupInfoUpdateTask.groupId = this.getGroupID();
		groupInfoUpdateTask.groupName = this.mGroupName;
		groupInfoUpdateTask.groupExtraInfo = this.mCustomGroupInfo;
		
		
		// Unlike the early failures above, the task's results call the listener directly, without
		// posting to the handler.
		groupInfoUpdateTask.failedListener = new BaseAction.ActionFailedListener() {
			
			@Override
			public void onActionFailed(final String info) {
				if(listener != null)
				{
					listener.onFailure(info);
				}
			}
		};
		
		groupInfoUpdateTask.doneEndListener = new BaseAction.ActionDoneEndListener() {
			
			@Override
			public void onActionDoneEnd() {
				if(listener != null)
				{
					listener.onSuccess();
				}				
			}
		};
		
		// Returns right after starting the task. The outcome arrives only through the two
		// listeners set above.
		groupInfoUpdateTask.start();
		
		return sessionID;
    }
	
	
	/**
	 * 获取群自定义个人信息。
	 * <p><b>使用注意</b></p>
	 * <ul>
     * <li>开发者可以通过{@link IMMyselfGroup#isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * </ul>
     * <p><b>返回值</b></p>
     * <ul>
     * <li>群自定义个人信息。</li>
     * </ul>
     */	
	public final String getCustomGroupInfo()
    {
		return mCustomGroupInfo;
    }
	
	
	/**
	 * 获取群ID。
	 * <p><b>使用注意</b></p>
	 * <ul>
     * <li>开发者可以通过{@link IMMyselfGroup#isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * </ul>
     * <p><b>返回值</b></p>
     * <ul>
     * <li>群ID。</li>
     * </ul>
     */	
	public final String getGroupID()
    {
		String result = "";
		// mTeamInfo is null only when the object was built with team ID 0.
		if(mTeamInfo == null){
			DTLog.e("mTeamInfo == null");
			return result;
		}
		// Encodes the numeric team ID into the external group ID string. IMSDKGroup.getGroupInfo
		// turns it back into a number with DTTool.getUnsecretLongValue.
		result = DTTool.getSecretString(mTeamInfo.mTeamID);
		return result;
    }
	
	
	/**
	 * 获取群名称。
	 * <ul>
     * <li>开发者可以通过{@link IMMyselfGroup#isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * </ul>
     * <p><b>返回值</b></p>
     * <ul>
     * <li>群名称。</li>
     * </ul>
     */	
	public final String getGroupName()
    {
		return mGroupName;
    }

	
	/**
	 * 获取群允许最大人数。
	 * <p><b>使用注意</b></p>
	 * <ul>
     * <li>开发者可以通过{@link IMMyselfGroup#isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * </ul>
     * <p><b>返回值</b></p>
     * <ul>
     * <li>群允许最大人数。</li>
     * </ul>
     */
	public final int getMaxUserCount()
    {
		int result = 0;
		if(mTeamInfo == null){
			DTLog.e("mTeamInfo == null");
			return result;
		}
		result = (int)mTeamInfo.mMaxCount;
		return result;
    }

	
	/**
	 * 获取群成员列表。
	 * <p><b>使用注意</b></p>
	 * <ul>
     * <li>开发者可以通过{@link IMMyselfGroup#isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * </ul>
     * <p><b>返回值</b></p>
     * <ul>
     * <li>群成员列表。</li>
     * </ul>
     */
	public final ArrayList getMemberList()
	{
		ArrayList result = new ArrayList();
		// When unbound, the empty list created above is returned. Otherwise the team info's own
		// list replaces it.
		if(mTeamInfo == null){
			DTLog.e("mTeamInfo == null");
			return result;
		}
		
		result = mTeamInfo.getCustomUserIDsList();
		// An empty member list after the module is initialized is only logged, and the list is
		// still returned.
		if(IMMyselfGroup.isInitialized() == true && result.size() == 0)
		{
			DTLog.e("IMMyselfGroup.isInitialized() && result.size() == 0");
		}
		return result;
	}
	

	/**
	 * 获取群主ID。
	 * <p><b>使用注意</b></p>
	 * <ul>
     * <li>开发者可以通过{@link IMMyselfGroup#isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * </ul>
     * <p><b>返回值</b></p>
     * <ul>
     * <li>群主ID。</li>
     * </ul>
     */	
	public final String getOwnerCustomUserID()
    {
		String result = "";
		if(mTeamInfo == null){
			DTLog.e("mTeamInfo == null");
			return result;
		}
		
		// Maps the owner's internal UID to a custom user ID. Any result that fails the legality
		// check is returned as "".
		result = IMUsersMgr.getInstance().getCustomUserID(mTeamInfo.mOwnerUID);

		if(IMParamJudge.isCustomUserIDLegal(result) == false)
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(result) , result=" + result);
			result = "";
		}
		
		return result;
    }

	
	
	/**
	 * 向服务器发出资料更新请求。
	 * <p><b>使用注意</b></p>
	 * <ul>
	 * <li>调用本方法须确保初始化成功保证登录状态，否则本方法不会执行。</li>
     * <li>开发者可以通过{@link IMMyselfGroup#isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * </ul>
	 * @param listener 执行结果监听器{@link imsdk.data.IMMyself.OnActionListener}。
	 * <p><b>返回值</b></p>
     * <ul>
     * <li>本次操作的 id。</li>
     * </ul>
	 */
    public final long requestUpdateGroupInfo(final IMMyself.OnActionListener listener)
    {
    	long sessionID = System.currentTimeMillis() / 1000;    		
    	if(IMPrivateMyself.getInstance().getGroupInfoInited() == false)
		{
			if(listener != null)
			{
				AppEnv.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						listener.onFailure("group module not initialized yet.");
					}
				});
			}
			return sessionID;
		}		

		// Unlike the other two request methods, this path returns without calling the listener.
		if(mTeamID == 0){
			DTLog.e("mTeamID == 0");
			return sessionID;
		}		
									
		TeamGetInfoCmd teamGetInfoCmd = new TeamGetInfoCmd();
		teamGetInfoCmd.addTeamID(mTeamID);
		
		// RecvError passes the reply JSON text, or "Error code:5" when the reply is null and
		// errCode is 5. NoRecv and SendFailed pass the enum name. Any other type is only logged,
		// and the listener is not called.
		teamGetInfoCmd.onCommonFailedListener = new Command.FailureListener() {
						
			@Override
			public void onCommonFailed(Command.CommonFailure failedType, long errCode, JSONObject recvArgs) {
				if(listener != null)
				{
					switch(failedType)
					{
						case RecvError:{
							listener.onFailure(recvArgs != null ? recvArgs.toString() : "Error code:" + errCode);
							break;
						}
						case NoRecv:
						case SendFailed:{
							listener.onFailure(failedType.toString());
							break;
						}
						default:{
							DTLog.e("onCommonFailed type=" + failedType);
							break;
						}
					}
				}									
			}
		};
		
		// onSuccess carries no data. This object's fields change only when update() runs.
		teamGetInfoCmd.onRecvEndListener = new Command.RecvEndListener() {
			
			@Override
			public void onRecvEnd(JSONObject recvArgs) {
				if(listener != null)
				{
					listener.onSuccess();
				}				
			}
		};
		
		// The method returns as soon as the command is scheduled, and the result comes through the
		// two listeners.
		teamGetInfoCmd.scheduleTimeout();
		
        return sessionID;
    }
    

    /**
     * 请求群成员列表更新。
	 * <p><b>使用注意</b></p>
	 * <ul>
     * <li>开发者可以通过{@link IMMyselfGroup#isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * </ul>
     * @param listener 执行结果监听器{@link imsdk.data.IMMyself.OnActionListener}。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>本次操作的 id。</li>
     * </ul>
     */
    public final long requestUpdateMemberList(final IMMyself.OnActionListener listener)
    {
    	long sessionID = System.currentTimeMillis() / 1000;    		
    	if(IMPrivateMyself.getInstance().getGroupInfoInited() == false)
		{
			if(listener != null)
			{
				AppEnv.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						listener.onFailure("group module not initialized yet.");
					}
				});
			}
			return sessionID;
		}		

		
		// This unbound path reports "IMSDK Error" through the handler, the same way
		// commitGroupInfo does.
		if(mTeamID == 0)
		{
			DTLog.e("mTeamID=" + mTeamID);
			if(listener != null)
			{
				AppEnv.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						listener.onFailure("IMSDK Error");
					}
				});
			}
			
			return sessionID;
		}
		
		
    	GroupMemberSync groupMemberSync = new GroupMemberSync();
    	// Only the group ID is passed in. The refreshed members are read later through
    	// getMemberList.
    	groupMemberSync.groupId = this.getGroupID();
    	groupMemberSync.failedListener = new BaseAction.ActionFailedListener() {
			
			@Override
			public void onActionFailed(final String info) {
				if(listener != null)
				{
					listener.onFailure(info);
				}
			}
		};
		
		groupMemberSync.doneEndListener = new BaseAction.ActionDoneEndListener() {
			
			@Override
			public void onActionDoneEnd() {
				if(listener != null)
				{
					listener.onSuccess();
				}				
			}
		};
		
		groupMemberSync.start();
        return sessionID;
    }

	
	/**
	 * 设置群自定义个人信息。
	 * <p><b>使用注意</b></p>
	 * <ul>
	 * <li>调用方法前请确保状态已初始化好。开发者可以通过{@link IMMyself.OnInitializedListener#onGroupInfoInitialized(ArrayList)}
     * OrgDoc.IMMyself.OnInitializedListener.onGroupInfoInitialized函数查看群组初始化信息。</li>
     * <li>修改本类对象的该字段后需要调用{@link #commitGroupInfo(imsdk.data.IMMyself.OnActionListener)} 
     * 请求服务器提交更改，才会在服务器端真正生效。</li>  
     * </ul>                    
     * @param customGroupInfo 群自定义信息。
     */
	public final void setCustomGroupInfo(String customGroupInfo)
    {
    	// Changes only the local copy, with no init or null check. commitGroupInfo sends it, and
    	// an update() before the commit overwrites it.
    	mCustomGroupInfo = customGroupInfo;
    }


	/**
	 * 设置群名称。
	 * <p><b>使用注意</b></p>
	 * <ul>
	 * <li>调用方法前请确保状态已初始化好。开发者可以通过{@link IMMyself.OnInitializedListener#onGroupInfoInitialized(ArrayList)}
	 * OrgDoc.IMMyself.OnInitializedListener.onGroupInfoInitialized函数查看群组初始化信息。</li>
     * <li>修改本类对象的该字段后需要调用{@link #commitGroupInfo(imsdk.data.IMMyself.OnActionListener)} 
     * 请求服务器提交更改，才会在服务器端真正生效。</li>
     * </ul>
	 * @param groupName 群名称。
	 */
    public final void setGroupName(String groupName)
    {
    	// Changes only the local copy. It reaches the server only through commitGroupInfo.
    	mGroupName = groupName;
    }

    
}
