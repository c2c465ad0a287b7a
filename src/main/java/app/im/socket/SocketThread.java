/*
 * Stoppable thread that owns one child thread, set through setThread: shutdown stops itself, stops
 * and forgets the child, then calls the native IMProtocol.Close, logging before and after.
 */
package app.im.socket;

import am.core.jni.IMProtocol;
import am.imsdk.t.DTLog;

public final class SocketThread extends StoppableThread {
    private StoppableThread thread;

    public SocketThread(Runnable runnable) {
        super(runnable);
    }

    public final Thread getThread() {
        return this.thread;
    }

    @Override
    public final void shutdown() {
        super.shutdown();
        if (this.thread != null) {
            this.thread.shutdown();
            this.thread = null;
        }
        DTLog.d("IMProtocol.Close begin");
        IMProtocol.Close();
        DTLog.d("IMProtocol.Close done");
    }

    public final void setThread(StoppableThread thread) {
        this.thread = thread;
    }
}
