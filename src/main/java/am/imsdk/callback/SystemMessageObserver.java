/*
 * Delivers system messages to the text listener and the global listener in IMMyselfFacade, passing
 * the content and server send time. Payloads that are not an IMSystemMessage are logged and
 * ignored. Messages that arrive while the user is not logged in, or while the UID is zero, are
 * dropped; unlike user texts, no recipient check is made.
 */
package am.imsdk.callback;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.IMSystemMessage;

import java.util.Observable;
import java.util.Observer;

final class SystemMessageObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		if (!(data instanceof IMSystemMessage)) {
			DTLog.e("!(data instanceof IMSystemMessage)");
			return;
		}

		final IMSystemMessage systemMessage = (IMSystemMessage) data;

		if (IMMyselfFacade.getLoginStatus() != IMMyself.LoginStatus.Logined) {
			return;
		}

		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return;
		}

		if (IMMyselfFacade.sOnReceiveTextListener != null) {
			DTLog.d("onReceiveText");
			IMMyselfFacade.sOnReceiveTextListener.onReceiveSystemText(
					systemMessage.mContent, systemMessage.mServerSendTime);
		}
		if (IMMyselfFacade.sListener != null) {
			DTLog.d("sListener onReceiveText");
			IMMyselfFacade.sListener.onReceiveSystemText(
					systemMessage.mContent, systemMessage.mServerSendTime);
		}
	}
}
