/*
 * Reports IMParamJudge's last error to a listener that may be null; the error is fetched when run
 * executes, not at construction.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;

import imsdk.data.IMMyself;

final class LastErrorNotifier implements Runnable
{
	LastErrorNotifier(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void run() {if (this.listener != null) this.listener.onFailure(IMParamJudge.getLastError());}
}
