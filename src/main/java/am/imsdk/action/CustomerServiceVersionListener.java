/*
 * Decides which customer service profiles need refetching, from a server list of id and version
 * pairs. Each entry whose cached IMPrivateCSInfo is missing, or carries another version, adds its
 * id to the CustomerSyncAction's uids. An empty result, or a reply without the list, finishes the
 * sync; a non-empty one advances it to its next step.
 */
package am.imsdk.action;

import app.im.socket.Command;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.kefu.IMPrivateCSInfo;
import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CustomerServiceVersionListener implements Command.RecvEndListener {

    private CustomerSyncAction manager;

    CustomerServiceVersionListener(CustomerSyncAction customerSyncAction) {
        this.manager = customerSyncAction;
    }

    @Override
    public final void onRecvEnd(JSONObject cmd) throws JSONException {
        JSONArray jsonArr = null;
        if (cmd.has("csidverlist")) {
            jsonArr = cmd.getJSONArray("csidverlist");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.getJSONObject(i);
                long uid = obj.getLong("csid");
                long version = obj.getLong("v");
                // A zero id logs and returns at once, calling neither finish nor nextStep; ids
                // added before it stay in uids.
                if (uid == 0) {
                    DTLog.e("uid == 0");
                    return;
                }
                IMPrivateCSInfo info = IMCustomerServiceMgr.getInstance().getCSInfo(uid);
                // For example, csid 5 with v 2 against a cached version 1 adds 5.
                if (info == null || info.getVersion() != version) {
                    this.manager.uids.add(uid);
                }
            }

            if (this.manager.uids.size() == 0) {
                this.manager.finish();
            } else {
                this.manager.nextStep();
            }

        } else {
            this.manager.finish();
        }
        return;
    }
}
