/*
 * Calls nextStep on GroupQuitTask when the group-quit team message is acknowledged, after its
 * final step.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupQuitSuccessListener implements Command.RecvEndListener {
    private GroupQuitTask owner;

    GroupQuitSuccessListener(GroupQuitTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject res) {
        owner.nextStep();
    }
}
