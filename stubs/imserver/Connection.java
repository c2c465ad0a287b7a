/*
 * Part of the stand-in for the IM server (see IMServer): a client connection.
 */
package imserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One client connection: a reader thread that hands each frame to the server, a writer thread
 * that sends replies and pushes in the order they were queued, and the session on it.
 */
public class Connection {
	/** Closes a connection that sent nothing (not even a hello, every 80 s) for this long. */
	static final int IDLE_TIMEOUT_MS = 300 * 1000;
	private static final byte[] END = new byte[0];

	private final IMServer server;
	private final Socket socket;
	private final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
	private volatile boolean closed;

	/** the logged-in uid, 0 before login or after the session was taken by another login */
	volatile long uid;
	/** the session id given at login */
	volatile long sid;
	/** the app key of the login */
	volatile String appKey;
	/** the setup id the client gave (auto-login or 11002), 0 if none */
	volatile long setupId;
	/** ids of stored messages already pushed here (a message is pushed once per connection) */
	final Set<String> pushed = new HashSet<String>();
	volatile long lastSeen = System.currentTimeMillis();

	Connection(IMServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	void start() {
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop();
			}
		}, "imserver-read-" + socket.getPort());
		Thread writer = new Thread(new Runnable() {
			@Override
			public void run() {
				writeLoop();
			}
		}, "imserver-write-" + socket.getPort());
		reader.setDaemon(true);
		writer.setDaemon(true);
		reader.start();
		writer.start();
	}

	public boolean isClosed() {
		return closed;
	}

	public String remote() {
		return socket.getRemoteSocketAddress().toString();
	}

	/** Queues a frame; frames are written in queue order. */
	void send(Frame f) throws IOException {
		if (!closed) {
			out.add(f.encode());
		}
	}

	/** Closes the socket; the reader then ends and the server forgets the connection. */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		out.add(END);
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void readLoop() {
		try {
			socket.setSoTimeout(IDLE_TIMEOUT_MS);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (!closed) {
				Frame f = Frame.read(in);
				if (f == null) {
					break;
				}
				lastSeen = System.currentTimeMillis();
				server.dispatch(this, f);
			}
		} catch (SocketTimeoutException e) {
			server.log("idle timeout " + remote());
		} catch (IOException e) {
			if (!closed) {
				server.log("read " + remote() + ": " + e);
			}
		} finally {
			close();
			server.closed(this);
		}
	}

	private void writeLoop() {
		try {
			OutputStream os = socket.getOutputStream();
			while (true) {
				byte[] b = out.take();
				if (b == END) {
					break;
				}
				os.write(b);
				os.flush();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			if (!closed) {
				server.log("write " + remote() + ": " + e);
			}
		} finally {
			close();
		}
	}
}
