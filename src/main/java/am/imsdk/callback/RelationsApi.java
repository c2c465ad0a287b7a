/*
 * Static facade for the friends list, the blacklist and friend requests. Each mutating call
 * checks, in a fixed order, that the relations module is initialized, that the user is logged in
 * and that the IDs and text are legal. The first failing check stores a message in lastError and
 * posts a notifier runnable to AppEnv's handler, and that runnable reads lastError when it runs. A
 * call that passes every check starts a task, command or UserMsgSender, whose adapters forward
 * success or error text to the caller's listener. The static block subscribes observers, including
 * RelationsObserver, that read this class's listener fields at notification time, so a listener
 * must be set before the events it should see.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.model.userslist.IMPrivateBlacklistMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.t.DTNotificationCenter;

import am.imsdk.command2.FriendsUpdateCmd;
import am.imsdk.command2.TeamDelMemberFromWbCmd;
import am.imsdk.d.task.UserMsgSender;
import am.imsdk.relation.action.AgreeFriendRequestTask;
import am.imsdk.relation.action.BlacklistTask;

import app.env.AppEnv;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;
import imsdk.data.relations.IMMyselfRelations;

import java.util.ArrayList;

public final class RelationsApi
{
    /**
     * Runs once, on first use of the class, so each observer is subscribed a single time. Each
     * notification name must match the string used on the posting side exactly, spelling included.
     */
    static
    {
        DTNotificationCenter.getInstance().addObserver("RelationsInitialzed", 
                new RelationsObserver());
        DTNotificationCenter.getInstance().addObserver("ReceiveFriendRequest", 
                new FriendRequestReceivedObserver());
        DTNotificationCenter.getInstance().addObserver("ReceiveAgreeToFriendRequest", 
                new FriendAgreeObserver());
        DTNotificationCenter.getInstance().addObserver("ReceiveRejectToFriendRequest", 
                new FriendRequestRejectObserver());
        DTNotificationCenter.getInstance().addObserver("BuildFriendshipWithUser", 
                new FriendAddedObserver());
        DTNotificationCenter.getInstance().addObserver("FriendsListUpdated", 
                new FriendsListUpdatedObserver());
        DTNotificationCenter.getInstance().addObserver("BlacklistUpdated", 
                new BlacklistUpdatedObserver());
        
        lastError = "";
    }
    
    /**
     * Bounds-checked lookup: an index outside 0..size-1 returns an empty string instead of
     * throwing. For example, with three friends, index 3 or index -1 yields "".
     */
    private static String getFriendCustomUserID(int index)
    {
        final ArrayList customUserIDsList = IMPrivateFriendsMgr.getInstance().getCustomUserIDsList();
        
        if (index < 0 || index >= customUserIDsList.size())
        {
            return "";
        }
        else
        {
            return (String) customUserIDsList.get(index);
        }
    }
    
    /**
     * Each setter replaces the stored listener. Passing null turns that callback off, because
     * RelationsObserver checks each field for null before calling it.
     */
    public static void setOnInitializedListener(final IMMyself.OnInitializedListener listener)
    {
        initializedListener = listener;
    }
    
    /**
     * RelationsObserver calls friendListListener last, after the friends-list and blacklist
     * listeners.
     */
    public static void setFriendListListener(final IMSDK.OnDataChangedListener listener)
    {
        friendListListener = listener;
    }
    
    /**
     * RelationsObserver calls this listener's onInitialized before the separate
     * initializedListener. It also receives incoming friend requests through
     * FriendRequestReceivedObserver.
     */
    public static void setOnRelationsEventListener(final IMMyselfRelations.OnRelationsEventListener listener)
    {
        relationsEventListener = listener;
    }
    
    public static boolean isRelationsInited()
    {
        return IMPrivateMyself.getInstance().getRelationsInited();
    }
    
    /**
     * Returns false in three cases: the module is not initialized, the ID is illegal, or the user
     * is not a friend. Only the first two write lastError, which otherwise keeps its earlier
     * message, so lastError alone cannot tell these cases apart.
     */
    public static boolean isFriend(final String customUserId)
    {
        boolean ret = false;
        
        if (false == IMPrivateMyself.getInstance().getRelationsInited())
        {
            lastError = "IMMyselfRelations Module Not Initialized Yet.";
        }
        else if (false == IMParamJudge.isCustomUserIDLegal(customUserId))
        {
            lastError = IMParamJudge.getLastError();
        }
        else
        {
            ret = IMPrivateFriendsMgr.getInstance().contains(customUserId);
        }
        
        return ret;
    }
    
    /**
     * Starts a BlacklistTask aimed at targetId. A null listener is allowed on this path and is
     * passed to the task listeners.
     */
    public static long moveToBlacklist(final String targetId, 
            long timeout, 
            final IMMyself.OnActionListener actionListener)
    {
        // Call time in whole seconds, taken before any check and returned on every path; for
        // example, 12,345,678 ms gives 12345.
        final long ret = System.currentTimeMillis() / 1000;
        
        // The checks run in the order init, login, ID, and the first failure wins. All three
        // failures report through DeleteFailureNotifier.
        if (false == IMPrivateMyself.getInstance().getRelationsInited())
        {
            lastError = "IMMyselfRelations Module Not Initialized Yet.";
            // With no listener, the failure is only recorded in lastError and nothing is posted.
            if (null != actionListener) {
                AppEnv.getHandler().post(new DeleteFailureNotifier(actionListener));
            }
        }
        else if (false == IMPrivateMyself.getInstance().isLogined())
        {
            lastError = "Counldn't send FriendRequest Before Login.";
            if (null != actionListener) {
                AppEnv.getHandler().post(new DeleteFailureNotifier(actionListener));
            }
        }
        else if (false == IMParamJudge.isCustomUserIDLegal(targetId))
        {
            lastError = IMParamJudge.getLastError();
            if (null != actionListener) {
                AppEnv.getHandler().post(new DeleteFailureNotifier(actionListener));
            }
        }
        else
        {
            // From here on, the task reports failure and success through these two adapters; this
            // method reports nothing itself.
            final BlacklistTask task = new BlacklistTask();
            task.failedListener = new ActionFailureHandler(actionListener);
            task.doneEndListener = new ActionSuccessAdapter(actionListener);
            task.timeout = timeout;
            task.targetUserId = targetId;
            task.start();
        }
        
        return ret;
    }
    
    /**
     * Same bounds rule as getFriendCustomUserID, applied to the blacklist's ID list.
     */
    private static String getBlacklistCustomUserID(int index)
    {
        final ArrayList customUserIDsList = IMPrivateBlacklistMgr.getInstance().getCustomUserIDsList();
        
        if (index < 0 || index >= customUserIDsList.size())
        {
            return "";
        }
        else
        {
            return (String) customUserIDsList.get(index);
        }
    }
    
    /**
     * The check order decides which error is reported: init, login, request text, target ID, self,
     * already a friend. For example, an illegal text sent to yourself reports the text error. Each
     * failure posts its own notifier type.
     */
    public static long sendFriendRequest(String content,
            final String toCustomUserId, 
            long timeout, 
            final IMMyself.OnActionListener actionListener)
    {
        final long ret = System.currentTimeMillis() / 1000;
        
        if (false == IMPrivateMyself.getInstance().getRelationsInited())
        {
            lastError = "IMMyselfRelations Module Not Initialized Yet.";
            if (null != actionListener) {
        		AppEnv.getHandler().post(new SendFailureNotifier(actionListener));
        	}
        }
        else if (false == IMPrivateMyself.getInstance().isLogined())
        {
            lastError = "Counldn't send FriendRequest Before Login.";
            if (null != actionListener) {
                AppEnv.getHandler().post(new SendFailureNotifier(actionListener));
            }
        }
        else
        {
            // A null text is replaced before validation, so callers may pass null, and the sent
            // message then carries the replacement.
            if (null == content)
            {
                content = "";
            }
            if (false == IMParamJudge.isFriendRequestTextLegal(content))
            {
                lastError = IMParamJudge.getLastError();
                if (null != actionListener) {
                    AppEnv.getHandler().post(new FriendRequestTextIllegalNotifier(actionListener));
                }
            }
            else if (false == IMParamJudge.isCustomUserIDLegal(toCustomUserId))
            {
                lastError = IMParamJudge.getLastError();
                if (null != actionListener) {
                    AppEnv.getHandler().post(new FriendRequestUserIllegalNotifier(actionListener));
                }
            }
            else if (toCustomUserId.equals(IMMyself.getCustomUserID()))
            {
                lastError = "Couldn't Send FriendRequest To Yourself.";
                if (null != actionListener) {
                    AppEnv.getHandler().post(new FriendRequestToSelfNotifier(actionListener));
                }
            }
            else if (true == isFriend(toCustomUserId))
            {
                // isFriend repeats the init and ID checks that already passed here, so true means
                // the ID is in the friends list.
                lastError = "The User Is Already In Your FriendsList.";
                if (null != actionListener) {
                    AppEnv.getHandler().post(new FriendRequestAlreadyFriendNotifier(actionListener));
                }
            }
            else
            {
                // The caller's listener, which may be null, is wrapped in adapters that skip the
                // call when it is null.
                final UserMsgSender userMsgSender = new UserMsgSender();
                userMsgSender.failedListener = new SendFriendRequestFailedListener(actionListener);
                userMsgSender.doneEndListener = new SendFriendRequestDoneListener(actionListener);
                
                final IMUserMsg userMsg = new IMUserMsg();
                userMsg.mUserMsgType = IMUserMsg.UserMsgType.IMSDKFriendRequest;
                userMsg.mToCustomUserID = toCustomUserId;
                userMsg.mContent = content;
                userMsg.mFromCustomUserID = IMMyself.getCustomUserID();
                // The message's client send time is the same number this method returns.
                userMsg.mClientSendTime = ret;
                userMsgSender.userMsg = userMsg;
                userMsgSender.timeout = timeout;
                
                userMsgSender.start();
            }
        }
        
        return ret;
    }
    
    /**
     * Same return rules as isFriend: false also comes back on the two error paths, and only those
     * paths write lastError.
     */
    public static boolean isBlacklisted(String customUserId)
    {
        boolean ret = false;
        
        if (false == IMPrivateMyself.getInstance().getRelationsInited())
        {
            lastError = "IMMyselfRelations Module Not Initialized Yet.";
        }
        else if (false == IMParamJudge.isCustomUserIDLegal(customUserId))
        {
            lastError = IMParamJudge.getLastError();
        }
        else
        {
            ret = IMPrivateBlacklistMgr.getInstance().contains(customUserId);
        }
        
        return ret;
    }
    
    /**
     * The checks run init, login, ID, then membership. Every failure, including a user who is not
     * on the blacklist, reports through UpdateFailureNotifier.
     */
    public static long removeFromBlacklist(String customUserId, 
            long timeout, 
            IMMyself.OnActionListener callback)
    {
        final long ret = System.currentTimeMillis() / 1000;
        
        if (false == IMPrivateMyself.getInstance().getRelationsInited())
        {
            lastError = "IMMyselfRelations Module Not Initialized Yet.";
            if (null != callback) {
            	AppEnv.getHandler().post(new UpdateFailureNotifier(callback));
            }
        }
        else if (false == IMPrivateMyself.getInstance().isLogined())
        {
            lastError = "Counldn't send FriendRequest Before Login.";
            if (null != callback) {
                AppEnv.getHandler().post(new UpdateFailureNotifier(callback));
            }
        }
        else if (false == IMParamJudge.isCustomUserIDLegal(customUserId))
        {
            lastError = IMParamJudge.getLastError();
            if (null != callback) {
                AppEnv.getHandler().post(new UpdateFailureNotifier(callback));
            }
        }
        else
        {
            // isBlacklisted repeats checks that already passed, so false here means only that the
            // user is absent from the list.
            if (false == isBlacklisted(customUserId))
            {
                lastError = "No In Blacklist.";
                if (null != callback) {
                	AppEnv.getHandler().post(new UpdateFailureNotifier(callback));
                }
            }
            else
            {
                TeamDelMemberFromWbCmd cmd = new TeamDelMemberFromWbCmd();
                // The command addresses the user by the numeric uid from IMUsersMgr, not by the
                // custom ID, and its type field selects the blacklist.
                cmd.uid = IMUsersMgr.getInstance().getUID(customUserId);
                cmd.onCommonFailedListener = new CommonFailureHandlerB(callback);
                cmd.onRecvEndListener = new CommonSuccessHandlerB(callback);
                cmd.type = FriendsUpdateCmd.RelationType.BlackList;
                cmd.setTimeout(timeout);
                
                // scheduleTimeout() sends the command at once when connected. Otherwise it retries
                // every second until the timeout and then reports a send failure. The SOCKET_UPDATED
                // retry covers only command types 10001, 10002, 10101 and 10102, not this one.
                cmd.scheduleTimeout();
            }
        }
        
        return ret;
    }
    
    /**
     * Returns the manager's list object as given; this method makes no copy.
     */
    public static ArrayList getBlacklist()
    {
        return IMPrivateBlacklistMgr.getInstance().getCustomUserIDsList();
    }
    
    public static void setFriendsListChangedListener(final IMSDK.OnDataChangedListener listener)
    {
        friendsListChangedListener = listener;
    }
    
    public static void setBlacklistChangedListener(final IMSDK.OnDataChangedListener listener)
    {
        blacklistChangedListener = listener;
    }
    
    public static ArrayList getFriendsList()
    {
        return IMPrivateFriendsMgr.getInstance().getCustomUserIDsList();
    }
    
    /**
     * Holds the message from the most recent failed check in any method of this class. Success
     * never clears it, so read it only right after a failure.
     */
    public static String getLastError()
    {
        return lastError;
    }
    
    /**
     * Same check order as removeFromBlacklist. A not-initialized failure posts
     * RemoveFriendNotInitNotifier, while login, ID and not-a-friend failures post
     * DeleteFailureNotifier.
     */
    public static long removeFriend(String customUserId, 
            long timeout, 
            final IMMyself.OnActionListener callback)
    {
        final long ret = System.currentTimeMillis() / 1000;
        
        if (false == IMPrivateMyself.getInstance().getRelationsInited())
        {
            lastError = "IMMyselfRelations Module Not Initialized Yet.";
            if (null != callback) {
            	AppEnv.getHandler().post(new RemoveFriendNotInitNotifier(callback));
            }
        }
        else if (false == IMPrivateMyself.getInstance().isLogined())
        {
            lastError = "Counldn't Remove User From FriendsList Before Login.";
            if (null != callback) {
            	AppEnv.getHandler().post(new DeleteFailureNotifier(callback));
            }
        }
        else if (false == IMParamJudge.isCustomUserIDLegal(customUserId))
        {
            lastError = IMParamJudge.getLastError();
            if (null != callback) {
            	AppEnv.getHandler().post(new DeleteFailureNotifier(callback));
            }
        }
        else
        {
            if (false == isFriend(customUserId))
            {
                lastError = "No In FriendsList.";
                if (null != callback) {
                	AppEnv.getHandler().post(new DeleteFailureNotifier(callback));
                }
            }
            else
            {
                // Same command class as the blacklist removal, switched to the friends list by its
                // type field and answered through the non-B handler pair.
                TeamDelMemberFromWbCmd cmd = new TeamDelMemberFromWbCmd();
                cmd.uid = IMUsersMgr.getInstance().getUID(customUserId);
                cmd.onCommonFailedListener = new CommonFailureHandler(callback);
                cmd.onRecvEndListener = new CommonSuccessHandler(callback);
                cmd.type = FriendsUpdateCmd.RelationType.Friends;
                cmd.setTimeout(timeout);
                
                cmd.scheduleTimeout();
            }
        }
        
        return ret;
    }
    
    /**
     * Mirrors sendFriendRequest without the already-friend check: the reason text is validated
     * with isRejectReasonLegal, and the message type marks a rejection.
     */
    public static long rejectFriendRequest(String content, 
            final String toCustomUserId, 
            long timeout, 
            final IMMyself.OnActionListener actionListener)
    {
        final long ret = System.currentTimeMillis() / 1000;
        
        if (false == IMPrivateMyself.getInstance().getRelationsInited())
        {
            lastError = "IMMyselfRelations Module Not Initialized Yet.";
            if (null != actionListener) {
            	AppEnv.getHandler().post(new RejectFriendRequestNotInitNotifier(actionListener));
            }
        }
        else if (false == IMPrivateMyself.getInstance().isLogined())
        {
            lastError = "Counldn't send FriendRequest Before Login.";
            if (null != actionListener) {
                AppEnv.getHandler().post(new RejectFriendRequestNotLoggedInNotifier(actionListener));
            }
        }
        else
        {
            // A null reason is replaced before validation and is then sent as the message content.
            if (null == content)
            {
                content = "";
            }
            if (false == IMParamJudge.isRejectReasonLegal(content))
            {
                lastError = IMParamJudge.getLastError();
                if (null != actionListener) {
                	AppEnv.getHandler().post(new RejectReasonIllegalNotifier(actionListener));
                }
            }
            else if (false == IMParamJudge.isCustomUserIDLegal(toCustomUserId))
            {
                lastError = IMParamJudge.getLastError();
                if (null != actionListener) {
                	AppEnv.getHandler().post(new RejectUserIllegalNotifier(actionListener));
                }
            }
            else if (toCustomUserId.equals(IMMyself.getCustomUserID()))
            {
                lastError = "Couldn't Send RejectToFriendRequest To Yourself.";
                if (null != actionListener) {
                	AppEnv.getHandler().post(new RejectToSelfNotifier(actionListener));
                }
            }
            else
            {
                final UserMsgSender userMsgSender = new UserMsgSender();
                // The failure adapter fills failedListener, the same slot sendFriendRequest uses,
                // whereas agreeFriendRequest's task uses failedEndListener.
                userMsgSender.failedListener = new RejectFriendRequestFailedListener(actionListener);
                userMsgSender.doneEndListener = new RejectFriendRequestDoneListener(actionListener);
                
                final IMUserMsg userMsg = new IMUserMsg();
                userMsg.mUserMsgType = IMUserMsg.UserMsgType.IMSDKRejectToFriendRequest;
                userMsg.mToCustomUserID = toCustomUserId;
                userMsg.mContent = content;
                userMsg.mFromCustomUserID = IMMyself.getCustomUserID();
                userMsg.mClientSendTime = ret;
                userMsgSender.userMsg = userMsg;
                userMsgSender.timeout = timeout;
                
                userMsgSender.start();
            }
        }
        
        return ret;
    }
    
    /**
     * Takes no timeout and no text. After the init, login, ID and self checks pass, it starts an
     * AgreeFriendRequestTask stamped with the call's second count.
     */
    public static long agreeFriendRequest(final String targetId, 
            final IMMyself.OnActionListener actionListener)
    {
        final long ret = System.currentTimeMillis() / 1000;
        
        if (false == IMPrivateMyself.getInstance().getRelationsInited())
        {
            lastError = "IMMyselfRelations Module Not Initialized Yet.";
            if (null != actionListener) {
            	AppEnv.getHandler().post(new AgreeFriendRequestNotInitNotifier(actionListener));
            }
        }
        else if (false == IMPrivateMyself.getInstance().isLogined())
        {
            lastError = "Counldn't send FriendRequest Before Login.";
            if (null != actionListener) {
            	AppEnv.getHandler().post(new AgreeFriendRequestNotLoggedInNotifier(actionListener));
            }
        }
        else if (false == IMParamJudge.isCustomUserIDLegal(targetId))
        {
            lastError = IMParamJudge.getLastError();
            if (null != actionListener) {
            	AppEnv.getHandler().post(new AgreeFriendRequestIllegalIdNotifier(actionListener));
            }
        }
        else if (targetId.equals(IMMyself.getCustomUserID()))
        {
            lastError = "Couldn't Send AgreeToFriendRequest To Yourself.";
            if (null != actionListener) {
            	AppEnv.getHandler().post(new AgreeFriendRequestToSelfNotifier(actionListener));
            }
        }
        else
        {
            final AgreeFriendRequestTask agreeFriendRequestTask = new AgreeFriendRequestTask();
            agreeFriendRequestTask.failedEndListener = new AgreeFriendRequestFailedListener(actionListener);
            agreeFriendRequestTask.doneEndListener = new AgreeFriendRequestDoneListener(actionListener);
            agreeFriendRequestTask.targetUserId = targetId;
            // startTime is the same value this method returns to the caller.
            agreeFriendRequestTask.startTime = ret;
            
            agreeFriendRequestTask.start();
        }
        
        return ret;
    }
    
    /**
     * The listener fields are package-private so that observers in this package, such as
     * RelationsObserver, read them at notification time; null means no callback.
     */
    static IMMyself.OnInitializedListener initializedListener;
    static IMMyselfRelations.OnRelationsEventListener relationsEventListener;
    static IMSDK.OnDataChangedListener friendListListener;
    static IMSDK.OnDataChangedListener friendsListChangedListener;
    static IMSDK.OnDataChangedListener blacklistChangedListener;
    /**
     * Package-private so the notifier runnables read it when they run. Any failed call made before
     * that run replaces the text they report.
     */
    static String lastError;
}
