/*
 * When the user-info reply arrives, advances ThumbnailLoadTask to step 3, which reads the main
 * photo file id.
 */
package am.imsdk.d.avatar;

import app.im.socket.Command.RecvEndListener;

import org.json.JSONObject;

final class ThumbnailEndCallback implements RecvEndListener {

    private ThumbnailLoadTask task;

    ThumbnailEndCallback(ThumbnailLoadTask task) {
        this.task = task;
    }

    @Override
    public void onRecvEnd(JSONObject params) {

        task.nextStep();
    }
}
