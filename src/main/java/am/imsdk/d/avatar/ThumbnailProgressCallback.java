/*
 * Forwards thumbnail download progress to ThumbnailLoadTask unchanged, whereas the upload path
 * scales its progress.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;

final class ThumbnailProgressCallback implements BaseAction.ProgressListener {

    private ThumbnailLoadTask task;

    ThumbnailProgressCallback(ThumbnailLoadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(double progress) {

        task.reportProgress(progress);
    }
}
