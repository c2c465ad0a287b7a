/*
 * Uploads the current user's base info and/or extended info, each Base64 encoded, and on a reply
 * copies the plain values into IMPrivateMyself and saves it. A null field is neither sent nor
 * applied, so either field can be updated alone.
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("synthetic-access")
public final class SetUserInfoRequest extends Command
{
	public String baseInfo;
	public String exInfo;
	
	public SetUserInfoRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_SET_INFO.getValue();
	}
	
	@Override
	public final void onRecvError(long errorCode, JSONObject errorJsonObject)
	{
		DTLog.e("onRecvError errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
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
		// The local copy is updated only when getSenderUID matches the logged-in user's UID;
		// otherwise the reply is ignored.
		if(IMPrivateMyself.getInstance().getUID() != this.getSenderUID())
		{
			return;
		}
		if(baseInfo != null)
		{
			IMPrivateMyself.getInstance().setBaseInfo(baseInfo);
		}
		if(exInfo != null)
		{
			IMPrivateMyself.getInstance().mExInfo = exInfo;
		}
		
		IMPrivateMyself.getInstance().saveFile();
	}
	
	@Override
	public final void initSendJsonObject() throws JSONException
	{
		// At least one field must be set. With both null, the payload gets no keys.
		if(this.exInfo == null && this.baseInfo == null)
		{
			DTLog.e("mCustomUserInfo == null && mBaseInfo == null");
			return;
		}
		
		if(this.baseInfo != null)
		{
			this.sendJsonObject.put("baseinfo", DTTool.getBase64EncodedString(this.baseInfo));
		}
		if(this.exInfo != null)
		{
			this.sendJsonObject.put("exinfo", DTTool.getBase64EncodedString(this.exInfo));
		}
	}
}
