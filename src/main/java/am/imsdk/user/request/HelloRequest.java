/*
 * Sends a keepalive with an empty body and tracks consecutive failures. A reply resets the shared
 * counter, while a send failure or a missing reply increments it and then checks the threshold.
 */
package am.imsdk.user.request;

import app.env.AppEnv;
import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

public final class HelloRequest extends Command
{
	/**
	 * The counter is static, so it counts failures across all HelloRequest instances. For example,
	 * the fourth consecutive failure brings it to 4 and posts the first ReconnectTask.
	 */
	private static int failCount = 0;
	
	public HelloRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_HELLO.getValue();
		
	}
	
	@Override
	public final void onRecvError(long errorCode, JSONObject errorJsonObject)
	{
		DTLog.e("onRecvError errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
	}
	
	@Override
	public final void onRecv(JSONObject recvJsonObject)
	{
		HelloRequest.failCount = 0;
		
	}
	
	@Override
	public final void initSendJsonObject()
	{
		
	}
	
	@Override
	public final void onSendFailed()
	{
		HelloRequest.failCount++;
		this.checkFailCount();
	}
	
	@Override
	public final void onNoRecv()
	{
		HelloRequest.failCount++;
		this.checkFailCount();
	}
	
	// After more than three failed hellos, reconnect on the handler thread
	private void checkFailCount()
	{
		if(HelloRequest.failCount > 3)
		{
			AppEnv.getHandler().post(new ReconnectTask(this));
		}
	}
	
	
	
	
}
