/*
 * Loads a thumbnail of a user's main avatar photo at the requested width and height. Step 1
 * resolves the custom user id, and step 2 requests that user's base info and waits for
 * ThumbnailEndCallback. Step 3 reads the main photo file id and takes a cached thumbnail from
 * IMImagesMgr if it has a bitmap; otherwise it starts an ImageDownloader for that size. Results
 * land in the public bitmap and buffer, and a user with no avatar finishes with both null.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.ImageDownloader;
import am.imsdk.user.request.GetUserInfoRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.serverfile.image.IMImageThumbnail;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * @hide
 */
public final class ThumbnailLoadTask extends BaseAction {

    public String customUserId = "";

    /**
     * Must be positive, like height; validate fails the task otherwise.
     */
    public int width;

    public int height;

    public Bitmap bitmap;

    public byte[] buffer;

    /**
     * Set in step 2 and read in step 3 to find the user info.
     */
    private long userId;

    public ThumbnailLoadTask() {
        super();

        this.stepCount = 3;
    }

    @Override
    public void validate() {
        if (!IMParamJudge.isCustomUserIDLegal(this.customUserId)) {
            this.failWithSdkError();
        } else if (this.width <= 0) {
            this.failWithSdkError();
        } else if (this.height <= 0) {
            this.failWithSdkError();
        }
    }

    @Override
    public void executeStep(int step) {
        switch (step) {
            case 1:
                this.queryUserId(this.customUserId);
                break;
            case 2:

                // Reads the uid cached by the query in step 1; zero means the custom id did not
                // resolve.
                userId = IMUsersMgr.getInstance().getUID(this.customUserId);

                if (0 == userId) {
                    this.failWithSdkError();
                    return;
                }

                GetUserInfoRequest request = new GetUserInfoRequest();
                request.addUID(userId);
                // Asks only for the baseinfo property; step 3 then reads the main photo id from
                // IMUsersMgr's user info.
                request.addProperty("baseinfo");
                request.onCommonFailedListener = new ThumbnailFailCallback(this);
                request.onRecvEndListener = new ThumbnailEndCallback(this);
                request.scheduleTimeout();
                break;
            case 3:

                String mainPhotoFileID = IMUsersMgr.getInstance().getUserInfo(userId).getMainPhotoFileID();

                Log.e("IMSDK", mainPhotoFileID);

                DTLog.d("mainPhotoFileID:" + mainPhotoFileID);

                if (mainPhotoFileID.length() == 0) {
                    // user hasn't set an avatar.
                    this.finish();
                    return;
                }
                // The cached thumbnail is looked up by file id together with the requested width
                // and height.
                IMImageThumbnail thumbnail = IMImagesMgr.getInstance().getThumbnail(mainPhotoFileID, width, height);
                if (null != thumbnail.getBitmap()) {
                    this.bitmap = thumbnail.getBitmap();
                    this.buffer = thumbnail.getBuffer();
                    this.finish();
                    DTLog.d("mainPhotoFileID3:" + mainPhotoFileID);
                }else {
                    ImageDownloader task = new ImageDownloader();
                    task.fileId = mainPhotoFileID;
                    // Passes the requested size to the downloader along with the file id.
                    task.thumbWidth = width;
                    task.thumbHeight = height;
                    task.failedListener = new ThumbnailActionFailCallback(this);
                    task.progressListener = new ThumbnailProgressCallback(this);
                    task.doneEndListener = new ThumbnailDoneCallback(this, task);
                    task.start();
                }
                break;
        }
    }
}
