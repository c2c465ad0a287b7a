/*
 * Passes avatar download progress straight through to the owning AvatarLoadTask's reportProgress,
 * without scaling it.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;

final class AvatarProgressCallback implements BaseAction.ProgressListener {

    private AvatarLoadTask task;

    AvatarProgressCallback(AvatarLoadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(double progress) {
        task.reportProgress(progress);
    }
}
