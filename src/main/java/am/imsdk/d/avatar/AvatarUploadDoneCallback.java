/*
 * After the file upload completes, hands the uploader's file id to AvatarUploadTask and moves it
 * to step 3, which writes that id into the base info.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileUploader;

final class AvatarUploadDoneCallback implements BaseAction.ActionDoneEndListener {

    private AvatarUploadTask task;
    private final FileUploader uploadTask;

    AvatarUploadDoneCallback(AvatarUploadTask task, FileUploader uploadTask) {
        this.task = task;
        this.uploadTask = uploadTask;
    }

    @Override
    public void onActionDoneEnd() {
        task.fileId = uploadTask.fileId;
        task.nextStep();
    }
}
