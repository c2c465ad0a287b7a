/*
 * Moves GroupInfoUpdateTask to step 2, the info-update team message, once the server has accepted
 * the new name or extra info.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupInfoUpdateSuccessListener implements Command.RecvEndListener {
    private GroupInfoUpdateTask owner;

    GroupInfoUpdateSuccessListener(GroupInfoUpdateTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject res) {
        owner.nextStep();
    }
}
