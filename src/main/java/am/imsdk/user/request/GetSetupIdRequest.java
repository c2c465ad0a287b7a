/*
 * Fetches a setup ID from the server. If none is stored yet, it saves the ID in IMAppSettings and
 * then hands it to a new SetSetupIdRequest. The outgoing payload of this request carries no
 * arguments.
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMAppSettings;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("synthetic-access")
public final class GetSetupIdRequest extends Command
{
	public GetSetupIdRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_GET_SETUP_ID.getValue();
	}

	@Override
	public final void onRecv(JSONObject recvJsonObject) throws JSONException
	{
		long setupID = recvJsonObject.getLong("setupid");
		if(setupID == 0)
		{
			DTLog.e("setupID == 0");
			return;
		}
		// An already stored non-zero ID wins: the new one is dropped and no SetSetupIdRequest is
		// created.
		if(IMAppSettings.getInstance().mSetupID != 0)
		{
			return;
		}
		IMAppSettings.getInstance().mSetupID = setupID;
		IMAppSettings.getInstance().saveFile();
		
		if(IMAppSettings.getInstance().mSetupID == 0)
		{
			DTLog.e("IMAppSettings.getInstance().mSetupID == 0");
			return;
		}
		
		//将setupID存储到Server
		SetSetupIdRequest request = new SetSetupIdRequest();
		request.setupId = IMAppSettings.getInstance().mSetupID;
		request.scheduleTimeout();
	}
	
	@Override
	public final void initSendJsonObject()
	{
		//Don't need add Arguments
	}
}
