/*
 * Runnable that restarts the connection's connect-task timer: it cancels any pending run and posts
 * the task again three seconds later.
 */
package app.im.socket;

import app.env.AppEnv;

final class ReconnectTask implements Runnable {
    private SocketConnection connection;

    ReconnectTask(SocketConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        AppEnv.cancel(this.connection.connectTask);
        AppEnv.postDelayed(3, this.connection.connectTask);
    }
}
