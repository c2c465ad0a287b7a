/*
 * Failure callback for the gif download that ignores the reported error.
 */
package am.imsdk.gif;

import am.imsdk.action.BaseAction;

final class FailureListener implements BaseAction.ActionFailedListener {
	
	@Override
	public final void onActionFailed(String error)
    {
		;
    }
}
