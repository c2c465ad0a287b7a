package imsdk.data.recentcontacts;

import am.imsdk.callback.RecentContactsHelper;

import imsdk.data.IMSDK;

import java.util.ArrayList;

/**
 * 最近联系人管理类
 */
public final class IMMyselfRecentContacts {

    /**
     * 清空所有最近聊天人的未读消息数目
     *
     * @return 执行是否成功
     */
    public static boolean clearUnreadChatMessage() {
        // This clears unread counts for every recent contact in one call. Use the String overload
        // to clear a single user.
        return RecentContactsHelper.clearAllUnread();
    }

    /**
     * 清空最近聊天人的未读消息数目
     *
     * @param customUserID 自定义的用户ID
     * @return 执行是否成功
     */
    public static boolean clearUnreadChatMessage(String customUserID) {
        return RecentContactsHelper.clearUnread(customUserID);
    }

    /**
     * 获取错误码
     *
     * @return 返回错误码
     */
    public static String getLastError() {
        return RecentContactsHelper.getLastError();
    }

    /**
     * 获取最近聊天人的总共未读消息数目
     *
     * @return 未读消息数目
     */
    public static long getUnreadChatMessageCount() {
        return RecentContactsHelper.getTotalUnreadCount();
    }

    /**
     * 获取最近聊天人的未读消息数目
     *
     * @param customUserID 自定义的用户ID
     * @return 未读消息数目
     */
    public static long getUnreadChatMessageCount(String customUserID) {
        // This is the unread count for one user. The no-argument form returns the total across all
        // recent contacts.
        return RecentContactsHelper.getUnreadCount(customUserID);
    }

    /**
     * 获取指定索引的自定义ID
     *
     * @param index 要获取自定义ID的索引
     * @return 自定义ID
     */
    public static String getUser(int index) {
        // The index refers to the helper's recent-contacts list. Its range follows that list's
        // size.
        return RecentContactsHelper.getCustomUserIDAt(index);
    }

    /**
     * 获取最近聊天用户列表
     *
     * @return 最近聊天用户ID列表
     */
    public static ArrayList getUsersList() {
        // The list is a raw ArrayList. Callers must cast its elements themselves.
        return RecentContactsHelper.getCustomUserIDsList2();
    }

    /**
     * 删除最近联系人
     *
     * @param customUserID 自定义ID
     * @return 执行是否成功
     */
    public static boolean removeUser(String customUserID) {
        return RecentContactsHelper.removeCustomUser(customUserID);
    }

    /**
     * 设置最近聊天列表发生变化的回调
     *
     * @param listener 最近聊天列表发生变化的回调
     */
    public static void setOnDataChangedListener(IMSDK.OnDataChangedListener listener) {
        RecentContactsHelper.setOnDataChangedListener(listener);
    }

}
