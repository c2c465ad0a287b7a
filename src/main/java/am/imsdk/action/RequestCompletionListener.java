/*
 * Finishes a customer service sync once every outstanding profile request has answered. Each
 * listener is bound to one request, removes it from the action's requests on reply, and calls
 * finish when none remain. With three pending requests, only the last reply finishes the action.
 */
package am.imsdk.action;

import app.im.socket.Command;
import am.imsdk.user.request.GetCustomerServiceInfoRequest;

import org.json.JSONObject;

final class RequestCompletionListener implements Command.RecvEndListener {

    private CustomerSyncAction manager;

    private final GetCustomerServiceInfoRequest request;

    RequestCompletionListener(
            CustomerSyncAction customerSyncAction, GetCustomerServiceInfoRequest a_request) {
        this.manager = customerSyncAction;
        this.request = a_request;
    }

    @Override
    public final void onRecvEnd(JSONObject jsonobject) {
        if (this.manager.requests.contains(this.request)) {
            this.manager.requests.remove(this.request);
        }
        if (this.manager.requests.size() == 0) {
            this.manager.finish();
        }
    }
}
