package imsdk.data.group;

import am.imsdk.callback.GroupManager;

import android.graphics.Bitmap;

import imsdk.data.IMMyself;

import java.util.ArrayList;

/**
 * 群组管理。拥有许多的群组操作方法。
 * 
 */
public final class IMMyselfGroup 
{	
	
	/**
	 * 群组动作监听器接口。用于描述一个类的能力：监听群组的基本操作被执行的结果（例如：创建群成功或失败，加入群成功或失败等）。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>模块初始化完成后才可为开发者提供监听器，初始化完成的判断:
     * 开发者可以通过{@link IMMyself.OnInitializedListener#onGroupInfoInitialized(ArrayList)}
     * OrgDoc.IMMyself.OnInitializedListener.onGroupInfoInitialized函数查看群组初始化信息。</li>
     * </ul>
	 */
    public interface OnGroupActionsListener
    {
    	/**
    	 * 群操作失败时的回调。
    	 * @param groupID 相关的群 ID。
         * @param erroInfo 错误信息。
    	 * @param sessionID 本次操作的 id。
    	 */
    	void onActionFailure(String groupId, String erroInfo, long sessionId);
    	
    	/**
    	 * 群操作成功时的回调。
    	 * @param groupID 相关的群 ID。
    	 * @param sessionID 本次操作的 id。
    	 */
    	void onActionSuccess(String groupId, long sessionId);
    }
    
    
	/**
	 * 群组事件监听器接口。用于描述一个类的能力：监听群组相关的实时事件（例如：有人把我踢出群等）。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>模块初始化完成后才可为开发者提供监听器，初始化完成的判断:
     * 开发者可以通过{@link IMMyself.OnInitializedListener#onGroupInfoInitialized(ArrayList)}
     * OrgDoc.IMMyself.OnInitializedListener.onGroupInfoInitialized函数查看群组初始化信息。</li>
     * </ul>
	 */
    public interface OnGroupEventsListener
    {    	
    	/**
    	 * 定义当该类初始化完成时程序应该做的事。        
    	 */
    	void onInitialized();
    	 	    	
    	/**
    	 * 群昵称被修改的事件通知。
    	 * @param groupID 昵称被修改的群组的群id。
    	 * @param newGroupName 新的群昵称。
    	 * @param time 事件发生的服务器端本地时间戳。
    	 */
    	void onGroupNameUpdated(String groupId, String newGroName, long timestamp);
    	
    	/**
    	 * 群成员更新的事件通知。
    	 * @param customUserIDList 更新后的群成员的用户ID列表。
    	 * @param groupID 更新的群ID。
    	 * @param time 事件发生的服务器端本地时间戳。
    	 */
    	void onGroupMemberUpdated(ArrayList customUserIdList, String groupId, long timestamp);
    	
    	/**
    	 * 群主把当前用户从群里踢出的时间通知。
    	 * @param groupID 用户所属的被删除的群ID。
    	 * @param groupName 用户所属的被删除的群名称。
    	 * @param time 事件发生的服务器端本地时间戳。
    	 */
    	void onRemovedFromGroup(String groupId, String groupName, long timestamp);
    	
    	/**
    	 * 有新的群已将该用户添加到群成员列表中的时间通知。
    	 * @param groupID 用户被添加至列表中的群ID。
    	 * @param time 事件发生的服务器端本地时间戳。
    	 */
    	void onAddedToGroup(String groupId, long timestamp);
    	
    	/**
    	 * 群主把当前群从服务器删除的时间通知。
    	 * @param groupID 用户所属的被删除的群ID。
         * @param groupName 用户所属的被删除的群名称。
    	 * @param time 事件发生的服务器端本地时间戳。
    	 */
    	void onGroupDeletedByUser(String groupId, String groupName, long timestamp);
    	
    	/**
    	 * 群自定义信息更新的事件通知。
    	 * @param groupID 信息被更新的群id。
    	 * @param customGroupInfo 更新后的群自定义个人信息。
    	 * @param time 事件发生的服务器端本地时间戳。
    	 */
    	void onCustomGroupInfoUpdated(String groupId, String customGroupInfo, long timestamp);
    }
    
    
    /**
	 * 群聊消息监听器接口。用于描述一个类的能力：监听群组之间相互通信时接收到消息时的事件。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>模块初始化完成后才可为开发者提供监听器，初始化完成的判断:
     * 开发者可以通过{@link IMMyself.OnInitializedListener#onIMDBInitialized()}
     * OrgDoc.IMMyself.OnInitializedListener.onIMDBInitialized函数查看群组初始化信息。</li>
     * </ul>
	 */
    public interface OnGroupMessageListener
    {
    	/**
    	 * 接到群文本消息的回调。
         * <p><b>使用注意</b></p>
         * <ul>
         * <li>可以根据宏{@link imsdk.data.IMSDK#MAX_TEXT_LENGTH}
         * OrgDoc.IMSDK.MAX_TEXT_LENGTH 来约束发送到服务器的消息段长度。</li>
         * </ul>
    	 * @param sourceCustomUserID 接到的消息段的用户ID。
    	 * @param groupID 接到的消息段的群ID。
    	 * @param text 文本。
    	 * @param sessionID 会话的id。
    	 */
    	void onReceiveText(String sourceCustomUserId, String groupId, String text, long sessionId);
    	
    	/**
    	 * 接到群图片消息的回调。
    	 * @param sourceCustomUserID 接到的消息段的用户ID。
    	 * @param groupID 接到的消息段的群ID。
    	 * @param message 图像。
    	 * @param sessionID 会话的id。
    	 */
    	void onReceiveBitmap(Bitmap bitmap, String groupId, String sourceCustomUserId, long sessionId);
    	
    	/**
    	 * 接到群图片消息接收进度的发布。
    	 * @param progress 接到的消息进度。
    	 * @param sourceCustomUserID 接到的消息段的用户ID。
    	 * @param groupID 接到的消息段的群ID。
    	 * @param sessionID 会话的id。
    	 */
    	void onReceiveBitmapProgress(double progress, String groupId, String sourceCustomUserId, long sessionId);
    	
    	/**
    	 * 接到群图片消息错误通知的回调。
    	 * @param errorMsg 图像错误消息。
    	 * @param sourceCustomUserID 接到的消息段的用户ID。
    	 * @param groupID 接到的消息段的群ID。
    	 * @param sessionID 会话的id。
    	 */
    	void onReceiveBitmapMessage(String errorMsg, String groupId, String sourceCustomUserId, long sessionId);
    	
    	/**
    	 * 接到自定义消息的回调。
         * <p><b>使用注意</b></p>
         * <ul>
         * <li>可以根据宏{@link imsdk.data.IMSDK#MAX_DATA_LENGTH}
         * OrgDoc.IMSDK.MAX_DATA_LENGTH 用于约束对方发送到服务器的分段的数据长度。</li>
         * </ul>
    	 * @param message 消息。
    	 * @param sourceCustomUserID 接到的消息端的用户ID。
    	 * @param groupID 接到的消息端的群ID。
    	 * @param sessionID 本次会话 ID。
    	 */
    	void onReceiveCustomMessage(String message, String groupId, String sourceCustomUserId, long sessionId);
    }
    
	
    /**
	 * 群组模块是否已初始化。
     * <p><b>返回值</b></p>
     * <ul>
	 * <li>true - 群已经初始化完成。</li>
	 * <li>false - 群还未初始化。</li>
     * </ul>
	 */
    public static boolean isInitialized()
    {
    	// Delegates to the manager; the instance methods of IMGroupInfo use IMPrivateMyself's own
    	// flag instead.
    	return GroupManager.isInitialized();
    }
    
    /**
     * 设置群模块初始化完成监听器，调用本类下面的方法需要在实现群组监听器的回调方法。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>开发者可以通过{@link IMMyself.OnInitializedListener#onGroupInfoInitialized(ArrayList)}
     * OrgDoc.IMMyself.OnInitializedListener.onGroupInfoInitialized函数查看群组初始化信息。</li>
     * <li>每次都会覆盖以前设置过的监听器。</li>
     * <li>再程序终止前要移除该监听器。</li>
     * </ul>
     * @param listener 初始化完成监听器{@link IMMyself.OnInitializedListener}。
     */
    public static void setOnInitializedListener(IMMyself.OnInitializedListener listener)
    {
		GroupManager.setInitializedListener(listener);
    }
    
    
    /**
     * 设置接到不同的消息时候的监听器实现，使用本类下面的方法一定要设置本方法。 如果不设置，则不会触发消息事件通知。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>请务必设置本方法，开发者可以通过{@link IMMyself.OnInitializedListener#onGroupInfoInitialized(ArrayList)}
     * OrgDoc.IMMyself.OnInitializedListener.onGroupInfoInitialized函数确定群组初始化是否完成。</li>
     * <li>每次都会覆盖以前设置过的监听器。</li>
     * <li>再程序终止前需要移除该监听器。</li>
     * </ul>
     * @param listener {@link OnGroupMessageListener}。
     */
    public static void setOnGroupMessageListener(OnGroupMessageListener listener)
    {
    	GroupManager.setGroupMessageListener(listener);
    }

    /**
     * 设置群组动作监听器，调用本类下面的方法需要在实现群组监听器的回调方法。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>开发者可以通过{@link IMMyself.OnInitializedListener#onGroupInfoInitialized(ArrayList)}
     * OrgDoc.IMMyself.OnInitializedListener.onGroupInfoInitialized函数确定群组初始化是否完成。</li>
     * <li>每次都会覆盖以前设置过的监听器。</li>
     * <li>再程序终止前需要移除该监听器。</li>
     * </ul>
     * @param listener {@link OnGroupActionsListener}。
     */
    public static void setOnGroupActionsListener(OnGroupActionsListener listener)
    {
    	GroupManager.setGroupActionsListener(listener);
    }
    
    
    /**
     * 设置群组事件监听器，调用本类下面的方法需要在实现群组监听器的回调方法。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>开发者可以通过{@link IMMyself.OnInitializedListener#onGroupInfoInitialized(ArrayList)}
     * OrgDoc.IMMyself.OnInitializedListener.onGroupInfoInitialized函数确定群组初始化是否完成。</li>
     * <li>每次都会覆盖以前设置过的监听器。</li>
     * <li>再程序终止前需要移除该监听器。</li>
     * </ul>
     * @param listener {@link OnGroupEventsListener}。
     */
    public static void setOnGroupEventsListener(OnGroupEventsListener listener)
    {
    	GroupManager.setGroupEventsListener(listener);
    }
    
    
    /**
     * 向群组发送文本信息。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>可以根据宏{@link imsdk.data.IMSDK#MAX_TEXT_LENGTH}
     * OrgDoc.IMSDK.MAX_TEXT_LENGTH 来约束发送到服务器的消息段长度。</li>
     * <li>如果文本长度超过{@link imsdk.data.IMSDK#MAX_TEXT_LENGTH}
     * OrgDoc.IMSDK.MAX_TEXT_LENGTH限制的值，则文本添加到发送队列中。</li>
     * </ul>
     * @param groupID 群组ID。
     * @param text 文字内容。
     * @param listener 本地队列信息发送结果监听器{@link IMMyself.OnActionListener}
     * （不是服务器消息发送成功与否监听器，可以用于文本超过长度时的返回信息）。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>本次发送消息的唯一 id。</li>
     * <li>0 表示本地消息队列发送失败。</li>     
     * </ul>
     * <p><b>注意：0表示本次发送的消息没有被加入到发送队列。</br>
                    这可能是因为存在数据错误。</b></p>
     */
    public static long sendText(String groupId, String text, IMMyself.OnActionListener listener)
    {
    	return GroupManager.sendText(groupId, text, listener);
    }

    /**
     * 向群组发送图片信息。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>可以根据宏{@link imsdk.data.IMSDK#MAX_SEND_BITMAP_LENGTH}
     * OrgDoc.IMSDK.MAX_TEXT_LENGTH 来约束发送到服务器的消息段长度。</li>
     * </ul>
     * @param bitmap 图片内容。
     * @param groupID 群组ID。
     * @param timeout 超时时间（秒）。
     * @param listener 进度监听器{@link IMMyself.OnActionProgressListener}。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>如果返回 0 表示本地消息队列发送失败。</li>     
     * </ul>
     * <p><b>注意：0 表示本次发送的消息没有被加入到发送队列。
	 *               这可能是因为存在数据错误。</b></p>
     */
    public static long sendBitmap(Bitmap bitmap, String groupId, long timeout, IMMyself.OnActionProgressListener listener){
    	
    	// A return of 0 means the bitmap was not queued.
    	return GroupManager.sendBitmap(bitmap,groupId,timeout,listener);
    }
    
    
    /**
     * 添加用户进入群组内。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>只有群主才能发起该请求，开发者可以通过{@link #isMyOwnGroup(String)}
     * OrgDoc.IMMyselfGroup.isMyOwnGroup函数确定当前用户是否是该群群主。</li>
     * <li>调用该方法前，被添加用户的用户ID对应用户不能为当前用户本身。</li>
     * <li>同一时间只能对一个群进行添加用户操作，在当次添加用户操作完成前后续操作会被忽略。</li>
     * <li>如果目标客户ID不合法。则方法会忽略本次操作。</li>
     * </ul>
     * @param groupID 群组ID。
     * @param customUserID 目标用户ID。
     * @param listener 处理结果码监听器{@link IMMyself.OnActionListener}。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>本次操作的 sessionID。如果为 0 表示该操作没有执行成功。</li>
     * </ul>
     */
    public static long addMember(String groupId, String customUserId, final IMMyself.OnActionListener listener)
    {
    	return GroupManager.addMember(groupId, customUserId, listener);
    }

    
    /**
     * 从群组删除自己。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>群主不能调用本方法。即：如果当前用户是目标群的群主，则本方法会忽略本次操作。</li>
     * </ul>
     * @param groupID 要删除的群组的ID。
     * @param listener 服务器处理结果码监听器{@link IMMyself.OnActionListener}。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>本次操作的 sessionID。如果为 0 表示该操作没有执行成功。</li>
     * </ul>
     */
    public static long quitGroup(String groupId, final IMMyself.OnActionListener listener)
    {
    	return GroupManager.quitGroup(groupId, listener);
    }
    
    
    /**
     * 把目标用户从群组中移除。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>只有群主才能调用本方法。即：如果当前用户不是目标群的群主，则本方法会忽略本次操作。</li>
     * <li>不能从群中移除自己。如果提供的目标用户ID是当前用户，则方法会忽略本次操作。</li>
     * <li>只能从一个群中移除用户。如果当前正在移除用户，而又接到了另一次移除用户的操作，则后面的请求会被忽略。</li>
     * <li>如果提供的目标客户id不合法，则方法会忽略本次操作。</li>
     * </ul>
     * @param groupID 要移除用户的群组的ID。
     * @param customUserID 目标用户的客户ID。
     * @param listener 执行结果监听器{@link IMMyself.OnActionListener}。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>本次操作的 sessionID。如果为 0 表示该操作没有执行成功。</li>
     * </ul>
     */
    public static long removeMember(String groupId, String customUserId, final IMMyself.OnActionListener listener)
    {
    	return GroupManager.removeMember(groupId, customUserId, listener);
    }
    
    
    /**
     * 删除群组。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>当前用户必须是该群主才能执行本方法。如果当前用户不是该群的群主，则本方法会忽略本次操作。</li>
     * </ul>
     * @param groupID 要删除的群组的ID。      
     * @param listener 操作执行结果监听器{@link IMMyself.OnActionListener}。 
     * <p><b>返回值</b></p>
     * <ul>
     * <li>本次操作的 sessionID。如果为 0 表示该操作没有执行成功。</li>
     * </ul>
     */
    public static long deleteGroup(String groupId, final IMMyself.OnActionListener listener)
    {
    	// The public name is deleteGroup, but it maps to the manager's dismissGroup.
    	return GroupManager.dismissGroup(groupId, listener);
    }
    

    
    /**
     * 开始目标群组的录音。
     * @param groupID 录音的群组ID。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>true - 录音已开始。</li>
     * <li>false - 录音未开始。</li>
     * </ul>
     */
    public static boolean startRecording(String groupID)
    {
        // startRecording returns a boolean, whereas stopRecording returns a session id.
        return GroupManager.startGroupRecording(groupID);
    }
    
    /**
     * 结束群组的录音。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>如果当前不在录音中，则本方法会忽略本次操作。</li>
     * </ul>
     * <p><b>返回值</b></p>
     * <ul>
     * <li>本次操作的 sessionID。如果为 0 表示该操作没有执行成功。</li>
     * </ul>
     */
    public static long stopRecording(boolean isCancel, long timeout, IMMyself.OnActionListener listener)
    {
    	// isCancel discards the recording instead of sending it (stopRecording2 takes send, its
    	// opposite); a return of 0 means nothing was done.
    	return GroupManager.stopRecording2(!isCancel, timeout, listener);
    }
    
    
    /**
     * 返回最后一次发送的与文本相关的操作时戳。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>可以检查该方法以检测最后发送的消息。</li>
     * </ul>
      * <p><b>返回值</b></p>
      * <ul>
      * <li>最近发送的消息戳。</li>
      * </ul>
     */
    public static long getLastSendTextTimeMillis()
    {
    	return GroupManager.getLastSendTime();
    }
    
    /**
     * 获取用户自己作为群主的群ID列表
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>请确保群模块已初始化，开发者可以通过{@link #isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * <li>当返回的列表中的群ID增加或者有所删减的时候，相应的事件{@link imsdk.data.group.IMMyselfGroup.OnGroupEventsListener#onAddedToGroup(String, long)}
     * OrgDoc.IMMyselfGroup.OnGroupEventsListener.onAddedToGroup会被触发。</li>
     * <li>返回数据不可更改。</li>
     * </ul>                       
     * <p><b>返回值</b></p>
     * <ul>
     * <li>群主的群ID列表。</li>
     * </ul>  
     */
	public static ArrayList getMyOwnGroupIDList()
    {	
    	// The returned list comes from the manager; the docs say it must not be modified.
    	return GroupManager.getOwnedGroups();
    }
    
    /**
     * 获取是否是自身群
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>请确保群模块已初始化，开发者可以通过{@link #isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * </ul>   
     * @param groupID 相关群组的群ID。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>true - 是自身群。</li>
     * <li>false - 不是自身群。</li>
     * </ul>                    
     */
    public static boolean isMyOwnGroup(String groupId)
    {
    	return GroupManager.isGroupOwner(groupId);
    }
    
    /**
     * 获取当前客户所在的群ID列表
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>请确保群模块已初始化，开发者可以通过{@link #isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * <li>当返回的列表中的群ID增加或者有所删减的时候，相应的事件{@link imsdk.data.group.IMMyselfGroup.OnGroupEventsListener#onAddedToGroup(String, long)}
     * OrgDoc.IMMyselfGroup.OnGroupEventsListener.onAddedToGroup会被触发。</li>
     * <li>返回数据不可修改。</li>
     * </ul> 
     * <p><b>返回值</b></p>
     * <ul>
     * <li>当前用户所在的群ID列表。</li>
     * </ul>                  
     */
    public static ArrayList getMyGroupsList()
    {
    	return GroupManager.getJoinedGroups();
    }

    /**
     * 判断目标群是否在当前用户的群列表中。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>请确保群模块已初始化，开发者可以通过{@link #isInitialized()}
     * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * <li>确保群ID合法。</li>
     * </ul>
     * @param groupID 群组ID。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>true - 目标群在当前用户的群列表中。</li>
     * <li>false - 目标群不在当前用户的群列表中。</li>
     * </ul>
     */
    public static boolean isGroupInMyList(String groupId)
    {
        return GroupManager.containsGroup(groupId);
    }
    
    /**
     * 创建新的群。
    * <p><b>使用注意</b></p>
     * <ul>
    * <li>请确保群模块已初始化，开发者可以通过{@link #isInitialized()}
    * OrgDoc.IMMyselfGroup.isInitialized函数确定群组初始化是否完成。</li>
     * <li>群是否创建成功必须要在关联的listener中判断，最终创建成功返回对应的ID。</li>
     * <li>创建后创建者自动加入群里成为群主，并且不可修改。</li>
     * <li>相关事件{@link IMMyselfGroup.OnGroupEventsListener#onAddedToGroup(String, long)}
     * OrgDoc.IMMyselfGroup.OnGroupEventsListener.onAddedToGroup可以表判定用户被添加到群中。</li>
     * <li>由于必须通过服务器获取到正确的群ID才算创建成功，因此，在请求提交后到回调打来之前这段时间，
     * 最好不要让用户退出登录或者退出应用程序，这样可能导致创建群的操作出错而程序不容易发觉。</li>
     * </ul>
     * @param name 新建群的名称。
     * @param listener 创建群执行结果监听器{@link IMMyself.OnActionResultListener}。
     * <p><b>返回值</b></p>
     * <ul>
     * <li>新建群的sessionID。</li>    
     * </ul>
     */
    public static long createGroup(String name, IMMyself.OnActionResultListener listener)
    {   
    	// The group ID arrives only through the listener; the return value is just the session id.
    	return GroupManager.createGroup(name, listener);
    }
    
    public static String getLastError(){
    	return GroupManager.getLastError();
    }
    
    
}
