/*
 * Advances GroupDeleteTask to step 2, the team delete command, once the group-deleted team message
 * has been acknowledged.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupDeleteSuccessListener implements Command.RecvEndListener {
    private GroupDeleteTask owner;

    GroupDeleteSuccessListener(GroupDeleteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject resJson) {
        owner.nextStep();
    }
}
