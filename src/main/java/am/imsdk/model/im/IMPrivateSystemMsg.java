/*
 * Holds one system message so it can be saved to disk as JSON, keyed by the receiving UID and the
 * message ID. The JSON constructor fills the fields from a server object. generateLocalFullPath
 * then places the file in a level-1 directory for the receiver and names it after the message ID,
 * in encrypted and decrypted form.
 */
package am.imsdk.model.im;

import am.imsdk.util.JsonFileModel;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.IMSystemMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条系统消息
 * 系统消息持久化使用
 */
public final class IMPrivateSystemMsg extends JsonFileModel {

    // 系统消息的所有信息
    public IMSystemMessage mSystemMessage;

    // 接收消息的uid
	public long mToUID;

	// 系统消息的唯一ID
	public long mMsgID;

	// 生成file path
	@Override
    public final boolean generateLocalFullPath() {
        // 设置加密文件路径
        setDirectory(DTTool.getSecretString(mToUID), 1);
        // 设置解密文件路径
        setDecryptedDirectory("" + mToUID, 1);

        // 设置文件名
        mLocalFileName = DTTool.getSecretString(mMsgID);
		mDecryptedLocalFileName = "" + mMsgID;

        return true;
    }

/**
 * 构造函数
 */
public IMPrivateSystemMsg() {
    // 系统消息内容
    mSystemMessage = new IMSystemMessage();

    super.addForceField("mSystemMessage"); // 强制解析该字段

    // 设置加密文件路径
    addDirectory("ISMR");
    // 设置解密文件路径
    addDecryptedDirectory("IMSystemMsgRecord");
}

/**
 * 构造函数
 * @param jsonObject 系统消息的json数据
 */
public IMPrivateSystemMsg(JSONObject jsonObject) {
    // this() runs first so mSystemMessage exists and the root directories are set before parsing
    // writes into them.
    this();

    // 解析
    try {
        mToUID = jsonObject.getLong("touid");
        mSystemMessage.mServerSendTime = jsonObject.getLong("sendtime");
        mSystemMessage.mContent = jsonObject.getString("msgcontent");
        mMsgID = jsonObject.getLong("systemmsgid");
    } catch (JSONException e) {
        e.printStackTrace();
        DTLog.e("jsonObject.get error! jsonObject=" + jsonObject);
    }
}
}
