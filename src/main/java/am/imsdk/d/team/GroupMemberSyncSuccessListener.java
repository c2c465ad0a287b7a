/*
 * Copies the members array of a TeamGetMembersCmd reply into GroupMemberSync.memberUids, then
 * advances the task to step 2.
 */
package am.imsdk.d.team;

import am.imsdk.t.DTLog;

import app.im.socket.Command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GroupMemberSyncSuccessListener implements Command.RecvEndListener {
    private GroupMemberSync owner;

    GroupMemberSyncSuccessListener(GroupMemberSync owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject resJson) throws JSONException {
        JSONArray members = resJson.getJSONArray("members");

        owner.memberUids.clear();

        for (int i = 0; i < members.length(); ++i) {
            long uid = members.getLong(i);

            // A zero uid returns without nextStep, leaving memberUids partly filled and the task
            // not advanced; for example [5, 0, 8] leaves only 5.
            if (0 == uid) {
                DTLog.e("uid == 0");
                return;
            }
            owner.memberUids.add(uid);
        }

        owner.nextStep();
    }
}
