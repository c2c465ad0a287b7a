/*
 * Callbacks in this package drive the task: each one calls nextStep, finish or fail on it. The
 * buffer and fileId fields are filled by AvatarCompressTask and AvatarUploadDoneCallback between
 * steps. On success, onDone stores the bitmap and bytes in IMImagesMgr under the new file id.
 */
package am.imsdk.d.avatar;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileUploader;
import am.imsdk.user.request.SetUserInfoRequest;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the avatar of the current user.
 * <p/>
 * Step 1: compress the bitmap to JPEG, if no buffer was given.
 * <p/>
 * Step 2: upload the buffer.
 * <p/>
 * Step 3: put the uploaded file id into the base info.
 *
 * @hide
 */
public final class AvatarUploadTask extends BaseAction {

    /**
     * 待上传图片，可以不设置。
     */
    public Bitmap bitmap;

    /**
     * 待上传图片数据，可以不设置。
     */
    public byte[] buffer;

    /**
     * Set by AvatarUploadDoneCallback from the uploader; step 3 fails unless it is non-empty.
     */
    public String fileId;

    public AvatarUploadTask() {
        super();

        this.stepCount = 3;
        this.timeout = 30;
    }

    @Override
    public void validate() {
        // Either input is enough; with only a bitmap, step 1 produces the buffer.
        if (bitmap == null && buffer == null) {
            this.failWithSdkError();
        }
    }

    @Override
    public void executeStep(int step) {
        switch (step) {
            case 1:

                // A supplied non-empty buffer is uploaded as it is, without recompressing.
                // Otherwise the compress task calls nextStep itself when it is done.
                if (null == buffer || buffer.length == 0) {
                    new AvatarCompressTask(this).execute(bitmap);
                } else {
                    this.nextStep();
                }
                break;
            case 2:
                FileUploader uploader = new FileUploader();
                uploader.buffer = this.buffer;
                uploader.failedListener = new AvatarUploadActionFailCallback(this);
                // The progress callback gets the uploader so it can scale by the total length. For
                // example, 100 percent of 850 bytes is reported as 85, keeping progress below 100
                // until the final reply.
                uploader.progressListener = new AvatarUploadProgressCallback(this, uploader);
                uploader.doneEndListener = new AvatarUploadDoneCallback(this, uploader);
                uploader.start();
                break;
            case 3:

                // If the signed-in uid differs from the task's owner uid, the task finishes
                // without touching the base info, although the file is already uploaded.
                if (IMPrivateMyself.getInstance().getUID() != this.getOwnerUid()) {
                    //uid is different.
                    //do not set avatar.
                    this.finish();
                    return;
                }

                if (null == fileId) {
                    this.failWithSdkError();
                    return;
                }

                if (fileId.length() == 0) {
                    this.failWithSdkError();
                    return;
                }

                SetUserInfoRequest request = new SetUserInfoRequest();
                String baseInfo = IMPrivateMyself.getInstance().getBaseInfo();

                // Unparsable base info is replaced by an empty object, so in that case only the
                // new file id is sent.
                JSONObject json;
                try {
                    json = new JSONObject(baseInfo);
                } catch (JSONException e) {
                    json = new JSONObject();
                }
                try {
                    // Overwrites only key "p" and keeps the other parsed base-info fields.
                    json.put("p", fileId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.failWithSdkError();
                    return;
                }

                DTLog.d("upload mFileID: " + fileId);
                request.baseInfo = json.toString();
                request.onCommonFailedListener = new AvatarUploadFailCallback(this);
                request.onRecvEndListener = new AvatarUploadEndCallback(this);
                request.scheduleTimeout();
                break;
        }
    }

    @Override
    public void onDone() {

        // Caching needs both a bitmap and bytes. An upload given only a buffer is logged here and
        // not cached.
        if (null == bitmap) {
            DTLog.e("mBitmap == null");
        } else if (null == buffer) {
            DTLog.e("mBuffer == null");
        } else if (buffer.length == 0) {
            DTLog.e("mBuffer.length == 0");
        } else {
            IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(fileId);
            photo.setBitmap(bitmap);
            photo.setBuffer(buffer);
            photo.saveFile();
        }
    }
}
