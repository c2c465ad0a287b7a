/*
 * Handles the server's login-conflict push by posting a LoginConflict notification, but only while
 * the local user is logged in. The push payload itself is ignored.
 */
package am.imsdk.user.request;

import app.im.socket.PushCommand;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONObject;

public final class LoginConflictPush extends PushCommand
{
	public LoginConflictPush()
	{
		super();
		this.cmdTypeValue = CommandType.IM_PUSH_CMD_USER_LOGIN_CONFLICT.getValue();
		
	}
	
	@Override
	public final void onRecv(JSONObject recvJsonObject)
	{
		if(IMPrivateMyself.getInstance().isLogined())
		{
			DTNotificationCenter.getInstance().postNotification("LoginConflict");
		}
	}
	
	
	
	
}
