/*
 * Turns download progress into a notification. Each update is written into the message's extra
 * JSON under "progress", then "IMReceiveBitmapProgress" is posted with that message.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONException;

final class ReceiveProgressCallback implements BaseAction.ProgressListener {

	private final IMUserMsg userMsg;
	private UserMsgReceiver owner;
	
	ReceiveProgressCallback(UserMsgReceiver owner,IMUserMsg userMsg) {
		this.userMsg = userMsg;
	}
	
	@Override
	public final void onProgress(double percent) {
		// Without extra data there is nowhere to record progress, so the update is logged and
		// dropped.
		if (this.userMsg.getExtraData() == null) {
			DTLog.e("userMsg.getExtraData() == null");
		} else {
			try {
				// Percent is scaled to a 0..1 fraction, e.g. 45.0 is stored as 0.45; a
				// JSONException here skips the notification through the return below.
				this.userMsg.getExtraData().put("progress", Double.valueOf(percent / 100.0D));
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("userMsg.getExtraData().put error! userMsg.getExtraData()="
						+ this.userMsg.getExtraData() + "progress=" + Double.valueOf(percent / 100.0D));
				return;
			}
			DTNotificationCenter.getInstance().postNotification(
					"IMReceiveBitmapProgress", this.userMsg);
		}
	}
}
