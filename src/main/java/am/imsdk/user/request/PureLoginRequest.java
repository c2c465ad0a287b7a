/*
 * Builds a request that identifies the user by custom user ID rather than numeric UID, with the
 * password sent as an MD5 string; its response and failure callbacks do nothing. The login flag is
 * sent as an integer.
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("synthetic-access")
public final class PureLoginRequest extends Command
{
	public String appKey;
	public String customUserID;
	public String	password;
	
	public boolean login;
	
	public PureLoginRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_PURE.getValue();
	}
	
	@Override
	public final void onRecvError(long errorCode, JSONObject errorJsonObject)
	{
	}
	
	@Override
	public final void onSendFailed()
	{
	}
	
	@Override
	public final void onNoRecv()
	{
	}
	
	@Override
	public final void onRecv(JSONObject recvJsonObject)
	{
	}
	
	@Override
	public final void initSendJsonObject() throws JSONException
	{
		// The ID is checked before the password. Either failure logs and returns before any key is
		// put, which leaves sendJsonObject without any of these fields.
		if(!IMParamJudge.isCustomUserIDLegal(this.customUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(mCustomUserID) , mCustomUserID=" + this.customUserID);
			return;
		}
		if(!IMParamJudge.isPasswordLegal(this.password))
		{
			DTLog.e("!IMParamJudge.isPasswordLegal(mPassword)");
			return;
		}
		// A login value of true maps to 1 and false maps to 0.
		this.sendJsonObject.put("login", (this.login ? 1 : 0));
		this.sendJsonObject.put("platform", "a");
		this.sendJsonObject.put("cid", this.customUserID);
		this.sendJsonObject.put("password", DTTool.getMD5String(this.password));
		this.sendJsonObject.put("appkey", this.appKey);
	}
}
