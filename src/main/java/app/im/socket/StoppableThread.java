/*
 * Thread with a stop flag: shutdown sets the flag under a lock and then interrupts the thread, and
 * isStopped lets classes in the package read the flag.
 */
package app.im.socket;

public class StoppableThread extends Thread {
    private Object lock = new Object();
    private boolean stopped = false;

    public StoppableThread(Runnable runnable) {
        super(runnable);
    }

    protected final boolean isStopped() {
        return this.stopped;
    }

    public void shutdown() {
        synchronized (this.lock) {
            this.stopped = true;
        }
        interrupt();
    }
}
