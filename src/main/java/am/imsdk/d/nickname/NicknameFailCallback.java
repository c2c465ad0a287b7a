/*
 * Turns any set-user-info failure into the generic SDK error on NicknameTask, ignoring the failure
 * kind, reference number and response.
 */
package am.imsdk.d.nickname;

import app.im.socket.Command.CommonFailure;
import app.im.socket.Command.FailureListener;

import org.json.JSONObject;

final class NicknameFailCallback implements FailureListener {

    private NicknameTask task;

    NicknameFailCallback(NicknameTask task) {
        this.task = task;
    }

    @Override
    public void onCommonFailed(CommonFailure failure, long ref, JSONObject response) {
        task.failWithSdkError();
    }
}
