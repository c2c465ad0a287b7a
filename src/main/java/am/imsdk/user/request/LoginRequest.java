/*
 * Builds the login payload for a numeric UID; the reply and failure callbacks are overridden to do
 * nothing. The custom user ID is not a field here but is looked up from IMUsersMgr, so the UID
 * must already be mapped, for example by GetUidRequest.
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("synthetic-access")
public final class LoginRequest extends Command
{
	public String	appKey;									//应用标识符
	public long		uid;									//用户标识符
	public String	password;								//用户密码
	public boolean	autoLogin;								//是否自动登录，0=否，1=是
	public long		setupId;
	
	public LoginRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_LOGIN.getValue();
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
		if(this.uid == 0)
		{
			DTLog.e("mUID == 0");
			return;
		}
		if(!IMParamJudge.isPasswordLegal(this.password))
		{
			DTLog.e("!IMParamJudge.isPasswordLegal(mPassword)");
			return;
		}
		
		String customUserID = IMUsersMgr.getInstance().getCustomUserID(this.uid);
		if(customUserID.length() == 0)
		{
			DTLog.e("customUserID.length() == 0");
			return;
		}
		
		this.sendJsonObject.put("platform", "a");
		this.sendJsonObject.put("uid", this.uid);
		this.sendJsonObject.put("cid", customUserID);
		// The password goes into the payload as its MD5 string from DTTool, not as plain text.
		this.sendJsonObject.put("password", DTTool.getMD5String(this.password));
		this.sendJsonObject.put("appkey", this.appKey);
		// Auto-login also needs a non-zero setupId. Without one, the keys put above remain, but
		// "auto" and "setupid" are left out. This branch runs only when autoLogin is true, so
		// "auto" is always 1 here.
		if(this.autoLogin == true)
		{
			if(this.setupId == 0)
			{
				DTLog.e("mSetupID == 0");
				return;
			}
			else
			{
				this.sendJsonObject.put("auto", (this.autoLogin ? 1 : 0));
				this.sendJsonObject.put("setupid", this.setupId);
			}
		}
	}
}
