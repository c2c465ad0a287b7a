/*
 * Runnable that reports a send failure for one command, through its FailureListener if set or its
 * onSendFailed hook otherwise, and then may schedule a reconnect. It does nothing if the command's
 * sender UID differs from the connection's current uid. The reconnect decision reads socketThread
 * while holding the connection's lock.
 */
package app.im.socket;

import app.env.AppEnv;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fails the last command and, when posted from the live socket thread, posts a reconnect to the main
 * thread.
 */
final class FinalCommandTask implements Runnable {
    /**
     * Package-visible so that CommandPerformTask can reach the connection.
     */
    final SocketConnection connection;
    private final Command command;
    // The thread that posted this task, i.e. the socket thread whose send failed.
    private final Thread thread = Thread.currentThread();

    FinalCommandTask(SocketConnection connection, Command newCommand) {
        this.connection = connection;
        this.command = newCommand;
    }

    public final void run() {
        // A command encoded under a different UID is ignored, with no callback.
        if (this.command.getSenderUID() == this.connection.uid) {
            if (this.command.onCommonFailedListener != null) {
                try {
                    this.command.onCommonFailedListener.onCommonFailed(Command.CommonFailure.SendFailed, 0, new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                    DTLog.e("finalCmd.mOnCommonFailedListener.onCommonFailed error!");
                    // A JSONException from the listener returns before the reconnect check.
                    return;
                }
            } else {
                this.command.onSendFailed();
            }
            synchronized (this.connection.lock) {
                if (this.connection.socketThread != null) {
                    if (!this.connection.socketThread.isStopped()) {
                        // Reconnect only if the failing thread is still the live socket thread; a
                        // failure from a thread already replaced or stopped posts nothing.
                        if (this.connection.socketThread == this.thread) {
                            if (this.connection.socketThread == this.thread) {
                                if (!this.connection.socketThread.isStopped()) {
                                    AppEnv.getHandler().post(new CommandPerformTask(this));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
