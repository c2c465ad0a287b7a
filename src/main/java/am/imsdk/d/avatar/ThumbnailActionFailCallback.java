/*
 * Fails the owning ThumbnailLoadTask with the same reason text when its thumbnail download fails.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;

final class ThumbnailActionFailCallback implements BaseAction.ActionFailedListener {

    private ThumbnailLoadTask task;

    ThumbnailActionFailCallback(ThumbnailLoadTask task) {
        this.task = task;
    }

    @Override
    public void onActionFailed(String reason) {
        task.failWithMessage(reason);
    }
}
