package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileUploader;
import am.imsdk.t.DTLog;

/**
 * Scales upload progress into a percentage that stays below 100.
 */
final class AvatarUploadProgressCallback implements BaseAction.ProgressListener {

    private AvatarUploadTask task;
    private final FileUploader uploadTask;

    AvatarUploadProgressCallback(AvatarUploadTask task, FileUploader uploadTask) {
        this.task = task;
        this.uploadTask = uploadTask;
    }

    @Override
    public void onProgress(double percentage) {
        // Progress is scaled by total/(total+150), so e.g. 100 percent of 850 bytes gives 100 *
        // 850/1000 = 85, leaving room for the final step.
        task.reportProgress((percentage * uploadTask.getTotalLength()) / (150 + uploadTask.getTotalLength()));

        DTLog.d("percentage:" + percentage);
    }
}
