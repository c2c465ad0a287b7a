package app.im.socket;

/**
 * Runs the connection's request timeout check when the handler executes it.
 */
final class ResetRunnable implements Runnable {
    private SocketConnection connection;

    ResetRunnable(SocketConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        this.connection.checkRequestTimeouts();
    }
}
