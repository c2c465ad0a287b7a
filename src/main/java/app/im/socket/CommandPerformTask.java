/*
 * Runnable posted by FinalCommandTask to the main handler to reconnect that task's connection.
 */
package app.im.socket;

final class CommandPerformTask implements Runnable {
    private FinalCommandTask task;

    CommandPerformTask(FinalCommandTask task) {
        this.task = task;
    }

    public final void run() {
        this.task.connection.reconnect();
    }
}
