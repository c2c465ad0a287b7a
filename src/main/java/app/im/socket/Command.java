/*
 * Base class for a request sent over the socket: it builds a binary packet of a 24-byte header
 * plus the UTF-8 JSON that subclasses fill in through initSendJsonObject, and it drives sending
 * under a timeout. scheduleTimeout sends the command if SocketConnection is Connected. Otherwise
 * it reposts itself every second through CheckTimeoutTask and listens for SOCKET_UPDATED through
 * ConnectedObserver. Once the timeout elapses it reports failure through SendFailedTask or
 * ResetCommandTask. Replies and failures come back through the onRecv, onRecvError, onSendFailed
 * and onNoRecv hooks or the public listeners, which the task classes call.
 */
package app.im.socket;

import app.env.AppEnv;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import java.io.UnsupportedEncodingException;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Command {
    protected int cmdTypeValue;
    private Observer mObserver = null;

    public interface CmdStateListener {
        void onCancel();

        void onClose();

        void onFinish();

        void onPause();

        void onRecvFinish();

        void onRecvStart();

        void onReset();

        void onResume();

        void onRetry();

        void onSendEnd();

        void onSendStart();

        void onStart();

        void onTimeout();
    }

    /**
     * When set, the task classes call this in place of the per-failure hooks; errorCode is the
     * server result code for RecvError and 0 otherwise.
     */
    public interface FailureListener {
        void onCommonFailed(CommonFailure commonFailure, long errorCode, JSONObject json) throws JSONException;
    }

    /**
     * Kind of failure passed to FailureListener; each constant carries a fixed numeric code from 1
     * to 3 that is readable only inside the enum.
     */
    public enum CommonFailure {
        SendFailed(1),
        NoRecv(2),
        RecvError(3);
        
        private final int code;

        private CommonFailure(int code) {
            this.code = code;
        }

        private int getCode() {
            return this.code;
        }
    }

    /**
     * Subclasses fill sendJsonObject here; encodePacket calls it once, when getBuffer first
     * encodes, and a JSONException leaves the body empty so only the 24-byte header is sent.
     */
    public abstract void initSendJsonObject() throws JSONException;

    public void onRecv(JSONObject json) throws JSONException {
    }

    /**
     * Default handling of a server error reply only logs; PerformRecvTask calls it when the result
     * code is positive and no FailureListener is set.
     */
    public void onRecvError(long errorCode, JSONObject json) {
        DTLog.e("onRecvError ! errorCode=" + errorCode + " errorJsonObject=" + json);
    }

    public void onSendFailed() {
    }

    public void onNoRecv() {
    }

    public final int getCmdType() {
        return this.cmdTypeValue;
    }

    protected JSONObject sendJsonObject = new JSONObject();

    /**
     * Packet length in bytes; it is 0 until getBuffer encodes and stays 0 if encoding fails.
     */
    private int mSendLength;

    private int getVersion() {
        return this.mVersion;
    }

    /**
     * Shared counter behind mSeq; each constructed command takes the next value.
     */
    private static int sCmdCount = 0;

    private static boolean isOnline() {
        return false;
    }

    private String mSendJson;

    private int mVersion = 1;

    private long getTimestamp() {
        return this.mTimestamp;
    }

    private long getRecvExtra() {
        return 0;
    }

    private long getRecvReserved() {
        return 0;
    }

    private String getTag() {
        return null;
    }

    /**
     * Initial timestamp from the connection; encodePacket replaces it with a fresh value when the
     * packet is built.
     */
    private long mTimestamp = SocketConnection.getInstance().getSisTime();
    /**
     * Sequence number; only its low 16 bits go on the wire, so the value 65537 is encoded as 1.
     */
    private int mSeq = ++sCmdCount;
    /**
     * Timeout in seconds, compared by scheduleTimeout against the time since mStartTime; a value
     * of 0 makes scheduleTimeout log and do nothing.
     */
    private long mTimeoutInterval = 5;
    /**
     * Seconds since the epoch at the first scheduleTimeout call; 0 means not yet scheduled.
     */
    private long mStartTime;
    private String mSendTimeStr;
    private long mSendTime;
    /**
     * UID read at encode time; FinalCommandTask, NoRecvErrorTask and PerformRecvTask drop their
     * callbacks when it differs from the connection's uid.
     */
    private long mSenderUID;
    public FailureListener onCommonFailedListener;
    public RecvEndListener onRecvEndListener;
    public CmdStateListener mCmdStateListener;
    public CmdStateListener mSendStateListener;
    public CmdStateListener mRecvStateListener;
    public CmdStateListener mRetryStateListener;

    public interface RecvEndListener {
        void onRecvEnd(JSONObject json) throws JSONException;
    }

    /**
     * Writes a big-endian header of 24 bytes (length, type, version, seq, low 32 bits of
     * timestamp, 64-bit sender UID, four zero bytes), then the UTF-8 JSON, and returns the total
     * length or 0 on failure. A null buffer, a type of 0 or a body longer than 2024 bytes gives 0.
     * Example: a body of "{}" gives 24 + 2 = 26, so buffer[0] = 0 and buffer[1] = 26.
     */
    private int encodePacket(byte[] buffer) {
        int length = 0;
        if (null == buffer) {
            DTLog.e("buffer == null");
        } else if (this.cmdTypeValue == 0) {
            DTLog.e("mCmdTypeValue == 0 , this.getClass().getSimpleName()=" + getClass().getSimpleName());
        } else {
            try {
                initSendJsonObject();
                this.mSendJson = this.sendJsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                DTLog.e("initSendJsonObject error! mSendJsonObject=" + this.sendJsonObject);
                this.mSendJson = "";
            }
            if (this.cmdTypeValue == 0) {
                DTLog.e("mCmdTypeValue == 0");
            } else {
                // These two length bytes hold the previous mSendLength; they are rewritten below
                // once the body size is known.
                buffer[0] = (byte) (this.mSendLength >> 8);
                buffer[1] = (byte) this.mSendLength;
                buffer[2] = (byte) (this.cmdTypeValue >> 8);
                buffer[3] = (byte) this.cmdTypeValue;
                buffer[4] = (byte) (this.mVersion >> 8);
                buffer[5] = (byte) this.mVersion;
                buffer[6] = (byte) (this.mSeq >> 8);
                buffer[7] = (byte) this.mSeq;
                this.mTimestamp = SocketConnection.getInstance().getSisTime();
                // Only the low 32 bits of the timestamp fit the four header bytes.
                buffer[8] = (byte) ((int) (this.mTimestamp >> 24));
                buffer[9] = (byte) ((int) (this.mTimestamp >> 16));
                buffer[10] = (byte) ((int) (this.mTimestamp >> 8));
                buffer[11] = (byte) ((int) this.mTimestamp);
                this.mSenderUID = SocketConnection.getInstance().getUID();
                buffer[12] = (byte) ((int) (this.mSenderUID >> 56));
                buffer[13] = (byte) ((int) (this.mSenderUID >> 48));
                buffer[14] = (byte) ((int) (this.mSenderUID >> 40));
                buffer[15] = (byte) ((int) (this.mSenderUID >> 32));
                buffer[16] = (byte) ((int) (this.mSenderUID >> 24));
                buffer[17] = (byte) ((int) (this.mSenderUID >> 16));
                buffer[18] = (byte) ((int) (this.mSenderUID >> 8));
                buffer[19] = (byte) ((int) this.mSenderUID);
                buffer[20] = 0;
                buffer[21] = 0;
                buffer[22] = 0;
                buffer[23] = 0;
                this.mSendLength = 24;
                if (this.mSendJson != null) {
                    byte[] jsonBuf;
                    try {
                        jsonBuf = this.mSendJson.getBytes("UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        DTLog.e("UnsupportedEncodingException error! mSendJson=" + this.mSendJson + "\n" + e.toString());
                        return length;
                    }
                    // This limit keeps header plus body within 2048 bytes of the 2050-byte buffer
                    // made by getBuffer.
                    if (jsonBuf.length > 2048 - 24) {
                        DTLog.e("jsonBuf.length > 2048 - 24");
                        return length;
                    }
                    int i = 0;
                    while (i < jsonBuf.length) {
                        buffer[i + 24] = jsonBuf[i];
                        i++;
                    }
                    this.mSendLength += jsonBuf.length;
                }
                // Final length, high byte first: 300 bytes, for example, becomes buffer[0] = 1 and
                // buffer[1] = 44.
                buffer[0] = (byte) (this.mSendLength >> 8);
                buffer[1] = (byte) this.mSendLength;
                length = this.mSendLength;
            }
        }
        return length;
    }

    private void scheduleWithTimeout(long timeout) {
        this.mTimeoutInterval = timeout;
        scheduleTimeout();
    }

    /**
     * Encodes once and caches the buffer, so the JSON, timestamp and UID are fixed by the first
     * call and later changes to sendJsonObject are not sent; getSendLength is meaningful only
     * after this call.
     */
    public final byte[] getBuffer() {
        if (this.mBuf != null) {
            return this.mBuf;
        }
        this.mBuf = new byte[2050];
        this.mSendLength = encodePacket(this.mBuf);
        return this.mBuf;
    }

    private byte[] mBuf = null;

    public final int getSeq() {
        return this.mSeq;
    }

    public final long getSenderUID() {
        return this.mSenderUID;
    }

    public final int getSendLength() {
        return this.mSendLength;
    }

    public final String getSendJson() {
        return this.mSendJson;
    }

    public final void setTimeout(long timeout) {
        this.mTimeoutInterval = timeout;
    }

    public final long getTimeout() {
        return this.mTimeoutInterval;
    }

    public final long getStartTime() {
        return this.mStartTime;
    }

    /**
     * Runs repeatedly until the command is sent or times out: each run either reports the timeout,
     * sends if connected, or retries one second later.
     */
    public final void scheduleTimeout() {
        if (this.mTimeoutInterval == 0) {
            DTLog.e("mTimeoutInterval == 0");
        } else if (this.mStartTime != 0 && System.currentTimeMillis() - this.mStartTime * 1000 > this.mTimeoutInterval * 1000) {
            // Failure is reported on the main handler; with no FailureListener the command's own
            // onSendFailed runs instead.
            if (this.onCommonFailedListener != null) {
                AppEnv.postDelayed(0, new SendFailedTask(this));
            } else {
                AppEnv.postDelayed(0, new ResetCommandTask(this));
            }
        } else {
            if (this.mStartTime == 0) {
                this.mStartTime = System.currentTimeMillis() / 1000;
            }
            if (SocketConnection.getInstance().getStatus() == SocketConnection.ConnectionStatus.Connected) {
                SocketConnection.getInstance().sendCommand(this);
                // Once sent, the SOCKET_UPDATED observer is unregistered; mObserver is not
                // cleared, so it is never registered again for this command.
                if (this.mObserver != null) {
                    DTNotificationCenter.getInstance().removeObserver(this.mObserver);
                }
            } else {
                // Not connected: check again in one second, and also react at once to connection
                // updates through a single observer.
                AppEnv.postDelayed(1, new CheckTimeoutTask(this));
                if (this.mObserver == null) {
                    this.mObserver = new ConnectedObserver(this);
                    DTNotificationCenter.getInstance().addObserver("SOCKET_UPDATED", this.mObserver);
                }
            }
        }
    }
}
