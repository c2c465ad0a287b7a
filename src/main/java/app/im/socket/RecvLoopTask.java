package app.im.socket;

/**
 * Runs the connection's receive loop; it is the body of the socket thread's sub-thread.
 */
final class RecvLoopTask implements Runnable {
    /**
     * The connection is held for the whole life of the task.
     */
    private SocketConnection connection;

    RecvLoopTask(SocketConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        // Runs on whichever thread executes this task.
        this.connection.runRecvLoop();
    }
}
