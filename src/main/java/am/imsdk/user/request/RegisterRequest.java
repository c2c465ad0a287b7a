/*
 * Builds a registration payload with platform "a" and the app key, plus an optional custom user ID
 * and an optional MD5-hashed password.
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;

@SuppressWarnings("synthetic-access")
public final class RegisterRequest extends Command
{
	public String	customUserID;
	public String	password;
	public String	appKey;
	
	public RegisterRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_REGISTER.getValue();
	}
	
	@Override
	public final void initSendJsonObject() throws JSONException
	{
		// A custom ID is optional. A null or empty ID skips this check and is left out of the
		// payload below, while a non-empty ID must pass isCustomUserIDLegal.
		if(!IMParamJudge.isCustomUserIDLegal(this.customUserID) && this.customUserID != null && this.customUserID.length() != 0)
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(mCustomUserID) && mCustomUserID != null && mCustomUserID.length() != 0");
			return;
		}
		if(!IMParamJudge.isPasswordLegal(this.password))
		{
			DTLog.e("!IMParamJudge.isPasswordLegal(mPassword)");
			return;
		}
		
		this.sendJsonObject.put("platform", "a");
		if(this.customUserID != null && this.customUserID.length() != 0)
		{
			this.sendJsonObject.put("cid", this.customUserID);
		}
		// The password is hashed before sending and is put only when it is non-empty.
		if(this.password != null && this.password.length() != 0)
		{
			this.sendJsonObject.put("password", DTTool.getMD5String(this.password));
		}
		this.sendJsonObject.put("appkey", this.appKey);
	}
}
