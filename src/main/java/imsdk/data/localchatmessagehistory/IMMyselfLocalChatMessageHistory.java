package imsdk.data.localchatmessagehistory;

import am.imsdk.callback.ChatMessageBridge;

import imsdk.data.IMMyself;

/**
 * 当前用户聊天消息历史管理类
 */
public final class IMMyselfLocalChatMessageHistory {

    /**
     * 下载表情文件
     *
     * @param listener 下载的回调接口，用于进行一些下载进度的通知
     */
    public static void downloadExpressionFile(IMMyself.OnActionDownloadProgressListener listener) {
        // Download progress and completion are reported only through the listener.
        ChatMessageBridge.requestDownload(listener);
    }

    /**
     * 获取聊天消息
     *
     * @param customUserID 自定义的用户ID
     * @param index        消息的索引值
     * @return 此索引对应的聊天消息
     */
    public static IMChatMessage getChatMessage(String customUserID, int index) {
        // The index is passed on unchanged. Its valid range and order are set by
        // ChatMessageBridge.
        return ChatMessageBridge.getChatMessage(customUserID, index);
    }

    /**
     * 返回和该用户之间的聊天记录总条数
     *
     * @param customUserID 自定义的用户ID
     * @return 用户聊天记录总数(出错时可以调用 getLastError() 方法获取错误原因)
     */
    public static long getChatMessageCount(String customUserID) {
        // The count is a long. When it is unreliable, getLastError gives the reason.
        return ChatMessageBridge.getChatMessageCount(customUserID);
    }

    /**
     * 获取最后一条消息
     *
     * @param customUserID 用户ID
     * @return IMChatMessage 返回IMChatMessage对象
     */
    public static IMChatMessage getLastChatMessage(String customUserID) {
        return ChatMessageBridge.getFirstChatMessage(customUserID);
    }

    /**
     * 获取错误码
     *
     * @return 返回出错的错误码
     */
    public static String getLastError() {
        return ChatMessageBridge.getLastError();
    }

    /**
     * 删除用户的聊天记录
     *
     * @param customUserID 自定义的用户ID
     */
    public static void removeAllChatMessage(String customUserID) {
        // This clears the whole history with this one user, not a single message.
        ChatMessageBridge.clearChatHistory(customUserID);
    }
}
