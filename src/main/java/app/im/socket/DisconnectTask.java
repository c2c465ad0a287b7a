/*
 * Runnable that stops the connection's sub-threads and sets its status to None; if the status is
 * already None it does nothing.
 */
package app.im.socket;

final class DisconnectTask implements Runnable {
    private SocketConnection connection;

    DisconnectTask(SocketConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        if (this.connection.getStatus() != SocketConnection.ConnectionStatus.None) {
            this.connection.closeSubThreads();
            this.connection.changeStatus(SocketConnection.ConnectionStatus.None);
        }
    }
}
