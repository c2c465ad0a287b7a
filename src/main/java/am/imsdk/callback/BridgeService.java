/*
 * Android service that refuses binding, because onBind returns null.
 */
package am.imsdk.callback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BridgeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
