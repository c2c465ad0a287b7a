/*
 * Runnable that reruns a command's timeout check; scheduleTimeout posts it every second while
 * disconnected.
 */
package app.im.socket;

final class CheckTimeoutTask implements Runnable {
    private Command command;

    CheckTimeoutTask(Command command) {
        this.command = command;
    }

    public final void run() {
        this.command.scheduleTimeout();
    }
}
