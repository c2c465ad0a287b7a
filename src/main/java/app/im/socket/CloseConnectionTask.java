/*
 * Runnable that closes the given connection's socket by calling closeSocket when it runs.
 */
package app.im.socket;

final class CloseConnectionTask implements Runnable {
    private SocketConnection connection;

    CloseConnectionTask(SocketConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        this.connection.closeSocket();
    }
}
