/*
 * Builds the request for an app's customer service list, sending the caller-set appKey as "appkey"
 * and version2 as "v".
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.t.DTLog;

import org.json.JSONException;

public final class GetCustomerServiceListRequest extends Command
{
	public	String	appKey;
	
	public	long	version2;
	
	public GetCustomerServiceListRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_GET_CUSTOMER_SERVICE_LIST.getValue();
		
		this.appKey = "";
		
	}
	
	@Override
	public final void initSendJsonObject() throws JSONException
	{
		// The constructor sets appKey to "", so it must be assigned before the payload is built;
		// otherwise neither key is added.
		if(this.appKey == null || this.appKey.length() == 0)
		{
			DTLog.e("mAppKey == null || mAppKey.length() == 0");
			return;
		}
		
		this.sendJsonObject.put("appkey", this.appKey);
		this.sendJsonObject.put("v", this.version2);
	}
}
