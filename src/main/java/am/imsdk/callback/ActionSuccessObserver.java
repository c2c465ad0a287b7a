/*
 * Observer that runs when an action succeeds: it first starts a GIF download with the application
 * context, then reports success for the named action and its start time through IMMyselfFacade.
 */
package am.imsdk.callback;

import app.env.AppEnv;
import am.imsdk.gif.GifLoader;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class ActionSuccessObserver implements Observer {

	private final IMMyself.OnActionListener listener;
	private final String actionName;
	private final long startTime;

	ActionSuccessObserver(IMMyself.OnActionListener listener, String actionName,
			long startTime) {
		this.listener = listener;
		this.actionName = actionName;
		this.startTime = startTime;
	}

	@Override
	public final void update(Observable observable, Object data) {
		GifLoader.downloadGifs(AppEnv.getContext());
		IMMyselfFacade.commonActionSuccess(listener, actionName, startTime);
	}
}
