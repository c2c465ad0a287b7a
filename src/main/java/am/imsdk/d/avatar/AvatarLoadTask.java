/*
 * Loads a user's main avatar photo in three steps: resolve the custom user id to a numeric uid,
 * refresh that user's base info, then read the main photo file id from it. If IMImagesMgr already
 * holds the photo with a bitmap, the task finishes at once. Otherwise it starts an
 * ImageDownloader, whose callbacks forward failure, progress and the result back here. Results are
 * left in the public bitmap and buffer fields.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.ImageDownloader;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;

/**
 * @hide
 */
public final class AvatarLoadTask extends BaseAction {

    public String customUserId = "";

    /**
     * Zero means the uid is not resolved yet; step 2 fills it from IMUsersMgr after the query made
     * in step 1.
     */
    private long userId = 0;

    public Bitmap bitmap = null;

    public byte[] buffer = null;

    public AvatarLoadTask() {
        super();

        this.stepCount = 3;
    }

    @Override
    public void validate() {
        if (!IMParamJudge.isCustomUserIDLegal(this.customUserId)) {
            this.failWithSdkError();
        }
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void executeStep(int step) {
        switch (step) {
            case 1:
                this.queryUserId(this.customUserId);
                break;
            case 2:
                if (userId == 0) {
                    userId = IMUsersMgr.getInstance().getUID(this.customUserId);
                }

                if (userId == 0) {
                    this.failWithSdkError();
                    return;
                }

                this.queryBaseInfo(userId);
                break;
            case 3:
                if (userId == 0) {
                    this.failWithSdkError();
                    return;
                }

                String mainPhotoFileID = IMUsersMgr.getInstance().getUserInfo(userId).getMainPhotoFileID();

                DTLog.d("mainPhotoFileID:" + mainPhotoFileID);

                // An empty file id ends the task successfully, with bitmap and buffer left null.
                if (mainPhotoFileID.length() == 0) {
                    // user hasn't set an avatar.
                    this.finish();
                    return;
                }

                IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(mainPhotoFileID);
                // A cached photo with a decoded bitmap skips the network entirely, and its bytes
                // are copied along with the bitmap.
                if (null != photo.getBitmap()) {

                    this.bitmap = photo.getBitmap();
                    this.buffer = photo.getBuffer();
                    this.finish();
                } else {

                    ImageDownloader task = new ImageDownloader();
                    task.failedListener = new AvatarActionFailCallback(this);
                    task.progressListener = new AvatarProgressCallback(this);
                    // The done callback receives the downloader itself so that it can read the
                    // bitmap and buffer once the download completes.
                    task.doneEndListener = new AvatarDownloadDoneCallback(this, task);
                    task.fileId = mainPhotoFileID;
                    task.start();
                }
                break;
        }
    }

    @Override
    public void onFailed(String reason) {

    }

    @Override
    public void onDone() {

    }
}
