/*
 * Runnable that moves the connection on to its next IM address, but only when run on the UI
 * thread; on any other thread it just logs.
 */
package app.im.socket;

import app.env.AppEnv;
import am.imsdk.t.DTLog;

final class ConnectCheckTask implements Runnable {
    private SocketConnection connection;

    ConnectCheckTask(SocketConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        if (!AppEnv.isUIThread()) {
            DTLog.e("!DTAppEnv.isUIThread()");
        } else {
            this.connection.reconnectWithNextIMAddress();
        }
    }
}
