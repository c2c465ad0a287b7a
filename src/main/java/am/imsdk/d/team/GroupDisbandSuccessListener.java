/*
 * Calls nextStep on GroupDeleteTask when TeamDeleteCmd succeeds; this follows step 2, the last of
 * its two steps.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupDisbandSuccessListener implements Command.RecvEndListener {
    private GroupDeleteTask owner;

    GroupDisbandSuccessListener(GroupDeleteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject resJson) {
        owner.nextStep();
    }
}
