/*
 * Fails ThumbnailLoadTask with the response JSON as text, or with the reference number when there
 * is no response; for example, ref 7 gives "Error code:7".
 */
package am.imsdk.d.avatar;

import app.im.socket.Command.CommonFailure;
import app.im.socket.Command.FailureListener;

import org.json.JSONObject;

final class ThumbnailFailCallback implements FailureListener {

    private ThumbnailLoadTask task;

    ThumbnailFailCallback(ThumbnailLoadTask task) {
        this.task = task;
    }

    @Override
    public void onCommonFailed(CommonFailure failure, long ref, JSONObject response) {
        task.failWithMessage(null == response ? ("Error code:" + ref) : response.toString());
    }
}
