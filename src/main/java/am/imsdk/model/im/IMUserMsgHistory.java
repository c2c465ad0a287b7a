/*
 * Base for a per-peer message history: an ordered list of string keys naming the messages
 * exchanged with one peer, plus an unread count and the owner's UID. Each key has one of three
 * forms: "R_" plus ID for a received message, "S_" plus ID for a sent message the server has
 * confirmed, or the bare clientSendTime for one not yet confirmed. getUserMsg decodes a key and
 * fetches the message from IMUserMsgsMgr, and getIndex encodes a message back into its key. The
 * replace methods turn an unsent key into a sent one in place once the server returns an ID, and
 * new keys are inserted at index 0.
 */
package am.imsdk.model.im;

import am.imsdk.util.JsonFileModel;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

/**
 * User消息的历史记录
 */
public class IMUserMsgHistory extends JsonFileModel {
    // 对面的customUserID
    public String mOppositeCustomUserID = "";

    // 所有相关User消息的唯一标识（接收或者发送的消息Key拼接前面的“R_”或者“S_”，
    // 未发送成功的则保存clientSendTime，因为clientSendTime是消息的唯一标识，
    // 所以每次删除user消息历史记录的时候也要根据clientSendTime删除）
    public ArrayList mAryUserMsgKeys;

    // 未读消息数量
    public long mUnreadMessageCount;

    // 使用到的sdkUID
    public long mUID;

    /**
     * 构造函数
     */
    public IMUserMsgHistory() {
        super();

        // 文件夹层级
        mLevel = 2;
        // The owner is fixed to whoever is logged in at construction. Subclasses build paths from
        // it, and the manager compares it with the current UID.
        mUID = IMPrivateMyself.getInstance().getUID();

        mAryUserMsgKeys = new ArrayList();

        // 设置加密路径
        addDirectory("IUM");
        // 设置解密路径
        addDecryptedDirectory("IMUserMsg");
    }

    // 获取消息总数
    public int getCount() {
        return mAryUserMsgKeys.size();
    }

    // 获取索引值，失败返回-1
    public int getIndex(IMUserMsg userMsg) {
        // The order matters. A received message with ID 42 is looked up as "R_42", and a sent one
        // as "S_42". Before the server replies the ID is 0, so it is found by clientSendTime, e.g.
        // "1700". Returns -1 when absent.
        if (userMsg.mIsRecv)
            return mAryUserMsgKeys.indexOf("R_" + userMsg.mMsgID);

        if (userMsg.mMsgID != 0)
            return mAryUserMsgKeys.indexOf("S_" + userMsg.mMsgID);

        // 当前消息的ID为0表示还没收到服务器的返回，按clientSendTime查找
        return mAryUserMsgKeys.indexOf(userMsg.mClientSendTime + "");
    }

    /**
     * 获得新消息的通知字符串
     */
    public String getNewMsgNotificationKey() {
        // Returns an empty string when no peer is set. Otherwise the key is distinct per peer:
        // peer "u1" gives "newMsgNotificationKey:u1".
        String newMsgNotificationKey = "";

        do {
            if (mOppositeCustomUserID.length() == 0) {
                DTLog.e("mOppositeCustomUserID.length() == 0");
                break;
            }

            newMsgNotificationKey = "newMsgNotificationKey:" + mOppositeCustomUserID;
        } while (false);

        return newMsgNotificationKey;
    }

    /**
     * 获取索引对应的User消息
     *
     * @param index 索引值
     */
    public IMUserMsg getUserMsg(int index) {
        IMUserMsg userMsg = null;

        do {
            // Out-of-range indexes give null rather than an exception from the list.
            if (index >= mAryUserMsgKeys.size()) {
                DTLog.e("index >= mAryUserMsgKeys.size()");
                break;
            }

            if (index < 0) {
                DTLog.e("index < 0");
                break;
            }

            String string = (String) mAryUserMsgKeys.get(index);

            if (string.startsWith("R_")) {
                // For "R_42", substring(2) gives "42". A zero ID counts as invalid and yields
                // null, and a key that is not a number after the prefix throws
                // NumberFormatException.
                long msgID = Long.parseLong(string.substring(2));
                if (msgID == 0) {
                    DTLog.e("msgID == 0");
                    break;
                }

                userMsg = IMUserMsgsMgr.getInstance().getRecvUserMsg(mOppositeCustomUserID, msgID);
                break;
            }

            if (string.startsWith("S_")) {
                long msgID = Long.parseLong(string.substring(2));
                if (msgID == 0) {
                    DTLog.e("msgID == 0");
                    break;
                }

                userMsg = IMUserMsgsMgr.getInstance().getSentUserMsg(mOppositeCustomUserID, msgID);
                break;
            }

            // Any key without a prefix is read as a clientSendTime.
            long clientSendTime = Long.parseLong(string);
            if (clientSendTime == 0) {
                DTLog.e("clientSendTime == 0");
                break;
            }

            userMsg = IMUserMsgsMgr.getInstance().getUnsentUserMsg(mOppositeCustomUserID, clientSendTime);

        } while (false);

        return userMsg;
    }

    /**
     * 插入接收到的消息
     *
     * @param msgID 消息的ID（服务器版）
     */
    public void insertRecvUserMsg(long msgID) {
        // Received keys go to the front, so index 0 always holds the latest insertion.
        mAryUserMsgKeys.add(0, "R_" + msgID);
    }

    /**
     * 插入用户未发送的消息
     *
     * @param clientSendTime 客户端生成消息时刻的时间戳，单位毫秒，本地用于和消息绑定的关键字
     */
    public void insertUnsentUserMsg(long clientSendTime) {
        mAryUserMsgKeys.add(0, "" + clientSendTime);
    }

    /**
     * 替换未发送消息的Key
     *
     * @param clientSendTime  原生成时候的clientSendTime
     * @param msgID 获取发送成功后的消息ID
     */
    public void replaceUnsentUserMsgToSent(long clientSendTime, long msgID) {
        // Searches from the end for an unsent key equal to clientSendTime and swaps it for the
        // sent key at the same index, so the message keeps its position. For example, keys
        // ["R_5","1700"] with clientSendTime 1700 and msgID 42 become ["R_5","S_42"].
        for (int i = mAryUserMsgKeys.size() - 1; i >= 0; i--) {
            String string = (String) mAryUserMsgKeys.get(i);

            if (string.startsWith("R_"))
                continue;
            if (string.startsWith("S_"))
                continue;

            if (Long.parseLong(string) == clientSendTime) {
                mAryUserMsgKeys.remove(i);
                mAryUserMsgKeys.add(i, "S_" + msgID);
                return;
            }
        }
        // If no unsent key matched, the sent message is still recorded, at the front.
        mAryUserMsgKeys.add(0, "S_" + msgID);
    }

    /**
     * 替换未发送消息的Key
     *
     * @param userMsg 未发送的user消息
     */
    public void replaceUnsentUserMsgToSent(IMUserMsg userMsg) {
        do {
            // Both values must be non-zero; otherwise the list is left unchanged.
            if (userMsg.mClientSendTime == 0) {
                DTLog.e("userMsg.mClientSendTime == 0");
                break;
            }

            if (userMsg.mMsgID == 0) {
                DTLog.e("userMsg.mMsgID == 0");
                break;
            }

            // Same search and in-place swap as the overload taking clientSendTime and msgID.
            for (int i = mAryUserMsgKeys.size() - 1; i >= 0; i--) {
                String string = (String) mAryUserMsgKeys.get(i);

                if (string.startsWith("R_"))
                    continue;
                if (string.startsWith("S_"))
                    continue;

                if (Long.parseLong(string) == userMsg.mClientSendTime) {
                    mAryUserMsgKeys.remove(i);
                    mAryUserMsgKeys.add(i, "S_" + userMsg.mMsgID);
                    return;
                }
            }

            mAryUserMsgKeys.add(0, "S_" + userMsg.mMsgID);
        } while (false);
    }
}
