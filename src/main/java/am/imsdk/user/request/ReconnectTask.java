/*
 * A Runnable posted by HelloRequest that, when run, asks the CommandFactory singleton to
 * reconnect.
 */
package am.imsdk.user.request;

import am.imsdk.command.CommandFactory;

final class ReconnectTask implements Runnable
{
	private HelloRequest request;
	
	ReconnectTask(HelloRequest request)
	{
	}
	
	@Override
	public final void run()
	{
		//重连服务器
		CommandFactory.getInstance().reconnect();
	}
	
}
