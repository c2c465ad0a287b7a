/*
 * Keeps one client connection to an IM server open through the native IMProtocol calls and moves
 * commands, replies and pushes between the UI thread and worker threads. sendCommand queues
 * commands on the main thread into pendingRequests. A socket thread started by startSendThread
 * connects, sets Connected, starts a receive thread and then drains the queue, listing each
 * command in sentRequests before writing it. The receive loop appends bytes to recvBuffer, and
 * parseReceivedFrames cuts out frames with a 24-byte header, matching replies to sent commands by
 * type and sequence or handing pushes to getCommandByType, with all results posted to the UI
 * handler. Status changes, closing and reconnecting run on the UI thread, while worker threads
 * check under lock before each step that they still belong to the current socketThread and are not
 * stopped, so a closed or replaced connection ends quietly.
 */
package app.im.socket;

import am.core.jni.IMProtocol;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.ui.AddressStore;
import app.env.AppEnv;

import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocketConnection {
    /**
     * Shared instance returned by getInstance; volatile, so a value written on one thread is seen
     * by the others.
     */
    protected static volatile SocketConnection instance = null;

    private boolean initialized = false;

    public final void setSisTime(long sisTime) {
        this.sisTime = sisTime;
    }

    /**
     * Works only on the main looper and only while Connected; otherwise the command is dropped
     * with just a log and gets no failure callback. A null command still runs the timeout sweep
     * and wakes the send loop, which takes queued commands in FIFO order.
     */
    public final void sendCommand(Command command) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
            DTLog.e("Looper.myLooper() != Looper.getMainLooper()");
            return;
        }

        if (getStatus() != ConnectionStatus.Connected) {
            DTLog.e("getStatus() != DTSocketStatus.Connected");
            return;
        }

        if (command != null) {
            synchronized (pendingRequests) {
                pendingRequests.add(command);
            }
        }

        // Expired commands in sentRequests are failed on each send, in addition to the delayed
        // check posted below.
        checkRequestTimeouts();

        DTLog.d("notifyAll");
        // Wakes runSendLoop, which waits on the monitor of pendingRequests when the queue is
        // empty.
        synchronized (pendingRequests) {
            pendingRequests.notifyAll();
        }

        // Example: with a timeout of 10 seconds, the check runs 11000 ms later, when the elapsed
        // whole seconds can be 11 and so exceed 10.
        if (command != null) {
            // Each queued command also schedules a RequestTimeoutCheckTask one second after its own timeout,
            // given in seconds, since checkRequestTimeouts needs the timeout to be exceeded.
            AppEnv.getHandler().postDelayed(new RequestTimeoutCheckTask(this), (command.getTimeout() + 1) * 1000L);
        }
    }

	public final void setSisDefaultAddress(String sisDefaultAddress) {
		this.sisDefaultAddress = sisDefaultAddress;
	}

    /**
     * status is written by changeStatus under the same lock, and both the UI thread and socket
     * threads read it.
     */
    public final ConnectionStatus getStatus() {
        ConnectionStatus r;
        synchronized (this.lock) {
            r = this.status;
        }
        return r;
    }

    public final void setUID(long uid) {
        this.uid = uid;
    }

    public final void setSisDomainName(String sisDomainName) {
        this.sisDomainName = sisDomainName;
    }

	public final String getDefaultIMAddress() {
		return defaultIMAddress;
	}

	public final void setSisAddress(String sisAddress) {
		this.sisAddress = sisAddress;
	}

	public final String getPrivateSisDomain() {
		return privateSisDomain;
	}

	public final void setDefaultIMAddress(String defaultIMAddress) {
		this.defaultIMAddress = defaultIMAddress;
	}

	/**
	 * Both sisDomainName and sisDefaultAddress must be non-empty, or only an error is logged; the
	 * setters must not pass null, since length() is called on these fields. The lookup itself runs
	 * in ResolveHostTask on a new thread.
	 */
	public final void runSisLookup() {
		DTLog.d("===begin runSIS");

		if (sisDomainName.length() == 0) {
			DTLog.e("mSISDomainName is null");
		} else if (sisDefaultAddress.length() == 0) {
			DTLog.e("mSISDefaultAddress is null");
		} else {
			new Thread(new ResolveHostTask(this)).start();
		}
	}

	public final void setPrivateSisDomain(String privateSisDomain) {
		this.privateSisDomain = privateSisDomain;
	}

	public final void connectToSis() {
		String currentSISAddress;
		if (AddressStore.getInstance().currentSisAddress.length() > 0) {
			currentSISAddress = AddressStore.getInstance().currentSisAddress;
		} else {
			if (sisDefaultAddress.length() == 0) {
				DTLog.e("mSISDefaultAddress is null");
				return;
			}

			currentSISAddress = sisDefaultAddress;
		}

		if (currentSISAddress.length() == 0) {
			DTLog.e("currentSISAddress is null");
		} else {
			String[] sisPair = currentSISAddress.split(":");

			// An address with no colon or with more than one colon, such as an IPv6 literal, does
			// not split into two parts and is rejected.
			if (sisPair.length != 2) {
				DTLog.e(("address.length != 2 , address=" + currentSISAddress));
			} else {
				String ipAddress = sisPair[0];
				int port = Integer.parseInt(sisPair[1]);

				if (ipAddress.length() == 0) {
					DTLog.e("ipAddress != null");
				} else if (port == 0) {
					DTLog.e("port == 0");
				} else {
					// The UDP fetch runs on its own thread so this method returns at once.
					new Thread(new UdpIpFetcher(this, ipAddress, port)).start();
				}
			}
		}
	}

	/**
	 * No input checks are made here; the resolution runs in DomainResolver on a new thread.
	 */
	public final void runPrivateSis() {
		DTLog.d("===begin runPrivateSIS");
		new Thread(new DomainResolver(this)).start();
	}

	public final long getSisTime() {
		return sisTime;
	}

    public final long getUID() {
        return uid;
    }
    
    /**
     * Must run on the UI thread. Pending reconnect and connect-watchdog tasks are cancelled first,
     * so they cannot fire in the middle of this restart. Closing an existing socket fails its
     * queued and sent commands. The address is then chosen from the top of the priority order.
     */
    public final void reconnect() {
        DTLog.d("reconnect");
        if (!AppEnv.isUIThread()) {
			DTLog.e("!DTAppEnv.isUIThread()");
			return;
		}

		AppEnv.cancel(reconnectTask);
        AppEnv.cancel(connectTask);

        if (getStatus() != ConnectionStatus.None) {
            closeSocket();
		}

		if (!AppEnv.isUIThread()) {
			DTLog.e("!DTAppEnv.isUIThread()");
			return;
		}

        updateCurrentIMAddress();
        // Connecting is set before the thread starts, so a fast connect's Connected is not
        // overwritten.
        changeStatus(ConnectionStatus.Connecting);
		startSendThread();
    }
    
    /**
     * Does nothing when the status is already None. closeSubThreads must run before the status
     * drops to None, because closeSubThreads returns early once the status is None.
     */
    public final void closeSocket() {
        DTLog.d("checkCloseSocket");

        if (!AppEnv.isUIThread()) {
            DTLog.e("!DTAppEnv.isUIThread()");
            return;
        }

        if (getStatus() != ConnectionStatus.None) {
            closeSubThreads();
            changeStatus(ConnectionStatus.None);
        }
    }


    String sisDomainName = "";
    private String sisDefaultAddress = "";
    String sisAddress = "";
    String defaultIMAddress = "";
    private String privateSisAddress = "";
    /**
     * The host:port address the socket thread connects to. The address rotation sets it to null
     * once every candidate has been tried.
     */
    String currentIMAddress = "";
    private String privateSisDomain = "";
    private long sisTime = 0;
    // uid of the logged-in user; replies, timeouts and send failures of commands encoded for
    // another uid are dropped.
    long uid = 0;
    /**
     * Time in epoch seconds of the last updateCurrentIMAddress call. The rotation waits until more
     * than 10 seconds have passed since then before starting again from the top.
     */
    long lastTryConnectTime = 0;

    /**
     * Guards status and socketThread; worker threads take it before each check of whether they are
     * still current.
     */
    Object lock = new Object();

    /**
     * The live socket thread, or null when there is none. Every worker compares itself against it
     * and stops once it has been replaced, stopped or cleared.
     */
    SocketThread socketThread = null;

    private ConnectionStatus status = ConnectionStatus.None;
    /**
     * Received bytes are always held from index 0, and recvBufferContentSize counts them. A frame
     * must fit within these 2048 bytes.
     */
    byte[] recvBuffer = new byte[2048];
    int recvBufferContentSize = 0;

    /**
     * Commands queued but not yet written. Its monitor also serves as the wait/notify object
     * between sendCommand and runSendLoop.
     */
    ArrayList pendingRequests = new ArrayList();
    /**
     * Commands already written and waiting for a reply. Replies, timeouts and closing remove them
     * from here.
     */
    ArrayList sentRequests = new ArrayList();

    /**
     * Watchdog that startSendThread posts after 3 units; changeStatus cancels it on Connected.
     */
    Runnable connectTask = new ConnectCheckTask(this);
    Runnable reconnectTask = new ReconnectCheckTask(this);

    private void dispatchPacket(Response response) {
        AppEnv.getHandler().post(new PerformRecvTask(this, response));
    }

    /**
     * Maps a push frame's command type to its handler. A null result means the type is unknown and
     * the push is dropped.
     */
    public abstract PushCommand getCommandByType(int i);

    /**
     * Carries a matched reply to PerformRecvTask. json is null when the frame had no body.
     */
    final class Response {
        private SocketConnection owner;
        public Command request;
        public long resultCode;
        public String json;

        private Response() {
        }
    }

    /**
     * A connection goes from None to Connecting when a connect starts, from Connecting to
     * Connected when InitIMSDK succeeds, and back to None on close.
     */
    public enum ConnectionStatus {
        None(0),
        Connecting(1),
        Connected(2);

        private final int value;

        ConnectionStatus(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }
    }

    /**
     * Notifies only on a real change. On Connected the address is saved as lastConnectedAddress
     * and the connect watchdog is cancelled. From the socket thread the change is made on the UI
     * thread, with its notification, while the socket thread waits: no UI code reads a status
     * whose notification is still to come (a login that went on because the socket was already
     * connected would take that late Connected for a new connection and fail), and a socket
     * closed meanwhile is left closed.
     */
    void changeStatus(final ConnectionStatus connectionStatus) {
    	// The done flag is a one-element array so that the anonymous Runnable can set it. Waiting
    	// in a loop guards against spurious wakeups. An interrupt returns without waiting, so the
    	// change may still be applied later.
    	if (!AppEnv.isUIThread()) {
    		final Thread caller = Thread.currentThread();
    		final boolean[] done = { false };
    		AppEnv.getHandler().post(new Runnable() {
    			public void run() {
    				boolean current;
    				synchronized (lock) {
    					current = socketThread == caller && !socketThread.isStopped();
    				}
    				if (current) {
    					changeStatus(connectionStatus);
    				}
    				synchronized (done) {
    					done[0] = true;
    					done.notifyAll();
    				}
    			}
    		});
    		synchronized (done) {
    			while (!done[0]) {
    				try {
    					done.wait();
    				} catch (InterruptedException e) {
    					return;
    				}
    			}
    		}
    		return;
    	}
    	if (getStatus() != connectionStatus) {
    		synchronized (this.lock) {
    			this.status = connectionStatus;
    		}

    		if (connectionStatus == ConnectionStatus.Connected) {
    			AddressStore.getInstance().lastConnectedAddress = this.currentIMAddress;
    			AddressStore.getInstance().saveFile();
    			AppEnv.cancel(this.connectTask);
    		}

    		// The notification is posted after the new status is stored, so observers that call
    		// getStatus see the new value.
    		DTNotificationCenter.getInstance().postSyncNotification("SOCKET_UPDATED");

    		DTLog.d(("newStatus:" + connectionStatus.toString()));
    	}
    }

    private void setPrivateSisAddress(String privateSisAddress) {
        this.privateSisAddress = privateSisAddress;
    }

    private synchronized boolean isSocketClosed() {
        return false;
    }

    private String getSisDefaultAddress() {
        return sisDefaultAddress;
    }

    private String getSisDomainName() {
        return sisDomainName;
    }

    private String getSisAddress() {
        return sisAddress;
    }

    private String getPrivateSisAddress() {
        return privateSisAddress;
    }

    private String getCurrentIMAddress() {
        return currentIMAddress;
    }

    /**
     * Runs backwards so that remove(i) does not skip the next element. Elapsed time is counted in
     * whole seconds against cmd.getStartTime(). Example: start 100, now 111, timeout 10 gives 11 >
     * 10, so NoRecvErrorTask is posted and the command is removed; at 110, 10 is not greater than
     * 10, so the command stays. Without an app context nothing expires on this call.
     */
    final void checkRequestTimeouts() {
        if (AppEnv.getContext() == null) {
            DTLog.e("DTAppEnv.getContext() == null");
        } else {
            synchronized (sentRequests) {
                for (int i = sentRequests.size() - 1; i >= 0; i--) {
                    Command cmd = (Command) sentRequests.get(i);
                    long timeoutSeconds = System.currentTimeMillis() / 1000L - cmd.getStartTime();

                    if (timeoutSeconds > cmd.getTimeout()) {
                        AppEnv.getHandler().post(new NoRecvErrorTask(this, cmd));
                        sentRequests.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Priority: the first entry of imAddressList, then lastConnectedAddress, then
     * preferredIMAddress, then defaultIMAddress. A malformed address is only logged and still
     * kept; runSendLoop rejects it later. The stored time drives the 10-second wait in the
     * rotation.
     */
    final void updateCurrentIMAddress() {
        currentIMAddress = null;
        lastTryConnectTime = System.currentTimeMillis() / 1000L;
        if (AddressStore.getInstance().imAddressList.size() > 0) {
            currentIMAddress = (String) AddressStore.getInstance().imAddressList.get(0);
            if (currentIMAddress.length() == 0) {
                DTLog.e("mCurrentIMAddress.length() == 0");
            } else if (!currentIMAddress.contains(":")) {
                DTLog.e(("!mCurrentIMAddress.contains(:),mCurrentIMAddress=" + currentIMAddress));
            }
        } else if (AddressStore.getInstance().lastConnectedAddress.length() > 0) {
            currentIMAddress = AddressStore.getInstance().lastConnectedAddress;
            if (currentIMAddress.length() == 0) {
                DTLog.e("mCurrentIMAddress.length() == 0");
            } else if (!currentIMAddress.contains(":")) {
                DTLog.e(("!mCurrentIMAddress.contains(:),mCurrentIMAddress=" + currentIMAddress));
            }
        } else if (AddressStore.getInstance().preferredIMAddress.length() > 0) {
            currentIMAddress = AddressStore.getInstance().preferredIMAddress;
            if (currentIMAddress.length() == 0) {
                DTLog.e("mCurrentIMAddress.length() == 0");
            } else if (!currentIMAddress.contains(":")) {
                DTLog.e(("!mCurrentIMAddress.contains(:),mCurrentIMAddress=" + currentIMAddress));
            }
        } else {
            currentIMAddress = defaultIMAddress;
            if (currentIMAddress.length() == 0) {
                DTLog.e("mCurrentIMAddress.length() == 0");
            } else if (!currentIMAddress.contains(":")) {
                DTLog.e(("!mCurrentIMAddress.contains(:),mCurrentIMAddress=" + currentIMAddress));
            }
        }
    }

    /**
     * Does nothing when the status is None or there is no socket thread. Clearing socketThread
     * under lock makes every worker's next check fail, so they exit. The receive buffer is reset
     * so bytes from the old connection are never parsed as new frames. Callbacks are posted to the
     * handler, so they run after this method returns.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
	final void closeSubThreads() {
        DTLog.d("checkCloseSubThreads");
        if (getStatus() == ConnectionStatus.None) {
            DTLog.e("getStatus() == DTSocketStatus.None");
			return;
		}

        synchronized (lock) {
			if (socketThread == null)
				return;
			
            socketThread.shutdown();
            socketThread = null;
        }

        recvBufferContentSize = 0;
        
        ArrayList arrayList = pendingRequests;
        synchronized (arrayList) {
            for (Command cmd : (ArrayList<Command>) arrayList) {
                AppEnv.getHandler().post(new SendFailTask(this, cmd));
            }
            
            arrayList.clear();
        }

        arrayList = sentRequests;
        synchronized (arrayList) {
            for (Command cmd : (ArrayList<Command>) arrayList) {
                AppEnv.getHandler().post(new NoRecvTask(this, cmd));
            }

            arrayList.clear();
        }
    }

	/**
	 * Logs when unset but still returns the null instance, so callers must handle null.
	 */
	public static SocketConnection getInstance() {
		if (instance == null) {
			DTLog.e("sSingleton is null");
		}

		return instance;
	}

	/**
	 * Header layout, big-endian: bytes 0-1 hold the total frame length including the header, 2-3
	 * the command type, 4-5 the version, 6-7 the sequence and 8-11 the result code; bytes 12-23
	 * are not read here. An invalid header schedules reconnectTask at once and stops parsing. An
	 * incomplete frame is kept until more bytes arrive.
	 */
	final void parseReceivedFrames() {
		int frameLength;

		// A frame cannot be decoded until at least its full 24-byte header is buffered.
		while (recvBufferContentSize >= 24) {
			frameLength = 0;
			for (int i = 0; i < 2; i++) {
				// & 255 stops sign extension of Java's signed bytes. Example: bytes 0x00 0x30 give
				// 48, a frame with a 24-byte body.
				frameLength = (frameLength << 8) + (recvBuffer[i] & 255);
			}

			int cmdTypeValue = 0;
			for (int i = 0; i < 2; i++) {
				cmdTypeValue = (cmdTypeValue << 8) + (recvBuffer[i + 2] & 255);
			}

			int version = 0;
			for (int i = 0; i < 2; i++) {
				version = (version << 8) + (recvBuffer[i + 4] & 255);
			}

			int usSeq = 0;
			for (int i = 0; i < 2; i++) {
				usSeq = (usSeq << 8) + (recvBuffer[i + 6] & 255);
			}

			long resultCode = 0;
			for (int i = 0; i < 4; i++) {
				resultCode = (resultCode << 8) + (recvBuffer[i + 8] & 255);
			}

			// A frame longer than the buffer could never be completed, so the connection is
			// restarted instead of waiting.
			if (frameLength > 2048) {
				DTLog.e((cmdTypeValue + " DTSocket recv error: length>2048"));
				AppEnv.cancel(reconnectTask);
				AppEnv.postDelayed(0, reconnectTask);
				break;
			}

			if (version > 10) {
				DTLog.e((cmdTypeValue + " DTSocket recv error: version>10"));
				AppEnv.cancel(reconnectTask);
				AppEnv.postDelayed(0, reconnectTask);
				break;
			}

			if (frameLength == 0) {
				DTLog.e((cmdTypeValue + " DTSocket recv error: length=0"));
				AppEnv.cancel(reconnectTask);
				AppEnv.postDelayed(0, reconnectTask);
				break;
			}

			if (frameLength < 24) {
				DTLog.e((cmdTypeValue + " DTSocket recv error: length<24"));
				AppEnv.cancel(reconnectTask);
				AppEnv.postDelayed(0, reconnectTask);
				break;
			}

			if (cmdTypeValue == 0) {
				DTLog.e((cmdTypeValue + " DTSocket recv error: cmdTypeValue=0"));
				AppEnv.cancel(reconnectTask);
				AppEnv.postDelayed(0, reconnectTask);
				break;
			}

			// Only part of the frame has arrived. This is not fatal: the loop stops and waits for
			// the next receive.
			if (frameLength > recvBufferContentSize) {
				DTLog.e((cmdTypeValue + (" DTSocket recv error: length > mRecvBufferContentSize")));
				break;
			}

			String json = null;
			try {
				// The body is bytes 24 to length-1, decoded as UTF-8. A decode failure returns and
				// leaves the buffer unchanged.
				json = new String(recvBuffer, 24, frameLength - 24, "UTF8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				DTLog.e(e1.getMessage());
				DTLog.d(e1.toString());
				return;
			}

			DTLog.d((cmdTypeValue + (" DTSocket recv Code: " + resultCode + " \n recv Json:" + json)));

			// A positive sequence marks a reply to a sent command, and 0 marks a server push. A
			// reply must match both type and sequence; a reply with no match, for example one
			// whose command already timed out, is dropped.
			if (usSeq > 0) {
				Command request = null;

				synchronized (sentRequests) {
					for (int i = 0; i < sentRequests.size(); i++) {
						Command cmd = (Command) sentRequests.get(i);
						if ((cmd.getCmdType() == cmdTypeValue) && (cmd.getSeq() == usSeq)) {
							request = cmd;
							sentRequests.remove(cmd);
							break;
						}
					}
				}

				if (request != null) {
					Response response = new Response();
					if (frameLength > 24)
						response.json = json;
					else {
						response.json = null;
					}
					response.resultCode = resultCode;
					response.request = request;
					AppEnv.getHandler().post(new PerformRecvTask(this, response));
				}
			} else {
				// An unknown push type or unparsable body is dropped, but its frame is still consumed
				// below.
				PushCommand cmdPush = getCommandByType(cmdTypeValue);
				JSONObject jsonObject = null;
				try {
					if (cmdPush == null) {
						DTLog.e("cmdPush == null");
					} else if (json.length() > 0) {
						// An empty body yields an empty JSONObject, so pushes without a payload
						// are still delivered.
						jsonObject = new JSONObject(json);
					} else {
						jsonObject = new JSONObject();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DTLog.e((e.getMessage() + " json:" + json));
				}
				if (jsonObject != null) {
					AppEnv.getHandler().post(new PushRecvTask(this, cmdPush, json, jsonObject));
				}
			}

			if (recvBufferContentSize < frameLength) {
				DTLog.e("mRecvBufferContentSize < length");
				break;
			}

			// Example: 60 bytes held and a 48-byte frame leave 12 bytes, which move to indexes
			// 0-11. Since 12 < 24, the loop ends until more bytes arrive.
			int remaining = recvBufferContentSize - frameLength;
			if (remaining > 0) {
				// more data remains in recvBuffer; move it to the front and parse it
				for (int i = 0; i < remaining; i++) {
					recvBuffer[i] = recvBuffer[i + frameLength];
				}
				recvBufferContentSize = remaining;
			} else {
				recvBufferContentSize = 0;
			}
		}
	}

	/**
	 * Acts only while Connecting, that is, when the connect attempt has not succeeded. Candidates
	 * are imAddressList in order, then lastConnected, preferred and default addresses, each moved
	 * to the end by remove-then-add. Example: list [A,B], last connected B and default C give
	 * [A,B,C]; current A moves to B, and current C moves to null. An unknown current address
	 * starts at the first candidate.
	 */
	@SuppressWarnings("unchecked")
	void reconnectWithNextIMAddress() {
		if (getStatus() == ConnectionStatus.Connecting) {

			DTLog.d("reconnectWithNextIMAddress");

			if (!AppEnv.isUIThread()) {
				DTLog.e("!DTAppEnv.isUIThread()");
				return;
			}

			AppEnv.cancel(reconnectTask);
			AppEnv.cancel(connectTask);

			closeSubThreads();

			ArrayList array = new ArrayList();
			if (AddressStore.getInstance().imAddressList.size() > 0) {
				for (String imAddressTmp : (ArrayList<String>) AddressStore
						.getInstance().imAddressList) {
					array.add(imAddressTmp);
				}
			}

			if (AddressStore.getInstance().lastConnectedAddress.length() > 0) {
				array.remove(AddressStore.getInstance().lastConnectedAddress);
				array.add(AddressStore.getInstance().lastConnectedAddress);
			}

			if (AddressStore.getInstance().preferredIMAddress.length() > 0) {
				array.remove(AddressStore.getInstance().preferredIMAddress);
				array.add(AddressStore.getInstance().preferredIMAddress);
			}

			if (defaultIMAddress.length() > 0) {
				array.remove(defaultIMAddress);
				array.add(defaultIMAddress);
			}

			if (array.size() <= 0) {
				DTLog.e("array.size() <= 0");
			} else {
				int index = array.indexOf(currentIMAddress);
				if (index == -1) {
					currentIMAddress = (String) array.get(0);
				} else {
					index++;

					if (index == array.size()) {
						// The end of the candidates has been reached; the null value leads to the
						// time-based restart below.
						currentIMAddress = null;
					} else if (index >= array.size()) {
						DTLog.e("index >= array.size()");
					} else {
						currentIMAddress = (String) array.get(index);
						if (currentIMAddress.length() <= 0) {
							DTLog.e("mCurrentIMAddress.length() <= 0");
						} else if (!currentIMAddress.contains(":")) {
							DTLog.e("!mCurrentIMAddress.contains(:) , mCurrentIMAddress="
											+ currentIMAddress);
						}
					}
				}
			}

			if (currentIMAddress != null) {
				startSendThread();
			} else {
				// Example: 4 seconds after the last fresh selection, reconnectTask is posted with
				// 6. After more than 10 seconds the order restarts from the top at once.
				if (lastTryConnectTime == 0) {
					DTLog.e("mLastTryConnectTime == 0");
				} else {
					long diff = System.currentTimeMillis() / 1000L
							- lastTryConnectTime;
					if (diff > 10L) {
						updateCurrentIMAddress();

						if (currentIMAddress == null)
							DTLog.e("mCurrentIMAddress == null");
						else
							startSendThread();
					} else {
						AppEnv.postDelayed(10L - diff, reconnectTask);
					}
				}
			}
		}
	}

	/**
	 * Performs the same rotation as reconnectWithNextIMAddress but only updates currentIMAddress:
	 * it checks no status, touches no threads and schedules no retry.
	 */
	@SuppressWarnings("unchecked")
	private void selectNextIMAddress() {
		ArrayList array = new ArrayList();
		if (AddressStore.getInstance().imAddressList.size() > 0) {
			for (String imAddressTmp : (ArrayList<String>) AddressStore
					.getInstance().imAddressList) {
				array.add(imAddressTmp);
			}
		}

		if (AddressStore.getInstance().lastConnectedAddress.length() > 0) {
			array.remove(AddressStore.getInstance().lastConnectedAddress);
			array.add(AddressStore.getInstance().lastConnectedAddress);
		}

		if (AddressStore.getInstance().preferredIMAddress.length() > 0) {
			array.remove(AddressStore.getInstance().preferredIMAddress);
			array.add(AddressStore.getInstance().preferredIMAddress);
		}

		if (defaultIMAddress.length() > 0) {
			array.remove(defaultIMAddress);
			array.add(defaultIMAddress);
		}

		if (array.size() <= 0) {
			DTLog.e("array.size() <= 0");
		} else {
			int index = array.indexOf(currentIMAddress);
			if (index == -1) {
				currentIMAddress = (String) array.get(0);
			} else {
				index++;

				if (index == array.size()) {
					currentIMAddress = null;
				} else if (index >= array.size()) {
					DTLog.e("index >= array.size()");
				} else {
					currentIMAddress = (String) array.get(index);
					if (currentIMAddress.length() <= 0) {
						DTLog.e("mCurrentIMAddress.length() <= 0");
					} else if (!currentIMAddress.contains(":")) {
						DTLog.e("!mCurrentIMAddress.contains(:) , mCurrentIMAddress="
										+ currentIMAddress);
					}
				}
			}
		}
	}

	/**
	 * Same as reconnectWithNextIMAddress except that no Connecting status is required, so it also
	 * runs after a connection was made.
	 */
	@SuppressWarnings("unchecked")
	private void retryReconnect() {
		DTLog.d("reconnectWithNextIMAddress");

		if (!AppEnv.isUIThread()) {
			DTLog.e("!DTAppEnv.isUIThread()");
			return;
		}

		AppEnv.cancel(reconnectTask);
		AppEnv.cancel(connectTask);

		closeSubThreads();

		ArrayList array = new ArrayList();
		if (AddressStore.getInstance().imAddressList.size() > 0) {
			for (String imAddressTmp : (ArrayList<String>) AddressStore
					.getInstance().imAddressList) {
				array.add(imAddressTmp);
			}
		}

		if (AddressStore.getInstance().lastConnectedAddress.length() > 0) {
			array.remove(AddressStore.getInstance().lastConnectedAddress);
			array.add(AddressStore.getInstance().lastConnectedAddress);
		}

		if (AddressStore.getInstance().preferredIMAddress.length() > 0) {
			array.remove(AddressStore.getInstance().preferredIMAddress);
			array.add(AddressStore.getInstance().preferredIMAddress);
		}

		if (defaultIMAddress.length() > 0) {
			array.remove(defaultIMAddress);
			array.add(defaultIMAddress);
		}

		if (array.size() <= 0) {
			DTLog.e("array.size() <= 0");
		} else {
			int index = array.indexOf(currentIMAddress);
			if (index == -1) {
				currentIMAddress = (String) array.get(0);
			} else {
				index++;

				if (index == array.size()) {
					currentIMAddress = null;
				} else if (index >= array.size()) {
					DTLog.e("index >= array.size()");
				} else {
					currentIMAddress = (String) array.get(index);
					if (currentIMAddress.length() <= 0) {
						DTLog.e("mCurrentIMAddress.length() <= 0");
					} else if (!currentIMAddress.contains(":")) {
						DTLog.e("!mCurrentIMAddress.contains(:) , mCurrentIMAddress="
										+ currentIMAddress);
					}
				}
			}
		}

		if (currentIMAddress != null) {
			startSendThread();
		} else {
			if (lastTryConnectTime == 0) {
				DTLog.e("mLastTryConnectTime == 0");
			} else {
				long diff = System.currentTimeMillis() / 1000L
						- lastTryConnectTime;
				if (diff > 10L) {
					updateCurrentIMAddress();

					if (currentIMAddress == null)
						DTLog.e("mCurrentIMAddress == null");
					else
						startSendThread();
				} else {
					AppEnv.postDelayed(10L - diff, reconnectTask);
				}
			}
		}

	}

	@SuppressWarnings("rawtypes")
	private void clearPendingRequests() {
		recvBufferContentSize = 0;
		ArrayList arrayList = pendingRequests;
		synchronized (arrayList) {
			for (Object command : (ArrayList<?>) arrayList)
				AppEnv.getHandler().post(new SendFailTask(this, (Command) command));
			arrayList.clear();
		}

		arrayList = this.sentRequests;
		synchronized (arrayList) {
			for (Object command : (ArrayList<?>) arrayList) {
				AppEnv.getHandler().post(new NoRecvTask(this, (Command) command));
			}
			arrayList.clear();
		}
	}

	/**
	 * Chooses the address from the top of the priority order and starts the socket thread without
	 * changing the status. startSendThread does nothing if a thread already exists.
	 */
	private void prepareAndConnect() {
		if (!AppEnv.isUIThread()) {
			DTLog.e("!DTAppEnv.isUIThread()");
			return;
		}

		updateCurrentIMAddress();
		startSendThread();

	}

	/**
	 * Runs on the thread that runSendLoop registers on socketThread. Before and after every
	 * blocking RecvIMSDK call, it checks that it is still that thread and not stopped, so the
	 * receive thread of a replaced connection exits without touching the shared buffer.
	 */
	void runRecvLoop() {

		DTLog.d("recvThread");

		while (true) {
			int recvSize = 0;

			DTLog.d("begin RecvIMSDK");

			synchronized (lock) {
				if (socketThread == null) {
					break;
				}

				if (socketThread.getThread() != Thread.currentThread()) {
					break;
				}

				if (socketThread.isStopped()) {
					break;
				}
			}

			// Reads into the free tail of recvBuffer. Example: with 30 bytes held, up to 2018
			// bytes go in starting at index 30.
			recvSize = IMProtocol
					.RecvIMSDK(this.recvBuffer, this.recvBufferContentSize,
							2048 - this.recvBufferContentSize);

			DTLog.d("end RecvIMSDK");

			int msgSize = recvSize;

			DTLog.d(("TCP recvSize:" + msgSize));

			synchronized (lock) {
				if (this.socketThread == null) {
					break;
				}

				if (this.socketThread.getThread() != Thread.currentThread()) {
					break;
				}

				if (this.socketThread.isStopped()) {
					break;
				}
			}

			// Zero or a negative result means the connection ended or failed. DisconnectTask is
			// posted only if this is still the current receive thread.
			if (recvSize <= 0) {
				synchronized (lock) {
					if (this.socketThread != null
							&& this.socketThread.getThread() == Thread
									.currentThread()) {
						AppEnv.getHandler().post(
								new DisconnectTask(this));
					}
				}

				break;
			}

			synchronized (this.lock) {
				if (this.socketThread == null) {
					break;
				}

				if (this.socketThread.getThread() != Thread.currentThread()) {
					break;
				}

				if (this.socketThread.isStopped()) {
					break;
				}
			}

			// The new bytes extend the buffered content before whole frames are parsed and
			// removed.
			this.recvBufferContentSize += msgSize;
			parseReceivedFrames();

			synchronized (this.lock) {
				if (this.socketThread == null) {
					break;
				}

				if (this.socketThread.getThread() != Thread.currentThread()) {
					break;
				}

				if (this.socketThread.isStopped())
					break;
			}
		}
	}

	/**
	 * Runs on the socket thread. The address must be host:port with a positive port. InitIMSDK
	 * blocks while connecting; a result of 0 or more counts as success, and a negative result
	 * posts ReconnectTask. After success, changeStatus waits until the UI thread has applied
	 * Connected, and only then is the receive thread created and the queue drained.
	 */
	private void runSendLoop() {
		if (currentIMAddress == null) {
			DTLog.e("mCurrentIMAddress == null");
		} else if (!currentIMAddress.contains(":")) {
			DTLog.e("!mCurrentIMAddress.contains(:),mCurrentIMAddress="
					+ currentIMAddress);
		} else {
			String[] arrayStrings = currentIMAddress.split(":");
			if (arrayStrings.length != 2) {
				DTLog.e("arrayStrings.length != 2");
			} else {
				int port = Integer.parseInt(arrayStrings[1]);
				if (port <= 0) {
					DTLog.e("port <= 0");
				} else {
					synchronized (lock) {
						if (socketThread == null) {
							return;
						}

						if (socketThread.isStopped()) {
							return;
						}

						// currentThread is Thread's static method, so this checks that the code
						// runs on the thread held in socketThread.
						if (SocketThread.currentThread() != socketThread) {
							return;
						}
					}

					int result = IMProtocol.InitIMSDK(
							arrayStrings[0], port);

					synchronized (lock) {
						if (socketThread == null) {
							return;
						}

						if (socketThread.isStopped()) {
							return;
						}

						if (SocketThread.currentThread() != socketThread) {
							return;
						}
					}

					if (result >= 0) {

						synchronized (lock) {
							if (socketThread == null) {
								return;
							}

							if (socketThread.isStopped()) {
								return;
							}

							if (SocketThread.currentThread() != socketThread) {
								return;
							}
						}

						DTLog.d("connected");
						changeStatus(ConnectionStatus.Connected);
						StoppableThread checkSocketThread = new StoppableThread(
								new RecvLoopTask(this));

						synchronized (lock) {
							if (socketThread == null) {
								return;
							}

							if (socketThread.isStopped()) {
								return;
							}

							if (SocketThread.currentThread() != socketThread) {
								return;
							}

							// Registers the receive thread, which runRecvLoop compares against
							// socketThread.getThread().
							socketThread.setThread(checkSocketThread);
						}
						
						checkSocketThread.start();

						while (true) {
							Command command = null;
							synchronized (pendingRequests) {
								if (pendingRequests.size() > 0) {

									command = (Command) pendingRequests.get(0);
									pendingRequests.remove(0);
								}
							}

							if (command == null) {
								synchronized (lock) {
									if (socketThread == null) {
										return;
									}

									if (socketThread.isStopped()) {
										return;
									}

									if (socketThread != SocketThread
											.currentThread()) {
										return;
									}
								}

								// Waits until sendCommand calls notifyAll; an interrupt simply
								// rechecks the queue. The queue is checked again under the lock, so a
								// command queued since the check above is not missed.
								synchronized (pendingRequests) {
									try {
										if (pendingRequests.size() == 0)
											pendingRequests.wait();
									} catch (InterruptedException e) {
										continue;
									}
								}
							} else {
								byte[] buffer = command.getBuffer();

								if (buffer == null) {
									DTLog.e("buffer == null");
									return;
								} else if (buffer.length == 0) {
									DTLog.e("buffer.length == 0");
									return;
								} else if (command.getCmdType() == 0) {
									DTLog.e("cmd.getCmdTypeValue() == 0");
									return;
								} else {
									DTLog.d(("TCP Send CmdType:"
											+ command.getClass().getSimpleName()
											+ " "
											+ command.getCmdType()
											+ "\n TCP Send Json:" + command
												.getSendJson()));

									// Only the first getSendLength() bytes of the buffer are
									// written, starting at offset 0.
									int classSize = command.getSendLength();

									synchronized (lock) {
										if (socketThread == null) {
											return;
										}

										if (socketThread.isStopped()) {
											return;
										}

										if (socketThread != SocketThread
												.currentThread()) {
											return;
										}
									}

									// Listed as sent before the write, so a fast reply can be matched.
									synchronized (sentRequests) {
										sentRequests.add(command);
									}

									result = IMProtocol
											.SendIMSDK(
													buffer,
													0, classSize);

									DTLog.d(("TCP length:" + classSize));
									DTLog.d(("TCP Send Result:" + result));

									synchronized (lock) {
										if (socketThread == null) {
											return;
										}

										if (socketThread.isStopped()) {
											return;
										}

										if (socketThread != Thread
												.currentThread()) {
											return;
										}
									}

									// A nonzero send result ends the send loop after posting the
									// command's failure, which is taken out of sentRequests again;
									// successful sends stay there to await a reply.
									if (result != 0) {
										synchronized (sentRequests) {
											sentRequests.remove(command);
										}
										AppEnv.getHandler().post(
												new FinalCommandTask(this,
														command));
										break;
									}
								}
							}
						}
					} else {
						AppEnv.getHandler().post(new ReconnectTask(this));
					}
				}
			}
		}
	}

	/**
	 * At most one socket thread exists at a time; a second call returns while a thread is present.
	 * The watchdog is cancelled before it is posted, so only one copy is ever pending.
	 */
	final void startSendThread() {
		DTLog.d("startSendThread");

		synchronized (lock) {
			if (socketThread != null) {
				return;
			} 
		}

		synchronized (lock) {
			// The socket thread runs the send loop, which connects and then starts the receive loop.
			this.socketThread = new SocketThread(new Runnable() {
				public void run() {
					runSendLoop();
				}
			});
			this.socketThread.start();
		}

		DTLog.d(("Try connect " + currentIMAddress));

		AppEnv.cancel(connectTask);
		AppEnv.postDelayed(3L, connectTask);

	}

}
