/*
 * Runnable that calls reconnect on the given connection when it runs.
 */
package app.im.socket;

final class ReconnectCheckTask implements Runnable {
    private SocketConnection connection;

    ReconnectCheckTask(SocketConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        this.connection.reconnect();
    }
}
