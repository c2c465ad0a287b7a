/*
 * Wraps a group chat message taken from the static IMTeamMsg.sCreatingTeamMsg when constructed,
 * and exposes its fields read-only. The constructor captures whatever that static field holds at
 * that moment, so it has to be set beforehand. Every getter guards against a null bound message by
 * logging and returning 0, an empty string or false.
 */
package imsdk.data.recentgroups;

import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

/**
 * 群组聊天最新信息的封装类
 */
public final class IMGroupChatMessage {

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
     * 群聊聊天消息对象
     */
    private IMTeamMsg mTeamMsg = null;

    /**
     * 构造方法
     */
    public IMGroupChatMessage() {
        // A null static message is only logged; mTeamMsg stays null and every later getter falls
        // back.
        if (null == IMTeamMsg.sCreatingTeamMsg) {
            DTLog.e("IMTeamMsg.sCreatingTeamMsg == null");
        } else {
            mTeamMsg = IMTeamMsg.sCreatingTeamMsg;
        }
    }

    /**
     * 获取客户端消息的发送时间
     *
     * @return 客户端消息时间
     */
    public final long getClientSendTime() {
        if (mTeamMsg == null) {
            DTLog.e("mTeamMsg == null");
            return 0;
        }

        return mTeamMsg.mClientSendTime;
    }

    /**
     * 获取消息的发送者
     *
     * @return 发送者的自定义ID
     */
    public final String getFromCustomUserID() {
        if (mTeamMsg == null) {
            DTLog.e("mTeamMsg == null");
            return "";
        }

        return mTeamMsg.mFromCustomUserID;
    }

    /**
     * 获取群组ID
     *
     * @return 群组ID
     */
    public final String getGroupID() {
        if (mTeamMsg == null) {
            DTLog.e("mTeamMsg == null");
            return "";
        }

        // Unlike the other getters, this one does not return the stored team ID directly but first
        // passes it through DTTool.getSecretString.
        return DTTool.getSecretString(mTeamMsg.mTeamID);
    }

    /**
     * 获取服务器的发送时间
     *
     * @return 服务器消息时间
     */
    public final long getServerSendTime() {
        if (mTeamMsg == null) {
            DTLog.e("mTeamMsg == null");
            return 0;
        }

        return mTeamMsg.mServerSendTime;
    }

    /**
     * 获取消息的状态
     *
     * @return An int representing the chat message's current status(IMGroupChatMessage.FAILURE / IMGroupChatMessage.SENDING_OR_RECVING / IMGroupChatMessage.SUCCESS).
     */
    public final int getStatus() {
        if (mTeamMsg == null) {
            DTLog.e("mTeamMsg == null");
            return 0;
        }

        return mTeamMsg.mStatus;
    }

    /**
     * 返回消息文本
     *
     * @return String
     */
    public final String getText() {
        if (mTeamMsg == null) {
            DTLog.e("mTeamMsg == null");
            return "";
        }

        // Unlike IMChatMessage.getText, no placeholder is chosen by message type; mContent is
        // returned as stored.
        return mTeamMsg.mContent;
    }

    /**
     * 判断消息是否是接收消息
     *
     * @return If the message is received, return true, otherwise return false.
     */
    public final boolean isReceivedMessage() {
        // Without a bound message this returns false, so callers see the message as sent rather
        // than received.
        if (mTeamMsg == null) {
            DTLog.e("mTeamMsg == null");
            return false;
        }

        return mTeamMsg.mIsRecv;
    }
}
