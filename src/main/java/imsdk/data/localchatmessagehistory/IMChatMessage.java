/*
 * Exposes, read-only, the fields of a user chat message that is bound at construction from the
 * static IMUserMsg.sCreatingUserMsg. The constructor reads whatever that static field holds at the
 * moment it runs, so the message must be placed there before calling new IMChatMessage(). Each
 * getter checks the bound message first. When it is null, the getter logs the problem and returns
 * a fallback value instead of throwing.
 */
package imsdk.data.localchatmessagehistory;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

/**
 * 记录本地的历史消息的封装类
 */
public final class IMChatMessage {

    /**
     * 失败状态码
     */
    public static final int FAILURE = -1;

    /**
     * 收发中状态码
     */
    public static final int SENDING_OR_RECVING = 1;

    /**
     * 成功状态码
     */
    public static final int SUCCESS = 0;

    /**
     * 用户聊天消息对象
     */
    private IMUserMsg mUserMsg = null;

    /**
     * 构造方法
     */
    public IMChatMessage() {
        // When no message is being created, the error is only logged and mUserMsg stays null, so
        // every getter takes its fallback branch.
        if (null == IMUserMsg.sCreatingUserMsg) {
            DTLog.e("IMUserMsg.sCreatingUserMsg == null");
        } else {
            mUserMsg = IMUserMsg.sCreatingUserMsg;
        }
    }

    /**
     * 获取客户端消息的发送时间
     *
     * @return 返回客户端消息时间
     */
    public final long getClientSendTime() {
        // A null message yields 0, which callers cannot tell apart from a real zero timestamp.
        if (mUserMsg == null) {
            DTLog.e("mUserMsg == null");
            return 0;
        }

        return mUserMsg.mClientSendTime;
    }

    /**
     * 获取消息的发送者
     *
     * @return 发送者的自定义ID
     */
    public final String getFromCustomUserID() {
        if (mUserMsg == null) {
            DTLog.e("mUserMsg == null");
            return "";
        }

        return mUserMsg.mFromCustomUserID;
    }

    /**
     * 获取服务器的发送时间
     *
     * @return 返回服务器消息时间
     */
    public final long getServerSendTime() {
        if (mUserMsg == null) {
            DTLog.e("mUserMsg == null");
            return 0;
        }

        return mUserMsg.mServerSendTime;
    }

    /**
     * 获取消息的状态
     *
     * @return An int representing the chat message's current status(IMChatMessage.FAILURE / IMChatMessage.SENDING_OR_RECVING / IMChatMessage.SUCCESS).
     */
    public final int getState() {
        if (mUserMsg == null) {
            DTLog.e("mUserMsg == null");
            return 0;
        }

        return mUserMsg.mStatus;
    }

    /**
     * 返回消息文本
     *
     * @return 语音消息时返回"语音消息";图片消息时返回"图片消息";文本消息时返回消息文本
     */
    public final String getText() {
        if (mUserMsg == null) {
            DTLog.e("mUserMsg == null");
            return "";
        }

        // Audio and photo messages return fixed placeholder labels instead of mContent, so a list
        // preview shows a label; every other type returns the stored content unchanged.
        if (mUserMsg.mUserMsgType == IMUserMsg.UserMsgType.Audio) {
            return "语音消息";
        } else if (mUserMsg.mUserMsgType == IMUserMsg.UserMsgType.Photo) {
            return "图片消息";
        } else {
            return mUserMsg.mContent;
        }
    }

    /**
     * 获取消息的接收者
     *
     * @return 接收者的自定义ID
     */
    public final String getToCustomUserID() {
        if (mUserMsg == null) {
            DTLog.e("mUserMsg == null");
            return "";
        }

        return mUserMsg.mToCustomUserID;
    }

    /**
     * 判断消息是否是接收消息
     *
     * @return 接收消息返回true;发送消息返回false
     */
    public final boolean isReceivedMessage() {
        // With no bound message this reports false, so an unbound instance is treated as a sent
        // message.
        if (mUserMsg == null) {
            DTLog.e("mUserMsg == null");
            return false;
        }

        return mUserMsg.mIsRecv;
    }
}
