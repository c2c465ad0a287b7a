/*
 * Reacts to login or socket status notifications by comparing the account's login status with the
 * current login action and the socket state. Most branches only log states that don't fit. Its
 * real work is to start a reconnect or an auto-login through IMMyselfFacade when no active login
 * action exists. LoginManager.getInstance() is called afresh at each check, so a login action
 * created by one of those calls is seen by the checks that follow it.
 */
package am.imsdk.callback;

import app.im.socket.SocketConnection.ConnectionStatus;
import am.imsdk.action.LoginManager;
import am.imsdk.command.CommandFactory;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class LoginStatusObserver implements Observer
{
	@Override
	public final void update(Observable arg0, Object arg1)
	{
		// Diagnostics only: the three states the switch depends on are logged first.
		DTLog.d("sSocketUpdatedObserver");

		DTLog.d("IMPrivateMyself.getInstance().getLoginStatus():" + IMPrivateMyself.getInstance().getLoginStatus());

		if (LoginManager.getInstance() != null)
			DTLog.d("IMActionLogin.getInstance().getType():" + LoginManager.getInstance().getLoginType());

		DTLog.d("IMSocket.getInstance().getStatus():" + CommandFactory.getInstance().getStatus());

		// Branches on the account's login status; None and any status not listed do nothing.
		switch (IMPrivateMyself.getInstance().getLoginStatus())
		{
			case None:
				break;

			// While a login is running, nothing is started; this branch only logs when no login
			// action exists, its type is not a login or register type, or it has already ended.
			case Logining:
				if (LoginManager.getInstance() == null)
				{
					DTLog.e("IMActionLogin.getInstance() == null");
				}
				else if (LoginManager.getInstance().getLoginType() != LoginManager.LoginType.OneKeyLogin &&
				         LoginManager.getInstance().getLoginType() != LoginManager.LoginType.PureLogin &&
				         LoginManager.getInstance().getLoginType() != LoginManager.LoginType.PureRegister)
				{
					DTLog.e("IMActionLogin.getInstance().getType() != IMActionLoginType.OneKeyLogin && IMActionLogin.getInstance().getType() != IMActionLoginType.PureLogin && IMActionLogin.getInstance().getType() != IMActionLoginType.PureRegister");
				}
				else if (LoginManager.getInstance().isOver())
				{
					DTLog.e("IMActionLogin.getInstance().isOver()");
				}
				else
				{
					// 听到正在登录，则等待登录结束
				}
				break;

			case Logined:
				switch (CommandFactory.getInstance().getStatus())
				{
					// Logged in but the socket is not connected: reconnect, unless a login action
					// already exists. A blank one of type None (left by IMPrivateMyself.reinit
					// after a first login) is none, as in the AutoLogining case below.
					case None:
					case Connecting:
						if (LoginManager.getInstance() != null && LoginManager.getInstance().getLoginType() != LoginManager.LoginType.None)
							DTLog.e("IMActionLogin.getInstance() != null");
						else
							IMMyselfFacade.tryReconnect();
						break;
					// Logged in with a connected socket needs no reconnect, so this state is only
					// logged.
					case Connected:
						DTLog.e("IMSocket.getInstance().getStatus()=Connected");
						break;
					default:
						break;
				}
				break;

			// A reconnect starts only when no login action exists; the checks after it then expect
			// a running action of type Reconnect.
			case Reconnecting:
				if (LoginManager.getInstance() == null)
					IMMyselfFacade.tryReconnect();

				if (LoginManager.getInstance() == null)
				{
					DTLog.e("IMActionLogin.getInstance() == null");
				}
				else if (LoginManager.getInstance().getLoginType() != LoginManager.LoginType.Reconnect)
				{
					DTLog.e("IMActionLogin.getInstance().getType() != IMActionLoginType.Reconnect");
				}
				else if (LoginManager.getInstance().isOver())
				{
					DTLog.e("IMActionLogin.getInstance().isOver()");
				}
				else
				{
					// 听到正在登录，则等待登录结束
				}
				break;

			case AutoLogining:
				if (LoginManager.getInstance() != null)
					DTLog.d("LoginType:" + LoginManager.getInstance().getLoginType());

				// Both branches start an auto-login; when the socket is not connected, the break
				// skips the checks below, and when it is connected they run and expect a running
				// AutoLogin action.
				if ((LoginManager.getInstance() == null || LoginManager.getInstance().getLoginType() == LoginManager.LoginType.None))
					if (CommandFactory.getInstance().getStatus() != ConnectionStatus.Connected)
					{
						IMMyselfFacade.tryAutoLogin();
						break;
					}
					else
					{
						IMMyselfFacade.tryAutoLogin();
					}

				if (LoginManager.getInstance() == null)
				{
					DTLog.e("IMActionLogin.getInstance() == null");
				}
				else if (LoginManager.getInstance().getLoginType() != LoginManager.LoginType.AutoLogin)
				{
					DTLog.e("IMActionLogin.getInstance().getType() != IMActionLoginType.AutoLogin\n" + LoginManager.getInstance().getLoginType().toString());
				}
				else if (LoginManager.getInstance().isOver())
				{
					DTLog.e("IMActionLogin.getInstance().isOver()");
				}
				else
				{
					// 听到正在登录，则等待登录结束
				}
				break;

			default:
				break;
		}
	}
}
