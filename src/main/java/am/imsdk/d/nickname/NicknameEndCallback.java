/*
 * Finishes NicknameTask once the set-user-info reply for the new nickname arrives; the contents of
 * the reply are not read.
 */
package am.imsdk.d.nickname;

import app.im.socket.Command.RecvEndListener;

import org.json.JSONObject;

final class NicknameEndCallback implements RecvEndListener {

    private NicknameTask task;

    NicknameEndCallback(NicknameTask task) {
        this.task = task;
    }

    @Override
    public void onRecvEnd(JSONObject params) {
        task.finish();
    }
}
