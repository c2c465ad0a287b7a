/*
 * Holds the text of one system message and the time the server sent it.
 */
package imsdk.data;

/**
 * 系统消息
 * 它的字段由JsonFileModel按名字读写，所以需要公开的无参构造函数
 */
public final class IMSystemMessage {
	/**
	 * 系统消息内容
	 */
	public String mContent = "";

	/**
	 * 服务器发送时间
	 */
	public long mServerSendTime;

	public IMSystemMessage() {
	}
}
