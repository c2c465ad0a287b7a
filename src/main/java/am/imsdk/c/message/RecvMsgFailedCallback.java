/*
 * Failure listener for the receive task; it ignores the error, so a failed parse ends quietly.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;

final class RecvMsgFailedCallback implements BaseAction.ActionFailedListener{

    private TeamMsgReceiver receiver;

    RecvMsgFailedCallback(TeamMsgReceiver receiver){
    }

    @Override
    public final void onActionFailed(String errMsg){
        // do nothing
    }

}
