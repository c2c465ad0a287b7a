/*
 * Moves GroupQuitTask to step 2, the group-quit team message, once the member removal has been
 * accepted.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupLeaveSuccessListener implements Command.RecvEndListener {
    private GroupQuitTask owner;

    GroupLeaveSuccessListener(GroupQuitTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject res) {
        owner.nextStep();
    }
}
