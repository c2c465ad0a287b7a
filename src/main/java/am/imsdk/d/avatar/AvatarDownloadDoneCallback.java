/*
 * When an image download finishes, copies the downloader's bitmap and raw bytes into the waiting
 * AvatarLoadTask, then finishes that task so callers can read both fields.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.ImageDownloader;

final class AvatarDownloadDoneCallback implements BaseAction.ActionDoneEndListener {

    private AvatarLoadTask task;
    private final ImageDownloader download;

    AvatarDownloadDoneCallback(AvatarLoadTask task, ImageDownloader download) {
        this.task = task;
        this.download = download;
    }

    @Override
    public void onActionDoneEnd() {
        task.bitmap = download.bitmap;
        task.buffer = download.buffer;

        task.finish();
    }
}
