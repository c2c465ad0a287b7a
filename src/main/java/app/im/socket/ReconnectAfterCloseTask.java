package app.im.socket;

/**
 * Runs the connection's reconnect-after-close step when the handler executes it.
 */
final class ReconnectAfterCloseTask implements Runnable {
    private SocketConnection connection;

    ReconnectAfterCloseTask(SocketConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        this.connection.reconnectAfterClose();
    }
}
