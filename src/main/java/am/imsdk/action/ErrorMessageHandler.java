/*
 * Ends a customer service sync on any request failure, ignoring the failure type and code. The
 * reason is the error JSON's text, or an empty string when none came back.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class ErrorMessageHandler implements Command.FailureListener {

    private CustomerSyncAction manager;

    ErrorMessageHandler(CustomerSyncAction customerSyncAction) {
        this.manager = customerSyncAction;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long code, JSONObject cmd) {
        String errorMessage = cmd != null ? cmd.toString() : "";
        this.manager.failWithMessage(errorMessage);
    }
}
