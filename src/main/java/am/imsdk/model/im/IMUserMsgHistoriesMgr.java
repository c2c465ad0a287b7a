/*
 * Caches one history object per peer, kept separately for ordinary chats and for customer-service
 * chats, inside a process-wide singleton. Each getter scans its list for the peer's custom user ID
 * and returns the cached object. On a miss it creates one, which takes the current UID in its
 * constructor, then sets the peer, loads it from its file and caches it. The cache is tied to one
 * login: if an entry visited during the scan was made under another UID, the getter returns null.
 * Calling newInstance after the user changes gives an empty cache again.
 */
package am.imsdk.model.im;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

/**
 * 所有User消息历史管理者Manager
 */
public final class IMUserMsgHistoriesMgr {
    // 和用户聊天的User消息历史
    private ArrayList mAryUserChatMsgHistories;

    // 和客服聊天的User消息历史
    private ArrayList mAryUserCustomMsgHistories;

    // 单例对象
    private static volatile IMUserMsgHistoriesMgr sSingleton = null;

    /**
     * 获取单例指针
     *
     * @return 单例对象
     */
    public final static IMUserMsgHistoriesMgr getInstance() {
        // Double-checked locking: the volatile field makes the constructed object visible to other
        // threads once the unlocked read sees it.
        if (sSingleton == null) {
            synchronized (IMUserMsgHistoriesMgr.class) {
                if (sSingleton == null)
                    sSingleton = new IMUserMsgHistoriesMgr();
            }
        }
        return sSingleton;
    }

    /**
     * 重置单例对象
     */
    public final static void newInstance() {
        synchronized (IMUserMsgHistoriesMgr.class) {
            // Drops every cached history. Objects already handed out are not affected, and the
            // next getter call loads from file again.
            sSingleton = new IMUserMsgHistoriesMgr();
        }
    }

    /**
     * 构造函数
     */
    private IMUserMsgHistoriesMgr() {
        // 与普通IM用户聊天的消息历史
        mAryUserChatMsgHistories = new ArrayList();

        // 与客服聊天的消息历史
        mAryUserCustomMsgHistories = new ArrayList();
    }

    /**
     * 获取User聊天消息历史
     *
     * @param customUserID 对方的customUserID
     */
    public final IMUserChatMsgHistory getUserChatMsgHistory(String customUserID) {
        IMUserChatMsgHistory userMsgHistory = null;

        do {

            // A linear search. Each peer has at most one entry, because entries are added only
            // after a miss.
            for (Object object : mAryUserChatMsgHistories) {
                IMUserChatMsgHistory userMsgHistory_internal = null;
                if (object instanceof IMUserChatMsgHistory) {
                    userMsgHistory_internal = (IMUserChatMsgHistory) object;
                } else {
                    continue;
                }

                // This runs for every entry visited before a match. One stale entry from an
                // earlier login makes every lookup that reaches it return null, not only lookups
                // for its own peer.
                if (userMsgHistory_internal.mUID != IMPrivateMyself.getInstance().getUID()) {
                    DTLog.e("history.mUID != IMPrivateMyself.getInstance().getUID() ,history.mUID=" + userMsgHistory_internal.mUID + " IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());
                    return null;
                }

                if (userMsgHistory_internal.mOppositeCustomUserID.equals(customUserID)) {
                    userMsgHistory = userMsgHistory_internal;
                    break;
                }
            }

            if (userMsgHistory != null)
                break;

            // The new object takes its UID from the current login, so it passes the check above on
            // later calls. readFromFile fills its keys from the saved file.
            userMsgHistory = new IMUserChatMsgHistory();
            userMsgHistory.mOppositeCustomUserID = customUserID;
            userMsgHistory.readFromFile();

            mAryUserChatMsgHistories.add(userMsgHistory);
        } while (false);

        return userMsgHistory;
    }

    /**
     * 获取与客服聊天的User消息历史
     *
     * @param customUserID 对方的customUserID
     */
    public final IMUserCustomMsgHistory getUserCustomMsgHistory(String customUserID) {
        IMUserCustomMsgHistory userMsgHistory = null;

        do {

            // Same steps as getUserChatMsgHistory, applied to the customer-service list.
            for (Object object : mAryUserCustomMsgHistories) {
                IMUserCustomMsgHistory userMsgHistory_internal = null;
                if (object instanceof IMUserCustomMsgHistory) {
                    userMsgHistory_internal = (IMUserCustomMsgHistory) object;
                } else {
                    continue;
                }

                if (userMsgHistory_internal.mUID != IMPrivateMyself.getInstance().getUID()) {
                    DTLog.e("history.mUID != IMPrivateMyself.getInstance().getUID(),history.mUID=" + userMsgHistory_internal.mUID + " IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());
                    return null;
                }

                if (userMsgHistory_internal.mOppositeCustomUserID.equals(customUserID)) {
                    userMsgHistory = userMsgHistory_internal;
                    break;
                }
            }

            if (userMsgHistory != null)
                break;

            userMsgHistory = new IMUserCustomMsgHistory();
            userMsgHistory.mOppositeCustomUserID = customUserID;
            userMsgHistory.readFromFile();

            mAryUserCustomMsgHistories.add(userMsgHistory);
        } while (false);

        return userMsgHistory;
    }
}
