package am.imsdk.model.ambase;

import am.imsdk.model.IMPrivateMyself;

import java.util.HashMap;

/**
 * Base of the in-memory message caches of the signed-in user: received, sent and unsent messages.
 */
public abstract class IMBaseMsgsMgr {
	/**
	 * 所属用户的uid，构造时确定
	 */
	protected long mUID;

	// 收到的消息
	protected HashMap<String, IMBaseMsg> mMapBaseMsgsRecv = new HashMap<String, IMBaseMsg>();
	// 已发送的消息
	protected HashMap<String, IMBaseMsg> mMapBaseMsgsSent = new HashMap<String, IMBaseMsg>();
	// 未发送的消息
	protected HashMap<String, IMBaseMsg> mMapBaseMsgsUnsent = new HashMap<String, IMBaseMsg>();

	/**
	 * The uid is fixed at construction, so messages for a user who logs in later need a new
	 * instance.
	 */
	public IMBaseMsgsMgr() {
		mUID = IMPrivateMyself.getInstance().getUID();
	}
}
