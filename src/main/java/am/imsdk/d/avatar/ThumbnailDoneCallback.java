package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;

/**
 * Finishes the task without copying downloader results into bitmap or buffer.
 */
final class ThumbnailDoneCallback implements BaseAction.ActionDoneEndListener {

    private ThumbnailLoadTask task;

    ThumbnailDoneCallback(ThumbnailLoadTask task) {
        this.task = task;
    }

    @Override
    public void onActionDoneEnd() {
        task.finish();
    }
}
