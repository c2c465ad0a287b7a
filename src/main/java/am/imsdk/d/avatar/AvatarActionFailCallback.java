/*
 * Forwards a sub-action failure to the owning AvatarLoadTask, which then fails with the same
 * reason string.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;

final class AvatarActionFailCallback implements BaseAction.ActionFailedListener {

    private AvatarLoadTask task;

    AvatarActionFailCallback(AvatarLoadTask task) {
        this.task = task;
    }

    @Override
    public void onActionFailed(String reason) {
        task.failWithMessage(reason);
    }
}
