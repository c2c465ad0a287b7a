/*
 * Fails the owning AvatarUploadTask with the same reason text when the file upload it listens to
 * fails.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;

final class AvatarUploadActionFailCallback implements BaseAction.ActionFailedListener {

    private AvatarUploadTask task;

    AvatarUploadActionFailCallback(AvatarUploadTask task) {
        this.task = task;
    }

    @Override
    public void onActionFailed(String reason) {
        task.failWithMessage(reason);
    }
}
