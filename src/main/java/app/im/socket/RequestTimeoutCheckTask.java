/*
 * Runnable that has the connection check its pending requests for timeouts by calling
 * checkRequestTimeouts.
 */
package app.im.socket;

final class RequestTimeoutCheckTask implements Runnable {
    private SocketConnection connection;

    RequestTimeoutCheckTask(SocketConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        this.connection.checkRequestTimeouts();
    }
}
