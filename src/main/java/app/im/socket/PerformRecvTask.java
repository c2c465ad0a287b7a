/*
 * Runnable that delivers one reply to the command that sent it. It drops the reply when the
 * request is null or its sender UID differs from the connection's uid, then parses the JSON text
 * and routes by result code: a positive code goes to the FailureListener as RecvError, or else to
 * onRecvError, while zero or below goes to onRecv and then onRecvEndListener.
 */
package app.im.socket;

import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

final class PerformRecvTask implements Runnable {
    private SocketConnection connection;
    private final SocketConnection.Response response;

    PerformRecvTask(SocketConnection connection, SocketConnection.Response newResponse) {
        this.connection = connection;
        this.response = newResponse;
    }

    public final void run() {
        if (this.response.request == null) {
            DTLog.e("perform.mCmdObj == null");
        } else {
            DTLog.d("OnRecv: " + this.response.request.getClass().getSimpleName());
            if (this.response.request.getSenderUID() != this.connection.uid) {
                DTLog.e("perform.mCmdObj.getSenderUID() != mUID");
            } else {
                JSONObject jsonObject = null;
                // Null or empty text leaves jsonObject null, so handlers must accept null;
                // unparseable text drops the reply without any callback.
                if (this.response.json != null && this.response.json.length() > 0) {
                    try {
                        jsonObject = new JSONObject(this.response.json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DTLog.e("perform.mJson can't change JSONObject, perform.mJson=" + this.response.json);
                        return;
                    }
                }
                try {
                    // For example, resultCode 5 takes the error path with errorCode 5, while
                    // resultCode 0 is success.
                    if (this.response.resultCode > 0) {
                        DTLog.d("DTSocket RecvError:" + this.response.resultCode + " " + this.response.request.getClass().getSimpleName());
                        if (this.response.request.onCommonFailedListener != null) {
                            this.response.request.onCommonFailedListener.onCommonFailed(Command.CommonFailure.RecvError, this.response.resultCode, jsonObject);
                        } else {
                            this.response.request.onRecvError(this.response.resultCode, jsonObject);
                        }
                    } else {
                        this.response.request.onRecv(jsonObject);
                        if (this.response.request.onRecvEndListener != null) {
                            this.response.request.onRecvEndListener.onRecvEnd(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DTLog.e("perform.mCmdObj.mOnCommonFailedListener.onCommonFailed error!");
                }
            }
        }
    }
}
