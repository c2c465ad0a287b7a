package imsdk.data.recentgroups;

import am.imsdk.util.JsonFileModel;
import am.imsdk.callback.RecentGroupsHelper;

import imsdk.data.IMSDK;

import java.util.ArrayList;

/**
 * 最近群组管理类
 */
public final class IMMyselfRecentGroups extends JsonFileModel {

    /**
     * 清空所有最近聊天群组的未读消息数目
     *
     * @return 执行是否成功
     */
    public static boolean clearUnreadChatMessage() {
        // This clears unread counts for all recent groups at once.
        return RecentGroupsHelper.clearAllUnread();
    }

    /**
     * 清空最近聊天群组的未读消息数目
     *
     * @param groupID 群组的ID
     * @return 执行是否成功
     */
    public static boolean clearUnreadChatMessage(String groupID) {
        return RecentGroupsHelper.clearUnread(groupID);
    }

    /**
     * 获取指定群组的聊天消息总数
     *
     * @param groupID 群组的ID
     * @return 聊天消息总数
     */
    public static int getChatMessageCount(String groupID) {
        // The count is an int here, while the totals elsewhere are long.
        return RecentGroupsHelper.getMessageCount(groupID);
    }

    /**
     * 获取指定群组的群聊聊天消息.
     *
     * @param groupID 群组的ID
     * @param index   群聊聊天消息的索引值
     * @return 返回指定群组指定索引的消息对象
     */
    public static IMGroupChatMessage getGroupChatMessage(String groupID, int index) {
        // The index is passed on unchanged. Use getChatMessageCount for the range.
        return RecentGroupsHelper.getGroupChatMessage(groupID, index);
    }

    /**
     * 获取最近群聊群组列表
     *
     * @return 最近群聊群组列表
     */
    public static ArrayList getGroupsList() {
        // This returns a raw ArrayList of recent groups. Callers must cast the elements.
        return RecentGroupsHelper.getCustomUserIDsList3();
    }

    /**
     * 获取错误码
     *
     * @return 返回错误码
     */
    public static String getLastError() {
        return RecentGroupsHelper.getLastError();
    }

    /**
     * 获取最近聊天群组的总共未读消息数目
     *
     * @return 未读消息数目
     */
    public static long getUnreadChatMessageCount() {
        return RecentGroupsHelper.getTotalUnreadCount();
    }

    /**
     * 删除最近联系群组
     *
     * @param groupID 要删除最近联系的群组ID
     * @return 执行是否成功
     */

    public static boolean removeGroup(String groupID) {
        // The boolean reports whether the helper removed the group.
        return RecentGroupsHelper.removeGroup(groupID);
    }

    /**
     * 设置最近联系群组发生变化的回调
     *
     * @param listener 最近联系群组发生变化的回调接口
     */
    public static void setOnDataChangedListener(IMSDK.OnDataChangedListener listener) {
        RecentGroupsHelper.setOnDataChangedListener(listener);
    }
}
