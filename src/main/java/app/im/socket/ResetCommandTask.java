/*
 * Runnable that calls the command's onSendFailed; scheduleTimeout posts it on timeout when no
 * FailureListener is set.
 */
package app.im.socket;

final class ResetCommandTask implements Runnable {
    private Command command;

    ResetCommandTask(Command command) {
        this.command = command;
    }

    public final void run() {
        this.command.onSendFailed();
    }
}
