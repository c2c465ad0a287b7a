/*
 * Sends the caller-set setupId with no validation and no reply handling. GetSetupIdRequest creates
 * one after storing a fresh ID.
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;

import org.json.JSONException;

public final class SetSetupIdRequest extends Command
{
	public long setupId;
	
	public SetSetupIdRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_SET_SETUP_ID.getValue();
	}
	
	@Override
	public final void initSendJsonObject() throws JSONException
	{
		this.sendJsonObject.put("setupid", this.setupId);
	}
}
