/*
 * Advances GroupMemberSync past step 2 once the missing custom ids have been fetched; the reply
 * itself is not read.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupMemberSyncSuccessNotifier implements Command.RecvEndListener {
    private GroupMemberSync owner;

    GroupMemberSyncSuccessNotifier(GroupMemberSync owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject res) {
        owner.nextStep();
    }
}
