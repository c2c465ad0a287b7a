package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.ImageDownloader;

/**
 * Copies the downloaded thumbnail into the task's bitmap and buffer, then finishes it.
 */
final class ThumbnailDoneCallback implements BaseAction.ActionDoneEndListener {

    private ThumbnailLoadTask task;
    private final ImageDownloader download;

    ThumbnailDoneCallback(ThumbnailLoadTask task, ImageDownloader download) {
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
