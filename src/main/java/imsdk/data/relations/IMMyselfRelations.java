package imsdk.data.relations;

import am.imsdk.callback.RelationsApi;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import java.util.ArrayList;

/**
 * 当前用户与其他用户之间的好友关系管理类
 */
public final class IMMyselfRelations {

    /**
     * 用户关系事件的回调
     */
    public static interface OnRelationsEventListener {
        /**
         * 与某个自定义ID建立好友关系时触发的回调
         *
         * @param customUserID 自定义ID
         * @param result       结果
         */
        void onBuildFriendshipWithUser(String customUserID, long result);

        /**
         * 完成初始化时的回调
         */
        void onInitialized();

        /**
         * 某自定义ID接受请求时触发回调
         *
         * @param customUserID 自定义ID
         * @param result       结果
         */
        void onReceiveAgreeToFriendRequest(String customUserID, long result);

        /**
         * 接收到来自某个自定义ID发送的好友请求时触发的回调
         *
         * @param customUserID     自定义ID
         * @param extraInfo        附加信息
         * @param requestResultCmd 结果
         */
        void onReceiveFriendRequest(String customUserID, String extraInfo, long requestResultCmd);

        /**
         * 某个自定义ID拒绝好友请求时触发的回调
         *
         * @param customUserID 自定义ID
         * @param extraInfo    附加信息
         * @param result       拒绝情况
         */
        void onReceiveRejectToFriendRequest(String customUserID, String extraInfo, long result);
    }

    /**
     * 对自定义ID的好友请求进行"同意"的响应
     *
     * @param customUserID   自定义ID
     * @param result         未使用
     * @param resultCallback 对好友请求进行"同意"的响应
     * @return 请求的回调ID
     */
    public static long agreeToFriendRequest(String customUserID, long result, IMMyself.OnActionListener resultCallback) {
        // The result argument is not forwarded. Only the user ID and callback reach RelationsApi.
        return RelationsApi.agreeFriendRequest(customUserID, resultCallback);
    }

    /**
     * 获取黑名单列表
     *
     * @return 黑名单列表
     */
    public static ArrayList getBlacklist() {
        // This returns a raw ArrayList. Callers must cast the elements.
        return RelationsApi.getBlacklist();
    }

    /**
     * 获取好友列表
     *
     * @return 好友列表
     */
    public static ArrayList getFriendsList() {
        return RelationsApi.getFriendsList();
    }

    /**
     * 获取错误码
     *
     * @return 返回错误码
     */
    public static String getLastError() {
        return RelationsApi.getLastError();
    }

    /**
     * 用户关系（好友和黑名单）数据管理模块是否已经初始化成功
     *
     * @return 若已经初始化则返回真，否则返回假
     */
    public static boolean isInitialized() {
        // Relation queries such as isMyFriend depend on this module being initialized.
        return RelationsApi.isRelationsInited();
    }

    /**
     * 判断用户是否为黑名单中的用户
     *
     * @param customUserID 自定义ID
     * @return 如果该用户为黑名单用户,则返回真,否则返回假
     */
    public static boolean isMyBlacklistUser(String customUserID) {
        // The answer comes from locally held relation data, so check isInitialized first.
        return RelationsApi.isBlacklisted(customUserID);
    }

    /**
     * 判断指定的自定义ID是否为当前用户的好友
     *
     * @param customUserID 自定义ID
     * @return 如果为好友则返回真,否则返回假
     */
    public static boolean isMyFriend(String customUserID) {
        return RelationsApi.isFriend(customUserID);
    }

    /**
     * 将指定的自定义ID移动到黑名单
     *
     * @param friendCustomUserID 要移动到黑名单的自定义ID
     * @param timeout            超时时间（秒）
     * @param listener           移动到黑名单列表的回调
     * @return 请求的回调ID
     */
    public static long moveUserToBlacklist(String friendCustomUserID, long timeout, IMMyself.OnActionListener listener) {
        // timeout is forwarded together with the user ID to RelationsApi.moveToBlacklist.
        // The returned long identifies the request.
        return RelationsApi.moveToBlacklist(friendCustomUserID, timeout, listener);
    }

    /**
     * 拒绝接受某自定义ID好友请求的响应
     *
     * @param customUserID   自定义ID
     * @param extraInfo      附加信息
     * @param timeout        超时时间（秒）
     * @param resultCallback 拒绝接受好友请求的回调
     * @return 请求的回调ID
     */
    public static long rejectToFriendRequest(String customUserID, String extraInfo, long timeout, IMMyself.OnActionListener resultCallback) {
        // The extra info and the timeout are both forwarded unchanged (RelationsApi takes the
        // text first, then the user ID).
        return RelationsApi.rejectFriendRequest(extraInfo, customUserID, timeout, resultCallback);
    }

    /**
     * 将指定的自定义ID从黑名单列表中移除
     *
     * @param targetID       自定义ID
     * @param timeout        超时时间（秒）
     * @param resultCallback 移除的回调
     * @return 请求的回调ID
     */
    public static long removeUserFromBlacklist(String targetID, long timeout, IMMyself.OnActionListener resultCallback) {
        // The timeout is forwarded with the target ID. The outcome arrives on
        // resultCallback.
        return RelationsApi.removeFromBlacklist(targetID, timeout, resultCallback);
    }

    /**
     * 将指定的自定义ID从好友列表中移除
     *
     * @param friendCustomUserID 自定义ID
     * @param timeout            超时时间（秒）
     * @param listener           将指定账号从好友列表中移除的回调
     * @return 请求的回调ID
     */
    public static long removeUserFromFriendsList(String friendCustomUserID, long timeout, IMMyself.OnActionListener listener) {
        // timeout is forwarded, as in moveUserToBlacklist.
        return RelationsApi.removeFriend(friendCustomUserID, timeout, listener);
    }

    /**
     * 向指定的自定义ID发送好友请求
     *
     * @param friendCustomUserID 自定义ID
     * @param extraInfo          附加消息
     * @param timeout            超时时间（秒）
     * @param resultCallback     请求发送的结果回调
     * @return 请求的回调ID
     */
    public static long sendFriendRequest(String friendCustomUserID, String extraInfo, long timeout, IMMyself.OnActionListener resultCallback) {
        // The extra info is sent along with the request. The return value identifies the request
        // for matching callbacks.
        // RelationsApi takes the text first, then the user ID.
        return RelationsApi.sendFriendRequest(extraInfo, friendCustomUserID, timeout, resultCallback);
    }

    /**
     * 设置黑名单发生变化的回调
     *
     * @param blacklistListener 黑名单发生变化的回调
     */
    public static void setOnBlacklistDataChangedListener(IMSDK.OnDataChangedListener blacklistListener) {
        RelationsApi.setBlacklistChangedListener(blacklistListener);
    }

    /**
     * 设置用户关系数据发生变化的回调
     *
     * @param friendsListListener 数据发生变化的回调
     */
    public static void setOnDataChangedListener(IMSDK.OnDataChangedListener friendsListListener) {
        RelationsApi.setFriendListListener(friendsListListener);
    }

    /**
     * 设置好友列表发生变化的回调函数
     *
     * @param friendsListListener 好友列表发生变化的回调函数
     */
    public static void setOnFriendsListDataChangedListener(IMSDK.OnDataChangedListener friendsListListener) {
        RelationsApi.setFriendsListChangedListener(friendsListListener);
    }

    /**
     * 设置数据管理模块的完成初始化的回调函数
     *
     * @param initializedListener 初始化的回调函数
     */
    public static void setOnInitializedListener(IMMyself.OnInitializedListener initializedListener) {
        // The initialization callback is set separately from onInitialized in
        // OnRelationsEventListener.
        RelationsApi.setOnInitializedListener(initializedListener);
    }

    /**
     * 设置用户关系事件的回调
     *
     * @param relationsEventListener 用户关系事件的回调
     */
    public static void setOnRelationsEventListener(OnRelationsEventListener relationsEventListener) {
        // A single events listener receives all relation events, including friend requests,
        // agreements and rejections.
        RelationsApi.setOnRelationsEventListener(relationsEventListener);
    }
}
