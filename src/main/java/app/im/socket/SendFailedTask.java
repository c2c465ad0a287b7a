/*
 * Runnable that scheduleTimeout posts on timeout; it calls the FailureListener with SendFailed,
 * code 0 and a null JSON object.
 */
package app.im.socket;

import org.json.JSONException;

final class SendFailedTask implements Runnable {
    private Command command;

    SendFailedTask(Command command) {
        this.command = command;
    }

    public final void run() {
        try {
            this.command.onCommonFailedListener.onCommonFailed(Command.CommonFailure.SendFailed, 0, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
