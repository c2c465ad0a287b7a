/*
 * Asks the server for app-level settings, keyed by the current app key from IMMyself, and records
 * the returned customer service UID in the IMAppSettings singleton. initSendJsonObject supplies
 * the key, and onRecv writes the reply and persists it with saveFile.
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("synthetic-access")
public final class GetAppInfoRequest extends Command
{
	public GetAppInfoRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_GET_APP_INFO.getValue();
	}
	
	@Override
	public final void onRecv(JSONObject recvJsonObject) throws JSONException
	{
		// A reply without "kefu" resets the stored UID to 0 and saves it. A "kefu" of 0 is only
		// logged and leaves the stored value as it was.
		if(recvJsonObject.has("kefu") == false)
		{
			IMAppSettings.getInstance().mCustomerServiceUID = 0;
			IMAppSettings.getInstance().saveFile();
		}
		else
		{
			long uid = recvJsonObject.getLong("kefu");
			if(uid == 0)
			{ 
				DTLog.e("uid == 0");
				return;
			}
			IMAppSettings.getInstance().mCustomerServiceUID = uid;
			IMAppSettings.getInstance().saveFile();
		}
	}
	
	@Override
	public final void initSendJsonObject() throws JSONException
	{
		if(!IMParamJudge.isAppKeyLegal(IMMyself.getAppKey()))
		{
			DTLog.e("!IMParamJudge.isAppKeyLegal(IMMyself.getAppKey()) ,IMMyself.getAppKey()=" + IMMyself.getAppKey());
			return;
		}
		
		this.sendJsonObject.put("appkey", IMMyself.getAppKey());
	}
}
