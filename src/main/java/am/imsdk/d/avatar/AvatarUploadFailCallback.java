/*
 * Any failure of the set-user-info request fails AvatarUploadTask with the generic SDK error; the
 * failure kind, reference number and response are ignored.
 */
package am.imsdk.d.avatar;

import app.im.socket.Command.CommonFailure;
import app.im.socket.Command.FailureListener;

import org.json.JSONObject;

final class AvatarUploadFailCallback implements FailureListener {

    private AvatarUploadTask task;

    AvatarUploadFailCallback(AvatarUploadTask task) {
        this.task = task;
    }

    @Override
    public void onCommonFailed(CommonFailure failure, long ref, JSONObject response) {
        task.failWithSdkError();
    }
}
