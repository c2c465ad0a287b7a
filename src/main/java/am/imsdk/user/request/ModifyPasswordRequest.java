/*
 * Builds a password change request carrying the old and new passwords, each hashed with MD5. The
 * reply is passed unchanged to Command's onRecv.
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
public final class ModifyPasswordRequest extends Command
{
	public String oldPassword;
	public String newPassword;
	
	public ModifyPasswordRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_MODIFY_PASSWORD.getValue();
	}
	
	@Override
	public final void onRecv(JSONObject recvJsonObject) throws JSONException
	{
		super.onRecv(recvJsonObject);
	}
	
	@Override
	public final void initSendJsonObject() throws JSONException
	{
		// Both passwords must pass IMParamJudge.isPasswordLegal. The first failure logs
		// IMParamJudge.getLastError() and leaves the payload empty, and if the old password fails,
		// the new one is not checked.
		if(!IMParamJudge.isPasswordLegal(this.oldPassword))
		{
			DTLog.e(IMParamJudge.getLastError());
			return;
		}
		else if(!IMParamJudge.isPasswordLegal(this.newPassword))
		{
			DTLog.e(IMParamJudge.getLastError());
			return;
		}
		
		this.sendJsonObject.put("oldpsw", DTTool.getMD5String(this.oldPassword));
		this.sendJsonObject.put("newpsw", DTTool.getMD5String(this.newPassword));
	}
}
