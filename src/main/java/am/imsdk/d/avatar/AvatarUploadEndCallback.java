/*
 * Completes the avatar upload once the set-user-info reply arrives, reporting 100 percent first so
 * that progress reaches its end before finish.
 */
package am.imsdk.d.avatar;

import app.im.socket.Command.RecvEndListener;

import org.json.JSONObject;

final class AvatarUploadEndCallback implements RecvEndListener {

    private AvatarUploadTask task;

    AvatarUploadEndCallback(AvatarUploadTask task) {
        this.task = task;
    }

    @Override
    public void onRecvEnd(JSONObject params) {
        task.reportProgress(100.0);
        task.finish();
    }
}
