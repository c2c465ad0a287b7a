/*
 * Runnable that holds a command but does nothing when run.
 */
package app.im.socket;

final class TimeoutNoopTask implements Runnable {
    private Command command;

    TimeoutNoopTask(Command command) {
        this.command = command;
    }

    public final void run() {
    }
}
